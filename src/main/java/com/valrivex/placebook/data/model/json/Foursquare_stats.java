/*
 * Holds venue statistics as text, bound to usersCount, checkinsCount and tipCount; a JSON number
 * such as 12 becomes the string "12".
 */
package com.valrivex.placebook.data.model.json;

import com.google.gson.annotations.SerializedName;

public class Foursquare_stats
{
	@SerializedName("usersCount")
	public String foursquare_usersCount;
	
	@SerializedName("checkinsCount")
	public String foursquare_checkinsCount;
	
	@SerializedName("tipCount")
	public String foursquare_tipCount;

}
