/*
 * A reply carrying one list. The constructor creates that list and an empty places list, so both
 * can be used at once.
 */
package com.valrivex.placebook.data.model.json.list;

import java.util.ArrayList;

public class RemoteList extends AuthResponse
{
	public ListData list;
	
	public RemoteList()
	{
		super();
		this.list = new ListData();
		this.list.places = new ArrayList<PlaceData>();
	}
}
