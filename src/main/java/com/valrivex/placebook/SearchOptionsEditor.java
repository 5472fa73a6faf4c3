/*
 * Edits the place-search settings kept in the app's default SharedPreferences: where to search
 * from (current location, a typed city/state/zip, or the map centre), the distance unit and the
 * radius. On create the four retrieve methods copy the stored values into the radio buttons and
 * text fields. On resume, and whenever a search-from radio is clicked, the city/state/zip field is
 * enabled only while its radio is checked. Saving reads the widgets back, writes all four keys in
 * one commit and finishes with RESULT_CODE_PREFERENCES_UPDATES; cancelling finishes without
 * setting a result.
 */
package com.valrivex.placebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valrivex.placebook.constants.Intent_List;

public class SearchOptionsEditor extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String action = intent.getAction();
        
        // The layout must be set before the retrieve calls below, because each one finds its
        // widgets with findViewById, which returns null until a content view exists.
        setContentView(R.layout.search_options);
        
        retrieveSavedSearchPrefs();
    	retrieveSavedSearchUnitPrefSelection();
    	retrieveSavedSearchCityStateZipPrefSelection();
    	retrieveSavedSearchRadius();
        
    }
	
	/**
	 * saveDetails commits synchronously before setResult and finish, so the new values are already
	 * stored when the caller receives the result code.
	 */
	public void Btn_saveDetails(View view) {
		saveDetails();
		final int result_code = Intent_List.RESULT_CODE_PREFERENCES_UPDATES;
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		setResult(result_code, intent);
		finish();
	}
	
	private void saveDetails() {
		String searchPreference = "";
		String searchUnits = "";
		String searchRadius = "";
		String searchFrom = "";
		
		searchPreference = getCurrentSearchPrefSelection();
		searchUnits = getSearchUnitPrefSelection();
		searchRadius = getSearchRadiusPrefSelection();
		searchFrom = getSearchCityStateZipPrefSelection();
		saveCurrentSearchPreferences(searchPreference, searchFrom, searchUnits, searchRadius);
	}
	
	public void Btn_cancel(View view) {
		cancelActivity();
	}
	
	/**
	 * Finishing without setResult leaves the caller with the default RESULT_CANCELED, and nothing
	 * is written to preferences.
	 */
	private void cancelActivity(){
		finish(); 
	}
	
	@Override
    protected void onResume(){
       super.onResume();
       // Runs on every resume so the city/state/zip field's enabled state matches the radio that
       // onCreate restored.
       processCityStateZipSelection();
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
   
	
	/**
	 * Returns "K" for kilometers and "N" otherwise. The miles check runs last, so it wins if both
	 * radios are checked, and "N" is also the result when neither is.
	 */
	private String getSearchUnitPrefSelection() {
		String searchUnitPrefSelection = "N";
		RadioButton radioBtn_kilometers = (RadioButton)findViewById(R.id.radio_kilometers);
		boolean kilometersSelected = radioBtn_kilometers.isChecked();
		if (kilometersSelected) {
			searchUnitPrefSelection = "K";
		}
		RadioButton radioBtn_miles = (RadioButton)findViewById(R.id.radio_miles);
		boolean milesSelected = radioBtn_miles.isChecked();
		if (milesSelected) {
			searchUnitPrefSelection = "N";
		}

		return searchUnitPrefSelection;
	}
	
	private String getSearchRadiusPrefSelection() {
		EditText textView_searchRadius = (EditText)findViewById(R.id.txt_search_radius);
        String searchRadiusPrefSelection = textView_searchRadius.getText().toString();
		return searchRadiusPrefSelection;
	}
	
	private String getSearchCityStateZipPrefSelection() {
		EditText textView_searchFrom = (EditText)findViewById(R.id.txt_search_from);
        String searchCityStateZipPrefSelection = textView_searchFrom.getText().toString();
		return searchCityStateZipPrefSelection;
	}
	
	/**
	 * Checks run in the order city/state/zip, middle of map, current location, and a later match
	 * overwrites an earlier one. With no radio checked the result stays "current_location".
	 */
	private String getCurrentSearchPrefSelection() {
		String searchPrefSelection = "current_location";
		RadioButton radioBtn_cityZipSearch = (RadioButton)findViewById(R.id.radio_city_zip_search);
		boolean cityZipRadioBtnSelected = radioBtn_cityZipSearch.isChecked();
		if (cityZipRadioBtnSelected) {
			searchPrefSelection = "city_state_zip";
		}
		RadioButton radioBtn_middleOfMap = (RadioButton)findViewById(R.id.radio_middle_of_map);
		boolean middleOfMapRadioBtnSelected = radioBtn_middleOfMap.isChecked();
		if (middleOfMapRadioBtnSelected) {
			searchPrefSelection = "center_map";
		}
		RadioButton radioBtn_currentLocation = (RadioButton)findViewById(R.id.radio_current_location);
		boolean currentLocationBtnSelected = radioBtn_currentLocation.isChecked();
		if (currentLocationBtnSelected) {
			searchPrefSelection = "current_location";
		}
		return searchPrefSelection;
	}
	
	/**
	 * Mode and unit are normalised before writing: any mode other than current_location or
	 * city_state_zip (compared ignoring case) is stored as center_map, and any unit other than K
	 * is stored as N. The radius and city/state/zip text are stored exactly as typed, including
	 * empty text.
	 */
	private void saveCurrentSearchPreferences(String searchPref, String searchCityStateZip, String searchUnits, String searchRadius) {

		final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor ed = mPreferences.edit();
		
		if (searchPref.equalsIgnoreCase("current_location")){
			ed.putString("search_radio_selection", "current_location");
		} else if (searchPref.equalsIgnoreCase("city_state_zip")) {
			ed.putString("search_radio_selection", "city_state_zip");
		} else {
			ed.putString("search_radio_selection", "center_map");
		}
		
		ed.putString("city_state_zip_value", searchCityStateZip);
		ed.putString("search_radius_value", searchRadius);
		
		if (searchUnits.equalsIgnoreCase("K")) {
			ed.putString("search_radius_unit", "K");
		} else {
			ed.putString("search_radius_unit", "N");
		}

		ed.commit();
	}
	
	/**
	 * Checks the radio for the stored mode, defaulting to current_location when the key is absent.
	 * Any unrecognised stored value checks the middle-of-map radio and is returned as center_map;
	 * onCreate ignores the return value.
	 */
	private String retrieveSavedSearchPrefs() {
		String searchOptionSelection = "";
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		searchOptionSelection = preferences.getString("search_radio_selection", "current_location");
		
		if (searchOptionSelection.equalsIgnoreCase("current_location")) {
			RadioButton radioBtn_currentLocation = (RadioButton)findViewById(R.id.radio_current_location);
			radioBtn_currentLocation.setChecked(true);    	
		} else if (searchOptionSelection.equalsIgnoreCase("city_state_zip")) {
			RadioButton radioBtn_cityZipSearch = (RadioButton)findViewById(R.id.radio_city_zip_search);
			radioBtn_cityZipSearch.setChecked(true);
		} else {
			RadioButton radioBtn_middleOfMap = (RadioButton)findViewById(R.id.radio_middle_of_map);
			radioBtn_middleOfMap.setChecked(true);    	
			searchOptionSelection = "center_map";
		}

		return searchOptionSelection;
	}
	
	/**
	 * An absent key reads as "", which falls through to the miles radio. Matching ignores case, so
	 * a stored "k" checks kilometers.
	 */
	private String retrieveSavedSearchUnitPrefSelection() {
		String searchUnitPrefSelection = "";
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		searchUnitPrefSelection = preferences.getString("search_radius_unit", "");
		
		if (searchUnitPrefSelection.equalsIgnoreCase("K")) {
			RadioButton radioBtn_kilometers = (RadioButton)findViewById(R.id.radio_kilometers);
			radioBtn_kilometers.setChecked(true); 
		} else {
			RadioButton radioBtn_miles = (RadioButton)findViewById(R.id.radio_miles);
			radioBtn_miles.setChecked(true); 
			searchUnitPrefSelection = "N";
		}

		return searchUnitPrefSelection;
	}
	
	private void retrieveSavedSearchCityStateZipPrefSelection() {
		String searchFromPrefSelection = "";
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		searchFromPrefSelection = preferences.getString("city_state_zip_value", "");
		EditText txtViewCityStateZip = (EditText)findViewById(R.id.txt_search_from);
		txtViewCityStateZip.setText(searchFromPrefSelection);
	}
	
	private void retrieveSavedSearchRadius() {
		String searchRadiusPrefSelection = "";
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The radius field shows "3" until a value has been saved.
		searchRadiusPrefSelection = preferences.getString("search_radius_value", "3");
		EditText txtSearchRadius = (EditText)findViewById(R.id.txt_search_radius);
		txtSearchRadius.setText(searchRadiusPrefSelection);
	}
	
	public void Btn_radio_search_from_selection(View view) {
		RadioButton radioBtn = ((RadioButton) view);
		processCityStateZipSelection();
	}
	
	/**
	 * The field is enabled and clickable only while the city/state/zip radio is checked. Its text
	 * is kept when it is disabled and is still saved. Returns whether the field was enabled, which
	 * callers here ignore.
	 */
	private boolean processCityStateZipSelection() {
		RadioButton radioBtn_cityZipSearch = (RadioButton)findViewById(R.id.radio_city_zip_search);
		boolean cityZipRadioBtnSelected = radioBtn_cityZipSearch.isChecked();
		EditText txtViewCityStateZip = (EditText)findViewById(R.id.txt_search_from);
		
		if (cityZipRadioBtnSelected) {
			txtViewCityStateZip.setEnabled(true);
			txtViewCityStateZip.setClickable(true);
			
			return true;
		} else {
			txtViewCityStateZip.setEnabled(false);
			txtViewCityStateZip.setClickable(false);
		
			return false;
		}
	}
	
	
}
