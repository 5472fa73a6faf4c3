package com.valrivex.placebook.constants;

/**
 * Values shared by the place searches.
 */
public class Search_Constants
{
	/** Radius, in metres, of a search around one place (place updates, venue matching). */
	public static final Double SEARCH_DEFAULT_RADIUS_METERS = 1000.0;
}
