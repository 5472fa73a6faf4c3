/*
 * Carries one place inside a list: the place's name, address and id, integer latitude and
 * longitude, the list id, a selected flag and a sort order, as a serializable row. The full
 * constructor sets every field. The short constructor delegates to it with an empty address and
 * zero coordinates. A null or zero sort order becomes 3 in both constructors.
 */
package com.valrivex.placebook.data.model;

import java.io.Serializable;

///
/// layer to expose list assignment friendly attributes from single list object
///
public final class ModelPlaceWithinList implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String  placeName;
	private String  placeAddress;
	private long  	list_id;
	private int 	placeId;
	/**
	 * Coordinates are stored as int with no scaling here, so the getters return exactly what was
	 * passed in.
	 */
	private int		latitude;
	private int		longitude;
	private int		sort_order;
	private boolean selected;
	
	private static final int default_sort_order = 3;
	
	public ModelPlaceWithinList(long list_id, boolean isSelected, int placeId, String name, String address, Integer sort_order, int latitude, int longitude) 
	{
		this.placeName = name;
		this.placeAddress = address;
		this.list_id = list_id;
		this.placeId = placeId;
		selected = isSelected;
		this.latitude = latitude;
		this.longitude = longitude;
		
		// Null must be tested before the zero comparison, because unboxing a null Integer throws
		// NullPointerException. For example, null gives 3, 0 gives 3 and 7 gives 7.
		if ((sort_order == null) || (sort_order == 0))
		{
			this.sort_order = default_sort_order;
		}
		else
		{
			this.sort_order = sort_order;
		}
	}
	// short form constructor for lists without address
	public ModelPlaceWithinList(long list_id, boolean isSelected, int placeId, String name, Integer sort_order) 
	{
		// Rows built this way return an empty string, not null, from getPlaceAddress until the
		// setter changes it. Their latitude and longitude are both 0.
		this(list_id, isSelected, placeId, name, "", sort_order, 0, 0);
	}
	
	public String getPlaceName() 
	{
		return placeName;
	}
	public void setPlaceName(String name) 
	{
		this.placeName = name;
	}
	public String getPlaceAddress() 
	{
		return placeAddress;
	}
	public void setPlaceAddress(String placeAddress) 
	{
		this.placeAddress = placeAddress;
	}
	public long getListId() 
	{
		return list_id;
	}
	public void setListId(long list_id) 
	{
		this.list_id = list_id;
	}
	public int getPlaceId() 
	{
		return placeId;
	}
	public void setPlaceId(int placeId) 
	{
		this.placeId = placeId;
	}
	public int getLatitude() 
	{
		return latitude;
	}
	public void setLatitude(int latitude) 
	{
		this.latitude = latitude;
	}
	public int getLongitude() 
	{
		return longitude;
	}
	public void setLongitude(int longitude) 
	{
		this.longitude = longitude;
	}
	public int getSortOrder()
	{
		return sort_order;
	}
	/**
	 * Unlike the constructor, this stores 0 or null-free values unchanged, with no fallback to 3.
	 */
	public void setSortOrder(int sort_order)
	{
		this.sort_order = sort_order;
	}
	public boolean isSelected() 
	{
		return selected;
	}
	public void setSelected(boolean selected) 
	{
		this.selected = selected;
	}
}
