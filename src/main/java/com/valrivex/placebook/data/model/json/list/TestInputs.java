/*
 * Holds one text input, starting as an empty string.
 */
package com.valrivex.placebook.data.model.json.list;

public class TestInputs
{
	public String testinput;
	
	public TestInputs()
	{
		this.testinput = "";

	}
}
