/*
 * Represents one list as a choice for a given place: the list's name and id, the place id, the
 * sort order, whether the list is remote-synced, and two selection flags. The constructor starts
 * the current and original selection with the same value. setSelected changes only the current
 * flag, so comparing isSelected with originalIsSelected shows whether the choice was toggled since
 * it was recorded.
 */
package com.valrivex.placebook.data.model;

import java.io.Serializable;

///
/// layer to expose list assignment friendly attributes from single list object
///
public final class ModelSelectListForPlace implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String  name;
	private int 	list_id;
	private int 	placeId;
	private int		sort_order;
	private boolean originalIsSelected;	// user can toggle, flag tracks place current setting
	private boolean selected;
	private boolean isInRemoteList;		// flag to track whether selected list is remote synced list
	
	private static final int default_sort_order = 3;
	
	public ModelSelectListForPlace(String name, int list_id, int placeId, Integer sort_order, boolean isInRemoteList, boolean originalIsSelected) 
	{
		this.isInRemoteList = false;
		this.name = name;
		this.list_id = list_id;
		this.placeId = placeId;
		
		// Null is checked before 0 to avoid unboxing a null Integer; null or 0 gives 3, and any
		// other value is kept.
		if ((sort_order == null) || (sort_order == 0))
		{
			this.sort_order = default_sort_order;
		}
		else
		{
			this.sort_order = sort_order;
		}
		this.isInRemoteList = isInRemoteList;
		this.originalIsSelected = originalIsSelected;
		// Both flags start equal. For example, after constructing with true and calling
		// setSelected(false), isSelected is false while originalIsSelected stays true.
		this.selected = originalIsSelected;
	}
	public String getName() 
	{
		return name;
	}
	public void setName(String name) 
	{
		this.name = name;
	}
	public int getListId() 
	{
		return list_id;
	}
	/**
	 * The list id here is int, whereas the other list models hold it as long.
	 */
	public void setListId(int list_id) 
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
	public void setSortOrder(int sort_order)
	{
		this.sort_order = sort_order;
	}
	public boolean originalIsSelected() 
	{
		return originalIsSelected;
	}
	/**
	 * Changing this flag moves the baseline that the current selection is compared against.
	 */
	public void setOriginalSelected(boolean originalSelected) 
	{
		this.originalIsSelected = originalSelected;
	}
	public boolean isSelected() 
	{
		return selected;
	}
	public void setSelected(boolean selected) 
	{
		this.selected = selected;
	}
	public boolean isInRemoteSyncedList()
	{
		return this.isInRemoteList;
	}
	public void setRemoteSyncedList(boolean isRemote)
	{
		this.isInRemoteList = isRemote;
	}
}
