/*
 * Verification and token-validity flags with an email address; both flags start false and the
 * email empty.
 */
package com.valrivex.placebook.data.model.json.list;

public class UserCredentialsBase
{
	public boolean userVerified;
	public boolean tokenValid;
	public String emailAddress;
	
	public UserCredentialsBase()
	{
		this.userVerified = false;
		this.tokenValid = false;
		this.emailAddress = "";
	}
}
