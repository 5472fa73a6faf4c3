/*
 * Lets the user choose how search results are ordered. onCreate checks the radio for the sort key
 * stored in default SharedPreferences. Each of the three button handlers stores its key
 * ("sort_distance", "sort_alpha" or "sort_rating") under search_sort_type and finishes with
 * RESULT_CODE_SORT_ORDER_CHANGED.
 */
package com.valrivex.placebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;

import com.valrivex.placebook.constants.Intent_List;

public class SearchSort extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String action = intent.getAction();
        
        // The layout is set first because retrieveSavedSearchSortOrderSelection finds its radios
        // by id.
        setContentView(R.layout.search_sort_options);
        
        retrieveSavedSearchSortOrderSelection();
        
    }
	
	/**
	 * Each handler saves before setResult and finish, so the key is committed by the time the
	 * caller gets the result code. Leaving without a button sets no result.
	 */
	public void Btn_distance(View view) {
		saveSearchSortOrder("sort_distance");
		final int result_code = Intent_List.RESULT_CODE_SORT_ORDER_CHANGED;
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		setResult(result_code, intent);
		finish();
	}
	
	public void Btn_alphabetical(View view) {
		saveSearchSortOrder("sort_alpha");
		final int result_code = Intent_List.RESULT_CODE_SORT_ORDER_CHANGED;
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		setResult(result_code, intent);
		finish();
	}
	
	public void Btn_rating(View view) {
		saveSearchSortOrder("sort_rating");
		final int result_code = Intent_List.RESULT_CODE_SORT_ORDER_CHANGED;
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		setResult(result_code, intent);
		finish();
	}
	
	@Override
    protected void onResume(){
       super.onResume();
    }
	
	@Override
    protected void onSaveInstanceState(Bundle outState) { }

	@Override
    protected void onPause() {
        super.onPause();
    }
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    } 
   
	private void saveSearchSortOrder(String searchSortOrderPreference) {

		final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor ed = mPreferences.edit();
		
		ed.putString("search_sort_type", searchSortOrderPreference);

		ed.commit();
	}
	
	/**
	 * Defaults to sort_distance when the key is absent, and any unrecognised value also checks the
	 * distance radio. Matching ignores case, so a stored "SORT_ALPHA" checks alphabetical and
	 * returns "sort_alpha". onCreate ignores the returned string.
	 */
	private String retrieveSavedSearchSortOrderSelection() {
		String searchSortOrderSelection = "";
		String result = "";
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		searchSortOrderSelection = preferences.getString("search_sort_type", "sort_distance");
		
		if (searchSortOrderSelection.equalsIgnoreCase("sort_alpha")) {
			RadioButton radioBtn_alphabetical = (RadioButton)findViewById(R.id.radio_alphabetical);
			radioBtn_alphabetical.setChecked(true);    	
			result = "sort_alpha";
		} else if (searchSortOrderSelection.equalsIgnoreCase("sort_rating")) {
			RadioButton radioBtn_rating = (RadioButton)findViewById(R.id.radio_rating);
			radioBtn_rating.setChecked(true);
			result = "sort_rating";
		} else {
			RadioButton radioBtn_distance = (RadioButton)findViewById(R.id.radio_distance);
			radioBtn_distance.setChecked(true);    	
			result = "sort_distance";
		}

		return result;
	}
	
}
