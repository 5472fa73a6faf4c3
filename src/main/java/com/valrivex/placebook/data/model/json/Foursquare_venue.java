/*
 * Models one venue in a search result: an id and name, plus contact, location, stats and specials
 * objects that Gson builds from their own classes. A nested object missing from the JSON is left
 * null, so check it before reaching into it.
 */
package com.valrivex.placebook.data.model.json;

import com.google.gson.annotations.SerializedName;

public class Foursquare_venue
{
	@SerializedName("id")
	public String foursquare_id;
	
	@SerializedName("name")
	public String foursquare_name;
	
	@SerializedName("contact")
	public Foursquare_contact foursquare_contact;
	
	@SerializedName("location")
	public Foursquare_location foursquare_location;
	
	@SerializedName("stats")
	public Foursquare_stats foursquare_stats;
	
	@SerializedName("specials")
	public Foursquare_specials foursquare_specials;

}
