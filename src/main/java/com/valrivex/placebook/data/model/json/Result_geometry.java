/*
 * A geometry block: a nested lat/lng location and the text under location_type.
 */
package com.valrivex.placebook.data.model.json;

import com.google.gson.annotations.SerializedName;

public class Result_geometry
{
	public Result_location location;
	
	@SerializedName("location_type")
	public String locationType;

}
