package com.valrivex.placebook.data.model;

////////////////////////////////////////////////////////////////////////
//
// This class represents an actual, discovered place within the application.
// This represents the basic container for an actual, returned place
// from a search.
//
////////////////////////////////////////////////////////////////////////
public class SearchResultPlace extends Place
{
	/**
	 * Passes every field unchanged to Place, just like MyPlace.
	 */
	public SearchResultPlace(int _id, String name, String descr, String address, String phoneNumber, 
			int latitude, int longitude, int classification, int priority )
	{
		super(_id, name, descr, address, phoneNumber, latitude, longitude, classification, priority);
	}

	/**
	 * Builds a result from only an id and a classification; the other fields are left to Place.
	 */
	public SearchResultPlace(int _id, int classification )
	{
		super(_id, classification);
	}
}
