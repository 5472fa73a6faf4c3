/*
 * One folder with its id, name, authorization level and description, all starting at 0 or empty.
 */
package com.valrivex.placebook.data.model.json.list;

public class UserGroupFolder
{
	public long folderId;
	public String folderName;
	public int authorizationLevel;
	public String authorizationDescription;
	
	public UserGroupFolder()
	{
		this.folderId = 0;
		this.folderName = "";
		this.authorizationLevel = 0;
		this.authorizationDescription = "";


	}
}
