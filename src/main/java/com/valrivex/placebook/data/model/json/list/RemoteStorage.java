/*
 * A reply for one stored set of places and lists, with ids, names, creation dates and counts. The
 * constructor builds a PlacesAndLists holding two empty ArrayLists, so callers can add places and
 * lists without null checks.
 */
package com.valrivex.placebook.data.model.json.list;

import java.util.ArrayList;

public class RemoteStorage extends AuthResponse
{
	public long storage_ident;
	public String storage_name;
	public String storage_instance_id;
	public String date_created;
	public String date_create_user_device;
	public int listCount;
	public int placeCount;
	
	public PlacesAndLists placesAndlists;
	
	public RemoteStorage()
	{
		super();
		
		this.placesAndlists = new PlacesAndLists();
		this.placesAndlists.lists = new ArrayList<ListData>();
		this.placesAndlists.places = new ArrayList<PlaceData>();
	}
}
