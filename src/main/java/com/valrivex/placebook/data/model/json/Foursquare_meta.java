/*
 * Carries the response meta block; Gson fills code from the JSON key of the same name.
 */
package com.valrivex.placebook.data.model.json;

public class Foursquare_meta
{
	public String code;

}
