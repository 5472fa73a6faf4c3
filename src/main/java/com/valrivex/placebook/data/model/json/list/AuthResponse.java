/*
 * Authentication result that extends StorageResponse, so it also carries status, message and
 * listerror. The constructor gives all five of its own fields an empty, false or zero value and
 * creates a credentials object, so none of them starts null.
 */
package com.valrivex.placebook.data.model.json.list;

import java.io.Serializable;

public class AuthResponse extends StorageResponse implements Serializable
{
	public String token;
	public String name;
	public boolean changePasswordPrompt;
	public int group_ident;
	public UserCredentialsBase credentials;
	
	public AuthResponse()
	{
		this.token = "";
		this.name = "";
		this.changePasswordPrompt = false;
		this.group_ident = 0;
		
		this.credentials = new UserCredentialsBase();

	}
}
