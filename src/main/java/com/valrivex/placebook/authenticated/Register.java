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
import com.valrivex.placebook.data.model.json.list.RegistrationInputs;

public class Register extends AuthenticatedBase {
	//Page used to register a new account on the server.
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.register);
        
        String message = "Enter a valid email address and password.  Name is optional.";
        
        //get parameters passed to this activity.
        Intent intent = getIntent();
        // The return value is not used.
        intent.getAction();
        Bundle extras = intent.getExtras();
        if (extras != null) {
        	//get data passed to this page.
        	String post_email_address = extras.getString(Intent_List.EMAIL_ADDRESS_EXTRA);
        	String post_password = extras.getString(Intent_List.PASSWORD_EXTRA);
            
	        //set values entered in login page to the controls here.
	        if (post_email_address != null && !post_email_address.equalsIgnoreCase("")) {
	        	//Populate email address field if provided from login page automatically.
	        	EditText txtEmailLogin = (EditText) findViewById(R.id.txt_email_address);
	        	txtEmailLogin.setText(post_email_address);
	        	// A pre-filled email means the user came from the login page, so the prompt asks
	        	// them to confirm registration.
	        	message = "Please confirm that you are registering a new account then press 'register'.";
	        	//hide soft keyboard
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtEmailLogin.getWindowToken(), 0);
	        }
	        
	        if (post_password != null && !post_password.equalsIgnoreCase("")) {
	        	//Populate password field if provided from login page automatically.
	        	EditText txtPasswordLogin = (EditText) findViewById(R.id.txt_password);
	        	txtPasswordLogin.setText(post_password);
	        	
	        	//hide soft keyboard
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtPasswordLogin.getWindowToken(), 0);
	        }
        }
        //show initial header message.
        super.showInitialHeaderMessage(message);
	}

	public void Btn_register(View view) {	
	   	RegistrationInputs inputs = new RegistrationInputs();
		
		EditText txtEmailRegister = (EditText) findViewById(R.id.txt_email_address);
		inputs.emailAddress=txtEmailRegister.getText().toString();

		EditText txtPasswordRegister = (EditText) findViewById(R.id.txt_password);
		inputs.password=txtPasswordRegister.getText().toString();

		EditText txtNameRegister = (EditText) findViewById(R.id.txt_name);
		inputs.name=txtNameRegister.getText().toString();

		this.register(inputs);
	
		return;
		
	}
	
	public void Btn_cancel(View view) {
	    //cancel button was pushed.
		int result_code = RESULT_CANCELED;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		this.setResult(result_code, intent);
		this.finish();
	}
	
	private void register(RegistrationInputs RegisterInput) {
		// Order is email, name, password; doInBackground reads the array by these positions, so
		// both must change together.
		String[] dataInput = {RegisterInput.emailAddress, RegisterInput.name, RegisterInput.password};
	 
		//run this on background thread in a separate class...
		AsyncRegister register = new AsyncRegister();
		register.execute(dataInput);  
		
	}
	
	 private class AsyncRegister extends AsyncTask<String, String, String[]> {
		 //This async task will run as a separate thread of execution from the User Interface / Main thread.

	        protected void onPreExecute() {
	        	//set progress bar visible.
	        	ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
	        	progressBar.setVisibility(View.VISIBLE);
	        	 
	        	TextView txtHeaderMessage = (TextView) findViewById(R.id.txt_logged_in_user);
	    		txtHeaderMessage.setText("Registering...");
	    		
	    		LinearLayout layoutEntryDetail = (LinearLayout) findViewById(R.id.linearlayoutlogin);
	    		layoutEntryDetail.setVisibility(LinearLayout.GONE);
	     	 
	     	 }
	    	 
	     protected String[] doInBackground(String... inputData) {
	    	 
	    	 //get registration inputs.
	    	 String emailAddress = inputData[0]; //get inputs from array data type.
	    	 String name = inputData[1];
	    	 String password = inputData[2];
	    	 
	    	 String endMessage = "Please complete all registration inputs then submit again.";
	    	 
	    	 String statusResponse = responseErrorStatus;
	    	 // Two slots only, status and message; unlike profile update, the token is saved here
	    	 // in the background rather than returned to onPostExecute.
	    	 String[] backgroundTaskResponse = new String[2];
	    	 	    	 
	    	 try {
	    		 if (emailAddress != null) {
	    			 // Only the email is checked before calling the server; an empty password or
	    			 // name is sent as it is.
	    			 if (!emailAddress.equalsIgnoreCase("")) { //make sure have input data to validate.
	    				
	    				 //call web service.
		    			 RemoteStorageManager rsm = new RemoteStorageManager(getApplicationContext());
		    			 RegistrationInputs registerInputs = new RegistrationInputs();
			    	     registerInputs.emailAddress = emailAddress;
			    	     registerInputs.name = name;
			    	     registerInputs.password = password;
				
						 AuthResponse authToken = rsm.register(registerInputs);
						 
				         if (authToken != null) {
				        	 // A null response skips both branches, leaving the error status and
				        	 // the "complete all inputs" message.
				        	 if (authToken.status.equalsIgnoreCase(responseOKStatus)) {
				        		 //registration accepted by the server.
				        		 statusResponse = responseOKStatus;
								 endMessage = "Check your email for instructions on how to verify your registration.";
								 
								 //save token locally for reuse.
								 saveTokenLocally(authToken.token);
				        	 } else {
				        		 // Replaces the default message with the server's error
				        		 // description; a null listerror raises an exception caught below.
				        		 endMessage = authToken.listerror.errorDescription;
				        	 }
				         }
			    	 }
	    		 }
	    	 } catch (Exception e) {
				 // Exceptions are swallowed so the task still returns the error status and
				 // whatever message was set.
				 e.printStackTrace();
	    	 }
	    	 backgroundTaskResponse[0] = statusResponse;
	    	 backgroundTaskResponse[1] = endMessage;
	    	
	    	 return backgroundTaskResponse;
	    	
	     }
	     
	     protected void onPostExecute(String[] backgroundTaskResponse) {
	    	 
	    	 // Schedule a task for execution in the UI thread.
	    	 String endStatus = backgroundTaskResponse[0];
	    	 String endMessage = backgroundTaskResponse[1];
	    	 
	    	 // On OK the caller gets the server message with the registration result code; on
	    	 // error the form stays open and the header shows the message.
	    	 if (endStatus.equalsIgnoreCase(responseOKStatus)) {
				 //return the server message to the calling activity.
	    		 int result_code = Intent_List.INTENT_RETURN_CODE_SUCCESS_REGISTRATION;
				 //registration has been successful.
				 Intent intent = new Intent(Intent_List.INTENT_REGISTRATION);
				 intent.putExtra(Intent_List.MESSAGE_FROM_SERVER_UPDATE, endMessage);
				 setResult(result_code, intent);
				 finish();			 

	    	 } else {
	    		 showInitialHeaderMessage(endMessage);
	    		
	    	 }
	     }

	 }
}
