/*
 * Wraps the venues array; Gson builds one Foursquare_venue per element, in array order.
 */
package com.valrivex.placebook.data.model.json;

import java.util.List;

public class Foursquare_venue_search_response
{
	public List<Foursquare_venue> venues;

}
