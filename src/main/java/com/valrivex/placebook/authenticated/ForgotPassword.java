/*
 * Asks the server to email password-reset instructions. onCreate sets the layout and fills the
 * email field, first from the saved email and then, if present, from an EMAIL_ADDRESS_EXTRA passed
 * by the caller. It then shows the instructions header. The button saves the typed email, hides
 * the keyboard and starts AsyncForgotPassword. That task calls RemoteStorageManager.resetPassword
 * off the UI thread and returns a status and a message. On success the activity finishes with
 * INTENT_FORGOT_PASSWORD and its success code; otherwise it shows the message and stays open.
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
import com.valrivex.placebook.data.model.json.list.PasswordResetInputs;
import com.valrivex.placebook.data.model.json.list.PasswordResetResponse;

public class ForgotPassword extends AuthenticatedBase {
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        String email_address = null;
		// get email address (if any)
		Intent intent = getIntent();
		intent.getAction();

		setContentView(R.layout.forgot_password);
		
		// The saved email is applied first, so a non-empty email passed in the intent, applied
		// below, takes priority over it.
		String defaultEmail = getEmailAddress();
		if (defaultEmail != null && !defaultEmail.equalsIgnoreCase("")){
			EditText txtEmail = (EditText) findViewById(R.id.txt_email_address);
			txtEmail.setText(defaultEmail);
		}
		
		Bundle extras = intent.getExtras();
		if (extras != null) {
			email_address = extras.getString(Intent_List.EMAIL_ADDRESS_EXTRA);
			// set the email address field if not null
			if (email_address != null && !email_address.equalsIgnoreCase("")){
				// restore the prior email address
				EditText txtEmailLogin = (EditText) findViewById(R.id.txt_email_address);
				txtEmailLogin.setText(email_address);
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard when the field arrives pre-filled, since the user may only
				// need to press the button.
				imm.hideSoftInputFromWindow(txtEmailLogin.getWindowToken(), 0);			}
		}
		
		String message = "Enter a valid email address and we will send you password reset instructions in an email.";
		super.showInitialHeaderMessage(message);
    }

	public void Btn_forgot_password(View v){
		PasswordResetInputs inputs = new PasswordResetInputs();
		
		EditText txtEmailPwReset = (EditText) findViewById(R.id.txt_email_address);
		inputs.emailAddress = txtEmailPwReset.getText().toString();
		
		// The email is saved before the request, so it is kept even if the reset fails.
		super.saveEmail(inputs.emailAddress);
		
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtEmailPwReset.getWindowToken(), 0);
		
		forgotPassword(inputs);
	}
	
	public void Btn_cancel(View v){
		int result_code = RESULT_CANCELED;
		Intent req = new Intent(android.content.Intent.ACTION_VIEW);
		setResult(result_code, req);
		finish();
	}
	
	private void forgotPassword(PasswordResetInputs inputs){
		// doInBackground reads only index 0, the email address.
		String[] params = {inputs.emailAddress};
		
		AsyncForgotPassword task = new AsyncForgotPassword();
		task.execute(params);
	}

	/**
	 * Returns a two-slot array, status then message, to onPostExecute; unlike ChangePassword there
	 * is no token slot.
	 */
	private class AsyncForgotPassword extends AsyncTask<String, String, String[]> {
		@Override
		protected void onPreExecute(){
			ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
			bar.setVisibility(View.VISIBLE);
			TextView txtHello = (TextView) findViewById(R.id.txt_logged_in_user);
			txtHello.setText("Sending password reset instructions...");
			// hide the login button and email/password fields
			LinearLayout linLayout = (LinearLayout) findViewById(R.id.linearlayoutlogin);
			linLayout.setVisibility(View.GONE);
		}
		
		@Override
		protected String[] doInBackground(String... inputs) {
			String emailAddress = inputs[0];
			String message = "Make sure you enter a valid email address that belongs to you.";
			
			String[] outputs = new String[2];
			// Starts as the error status; only an OK server response changes it.
			outputs[0] = responseErrorStatus;
			
			// A null email returns the validation hint at once, without any request.
			if (emailAddress == null){
				outputs[1] = message;
				return outputs;
			}
			
			// An empty email also skips the request and keeps the hint. For example, "" gives
			// {error, "Make sure you enter a valid email address..."}.
			if (!emailAddress.equalsIgnoreCase("")){
				try{
					RemoteStorageManager rsm = new RemoteStorageManager(getApplicationContext());
					
					PasswordResetInputs passwordInputs = new PasswordResetInputs();
					passwordInputs.emailAddress = emailAddress;
					
					PasswordResetResponse prResponse = rsm.resetPassword(passwordInputs);
					
					// A null response or an exception leaves the validation hint as the message
					// and the status as error.
					if (prResponse != null){
						if (prResponse.status.equalsIgnoreCase(responseOKStatus)){
							outputs[0] = responseOKStatus;
							message = "Check your email for instructions on how to reset your password then return here.";
						}else{
							// For a status other than OK, the server's error description is shown
							// to the user.
							message = prResponse.listerror.errorDescription;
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
	     * Runs on the UI thread. The status alone decides whether to finish or stay, and the
	     * message is used either way.
	     */
	    protected void onPostExecute(String[] outputs) {
	    	String status = outputs[0];
	    	String message = outputs[1];
			if (status.equalsIgnoreCase(responseOKStatus)){
				int result_code = Intent_List.INTENT_RETURN_CODE_SUCCESS_FORGOT_PASSWORD_REQUEST;
				Intent req = new Intent(Intent_List.INTENT_FORGOT_PASSWORD);
				req.putExtra(Intent_List.MESSAGE_FROM_SERVER_UPDATE, message);
				// Must pair INTENT_FORGOT_PASSWORD with its success code for the caller to show
				// the message. On failure the activity stays open and shows its fields again.
				setResult(result_code, req);
				finish();
			}else{
				// show the failed message and don't close
				showInitialHeaderMessage(message);
			}
	    }
	}
}
