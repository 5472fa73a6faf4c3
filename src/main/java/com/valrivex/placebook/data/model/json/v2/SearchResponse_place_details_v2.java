/*
 * Place details reply: the status string and its single result.
 */
package com.valrivex.placebook.data.model.json.v2;

public class SearchResponse_place_details_v2
{
	public String status;
	public Result_place_details_v2 result;
}
