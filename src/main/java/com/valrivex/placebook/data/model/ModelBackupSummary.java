/*
 * Holds one backup's name, id, list count and place count as a serializable value object. It also
 * carries a selected flag that starts true and can be changed through its setter.
 */
package com.valrivex.placebook.data.model;

import java.io.Serializable;

///
/// Data model for jobs related to Backup and Restore of places database
///
public final class ModelBackupSummary implements Serializable 
{
	/**
	 * An explicit value keeps the stream version fixed rather than computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	
	private String	backupName;
	private String	backupInstanceId;
	private int 	listCount;
	private int 	placeCount;
	private boolean selected;
	
	public ModelBackupSummary(int listCount, int placeCount, String backupName, String backupId)
	{
		this.backupName = backupName;
		// The backupId parameter is stored in backupInstanceId, which getBackupId and setBackupId
		// read and write.
		backupInstanceId = backupId;
		this.listCount = listCount;
		this.placeCount = placeCount;
		// New summaries start selected; only setSelected(false) clears the flag.
		this.selected = true;
	}
	
	public String getBackupName() 
	{
		return backupName;
	}
	public void setBackupName(String backupName) 
	{
		this.backupName = backupName;
	}
	public String getBackupId() 
	{
		return backupInstanceId;
	}
	public void setBackupId(String backupId) 
	{
		this.backupInstanceId = backupId;
	}
	public int getListCount() 
	{
		return listCount;
	}
	public void setListCount(int listCount) 
	{
		this.listCount = listCount;
	}
	public int getPlaceCount() 
	{
		return placeCount;
	}
	public void setPlaceCount(int placeCount) 
	{
		this.placeCount = placeCount;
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
