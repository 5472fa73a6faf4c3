/*
 * Gson fills these fields from one result object; SerializedName maps the JSON keys vicinity and
 * id onto address and unique_id.
 */
package com.valrivex.placebook.data.model.json;

import com.google.gson.annotations.SerializedName;

/**
 * One place of a Places search reply.
 */
public class Result_place
{
	public String name;

	public String rating;

	@SerializedName("vicinity")
	public String address;

	public String reference;

	@SerializedName("id")
	public String unique_id;

	public Result_geometry geometry;
}
