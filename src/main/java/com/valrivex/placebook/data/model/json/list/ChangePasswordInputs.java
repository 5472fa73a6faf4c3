/*
 * The old and new passwords for a change request, each starting as an empty string.
 */
package com.valrivex.placebook.data.model.json.list;

public class ChangePasswordInputs
{
	public String oldPassword;
	public String newPassword;
	
	public ChangePasswordInputs()
	{
		this.oldPassword = "";
		this.newPassword = "";

	}	

}
