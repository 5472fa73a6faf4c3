package com.valrivex.placebook.data.model.json.v2;

import com.valrivex.placebook.data.model.json.Result_place;

/**
 * One place of a Places nearby search reply, with its place_id.
 */
public class Result_place_v2 extends Result_place
{
	/**
	 * Filled by Gson from the reply's place_id; null when absent.
	 */
	public String place_id;
}
