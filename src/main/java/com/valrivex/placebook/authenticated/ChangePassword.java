/*
 * Lets a logged-in user change their password. The change_password layout is set only when a
 * non-empty token is stored locally. The button gathers the old and new passwords and hides the
 * keyboard. It then starts AsyncChangePassword, which calls RemoteStorageManager.updatePassword
 * off the UI thread and returns a status, a message and a possible new token. onPostExecute stores
 * that token and, on success, finishes with INTENT_UPDATE_PASSWORD and its success code, the pair
 * that BackupListsAndPlaces.onActivityResult checks for. Otherwise it stays open and shows the
 * message.
 */
package com.valrivex.placebook.authenticated;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrivex.placebook.R;
import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.data.access.RemoteStorageManager;
import com.valrivex.placebook.data.model.json.list.AuthResponse;
import com.valrivex.placebook.data.model.json.list.ChangePasswordInputs;

public class ChangePassword extends AuthenticatedBase {
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		String token = super.getTokenLocally();
		if (token != null && !token.equalsIgnoreCase("")){
			setContentView(R.layout.change_password);
			String message = "Minimum of 6 characters for your password.";
			// States the 6-character minimum up front; this class does not check the length before
			// sending.
			super.showHeaderMessageWithNoProcessing(message);
		}
    }

	/**
	 * The token is read when the button is pressed, not in onCreate, so the request uses whatever
	 * token is stored at that moment.
	 */
	public void Btn_change_password(View v){
		String token = super.getTokenLocally();
		
		ChangePasswordInputs inputs = new ChangePasswordInputs();
		
		EditText txtOld = (EditText) findViewById(R.id.txt_current_password);
		inputs.oldPassword = txtOld.getText().toString();
		
		EditText txtNew = (EditText) findViewById(R.id.txt_new_password);
		inputs.newPassword = txtNew.getText().toString();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtNew.getWindowToken(), 0);
		
		changePassword(inputs, token);
	}
	
	public void Btn_cancel(View v){
		// Closes without changing anything and reports RESULT_CANCELED to the caller.
		int result_code = RESULT_CANCELED;
		Intent req = new Intent(android.content.Intent.ACTION_VIEW);
		setResult(result_code, req);
		finish();
	}
	
	private void changePassword(ChangePasswordInputs inputs, String token){
		// The order must match doInBackground's reads: index 0 is the old password, 1 the new one,
		// 2 the token.
		String[] params = {inputs.oldPassword, inputs.newPassword, token};
		
		AsyncChangePassword task = new AsyncChangePassword();
		task.execute(params);
	}

	/**
	 * Takes the three strings from changePassword and produces a String array of status, message
	 * and new token for onPostExecute.
	 */
	private class AsyncChangePassword extends AsyncTask<String, String, String[]> {

		@Override
		protected void onPreExecute(){
			ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
			bar.setVisibility(View.VISIBLE);
			TextView txtHello = (TextView) findViewById(R.id.txt_logged_in_user);
			txtHello.setText("Changing password...");
			// hide the login button and email/password fields
			LinearLayout linLayout = (LinearLayout) findViewById(R.id.linearlayoutlogin);
			// On a failure, showInitialHeaderMessage in onPostExecute shows them again.
			linLayout.setVisibility(View.GONE);
		}
		
		@Override
		protected String[] doInBackground(String... inputs) {
			String oldPassword = inputs[0];
			String newPassword = inputs[1];
			String token = inputs[2];
			String message = "Please make sure you entered a new password that is at least 6 characters.";
			
			// outputs[0] starts as the error status, and outputs[2] stays null unless the update
			// succeeds. onPostExecute relies on that null to decide whether to save a token.
			String[] outputs = new String[3];
			outputs[0] = responseErrorStatus;
			
			// Null input returns the length hint at once with no request. outputs[2] stays null,
			// so no token is saved.
			if (oldPassword == null || newPassword == null || token == null){
				outputs[1] = message;
				return outputs;
			}
			
			// If any of the three values is empty, no request is made. For example, a blank new
			// password gives {error, "Please make sure you entered a new password...", null}.
			if (!oldPassword.equalsIgnoreCase("") &&
					!newPassword.equalsIgnoreCase("") &&
					!token.equalsIgnoreCase("")){
				// From here on a failure is no longer a matter of the password's length.
				message = "The password change did not complete. Please try again.";
				try{
					RemoteStorageManager rsm = new RemoteStorageManager(getApplicationContext());
					
					ChangePasswordInputs changepwinputs = new ChangePasswordInputs();
					changepwinputs.oldPassword = oldPassword;
					changepwinputs.newPassword = newPassword;
					
					AuthResponse authResponse = rsm.updatePassword(changepwinputs, token);
					
					// A null response keeps the generic retry message and the error status.
					if (authResponse != null){
						if (authResponse.status.equalsIgnoreCase(responseOKStatus)) {
							String outputToken = authResponse.token;
							// Success needs both a non-empty new token and valid credentials. An
							// OK status without them still reports a failure.
							if (!outputToken.equalsIgnoreCase("") && authResponse.credentials.tokenValid){
								// status is ok and we have new credentials
								outputs[0] = responseOKStatus;
								outputs[2] = outputToken;
								message = "Successful password update.";
							}
						}else {
							// For any status other than OK, the server's own error description
							// replaces the message.
							message = authResponse.listerror.errorDescription;
						}
						
						// The prompt is appended after either branch, so it can follow a success
						// or an error message.
						if (authResponse.changePasswordPrompt){
							message += " Please change your password.";
						}
					}
				}catch(Exception ex){
					// do nothing, message will get returned below
					ex.printStackTrace();
				}
			}
			
			outputs[1] = message;
			return outputs;
		} 
		
	    /**
	     * Runs on the UI thread. Any returned token is saved first, and only then is the status
	     * checked to decide between finishing and staying open.
	     */
	    protected void onPostExecute(String[] outputs) {
	        // first save the token (mobile security) if it's not null
	        String token = outputs[2];
	        if (token != null && !token.equalsIgnoreCase("")){
	        	saveTokenLocally(token);
	        }
	        
	    	String status = outputs[0];
	    	String message = outputs[1];
			// Only success returns a result to the caller; a failure keeps the activity open with
			// the message.
			if (status.equalsIgnoreCase(responseOKStatus)){
				int result_code = Intent_List.INTENT_RETURN_CODE_SUCCESS_PASSWORD_UPDATE;
				Intent req = new Intent(Intent_List.INTENT_UPDATE_PASSWORD);
				req.putExtra(Intent_List.MESSAGE_FROM_SERVER_UPDATE, message);
				setResult(result_code, req);
				finish();
			}else{
				// show the failed message and don't close
				showInitialHeaderMessage(message);
			}
	    }
	}
}
