/*
 * Start position and length of one matched part within description.
 */
package com.valrivex.placebook.data.model.json.prediction;

public class Result_matched_substring
{
	public Integer offset;
	public Integer length;
}
