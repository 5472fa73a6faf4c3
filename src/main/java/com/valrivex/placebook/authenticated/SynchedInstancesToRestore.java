/*
 * Shows the signed-in user the lists and places synched to the server, so one can be picked to
 * restore or delete. onCreate checks the locally stored token, reads the email and group from the
 * extras and starts a background task that fetches the summaries. The task hands a fixed-slot
 * String array back to the UI thread, which fills the list and wires item clicks. A click opens a
 * second screen for result, and onActivityResult passes a successful restore or delete back to
 * this screen's caller before closing.
 */
package com.valrivex.placebook.authenticated;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrivex.placebook.R;
import com.valrivex.placebook.adapters.SynchedRemoteInstancesAdapter;
import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.data.access.RemoteStorageManager;
import com.valrivex.placebook.data.model.json.list.RemoteInstanceSummary;
import com.valrivex.placebook.data.model.json.list.RemoteSynchSummary;

import java.util.ArrayList;
import java.util.List;

public class SynchedInstancesToRestore extends AuthenticatedBase
{

	/**
	 * Group ident sent to the server when the passed value does not parse as an integer.
	 */
	private final int NO_GROUP = 0; 
	
	/**
	 * Starts empty so that list.size() in onPostExecute works even when the fetch fails;
	 * doInBackground replaces it on success.
	 */
	private List<RemoteInstanceSummary> list = new ArrayList<RemoteInstanceSummary>();
	private ListView listViewPlacesToRestore;

	private SynchedRemoteInstancesAdapter adapter;

	// passed in values
	private String userToken="";	
	
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		Intent intent = getIntent();
	
		
		setContentView(R.layout.synched_remote_instances);
		
