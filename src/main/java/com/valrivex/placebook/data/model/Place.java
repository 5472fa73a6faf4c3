package com.valrivex.placebook.data.model;

////////////////////////////////////////////////////////////////////////
//
// Base model of a place (a user place or a search result place).
//
////////////////////////////////////////////////////////////////////////
public class Place extends SearchResult
{
	public Place(int _id, String name, String descr, String address, String phoneNumber,
			int latitude, int longitude, int classification, int priority)
	{
	}

	public Place(int _id, int classification)
	{
	}
}
