/*
 * One group a user belongs to: the group, folder and account names and ids, an authorization level
 * with its text, and the group's folders. The constructor sets zero or empty values and an empty
 * UserGroupFolders, so the folders can be iterated at once.
 */
package com.valrivex.placebook.data.model.json.list;

public class UserGroup
{
	public long groupId;
	public String groupName;
	public long folderId;
	public String folderName;
	public String accountName;
	public int authorizationLevel;
	public String authorizationDescription;
	
	public UserGroupFolders userGroupFolders;
	
	public UserGroup()
	{
		this.groupId = 0;
		this.groupName = "";
		this.folderId = 0;
		this.folderName = "";
		this.accountName = "";
		this.authorizationLevel = 0;
		this.authorizationDescription = "";
		
		this.userGroupFolders = new UserGroupFolders();
	}
}
