/*
 * A reset reply with no fields of its own; its inherited status starts as OK.
 */
package com.valrivex.placebook.data.model.json.list;

public class PasswordResetResponse extends StorageResponse
{
	public PasswordResetResponse()
	{

	}
}
