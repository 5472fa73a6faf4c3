/*
 * Provides the hub screen for cloud options such as backup, restore and synched lists. On creation
 * it logs a visit and then picks a layout by whether a non-empty token is stored locally:
 * logged-in options, or the login screen from the base class. Each button hands off to another
 * activity started for a result, passing the typed email address where one is needed. Login and
 * logout go through base-class helpers. When a child activity returns, onActivityResult may copy
 * its server message into the inherited sMessageToShow field. It then runs the same login check
 * again, so the screen is redrawn with that message.
 */
package com.valrivex.placebook.authenticated;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrivex.placebook.R;
import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.data.model.json.list.AuthenticationInputs;

public class BackupListsAndPlaces extends AuthenticatedBase {
	/**
	 * Default prompt for the login screen, used only when no other message is pending in
	 * sMessageToShow.
	 */
	private String PLEASELOGINMESSAGE = "Registration is required for cloud options like backup/restore and real time synching.  If you have already registered, please login.";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		Intent intent = getIntent();
		intent.getAction();
		
		String token = super.getTokenLocally();
		String sessionId = super.getSessionId();
		// Records a visit to this screen under the current session and token before any layout is
		// chosen.
		super.logEvent(sessionId, token, 0, "login_page", "", "", noPlaceToLog);

