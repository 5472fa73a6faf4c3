/*
 * Carries a list's unique id and its URL string for a request.
 */
package com.valrivex.placebook.data.model.json.list;

public class ListRequest
{
	public String unique_list_id;
	public String list_URL;		

}
