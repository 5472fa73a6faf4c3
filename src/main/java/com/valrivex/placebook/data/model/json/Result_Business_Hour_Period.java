/*
 * Pairs an open moment with its close moment to form one opening period.
 */
package com.valrivex.placebook.data.model.json;

public class Result_Business_Hour_Period
{
	public Result_Business_Hour_Open_Close open;
	public Result_Business_Hour_Open_Close close;

}
