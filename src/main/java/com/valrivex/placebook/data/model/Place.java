package com.valrivex.placebook.data.model;

////////////////////////////////////////////////////////////////////////
//
// Base model of a place (a user place or a search result place).
// Latitude and longitude are E6 integers.
//
////////////////////////////////////////////////////////////////////////
public class Place extends SearchResult
{
	private int		_id;
	private String	name;
	private String	descr;
	private String	address;
	private String	phoneNumber;
	private int		latitude;
	private int		longitude;
	private int		classification;
	private int		priority;

	public Place(int _id, String name, String descr, String address, String phoneNumber,
			int latitude, int longitude, int classification, int priority)
	{
		this._id = _id;
		this.name = name;
		this.descr = descr;
		this.address = address;
		this.phoneNumber = phoneNumber;
		this.latitude = latitude;
		this.longitude = longitude;
		this.classification = classification;
		this.priority = priority;
	}

	public Place(int _id, int classification)
	{
		this._id = _id;
		this.classification = classification;
	}

	@Override
	public String getPlaceName()
	{
		return name;
	}

	@Override
	public String getPlaceAddress()
	{
		return address;
	}
}
