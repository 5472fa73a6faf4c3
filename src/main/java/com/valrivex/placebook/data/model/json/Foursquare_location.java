/*
 * Holds a venue's location as Gson reads it. Each field takes the JSON key named in its
 * annotation, and stays null when that key is absent.
 */
package com.valrivex.placebook.data.model.json;

import com.google.gson.annotations.SerializedName;

public class Foursquare_location
{
	@SerializedName("address")
	public String foursquare_address;
	
	/**
	 * Latitude and longitude are kept as text. Gson's string adapter also accepts a JSON number,
	 * so 41.9 arrives as the string "41.9".
	 */
	@SerializedName("lat")
	public String foursquare_latitude;
	
	@SerializedName("lng")
	public String foursquare_longitude;

	@SerializedName("distance")
	public String foursquare_distance;
	
	@SerializedName("postalCode")
	public String foursquare_zip;
	
	@SerializedName("city")
	public String foursquare_city;
	
	@SerializedName("state")
	public String foursquare_state;
	
	@SerializedName("country")
	public String foursquare_country;

}
