/*
 * One opening or closing moment: a day number and a time string, kept as sent.
 */
package com.valrivex.placebook.data.model.json;

public class Result_Business_Hour_Open_Close
{
	public long day;
	public String time;

}
