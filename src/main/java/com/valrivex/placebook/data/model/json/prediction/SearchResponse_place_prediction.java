/*
 * Autocomplete reply: the status string and the list of predictions.
 */
package com.valrivex.placebook.data.model.json.prediction;

import java.util.List;

public class SearchResponse_place_prediction
{
	public String status;
	public List<Result_place_prediction_details> predictions;
}
