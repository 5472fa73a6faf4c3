/*
 * A business search reply: a list of businesses and a message block.
 */
package com.valrivex.placebook.data.model.json;

import java.util.List;

public class Yelp_phone_place
{
	public List<Yelp_result_businesses> businesses;
	public Yelp_result_message message;

}
