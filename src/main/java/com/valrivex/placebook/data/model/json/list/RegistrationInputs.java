/*
 * The name, email and password for a new account, each starting as an empty string.
 */
package com.valrivex.placebook.data.model.json.list;

public class RegistrationInputs
{
	public String name;
	public String emailAddress;
	public String password;
	
	public RegistrationInputs()
	{
		this.name = "";
		this.emailAddress = "";
		this.password = "";

	}	

}
