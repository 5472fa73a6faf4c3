/*
 * Base for storage replies: status starts as OK, message as empty, and listerror as a fresh
 * ListError.
 */
package com.valrivex.placebook.data.model.json.list;

public abstract class StorageResponse
{
	/**
	 * Static, so by default Gson neither writes nor reads it; only its value, copied into status,
	 * reaches the JSON.
	 */
	private static String responseOKStatus = "OK";
	
	public String status;
	public String message;
	public ListError listerror;
	
	public StorageResponse()
	{
		this.status = StorageResponse.responseOKStatus;
		this.message = "";
		this.listerror = new ListError();

	}
}
