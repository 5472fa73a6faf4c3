/*
 * Latitude and longitude read as doubles from lat and lng; a missing key leaves 0.0.
 */
package com.valrivex.placebook.data.model.json.list;

import com.google.gson.annotations.SerializedName;

public class Result_location
{
	@SerializedName("lat")
	public double latitude;
	
	@SerializedName("lng")
	public double longitude;

}
