/*
 * String keys for location extras, plus templates for map and navigation links. The templates hold
 * {{lat}}, {{long}} and {{address}} placeholders that must be replaced with real values before a
 * link is used.
 */
package com.valrivex.placebook.constants;

public class Map_Constants 
{

	static public final String placeIdFromAutofill = "placeid";
	static public final String distanceUnits = "distanceunits";
	static public final String currentLatitude = "currentLatitude";
	static public final String currentLongitude = "currentLongitude";
	static public final String GENERIC_MAP_PREFIX_LINK_LAT_LONG_ONLY  = "geo:{{lat}},{{long}}"; // for maps
	static public final String MAP_PREFIX_LINK_ADDRESS = "http://maps.google.com/maps?q={{address}}&hl=en&t=h&z=16"; // for maps
	static public final String MAP_PREFIX_LINK_LAT_LONG_AND_ADDRESS = "http://maps.google.com/maps?q={{address}}&hl=en&sll={{lat}},{{long}}&t=h&z=16"; // for maps

	static public final String MAP_PREFIX_LINK_LAT_LONG = "http://maps.google.com/maps?q={{lat}},{{long}}&hl=en&t=h&z=16"; // for maps
	/**
	 * Under the geo URI scheme, the text after q= is a search query, and 0,0 leaves the position
	 * to the query.
	 */
	static public final String GENERIC_MAP_PREFIX_LINK = "geo:0,0?q=";
	static public final String GOOGLE_NAV_PREFIX_LINK = "google.navigation:q="; // for navigation
	static public final String GOOGLE_NAV_PACKAGE_NAME = "com.google.android.apps.maps"; // for navigation
	static public final String GOOGLE_NAV_CLASS_NAME = "com.google.android.maps.MapsActivity"; // for navigation
	
	
}
