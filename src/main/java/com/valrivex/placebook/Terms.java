/*
 * Shows the terms and privacy screen, with buttons that open the disclaimer and privacy web pages
 * through an ACTION_VIEW intent, and a close button.
 */
package com.valrivex.placebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.valrivex.placebook.constants.Intent_List;

public class Terms extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String action = intent.getAction();
        
        setContentView(R.layout.terms_conditions_privacy2);
    }
	
   	public void Btn_link_to_terms(View view) {
		String finalURL = Intent_List.DISCLAIMER_WEB_LINK ;
		// An empty link constant means nothing is launched, so the button does nothing.
		if (!finalURL.equalsIgnoreCase("")) {
			Intent webActivity = new Intent (Intent.ACTION_VIEW, Uri.parse(finalURL));
			startActivityForResult(webActivity, Intent_List.INTENT_RETURN_CODE_SEARCH_FROM_HELP_SCREEN);
		}
	}
	
   	public void Btn_link_to_privacy(View view) {
		String finalURL = Intent_List.PRIVACY_WEB_LINK ;
		if (!finalURL.equalsIgnoreCase("")) {
			Intent webActivity = new Intent (Intent.ACTION_VIEW, Uri.parse(finalURL));
			startActivityForResult(webActivity, Intent_List.INTENT_RETURN_CODE_SEARCH_FROM_HELP_SCREEN);
		}
	}
	
   	/**
   	 * Closing finishes without setting a result.
   	 */
   	public void Btn_close(View view) {
		finish();
	}
	
}
