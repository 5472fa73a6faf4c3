/*
 * The folders for one user id; the list starts empty rather than null.
 */
package com.valrivex.placebook.data.model.json.list;

import java.util.ArrayList;
import java.util.List;

public class UserGroupFolders
{
	public long userIdent;
	public List<UserGroupFolder> folders;
	
	public UserGroupFolders()
	{
		this.userIdent = 0;
		this.folders = new ArrayList<UserGroupFolder>();
	}
}
