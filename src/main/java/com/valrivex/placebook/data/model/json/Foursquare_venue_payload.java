/*
 * Top level of the venue search JSON: a meta block and a response holding the venue list.
 */
package com.valrivex.placebook.data.model.json;

public class Foursquare_venue_payload
{
	public Foursquare_meta meta;
	
	public Foursquare_venue_search_response response;

}
