/*
 * Shows a search box whose delayed autocomplete suggestions come from a SearchAutoCompleteAdapter.
 * The adapter is built with a result limit, a radius, minimum and maximum thresholds and a fixed
 * search point. When the user picks a suggestion, its description is written into the box without
 * starting another lookup, and the soft keyboard is hidden. The click listener and setAutoFillText
 * share the same view and adapter. The lifecycle overrides only call through to the superclass.
 */
package com.valrivex.placebook;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.valrivex.placebook.adapters.SearchAutoCompleteAdapter;
import com.valrivex.placebook.ui.DelayAutoCompleteTextView;

public class AutofillSearch extends BaseActivity{
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		intent.getAction();
		
		setContentView(R.layout.search_header_autofill);
		
		int latitudeForSearch = 33884400;
		int longitudeForSearch = -118370627;
		
		
				int THRESHOLD_MIN = 4;
				int THRESHOLD_MAX = 30;
				int maxResultsAutoComplete = 5;
				final DelayAutoCompleteTextView searchTermAutoComplete = (DelayAutoCompleteTextView)findViewById(R.id.txt_search_term);
				// Suggestions start only once at least four characters have been typed.
				searchTermAutoComplete.setThreshold(THRESHOLD_MIN);			

				// The adapter gets the fixed local coordinates above and the inherited
				// searchRadiusMeters. It keeps these values for every lookup it makes.
				final SearchAutoCompleteAdapter autofillAdapter = new SearchAutoCompleteAdapter(this, maxResultsAutoComplete, searchRadiusMeters, THRESHOLD_MIN, THRESHOLD_MAX, latitudeForSearch, longitudeForSearch);

				searchTermAutoComplete.setAdapter(autofillAdapter);
				searchTermAutoComplete.setLoadingIndicator( (ProgressBar)findViewById(R.id.progressBar1));		
				
				searchTermAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// ListView Clicked item index
						int itemPosition     = position;

						// ListView Clicked item value
							ContentValues values = (ContentValues)adapterView.getItemAtPosition(itemPosition);
							// Each suggestion row is a ContentValues. Its
							// "place_autocomplete_description" entry is the text copied into the
							// box.
							setAutoFillText(searchTermAutoComplete, autofillAdapter, values.getAsString("place_autocomplete_description"));						
					}

				});

	}

	
	/**
	 * The adapter passed in is the one reattached after the text is set, so it must be the adapter
	 * that supplies the suggestions.
	 */
	private void setAutoFillText(DelayAutoCompleteTextView searchTermAutoComplete, SearchAutoCompleteAdapter searchAutoCompleteAdapter,
			 							String autoCompleteText){
		// detach the adapter so setting the text does not trigger a new lookup
		searchTermAutoComplete.setAdapter(null);
		searchTermAutoComplete.setText(autoCompleteText);
		// Reattaching right after setText keeps suggestions working when the user types again.
		searchTermAutoComplete.setAdapter(searchAutoCompleteAdapter);

		// This is the same view as searchTermAutoComplete, looked up again by id only to get its
		// window token for hiding the keyboard.
		EditText txtSearchTerm = (EditText)findViewById(R.id.txt_search_term);

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtSearchTerm.getWindowToken(), 0);	
	}

	
	protected void onResume() {
		super.onResume();
	}
	
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
    }

    @Override
	protected void onPause() {
		super.onPause();
	}
	
    

    
	public void onDestroy(){	
		super.onDestroy();
	}
}
