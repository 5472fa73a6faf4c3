/*
 * Holds a contact object that Gson reads from the JSON keys phone and formattedPhone.
 */
package com.valrivex.placebook.data.model.json;

import com.google.gson.annotations.SerializedName;

public class Foursquare_contact
{
	@SerializedName("phone")
	public String foursquare_phone;
	
	@SerializedName("formattedPhone")
	public String foursquare_formatted_phone;
}
