/*
 * Inputs for saving a list's group, folder, sort and paging choices, together with an article URL.
 */
package com.valrivex.placebook.data.model.json.list;

public class ListGroupCustomizationInputs
{
	public long groupId;
	public String groupName;
	public long folderId;
	public String folderName;
	public int sortType;
	public int sortDirection;
	public int placesPerPage;
	public String listArticleURL;

	public ListGroupCustomizationInputs()
	{
		this.groupId = 0;
		this.groupName = "";
		this.folderId = 0;	
		this.folderName = "";	
		this.sortType = 0;
		this.sortDirection= 0;
		// Ten places per page by default, matching ListGroupCustomizations.defaultPlacesPerPage.
		this.placesPerPage = 10;
		this.listArticleURL = "";

	}

}