		// Without a stored, non-empty token the screen closes at once and no fetch is started,
		// though the layout is already set.
		userToken = super.getTokenLocally();
		if ( userToken != null )
		{
			if ( ! userToken.equalsIgnoreCase("") )
			{
				Bundle extras = intent.getExtras();
				// When there are no extras, emailAddress and groupIdent keep the values they
				// already had; a bundle without the group key reads as 0.
				if(extras != null)
				{
					emailAddress = extras.getString(EMAILFIELD);
					groupIdent = extras.getInt(GROUPFIELD);
				}
				String message = "Select one of your list or places to see how to restore or delete.";
				super.showHeaderMessageWithNoProcessing(message);
				
				// move to network task
				String[] params = { userToken,groupIdent.toString() };
				new AsyncGetListOfRemoteInstancesToRestore().execute(params);
			}
			else
			{
				finish();
			}
		}
		else
		{
			finish();
		}

	}
	
    /**
     * Returns RESULT_CANCELED to the caller and closes, so the caller can tell a cancel apart from
     * a restore or delete.
     */
    public void Btn_cancel(View view)
    {
		int result_code = RESULT_CANCELED;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		setResult(result_code,intent);
		finish(); 
		
    }
    
	
    /**
     * Receives the result of the screen started by an item click. A result is forwarded only when
     * the action and the code match, as restore with 60 or delete with 70, and extras are present.
     * The server message is copied into a new intent with the same action, and this screen
     * finishes too, so the caller sees the outcome directly. Any other result leaves this list
     * open.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ( data  != null )
		{
			String action = data.getAction();
			if ( action.equals(Intent_List.INTENT_RESTORE))
			{
				if ( resultCode == Intent_List.INTENT_RETURN_CODE_SUCCESS_RESTORE )
				{
					Bundle extras = data.getExtras();
					if ( extras != null )
					{
						int result_code = Intent_List.INTENT_RETURN_CODE_SUCCESS_RESTORE;
						Intent intent = new Intent(Intent_List.INTENT_RESTORE);
						intent.putExtra(Intent_List.MESSAGE_FROM_SERVER_UPDATE, extras.getString(Intent_List.MESSAGE_FROM_SERVER_UPDATE));
						setResult(result_code,intent);
						finish(); 

					}
				}
			}
			else
			{
				if ( action.equals(Intent_List.INTENT_DELETE) )
				{
					if ( resultCode == Intent_List.INTENT_RETURN_CODE_SUCCESS_DELETE )
					{
						Bundle extras = data.getExtras();
						if ( extras != null )
						{
							int result_code = Intent_List.INTENT_RETURN_CODE_SUCCESS_DELETE;
							Intent intent = new Intent(Intent_List.INTENT_DELETE);
							intent.putExtra(Intent_List.MESSAGE_FROM_SERVER_UPDATE, extras.getString(Intent_List.MESSAGE_FROM_SERVER_UPDATE));
							setResult(result_code,intent);
							finish(); 

						}
					}				
				}
			}
		}
	}


	
	
	/**
	 * Fetches the synched summaries off the UI thread. The result array uses fixed slots: 0
	 * status, 1 message, 2 refreshed token, 3 verification flag. Slots 2 and 3 stay null when
	 * nothing usable came back.
	 */
	private class AsyncGetListOfRemoteInstancesToRestore extends AsyncTask<String, String, String[]>
	{
		@Override
		protected void onPreExecute() 
		{
			// Shows progress and a fetching message, and hides the login layout while the request
			// runs.
			ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar1);
			progressbar.setVisibility(View.VISIBLE);
			TextView txtMessage = (TextView) findViewById(R.id.txt_logged_in_user);
			txtMessage.setText("Accessing your synched lists from server...");
			LinearLayout linlay_label = (LinearLayout) findViewById(R.id.linearlayoutlogin);
			linlay_label.setVisibility(View.GONE);

		}

		@Override
		protected String[] doInBackground(String... inputs) 
		{
			String userToken = inputs[0];
			Integer groupIdent = NO_GROUP;
			try
			{
				// The group ident arrives as text because execute takes strings only; if it
				// doesn't parse, the request goes out with NO_GROUP (0).
				groupIdent = Integer.parseInt(inputs[1]);
			}
			catch(NumberFormatException nfe)
			{
			}
			String message = "Your synched lists could not be fetched. Please try again.";
			// Slot 0 starts as the error status, so any early exit, failed check or exception
			// reports failure with the default message.
			String[] outputs = new String[4]; 
			outputs[0]= responseErrorStatus;
			RemoteStorageManager rsm = null;
			try
			{
				if ( ! userToken.equalsIgnoreCase(""))
				{
					rsm = new RemoteStorageManager(getApplicationContext());
					// A new manager is built on each run with the application context rather than
					// the activity.
					RemoteSynchSummary remoteSynchedStorage = rsm.getRemoteSynchedInstanceSummaryFromServer(userToken, groupIdent);
					
					if ( remoteSynchedStorage != null )
					{
						if ( remoteSynchedStorage.status.equalsIgnoreCase(responseOKStatus))
						{
							String token = remoteSynchedStorage.token;
							// An OK status alone is not enough. Without a non-empty token and
							// valid credentials, the status stays error and the default message is
							// kept.
							if ( ( ! token.equalsIgnoreCase("")) && ( remoteSynchedStorage.credentials.tokenValid ))
							{
								// Replaces the outer field from the background thread, and the
								// click listener reads the same field, so positions always index
								// the newest list. A reply without lists leaves it empty, not null.
								list  = remoteSynchedStorage.remoteSynchedListsAndPlaces;// all old data replaced with new data
								if ( list != null )
								{
									int listSize = list.size();
								}
								else
								{
									list = new ArrayList<RemoteInstanceSummary>();
								}
								outputs[0]= responseOKStatus;
								outputs[2] = token;
								message = "Select one of your lists stored in the cloud.  The next screen will allow you to either copy the list to your device or delete from the cloud.";
							}	
						}
						else
						{
							// On a non-OK status the server's own error text replaces the default
							// message.
							message = remoteSynchedStorage.listerror.errorDescription;
						}
						// The verification flag is filled whenever a response object arrived, even
						// on an error status.
						if ( remoteSynchedStorage.credentials.userVerified  )
						{
							outputs[3] = user_verified_yes;
						}
						else
						{
							outputs[3] = user_verified_no;
						}
						// The hint is appended to whichever message was chosen above, success or
						// error.
						if ( remoteSynchedStorage.changePasswordPrompt)
						{
							// append a message to alert the user to change their password
							message = message + " Please change your password.";
						}
					}
				}

			} 
			catch (Exception e) 
			{
				e.printStackTrace();

			}	
			outputs[1] = message;
			return outputs;

		}

		@Override
		protected void onPostExecute(String [] outputs)
		{
			// Slot 2 is set only on success, so a failed fetch leaves the stored token as it was.
			String token = outputs[2];
			if ( token != null )
			{
				if ( ! token.equalsIgnoreCase("") )
				{
					saveTokenLocally(token);				
				}
			}
			String status = outputs[0];
			String message = outputs[1];
			if ( status.equalsIgnoreCase(responseOKStatus) )
			{
				showHeaderMessageWithNoProcessing(message);

				// The adapter wraps the same list object that doInBackground assigned; the adapter
				// is built here on the UI thread once the fetch has finished.
				listViewPlacesToRestore = (ListView) findViewById(R.id.list);
				listViewPlacesToRestore.setEmptyView(findViewById(R.id.emptyPlaces));
				adapter= new SynchedRemoteInstancesAdapter(
						SynchedInstancesToRestore.this,list);		
				listViewPlacesToRestore.setAdapter(adapter); // assign the array adapter to the listview
				//list everything as plain text items and let them be individually clicked
				listViewPlacesToRestore.setItemsCanFocus(false);

				listViewPlacesToRestore.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{ 

					// For example, tapping row 2 reads list.get(2). The detail screen opens only
					// if friendly_URL, friendly_URL_ext and the activity's userToken are all
					// non-empty; otherwise the tap does nothing.
					public void onItemClick(AdapterView<?> parent, final View view,int position, long id) 
					{


						RemoteInstanceSummary summary = list.get(position);

						String friendlyDirectoryURL = summary.friendly_URL;
						String uniqueURL = summary.friendly_URL_ext;
						if ( ! uniqueURL.equalsIgnoreCase("") )
						{
							if ( ! friendlyDirectoryURL.equalsIgnoreCase("") )
							{
								if ( ! userToken.equalsIgnoreCase("") )
								{
									// move to next screen and allow them to view the backup and buttons to either restore or delete
									Intent intent = new Intent(getApplicationContext(), SelectSynchedInstanceToRestore.class);
									intent.putExtra(Intent_List.KEY_REMOTE_FRIENDLY_DIRECTORY_NAME_TO_RESTORE,friendlyDirectoryURL);
									intent.putExtra(Intent_List.KEY_REMOTE_UNIQUE_DIRECTORY_NAME_TO_RESTORE,uniqueURL);

									// The result comes back through onActivityResult, which checks
									// the action and code set by that screen.
									startActivityForResult(intent,ACTIVITY_REQUEST_CODE);	

								}
							}
						}
					}

				});

			}
			else
			{
				// On failure the header shows the default or server error message, and no adapter
				// or click listener is set.
				showInitialHeaderMessage(message);
			}
			// Slot 3 is null only when no response object came back, and then neither branch runs.
			String isUserVerified = outputs[3];
			if ( isUserVerified != null )
			{
				// An unverified user gets the button to send the verification email.
				if ( isUserVerified.equalsIgnoreCase(user_verified_no))
				{
					Button btnSendVerification = (Button) findViewById(R.id.btn_send_verification_email);
					btnSendVerification.setVisibility(View.VISIBLE);
				}	
				else
				{
					// once verified they must be logged in
					if ( list.size() == 0 ) // only if not looking at remote lists
					{
						// The progress bar and status text are hidden only when the list is empty;
						// with entries they stay as onPreExecute left them.
						ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar1);
						progressbar.setVisibility(View.GONE);
						TextView txtMessage = (TextView) findViewById(R.id.txt_logged_in_user);
						txtMessage.setVisibility(View.GONE);
					}
				}	

			}
		}
	}
	
}
