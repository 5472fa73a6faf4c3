/*
 * An email address and name for a profile update, both starting empty.
 */
package com.valrivex.placebook.data.model.json.list;

public class ProfileInputs
{
	public String emailAddress;
	public String name;
	
	public ProfileInputs()
	{
		this.emailAddress = "";
		this.name = "";

	}	

}
