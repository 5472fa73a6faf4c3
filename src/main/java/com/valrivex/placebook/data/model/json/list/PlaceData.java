/*
 * Holds one saved place: ids, status, contact details, references, ratings and counts per source,
 * geometry, and list settings. The class can order places in three ways. Its natural order puts
 * lower priority first, and the static comparators sort by name ascending, by name descending and
 * by priority descending. The constructor sets only priority; the other fields keep Java defaults
 * until Gson or the caller fills them.
 */
package com.valrivex.placebook.data.model.json.list;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

public class PlaceData implements Comparable<PlaceData>
{	
	public long user_id;
	public int client_id;
	public long server_id;
	public String unique_id;
	public String storage_id;
	public int status;
	public int source_id;
	public String name;
	public String description;
	/**
	 * address and the two phone fields bind to the same snake_case keys that Result_place_details
	 * uses.
	 */
	@SerializedName("formatted_address")
	public String address;
	@SerializedName("formatted_phone_number")
	public String phone;
	@SerializedName("international_phone_number")
	public String international_phone;
	public String websiteURL;
	public String yelpReference;
	public String yelpRating;	
	public String yelpPlaceURL;
	public int yelpCheckinCount;
	public int yelpSpecialCount;
	public String googlePlacesURL;
	public String googleReference;
	public String googleRating;
	public String placeTypes;
	public int googleCheckinCount;
	public int googleSpecialCount;
	public String foursquareReference;
	public String foursquareRating;
	public int foursquareCheckinCount;
	public int foursquareSpecialCount;
	public String foursquarePlaceURL;
	/**
	 * Uses this package's own Result_geometry, not the one in the parent package.
	 */
	public Result_geometry geometry;
	public int visibility;
	public int classification;
	public int priority;
	public int modified;
	public int created;
	
	public PlaceData()
	{
		this.priority = 0;
	}
  
	//Sort by priority	
	@Override
	public int compareTo(PlaceData comparePlaceData)
	{
	    // Subtracting gives the sign: priority 2 against 5 returns -3, so 2 sorts before 5.
	    int compareSortOder = comparePlaceData.priority; 
	    return this.priority - compareSortOder;
	}
	
	//Sort by Name Ascending
	public static Comparator<PlaceData> PlaceNameComparatorAsc = new Comparator<PlaceData>()
	{
		@Override
		public int compare(PlaceData PlaceDataOne, PlaceData PlaceDataTwo)
		{
			// Upper-casing first makes "apple" sort before "Banana". A plain compareTo would put
			// "Banana" first, because capital letters have lower char codes.
			String placeNameOne = PlaceDataOne.name.toUpperCase();
			String placeNameTwo = PlaceDataTwo.name.toUpperCase();
 
			//Ascending
			return placeNameOne.compareTo(placeNameTwo);
		}
 
	};
	
	//Sort by Name Descending
	public static Comparator<PlaceData> PlaceNameComparatorDesc = new Comparator<PlaceData>()
	{
		@Override
		public int compare(PlaceData PlaceDataOne, PlaceData PlaceDataTwo)
		{
			// Uses the same upper-casing, with the operands swapped so that "Banana" comes before
			// "apple".
			String placeNameOne = PlaceDataOne.name.toUpperCase();
			String placeNameTwo = PlaceDataTwo.name.toUpperCase();
 
			//Descending
			return placeNameTwo.compareTo(placeNameOne);
		}
 
	};
	
	//Sort by Priority Descending
	public static Comparator<PlaceData> PlacePriorityComparatorDesc = new Comparator<PlaceData>()
	{
		@Override
		public int compare(PlaceData PlaceDataOne, PlaceData PlaceDataTwo)
		{
			// Boxed so that Integer.compareTo can be called with the operands swapped; with
			// priorities 5 and 2, the 5 comes first.
			Integer placePriorityOne = PlaceDataOne.priority;
			Integer placePriorityTwo = PlaceDataTwo.priority;
 
			//Descending
			return placePriorityTwo.compareTo(placePriorityOne);
		}
 
	};


}
