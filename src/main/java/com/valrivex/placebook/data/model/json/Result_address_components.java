/*
 * One address component, with the long_name and short_name keys mapped onto its two text fields.
 */
package com.valrivex.placebook.data.model.json;

import com.google.gson.annotations.SerializedName;

public class Result_address_components
{
	@SerializedName("long_name")
	public String component_long_name;
	
	@SerializedName("short_name")
	public String component_short_name;

}
