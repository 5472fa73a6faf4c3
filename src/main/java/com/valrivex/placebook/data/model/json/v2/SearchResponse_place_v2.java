/*
 * Nearby search reply: status, the result list and next_page_token for the following page.
 */
package com.valrivex.placebook.data.model.json.v2;

import java.util.List;

public class SearchResponse_place_v2
{
	public String status;
	public String next_page_token;
	public List<Result_place_v2> results;
}
