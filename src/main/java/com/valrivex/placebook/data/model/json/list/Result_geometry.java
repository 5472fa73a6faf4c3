/*
 * Same shape as the parent package's geometry class, kept here for PlaceData.
 */
package com.valrivex.placebook.data.model.json.list;

import com.google.gson.annotations.SerializedName;

public class Result_geometry
{
	public Result_location location;
	
	@SerializedName("location_type")
	public String locationType;

}
