/*
 * A container for a set of places and a set of lists; the constructor leaves both null.
 */
package com.valrivex.placebook.data.model.json.list;

import java.util.List;

public class PlacesAndLists
{
	public List<PlaceData> places;
	public List<ListData> lists;
	
	public PlacesAndLists()
	{
	}
}
