/*
 * Holds only the account's email address, starting as an empty string.
 */
package com.valrivex.placebook.data.model.json.list;

public class PasswordResetInputs
{
	public String emailAddress;
	
	public PasswordResetInputs()
	{
		this.emailAddress = "";

	}	

}
