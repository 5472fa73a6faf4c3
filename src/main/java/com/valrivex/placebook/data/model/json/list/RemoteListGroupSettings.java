/*
 * A reply describing a list's group, folder, account and URLs, plus its list-level customizations
 * and the user's groups. It extends AuthResponse, so token and credentials come with it. The
 * constructor zeroes the ids, empties the strings and creates an empty UserGroups.
 */
package com.valrivex.placebook.data.model.json.list;

public class RemoteListGroupSettings extends AuthResponse
{
	public long groupId;
	public String groupName;
	public long folderId;
	public String folderName;
	public int accountId;
	public String accountName;  
	public long listId;
	public String listName;
	public String listPBURL;
	public String listArticleURL;
	public String friendlyURLext;

	public ListGroupCustomizations listGroupCustomizations;
	
	public UserGroups userGroups;
	
	public RemoteListGroupSettings()
	{
		super();
		this.groupId = 0;
		this.groupName = "";
		this.folderId = 0;
		this.folderName = "";
		this.accountId = 0;
		this.accountName = "";
		this.listId = 0;
		this.listName = "";
		this.listPBURL = "";
		this.listArticleURL = "";
		this.friendlyURLext = "";

		this.userGroups = new UserGroups();
	}
}
