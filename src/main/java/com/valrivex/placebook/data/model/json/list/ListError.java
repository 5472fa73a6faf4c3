/*
 * Error detail: a numeric code, a database state string and a description.
 */
package com.valrivex.placebook.data.model.json.list;

public class ListError
{
	public int errorCode;
	public String dbstate;
	public String errorDescription;

}
