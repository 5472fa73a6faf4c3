package com.valrivex.placebook.data.model.json.prediction;

import java.util.List;

/**
 * One autocomplete prediction; matched_substrings marks where the typed text matched description.
 */
public class Result_place_prediction_details
{
	public String description;
	public String place_id;
	/**
	 * Gson leaves this null when the reply omits it.
	 */
	public List<Result_matched_substring> matched_substrings;
}
