/*
 * A status string plus the list of map results, in the order the JSON gives them.
 */
package com.valrivex.placebook.data.model.json;

import java.util.List;

public class SearchResponse_map
{
	public String status;
	public List<Result_map> results;

}
