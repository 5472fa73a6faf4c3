/*
 * Carries one place's name and id together with a list id, a selected flag and a sort order, as a
 * serializable row. The constructor replaces a missing or zero sort order with 3. The setter
 * stores any value as given, including zero.
 */
package com.valrivex.placebook.data.model;

import java.io.Serializable;

///
/// layer to expose list assignment friendly attributes from single list object
///
public final class ModelManageAllLists implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String  placeName;
	private long  	list_id;
	private int 	placeId;
	private int		sort_order;
	private boolean selected;
	
	/**
	 * Fallback order used when the constructor receives null or 0.
	 */
	private static final int default_sort_order = 3;
	
	public ModelManageAllLists(long list_id, boolean isSelected, int placeId, String name, Integer sort_order) 
	{
		this.placeName = name;
		this.list_id = list_id;
		this.placeId = placeId;
		selected = isSelected;
		
		// Null is tested first because comparing a null Integer with 0 unboxes it and throws. For
		// example, null gives 3, 0 gives 3, 5 gives 5 and -1 gives -1.
		if ((sort_order == null) || (sort_order == 0))
		{
			this.sort_order = default_sort_order;
		}
		else
		{
			this.sort_order = sort_order;
		}
	}
	public String getPlaceName() 
	{
		return placeName;
	}
	public void setPlaceName(String name) 
	{
		this.placeName = name;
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
	public int getSortOrder()
	{
		return sort_order;
	}
	/**
	 * No default is applied here, so 0 is kept as is.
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
