/*
 * Holds the specials block, of which only the integer count is read; a missing key leaves 0.
 */
package com.valrivex.placebook.data.model.json;

public class Foursquare_specials
{
	public int count;
}