		checkLoginStatusAndRenderLayout();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}

	/**
	 * Treats any non-empty stored token as logged in without asking the server first. Online,
	 * getLoginStatus is given the explanatory text to show. Offline, a plain prompt replaces it
	 * and the progress bar is hidden, because no request will ever finish and clear it. With no
	 * token the login screen is shown instead.
	 */
	private void checkLoginStatusAndRenderLayout(){
		boolean tokenFound = false;
		String token = super.getTokenLocally();
		if (token != null && !token.equalsIgnoreCase("")){
			tokenFound = true;
			setContentView(R.layout.logged_in_status);
			// Only this branch depends on the network; the logged-in layout has already been set
			// either way.
			if (isThisNetworkAvailable()){
				super.getLoginStatus(token, "'Backups' are a one-time saved version of your lists and places to our secure servers.  'Synched Lists' are a way to automatically save your lists to our secure servers.", closeActivityIfNoToken_NO); 
			}else{
				String message = "Select one of the options below.";
				TextView txtMessage = (TextView) findViewById(R.id.txt_logged_in_user);
				txtMessage.setText(message);
				ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
				bar.setVisibility(View.GONE);
			}
		}
		
		if (!tokenFound){
			// not logged in, so show login screen stuff
			if (sMessageToShow.equals("")){
				sMessageToShow = PLEASELOGINMESSAGE;
			}
			super.showLoginScreen();
		}
	}
	
	/**
	 * Reads the email from the txt_emailAddress field, which is a different id from the login
	 * form's txt_email_address used by the register, forgot-password and login buttons.
	 */
	public void Btn_backup(View v){
		Intent req = new Intent(getApplicationContext(), SelectListPlacesToBackup.class);
		
		EditText txtEmail = (EditText) findViewById(R.id.txt_emailAddress);
		String sEmail = txtEmail.getText().toString();
		req.putExtra(EMAILFIELD, sEmail);
    	
		// The request code is not used when the result comes back; onActivityResult chooses a
		// branch by the returned intent's action and result code.
		startActivityForResult(req, Intent_List.INTENT_RETURN_CODE_SUCCESS_BACKUP);
	}
	
	public void Btn_test(View v){
	}

	public void Btn_getBackupList(View v){
		Intent req = new Intent(getApplicationContext(), SelectListPlacesToRestore.class);
		
		EditText txtEmail = (EditText) findViewById(R.id.txt_emailAddress);
		String sEmail = txtEmail.getText().toString();
		req.putExtra(EMAILFIELD, sEmail);
		
		startActivityForResult(req, Intent_List.INTENT_RETURN_CODE_SUCCESS_RESTORE);	
	}
	/**
	 * Private and group synched lists share callSynchedInstances; only the flag differs.
	 */
	public void Btn_getSynchedRemoteInstances(View v){
		boolean privateLists = true;
		callSynchedInstances(privateLists);
	}
	public void Btn_getSynchedGroupRemoteInstances(View v){
		boolean privateLists = false;
		callSynchedInstances(privateLists);
	}
	/**
	 * Opens the synched-instance screen with the typed email. For group lists it also adds the
	 * inherited groupIdent under GROUPFIELD; private lists send no group field.
	 */
	private void callSynchedInstances(boolean privateLists) {
		Intent req = new Intent(getApplicationContext(), SynchedInstancesToRestore.class);
		
		EditText txtEmail = (EditText) findViewById(R.id.txt_emailAddress);
		String sEmail = txtEmail.getText().toString();
		req.putExtra(EMAILFIELD, sEmail);
		
		if (!privateLists){
			req.putExtra(GROUPFIELD, groupIdent);
		}
		
		// Uses the same request code as Btn_getBackupList, so the two flows can only be told apart
		// by the action they return.
		startActivityForResult(req, Intent_List.INTENT_RETURN_CODE_SUCCESS_RESTORE);	
	}
	
	public void Btn_profile(View v){
		Intent req = new Intent(getApplicationContext(), Profile.class);
    	
    	// Uses the profile-update code here, while change password, register and forgot password
    	// all share ACTIVITY_REQUEST_CODE.
    	int customRequestCode = Intent_List.INTENT_RETURN_CODE_SUCCESS_PROFILE_UPDATE;
		startActivityForResult(req, customRequestCode);
	}
	
	public void Btn_change_password(View v){
		Intent req = new Intent(getApplicationContext(), ChangePassword.class);
    	
    	int requestCode = ACTIVITY_REQUEST_CODE;
		startActivityForResult(req, requestCode);
	}
	
	/**
	 * Carries over only non-empty email and password values from the login form, so the
	 * registration screen starts with what the user already typed.
	 */
	public void Btn_register(View v){
		EditText txtEmailLogin = (EditText) findViewById(R.id.txt_email_address);
		String email = txtEmailLogin.getText().toString();
		
		EditText txtPasswordLogin = (EditText) findViewById(R.id.txt_password_login);
		String password = txtPasswordLogin.getText().toString();
		
		Intent req = new Intent(getApplicationContext(), Register.class);
		
		// pass along any entered email address and password
		if (email != null && !email.equalsIgnoreCase("")){
			req.putExtra(Intent_List.EMAIL_ADDRESS_EXTRA, email);
		}
		if (password != null && !password.equalsIgnoreCase("")){
			req.putExtra(Intent_List.PASSWORD_EXTRA, password);
		}
		
		int requestCode = ACTIVITY_REQUEST_CODE;
		startActivityForResult(req, requestCode);
	}
	
	public void Btn_forgot_password(View v){
		Intent req = new Intent(getApplicationContext(), ForgotPassword.class);
		
		EditText txtEmailLogin = (EditText) findViewById(R.id.txt_email_address);
		String email = txtEmailLogin.getText().toString();
		
		// pass along any entered email address
		if (email != null && !email.equalsIgnoreCase("")){
			req.putExtra(Intent_List.EMAIL_ADDRESS_EXTRA, email);
		}
		
    	int requestCode = ACTIVITY_REQUEST_CODE;
		startActivityForResult(req, requestCode);
	}
	
	public void Btn_close(View v){
		finish();
	}
	
	public void Btn_logout(View v){
		String token = getTokenLocally();
		// The saved email is cleared before logout is called, so the login form no longer
		// pre-fills this account.
		super.saveEmail("");
		super.logout(token);
	}
	
	public void Btn_login(View v){
		AuthenticationInputs userInfo = new AuthenticationInputs();
		
		EditText txtEmailLogin = (EditText) findViewById(R.id.txt_email_address);
		userInfo.emailAddress = txtEmailLogin.getText().toString();
		
		// The email is saved before the login attempt, so it is kept even if the login fails.
		super.saveEmail(userInfo.emailAddress);
		
		EditText txtPasswordLogin = (EditText) findViewById(R.id.txt_password_login);
		userInfo.password = txtPasswordLogin.getText().toString();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before the login request so it does not cover the status shown
		// while logging in.
		imm.hideSoftInputFromWindow(txtEmailLogin.getWindowToken(), 0);
		
		login(userInfo);
	}
	
	/**
	 * A message is taken only when the returned action and the result code match as a pair. For
	 * example, ChangePassword finishes with INTENT_UPDATE_PASSWORD and
	 * INTENT_RETURN_CODE_SUCCESS_PASSWORD_UPDATE, so its "Successful password update." text
	 * reaches sMessageToShow. A null data intent skips straight to the final re-render, which runs
	 * on every return.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (data != null){
	    	String action = data.getAction();
	    	if (action.equals(Intent_List.INTENT_SELECT_BACKUP)){
	    		data.getExtras();
	    	}else if (action.equals(Intent_List.INTENT_UPDATE_PROFILE)){
	    		if (resultCode == Intent_List.INTENT_RETURN_CODE_SUCCESS_PROFILE_UPDATE){
		    		// get the response message
	    			Bundle extras = data.getExtras();
	    			if (extras != null){
	    				sMessageToShow = extras.getString(Intent_List.MESSAGE_FROM_SERVER_UPDATE);
	    			}
	    		}
	    	}else if (action.equals(Intent_List.INTENT_FORGOT_PASSWORD)){
	    		if (resultCode == Intent_List.INTENT_RETURN_CODE_SUCCESS_FORGOT_PASSWORD_REQUEST){
		    		// get the response message (success or fail)
	    			Bundle extras = data.getExtras();
	    			if (extras != null){
	    				sMessageToShow = extras.getString(Intent_List.MESSAGE_FROM_SERVER_UPDATE);
	    			}
	    		}
	    	}else if (action.equals(Intent_List.INTENT_NOT_LOGGED_IN)){
	    		if (resultCode == Intent_List.INTENT_RETURN_CODE_USER_NOT_LOGGED_IN){
		    		// get the response message (success or fail)
	    			Bundle extras = data.getExtras();
	    			if (extras != null){
	    				sMessageToShow = extras.getString(Intent_List.MESSAGE_FROM_SERVER_UPDATE);
	    			}
	    		}
	    	}else if (action.equals(Intent_List.INTENT_REGISTRATION)){
	    		if (resultCode == Intent_List.INTENT_RETURN_CODE_SUCCESS_REGISTRATION){
		    		// get the response message (success or fail)
	    			Bundle extras = data.getExtras();
	    			if (extras != null){
	    				sMessageToShow = extras.getString(Intent_List.MESSAGE_FROM_SERVER_UPDATE);
	    			}
	    		}
	    	}else if (action.equals(Intent_List.INTENT_UPDATE_PASSWORD)){
	    		if (resultCode == Intent_List.INTENT_RETURN_CODE_SUCCESS_PASSWORD_UPDATE){
		    		// get the response message
	    			Bundle extras = data.getExtras();
	    			if (extras != null){
	    				sMessageToShow = extras.getString(Intent_List.MESSAGE_FROM_SERVER_UPDATE);
	    			}
	    		}	    		
	    	}else if (action.equals(Intent_List.INTENT_BACKUP)){
	    		if (resultCode == Intent_List.INTENT_RETURN_CODE_SUCCESS_BACKUP){
		    		// get the response message
	    			Bundle extras = data.getExtras();
	    			if (extras != null){
	    				sMessageToShow = extras.getString(Intent_List.MESSAGE_FROM_SERVER_UPDATE);
	    			}
	    		}	    		
	    	}else if (action.equals(Intent_List.INTENT_RESTORE)){
	    		if (resultCode == Intent_List.INTENT_RETURN_CODE_SUCCESS_RESTORE){
		    		// get the response message
	    			Bundle extras = data.getExtras();
	    			if (extras != null){
	    				sMessageToShow = extras.getString(Intent_List.MESSAGE_FROM_SERVER_UPDATE);
	    			}
	    		}	    		
	    	}else if (action.equals(Intent_List.INTENT_DELETE)){
	    		if (resultCode == Intent_List.INTENT_RETURN_CODE_SUCCESS_DELETE){
		    		// get the response message
	    			Bundle extras = data.getExtras();
	    			if (extras != null){
	    				sMessageToShow = extras.getString(Intent_List.MESSAGE_FROM_SERVER_UPDATE);
	    			}
	    		}	    		
	    	}
    	}
    	// logged in?
    	checkLoginStatusAndRenderLayout();
	}
}
