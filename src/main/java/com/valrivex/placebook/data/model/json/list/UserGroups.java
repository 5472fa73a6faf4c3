/*
 * The groups for one user id, with the group list created empty.
 */
package com.valrivex.placebook.data.model.json.list;

import java.util.ArrayList;
import java.util.List;

public class UserGroups
{
	public long userIdent;
	public List<UserGroup> groups;
	
	public UserGroups()
	{
		this.userIdent = 0;
		this.groups = new ArrayList<UserGroup>();
	}
}
