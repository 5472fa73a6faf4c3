/*
 * Email and password sent for sign-in; both start as empty strings.
 */
package com.valrivex.placebook.data.model.json.list;

public class AuthenticationInputs
{
	public String emailAddress;
	public String password;
	
	public AuthenticationInputs()
	{
		this.emailAddress = "";
		this.password = "";

	}	

}
