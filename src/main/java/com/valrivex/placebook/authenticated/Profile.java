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
import com.valrivex.placebook.data.model.json.list.ProfileInputs;

public class Profile extends AuthenticatedBase {
	//Page used to update profile data for logged in user.
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String userToken = super.getTokenLocally();
    	 // Layout and login check only run with a non-empty stored token; without one the activity
    	 // stays blank.
    	 if (userToken != null && !userToken.equalsIgnoreCase("")) {
    		 setContentView(R.layout.profile);
    		 
    		 String message = "Email address is required; Name is optional.";
    	     // The flag asks the base class to close this activity if the token turns out to be
    	     // missing.
    	     super.getLoginStatus(userToken, message, AuthenticatedBase.closeActivityIfNoToken_YES);
    	     
    	 }
	}
	 
	public void Btn_update_profile(View view) {
		String userToken = super.getTokenLocally();
	   	ProfileInputs inputs = new ProfileInputs();
		
		EditText txtEmailAddress = (EditText) findViewById(R.id.txt_emailAddress);
		inputs.emailAddress=txtEmailAddress.getText().toString();

		EditText txtName = (EditText) findViewById(R.id.txt_name);
		inputs.name=txtName.getText().toString();

		//hide soft keyboard
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtName.getWindowToken(), 0);
		
		this.updateProfile(inputs, userToken);
	
		return;
	}

	public void Btn_cancel(View view) {
	    //cancel button was pushed.
		int result_code = RESULT_CANCELED;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		this.setResult(result_code, intent);
		this.finish();
	}
	
	private void updateProfile(ProfileInputs ProfileInput, String userToken) {
		// Order is email, name, token; doInBackground reads the array by these positions.
		String[] dataInput = {ProfileInput.emailAddress, ProfileInput.name, userToken};
		 //run this on background thread in a separate class...
		 AsyncUpdateProfile updateProfile = new AsyncUpdateProfile();
		 updateProfile.execute(dataInput);  
	}
	

	 private class AsyncUpdateProfile extends AsyncTask<String, String, String[]> {
		 //This async task will run as a separate thread of execution from the User Interface / Main thread.

	        protected void onPreExecute() {
	        	//set progress bar visible.
	        	ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
	        	progressBar.setVisibility(View.VISIBLE);
	        	 
	        	TextView txtHeaderMessage = (TextView) findViewById(R.id.txt_logged_in_user);
	    		txtHeaderMessage.setText("Updating Profile...");
	        	
	        	LinearLayout layoutEntryDetail = (LinearLayout) findViewById(R.id.linearlayoutlogin);
	    		layoutEntryDetail.setVisibility(LinearLayout.GONE);
	    	 
	    	 }
	    	 
	     protected String[] doInBackground(String... inputData) {
	    	 
	    	 //get inputs for the profile update.
	    	 String emailAddress = inputData[0]; //get inputs from array data type.
	    	 String name = inputData[1];
	    	 String userToken = inputData[2]; //if have token, then user is already logged in to the server.
	    	    	 
	    	 String endMessage = "Please make sure you enter a valid email address.";
	    	 
	    	 // Starts as the error status; it only becomes OK when the server reports OK and
	    	 // returns a non-empty token marked valid.
	    	 String statusResponse = responseErrorStatus; 	 
	    	 // Three slots: status, message, new token. The token slot stays null unless the
	    	 // update fully succeeds, and onPostExecute checks for that null.
	    	 String[] backgroundTaskResponse = new String[3];  
	    	 	   	 
	    	 try {
	    		if (emailAddress != null && userToken != null) {
		    	     // Blank email or token skips the server call, so the default error status and
		    	     // the "valid email address" message are returned.
		    	     if (!emailAddress.equalsIgnoreCase("") && !userToken.equalsIgnoreCase("")) { //make sure have input data to validate.
		    	    	 // From here on a failure is no longer a matter of the email address.
		    	    	 endMessage = "The profile update did not complete. Please try again.";
		    						    	 
			    	 //call web service.
			    	 RemoteStorageManager rsm = new RemoteStorageManager(getApplicationContext());
			    	 
			    	 ProfileInputs profileInputs = new ProfileInputs();
			    	 //reassign input parameters into new updates to send to API.
			    	 profileInputs.emailAddress = emailAddress;
			    	 profileInputs.name = name;
			    	 
				     AuthResponse authResponse = rsm.updateProfile(profileInputs, userToken);
				     if (authResponse != null) {
				    	 if (authResponse.status.equalsIgnoreCase(responseOKStatus)) {
					    	 //If profile update successful, also pass the new token to calling method.
				    		 String newToken = authResponse.token;
				    		 // The server's OK status alone is not enough; an empty token or
				    		 // tokenValid false still leaves the error status and the failure message.
				    		 boolean tokenValid = authResponse.credentials.tokenValid;
				    		 
				    		 if (!newToken.equalsIgnoreCase("") && tokenValid == true) { //get any token from request.
				    			 
				    			 statusResponse = responseOKStatus;
								 backgroundTaskResponse[2] = newToken; //get new token if request is fully successful.
								 
								 // A null or empty message is replaced with a success message.
								 if (authResponse.message == null || authResponse.message.equalsIgnoreCase("")) {
									 endMessage = "Successful profile update.";
								 } else {
									 endMessage = authResponse.message;
								 }

				    		 }
				    	 } else {
				    		 endMessage = authResponse.listerror.errorDescription;
				    	 }
				    	 //all responses will get suffix if change is prompted.
						 if (authResponse.changePasswordPrompt == true) {
							 endMessage = endMessage + " Please change your password.";
						 }
				     }
			     }
    		}
	    	 } catch (Exception e) {
				 // Any exception, including a null field in the response, falls through to return
				 // the error status and current message instead of crashing the task.
				 e.printStackTrace();
	    	 }
	    	 backgroundTaskResponse[0] = statusResponse;
	    	 backgroundTaskResponse[1] = endMessage;
	    	
	    	 return backgroundTaskResponse;
	     }
	     
	     protected void onPostExecute(String[] backgroundTaskResponse) {
	    	 
	    	 // Schedule a task for execution in the UI thread.	    	 
	    	 //if token is present, save it locally.
	    	 String newToken = backgroundTaskResponse[2];
	    	 
	    	 // Saved before the status check; a token is only present when the status is OK.
	    	 if (newToken != null) {
	    		 if (!newToken.equalsIgnoreCase("")) {
    				 saveTokenLocally(newToken);
    			 }
	    	 }

	    	 String endStatus = backgroundTaskResponse[0];
	    	 String endMessage = backgroundTaskResponse[1];
	    	 
	    	 // On success the activity closes and hands the message to the caller; otherwise it
	    	 // stays open and shows the message in the header.
	    	 if (endStatus.equalsIgnoreCase(responseOKStatus)) {
				 //show message to user that their profile was updated correctly.
	    		 int result_code = Intent_List.INTENT_RETURN_CODE_SUCCESS_PROFILE_UPDATE;
				 //update has been successfully.
				 Intent intent = new Intent(Intent_List.INTENT_UPDATE_PROFILE);
				 intent.putExtra(Intent_List.MESSAGE_FROM_SERVER_UPDATE, endMessage);
				 setResult(result_code, intent);
				 finish();			 

	    	 } else {
	    		 showInitialHeaderMessage(endMessage);
	    	 }
	    	 
	    	
	     }

	 } 
}
