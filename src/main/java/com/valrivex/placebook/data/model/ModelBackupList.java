package com.valrivex.placebook.data.model;

import java.io.Serializable;

///
/// A list, or a place in no list, offered for backup
///
public final class ModelBackupList implements Serializable
{
	/**
	 * A fixed id keeps stored instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int		placeId;	// > 0 only for a place in no list
	private int		listId;		// > 0 only for a list
	private String	listName;
	private int		numberOfPlacesInList;
	private boolean selected;

	/**
	 * Every row starts selected, like ModelBackupSummary.
	 */
	public ModelBackupList(int placeId, int listId, String listName, int numberOfPlacesInList)
	{
		this.placeId = placeId;
		this.listId = listId;
		this.listName = listName;
		this.numberOfPlacesInList = numberOfPlacesInList;
		this.selected = true;
	}

	/**
	 * Returns placeId; a list row has its id in getListId.
	 */
	public int getId()
	{
		return placeId;
	}
	public int getListId()
	{
		return listId;
	}
	public String getListName()
	{
		return listName;
	}
	public int getNumberOfPlacesInList()
	{
		return numberOfPlacesInList;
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
