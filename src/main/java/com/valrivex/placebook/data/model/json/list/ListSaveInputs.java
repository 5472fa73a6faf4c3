/*
 * Pairs list data with its group settings for a save; the empty constructor leaves both null.
 */
package com.valrivex.placebook.data.model.json.list;

public class ListSaveInputs
{
	public ListData listData;
	public ListGroupCustomizationInputs listGroupCustomizationInputs;
	
	public ListSaveInputs()
	{

	}

}
