/*
 * Detail record for a single place, read by Gson from snake_case JSON keys into the fields below.
 * It reuses this package's geometry and opening-hours classes for the nested objects.
 */
package com.valrivex.placebook.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Result_place_details
{	
	public Result_geometry geometry;
	
	@SerializedName("formatted_address")
	public String address;
	
	
	@SerializedName("international_phone_number")
	public String international_phone;
	
	@SerializedName("formatted_phone_number")
	public String phone;
	
	@SerializedName("name")
	public String name;
	
	@SerializedName("reference")
	public String reference;
	
	/**
	 * The rating is kept as text; Gson turns a JSON number such as 4.5 into "4.5".
	 */
	@SerializedName("rating")
	public String rating;
	
	@SerializedName("url")
	public String url;
	
	@SerializedName("website")
	public String website;

	/**
	 * Has no annotation, so it binds to the key types; each array element becomes one string.
	 */
	public List<String> types;
	
	public Result_Opening_Hours opening_hours;

}
