package com.valrivex.placebook.data.model;

////////////////////////////////////////////////////////////////////////
//
// This class is the model for a user place that are used by the rest of
// the application for display and manipulation.
//
// This contains details of a place and associated fields, along with
// a method.
//
////////////////////////////////////////////////////////////////////////
public class MyPlace extends Place 
{
	/**
	 * Passes every field unchanged to Place; all field handling lives there.
	 */
	public MyPlace(int _id, String name, String descr, String address, String phoneNumber, 
			int latitude, int longitude, int classification, int priority )
	{
		super(_id, name, descr, address, phoneNumber, latitude, longitude, classification, priority);
	}

	/**
	 * Builds a place from only an id and a classification; the other fields are left to Place.
	 */
	public MyPlace(int _id, int classification )
	{
		super(_id, classification);
	}
	
	////////////////////////////////////////////////////////////////////////
	// updateProperties()
	//
	// Update the object with any additional data.	
	////////////////////////////////////////////////////////////////////////
	public void updateProperties( )
	{
		// not implemented right now
	}
}
