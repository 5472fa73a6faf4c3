/*
 * The message block of a business reply: code, text and version strings.
 */
package com.valrivex.placebook.data.model.json;

public class Yelp_result_message
{
	public String code;
	public String text;
	public String version;

}
