/*
 * A status string and the single place detail record it carries.
 */
package com.valrivex.placebook.data.model.json;

public class SearchResponse_place_details
{
	public String status;
	public Result_place_details result;

}
