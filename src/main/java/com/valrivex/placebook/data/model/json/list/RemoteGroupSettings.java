/*
 * A group settings reply that adds group and account ids and names to AuthResponse. super() runs
 * first, so the token and credential defaults are in place before these fields are set.
 */
package com.valrivex.placebook.data.model.json.list;

public class RemoteGroupSettings extends AuthResponse
{
	public int groupId;
	public String groupName;
	public int accountId;
	public String accountName;
	
	public GroupCustomizations groupCustomizations;
	
	public RemoteGroupSettings()
	{
		super();
		this.groupId = 0;
		this.groupName = "";
		this.accountId = 0;
		this.accountName = "";
	}
}
