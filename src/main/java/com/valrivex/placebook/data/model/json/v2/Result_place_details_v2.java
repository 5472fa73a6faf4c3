package com.valrivex.placebook.data.model.json.v2;

import com.valrivex.placebook.data.model.json.Result_place_details;

/**
 * Place details reply, with its place_id.
 */
public class Result_place_details_v2 extends Result_place_details
{
	/**
	 * Filled by Gson from the reply's place_id; null when absent.
	 */
	public String place_id;
}
