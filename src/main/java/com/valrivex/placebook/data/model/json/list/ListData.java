/*
 * Holds one list: its ids, sync and visibility flags, URLs, owner data, paging and sort settings,
 * and the places it contains. The constructor zeroes the numbers, empties the name and friendly
 * URL strings, and sets date_updated to 0L. Other references, such as places and
 * groupCustomizations, stay null until they are set.
 */
package com.valrivex.placebook.data.model.json.list;

import java.util.List;

public class ListData
{
	public long user_id;
	public int list_sync_status;
	public long client_id;
	public long server_id;
	public String list_storage_id;
	public int display_status;
	public int list_status;
	public int list_visibility;	
	/**
	 * A boxed Long, so JSON can carry it as null; the constructor starts it at 0L.
	 */
	public Long date_updated;
	public String list_name;
	public String friendly_URL;
	public String friendly_URL_ext;
	public String list_URL;
	public String pb_list_URL;
	public String list_description;
	public int list_priority;
	public boolean isOwner;	
	public GroupCustomizations groupCustomizations;
	public boolean updateVisibilityAndCloudSyncStatusBasedOnRadioButtons;
	public String list_owner_message;
	public long list_owner_user_id;
	
	/**
	 * Paging and sort state, all starting at 0 here, whereas the group defaults start the page
	 * size at 10.
	 */
	public int totalPages;
	public int pageNumber;
	public int placesPerPage;
	public int sortType;
	public int sortDirection;
	
	public List<PlaceData> places;
	
	public ListData()
	{
		this.user_id = 0;
		this.list_owner_user_id = 0;
		this.list_sync_status = 0;
		this.client_id = 0;
		this.server_id = 0;
		this.display_status = 0;
		this.list_status = 0;
		this.list_visibility = 0;	
		this.date_updated = 0L;
		this.list_name = "";
		this.friendly_URL = "";
		this.friendly_URL_ext = "";
		this.isOwner = false;
		// The only flag in this class that defaults to true; every other boolean and number starts
		// as false or 0.
		this.updateVisibilityAndCloudSyncStatusBasedOnRadioButtons = true;
		this.totalPages = 0;
		this.pageNumber = 0;
		this.placesPerPage = 0;
		this.sortType = 0;
		this.sortDirection = 0;

	}
}
