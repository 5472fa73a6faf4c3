/*
 * Shows the static screen that explains the cloud sync options; it reads nothing from its intent
 * and returns no result.
 */
package com.valrivex.placebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HelpSyncList extends Activity
{
		
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		Intent intent = getIntent();
		intent.getAction();
		setContentView(R.layout.help_explain_cloud_options);
		
	}
	
}
