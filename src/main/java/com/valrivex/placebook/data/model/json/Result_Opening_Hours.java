/*
 * Opening hours as a list of periods, each made of an open/close pair.
 */
package com.valrivex.placebook.data.model.json;

import java.util.List;

public class Result_Opening_Hours
{
	public List<Result_Business_Hour_Period> periods;

}
