/*
 * One map result: its geometry and the text under formatted_address.
 */
package com.valrivex.placebook.data.model.json;

import com.google.gson.annotations.SerializedName;

public class Result_map
{	
	public Result_geometry geometry;
	
	@SerializedName("formatted_address")
	public String address;

}
