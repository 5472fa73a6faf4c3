/*
 * Asks whether to share by email or SMS and returns the choice to the caller. Each handler reuses
 * the launching intent, sets its data URI again and finishes with RESULT_OK. The email and SMS
 * handlers add INTENT_EXTRA_SHARE_METHOD with the matching value.
 */
package com.valrivex.placebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.valrivex.placebook.constants.Intent_List;

public class SelectMethodToShare extends Activity {
	
	Uri mUri;
	Intent intent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    	intent = getIntent();
		mUri = intent.getData();
		setContentView(R.layout.place_select_share_method);
	}
		
	public void Radio_select_share_method_email(View view) {
		intent.setData(mUri);
		intent.putExtra(Intent_List.INTENT_EXTRA_SHARE_METHOD, Intent_List.INTENT_EXTRA_SHARE_METHOD_EMAIL);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	public void Radio_select_share_method_sms(View view) {
		intent.setData(mUri);
		intent.putExtra(Intent_List.INTENT_EXTRA_SHARE_METHOD, Intent_List.INTENT_EXTRA_SHARE_METHOD_SMS);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Cancel also returns RESULT_OK, but this handler adds no share-method extra.
	 */
	public void Btn_cancel(View view) {
		intent.setData(mUri);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
