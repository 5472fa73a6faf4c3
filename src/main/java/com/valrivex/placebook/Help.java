/*
 * Shows the help screen and acts as a launcher back into the main features. The search field
 * (keyboard search or Enter, or the search button) and the location, preferences, list and backup
 * buttons each set a result code and action from Intent_List, then finish, so the activity that
 * started this one for a result decides what happens next. The tutorial and disclaimer buttons
 * instead open their web links with ACTION_VIEW and leave this screen open.
 */
package com.valrivex.placebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivex.placebook.constants.Intent_List;

public class Help extends Activity
{
	
	
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		Intent intent = getIntent();
		intent.getAction();
		
		setContentView(R.layout.help_screen);
		
				
		EditText SearchEditText = (EditText) findViewById(R.id.txt_my_places_search_term);
		SearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		SearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Returning false for any other action leaves it to the default editor handling,
				// while true marks the search as consumed.
				boolean handled = false;
        
				// soft keyboard actions arrive without a key event
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					performSearch();
	        		handled = true;
				}
        		return handled;
			}
			    });
		
		TextView txtDisclaimer = (TextView) findViewById(R.id.quick_overview);
		// Requesting focus on the overview text moves initial focus away from the search field.
		txtDisclaimer.requestFocus();
		
	
	}
	
	
	/**
	 * Each button handler only delegates; the private method it calls supplies the distinct result
	 * code and intent action that tell the buttons apart.
	 */
	public void Btn_search(View v)
    {
		performSearch();
    }
	
	public void Btn_my_location(View v)
    {
		findMeOnMap();
    }

	public void Btn_preferences(View v)
    {
		goToPreferences();
    }
	
	public void Btn_create_list(View v)
    {
		createList();
    }

	public void Btn_backup(View v)
    {
		goToBackup();
    }
	
	
	private void performSearch()
	{
		EditText txtViewSearchTerm = (EditText) findViewById(R.id.txt_my_places_search_term);
        if (txtViewSearchTerm != null)
        {
        	// The term is trimmed, so "  cafe " is returned as "cafe"; a blank field still
        	// finishes with an empty term.
        	String sSearchTerm = txtViewSearchTerm.getText().toString().trim();
        	
        	int result_code = Intent_List.INTENT_RETURN_CODE_SEARCH_FROM_HELP_SCREEN;

        	Intent intent = new Intent(Intent_List.INTENT_SEARCH_FROM_HELP_SCREEN);
            intent.putExtra(Intent_List.INTENT_EXTRA_SEARCH_TERM, sSearchTerm);
            
			// The action and the search-term extra travel back with the result code, and finish()
			// closes the screen so the result is delivered.
			setResult(result_code, intent);
			finish();
        }
	}
	
	
	private void findMeOnMap()
	{
        final int result_code = Intent_List.INTENT_RETURN_CODE_FIND_ME_ON_MAP_FROM_HELP_SCREEN;
		Intent intent = new Intent(Intent_List.INTENT_FIND_ME_ON_MAP_FROM_HELP_SCREEN);

		setResult(result_code, intent);
		finish();		
	}
	
	
	private void createList()
	{
        final int result_code = Intent_List.INTENT_RETURN_CODE_CREATE_LIST_FROM_HELP_SCREEN;
		Intent intent = new Intent(Intent_List.INTENT_CREATE_LIST_FROM_HELP_SCREEN);

		setResult(result_code, intent);
		finish();		
	}
	
	
	private void goToPreferences()
	{
        final int result_code = Intent_List.INTENT_RETURN_CODE_PREFERENCES_FROM_HELP_SCREEN;
		Intent intent = new Intent(Intent_List.INTENT_PREFERENCES_FROM_HELP_SCREEN);

		setResult(result_code, intent);
		finish();		
	}
	

	private void goToBackup()
	{
        final int result_code = Intent_List.INTENT_RETURN_CODE_BACKUP_FROM_HELP_SCREEN;
		Intent intent = new Intent(Intent_List.INTENT_BACKUP_FROM_HELP_SCREEN);

		setResult(result_code, intent);
		finish();		
	}
	
	
public void Btn_link_to_tutorial(View v)
{
	String finalURL = Intent_List.TUTORIAL_HELP_LINK;
	// Only a non-empty link is opened, and ACTION_VIEW lets the system choose an app able to show
	// the URI.
	if (!finalURL.equalsIgnoreCase(""))
	{
		 Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(finalURL));
		 startActivityForResult(intent, Intent_List.INTENT_RETURN_CODE_SEARCH_FROM_HELP_SCREEN);
	}
}

public void Btn_link_to_disclaimer(View v)
{
	String finalURL = Intent_List.DISCLAIMER_WEB_LINK;
	if (!finalURL.equalsIgnoreCase(""))
	{
		 Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(finalURL));
		 startActivity(intent);
	}
}

	
}
