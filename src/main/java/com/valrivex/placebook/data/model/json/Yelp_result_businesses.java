/*
 * One business entry. url and ratingImgUrl bind to mobile_url and rating_img_url_small, and name
 * keeps "" when the JSON has no name key.
 */
package com.valrivex.placebook.data.model.json;

import com.google.gson.annotations.SerializedName;

public class Yelp_result_businesses
{
	public String id;
	public String name = "";
	@SerializedName("mobile_url")
	public String url;
	@SerializedName("rating_img_url_small")
	public String ratingImgUrl;

}
