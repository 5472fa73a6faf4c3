/*
 * Collects a place search from the user and hands it back to the calling activity. The keyboard
 * search action, the Enter key and the Find button all lead to performSearch. performSearch
 * decides whether the trimmed text is a latitude and longitude pair or a plain search term. It
 * then builds a result intent whose action tells the caller which kind it is, and closes the
 * screen.
 */
package com.valrivex.placebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.location.LocationUtilities;

/**
 * Lets the user enter a search term or coordinates for a new place and
 * returns it to the calling activity.
 */
public class FindPlace extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		intent.getAction();
		
		setContentView(R.layout.create_place);
		
		final EditText SearchEditText = (EditText)findViewById(R.id.txt_new_place_search_term);  //Search term
		
	
		// Shows a search action on the soft keyboard so the listener below receives
		// IME_ACTION_SEARCH.
		SearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		SearchEditText.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {

					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						    boolean handled = false;
					        // event is null when the action comes from the soft keyboard, so it is
					        // checked before reading the key code.
					        if (   (actionId == EditorInfo.IME_ACTION_SEARCH) 
					        		|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					        {
					        	performSearch();
					        	handled = true;
					        }
					        return handled;	
					}
				
				});
	}
	
	   // This method is called when the user taps the "Find" button.
	   public void Btn_find_place(View view) 
	   {
		   // Runs the same path as the keyboard search action.
		   performSearch();   
	   }	   
	
	   
/**
 * Any trimmed text, including an empty one, is returned, and the screen finishes. Nothing happens
 * only if the text view is missing from the layout.
 */
private void performSearch(){
	
	Intent intent;
	
	

		final EditText txtViewSearchTerm = (EditText)findViewById(R.id.txt_new_place_search_term);
		     
		if (txtViewSearchTerm != null) 
		{
			String sSearchTerm = txtViewSearchTerm.getText().toString().trim();

			int result_code = Intent_List.INTENT_RETURN_CODE_FROM_CREATE_PLACE; 
			
		
			// A non-null result is read as a two-element array: index 0 is latitude and index 1 is
			// longitude.
			String[] coordinates = LocationUtilities.isALatitudeLongitudeSearch(sSearchTerm);
			
			if (coordinates != null) //have a latitude and longitude
			{
				String latitude = coordinates[0];
				String longitude = coordinates[1];
				
				// If either part is empty, the input is sent back as a plain search term instead
				// of coordinates.
				if (latitude.equalsIgnoreCase("")
						|| longitude.equalsIgnoreCase(""))
				{
					intent = new Intent(Intent_List.INTENT_CREATE_PLACE_SEARCH);			
					intent.putExtra(Intent_List.INTENT_EXTRA_SEARCH_TERM, sSearchTerm);
					
				} else 
				{
					intent = new Intent(Intent_List.INTENT_CREATE_PLACE_LAT_LONG);			
					// Coordinates are passed as strings under these literal keys, not as numbers.
					intent.putExtra("currentLatitude", latitude);
					intent.putExtra("currentLongitude", longitude);
					
				}
				
			} else { //default if not valid coordinates
				
				intent = new Intent(Intent_List.INTENT_CREATE_PLACE_SEARCH);			
				intent.putExtra(Intent_List.INTENT_EXTRA_SEARCH_TERM, sSearchTerm);
			}
	
			// The result code is the same in every case; the caller tells the two kinds apart by
			// the intent action.
			setResult(result_code, intent);
			finish();
		}
}
}
