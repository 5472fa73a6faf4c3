package com.valrivex.placebook.authenticated;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrivex.placebook.R;
import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.data.access.RemoteStorageManager;
import com.valrivex.placebook.data.model.ModelBackupSummary;
import com.valrivex.placebook.data.model.json.list.ListData;
import com.valrivex.placebook.data.model.json.list.PlaceData;
import com.valrivex.placebook.data.model.json.list.RemoteStorage;

import java.util.ArrayList;
import java.util.List;

public class SelectBackupToRestoreOrDelete  extends AuthenticatedBase {

	private final int NOT_A_PLACE = 0;
	private ListView listViewPlacesToRestore;
	private ArrayAdapter<ModelBackupSummary> adapter;
	private List<ModelBackupSummary> list = new ArrayList<ModelBackupSummary>();
	private String userToken = "";
	private String remoteInstanceId = "";
	protected String remoteInstanceName = "";
	protected String remoteInstanceDate = "";
	protected int remoteInstanceListCount = 0;
	protected int remoteInstancePlaceCount = 0;
	protected String listsAndPlaces = "";
	
	private String userWantsToRestoreABackup = "restore";
	private String userWantsToDeleteABackup = "delete";
	
	protected boolean alreadyCalledBackupDetails = false;
	
	static final int DIALOG_DELETE_PLACE = 100;
	   
	    
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		
		
	        super.onCreate(icicle);
	        
	       
			setContentView(R.layout.place_to_restore_or_delete);
		  		
		    EditText txtEmailAddress = (EditText) findViewById(R.id.txt_emailAddress);

		    //Any change to this field triggers loading the backup details:
		    txtEmailAddress.addTextChangedListener(new TextWatcher() {

		        // Each edit of the e-mail field starts a fresh details request for the same token
		        // and backup id; nothing here cancels a request that is still running.
		        public void afterTextChanged(Editable s) {

		        	String[] params = { userToken, remoteInstanceId };
					
		        	// Nothing in this class reads this flag, so it does not stop a repeated
		        	// request.
		        	alreadyCalledBackupDetails = true;
				    new AsyncGetBackupDetails().execute(params);
					
		        }

			
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					
				}

			
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

		    });
		  			
	        // The stored token is read before the extras, but the backup id is still taken from
	        // the extras even when the activity is about to finish for lack of a token.
	        userToken = super.getTokenLocally();
	        
	        //Get the id of the backup passed from the other activity:
	    	Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			
			if (extras != null) {
				remoteInstanceId = extras.getString(Intent_List.KEY_BACKUP_TO_RESTORE);
			}
	        
	        // Without a non-empty token nothing on this screen can reach the server, so the
	        // activity closes straight away.
	        if (userToken != null) {
	        	
	        	if (!userToken.equalsIgnoreCase("")) {
	        		
	        		// The message is passed to the login status check for display, and the flag
	        		// tells the base class to close this activity if no token turns out to be
	        		// valid.
	        		super.getLoginStatus(userToken, "Either copy this backup to your device (Restore), remove this backup from the server (Delete), or do nothing at all (Cancel).",
	        				closeActivityIfNoToken_YES);		  
	        		
	        	} else {
	       		
	        		this.finish();
	        	}
	        } else {
        		
	       		this.finish();
        	}
	        
	    }
	     
	    /**
	     * This field holds whichever dialog was last built; onCreateDialog returns it to the
	     * framework.
	     */
	    Dialog dialog = null;
	    @Override
	    protected Dialog onCreateDialog(int id) {
	    	
	        // Android calls this only the first time showDialog is used with a given id and reuses
	        // that dialog afterwards, so confirmDeleteBackup runs once per activity instance.
	        switch(id) {
	        case DIALOG_DELETE_PLACE:
	        	dialog = confirmDeleteBackup();
	            break;
	        default:
	            dialog = null;
	        }
	        return dialog;
	    }
	    
	    private void askDeleteBackup()
		{
			  showDialog(DIALOG_DELETE_PLACE);
		}
	    
	    private void deleteBackup()
		{
	    	// The third element names the operation, and doInBackground matches it
	    	// case-insensitively against the two operation fields.
	    	String[] params = { userToken,
	    			remoteInstanceId,
	    			userWantsToDeleteABackup};
      	
			new AsyncPerformRestoreOrDelete().execute(params);
		}
		
		/** Ask the user to verify the deletion of the backup. */
		private Dialog confirmDeleteBackup() {
		    
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    
		    // The dialog cannot be cancelled, so only Yes, which starts the delete, or No can
		    // close it.
		    builder.setMessage("Delete this Backup?")
		           .setCancelable(false)
		           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   																			
		            	   	deleteBackup();
							}
						})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
		    		{
						public void onClick(DialogInterface dialog, int id) 
						{
			            	   dialog.dismiss();															

						}
		    		});
		    
		    AlertDialog alert = builder.create();
		  
		    return alert;
		    
		}
		

	    private ModelBackupSummary get(int listCount, int placeCount, String name, 
	    		String instanceGUID) {
	    	
	    	return new ModelBackupSummary (listCount, placeCount, name, 
					 instanceGUID);
	    }
	    
	    public void Btn_cancel(View v) {
	    	
	    		// A result code of 0 equals Activity.RESULT_CANCELED, so the caller sees a cancel.
	    		int result_code = RESULT_CANCELED;
				Intent intent = new Intent(
						Intent.ACTION_VIEW);
				setResult(result_code, intent);
		
				this.finish();
		}
	    
	    public void Btn_restore(View v) {
	    	
	    		// Both the backup id and the token must be non-empty before a request is sent;
	    		// otherwise the tap does nothing.
	    		if (!remoteInstanceId.equalsIgnoreCase("") && !userToken.equalsIgnoreCase("")) {
	    		
	    			String[] params = { userToken, remoteInstanceId, 
		    		userWantsToRestoreABackup };
      	
	    			new AsyncPerformRestoreOrDelete().execute(params);
	    		}
	    }
	    
	    public void Btn_delete(View v) {
	    	
	    	
	    	// Deleting needs the same non-empty backup id and token as restoring, and it asks for
	    	// confirmation first.
	    	if (!remoteInstanceId.equalsIgnoreCase("") && !userToken.equalsIgnoreCase("")) {
	    		
	    		askDeleteBackup();
	    	}
	    }
		
		

	    //This is used to perform the process of asyncronously restoring a Backup or Deleting a Backup from the cloud:
	 
		private class AsyncPerformRestoreOrDelete extends AsyncTask<String, String, String[]> {
			@Override
			protected void onPreExecute()
			{
			((ProgressBar) findViewById(R.id.progressBar1))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txt_logged_in_user))
					.setText("Accessing server...");
			
			((LinearLayout) findViewById(R.id.linearlayoutlogin))
			.setVisibility(View.GONE);

			}

			/**
			 * The output is status in [0], message in [1], new token in [2] and operation in [3].
			 * [2] stays null unless the server reply fully succeeds.
			 */
			protected String[] doInBackground(String... params) {
				
				//Get the input parameters:
				String userToken = params[0];
				String remoteInstanceId = params[1];
				String restoreOperation = params[2];
				  
				RemoteStorage remoteStorage = null;
				// True makes the manager keep the downloaded backup on the device; the details
				// task passes false to fetch the data only.
				boolean restoreBackupToLocalStorage;
				 
				//Get the output parameters setup:
				String msg = "The restore or delete did not complete. Please try again.";
				
				// Until every check passes, [0] stays at the error status and [1] at the default
				// message. The same holds when an exception is caught below.
				String[] output = new String[4];
				output[0] = responseErrorStatus;
				
				output[3] = restoreOperation;
				 
				try {
						
					if (!userToken.equalsIgnoreCase("")){

						RemoteStorageManager rsm = new RemoteStorageManager(getApplicationContext());
						
						// If the operation string matches neither value, remoteStorage stays null
						// and the default error message is returned.
						if (restoreOperation.equalsIgnoreCase(userWantsToRestoreABackup)) {
						
							//We want to Restore the Backup:
							restoreBackupToLocalStorage = true;
							
							//Download the remote instance from server:
							remoteStorage = rsm.getRemoteInstanceFromServer(remoteInstanceId, userToken,
										restoreBackupToLocalStorage);
						
						} else if (restoreOperation.equalsIgnoreCase(userWantsToDeleteABackup)) {
						
							//We want to Delete the Backup:
							remoteStorage = rsm.deleteRemoteInstanceFromServer(remoteInstanceId, userToken);
						}
						
						if (remoteStorage != null) {
					
							// Success needs an OK status, a non-empty token and a valid-token flag
							// all together; an OK status that fails the later checks still ends as
							// an error with the default message.
							if (remoteStorage.status.equalsIgnoreCase(responseOKStatus)) {
				
									String tokenFromRemoteStorage = remoteStorage.token;
								
									if (!tokenFromRemoteStorage.equalsIgnoreCase("")) {
				
										if (remoteStorage.credentials.tokenValid == true) {
											
											//We've either successfully restored our backup, or deleted it:
											output[0] = responseOKStatus;
											output[2] = tokenFromRemoteStorage;
											
											if (restoreOperation.equalsIgnoreCase(userWantsToRestoreABackup)) {
											
												msg="Successful restore!";
												
											} else if (restoreOperation.equalsIgnoreCase(userWantsToDeleteABackup)) {
											
												msg="Successful delete!";
											}
										}
									}
				
							} else {
								
								//RESTORE OR DELETE FAILED:

								//Display the error:
								msg = remoteStorage.listerror.errorDescription;
							}
							
							//If we are asked to include a notification about having to change our password we include it:
							if (remoteStorage.changePasswordPrompt) {
							
								// The password notice is added whether the operation succeeded or
								// failed.
								msg += " Please change your password.";
							}
						}
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}

				output[1] = msg;
				
				return output;
				
			}

			
			
			protected void onPostExecute(String[] outputString)
			{
			
				
				//Perform the saving of variables that may have been changed by values from the server:
				
				//***********************
				//If we get a new token then we need to save this locally:
				String token = outputString[2];
				
				String restoreOperation = outputString[3];
				
				// The token is null in every case except a full success, so it is saved only then.
				if (token != null) {
					
					if (!token.equalsIgnoreCase("")) {
						
						//Save the new Token:
						saveTokenLocally(token);
					}
				}
				
				
				
				//***************************
				
				//Handle updating the view:
				String status = outputString[0];
				String msg = outputString[1];
			

				// On success, the result code and intent action depend on the operation, and the
				// activity closes. On failure it stays open and shows the message.
				if (status.equalsIgnoreCase(responseOKStatus)) {
			
						//The restore or delete was successful:
						
						if (restoreOperation.equalsIgnoreCase(userWantsToRestoreABackup)) {
							
							int result_code = Intent_List.INTENT_RETURN_CODE_SUCCESS_RESTORE;
							
							Intent intent = new Intent(
									Intent_List.INTENT_RESTORE);
				    		
							intent.putExtra(Intent_List.MESSAGE_FROM_SERVER_UPDATE, msg);
							setResult(result_code, intent);
								
						} else if (restoreOperation.equalsIgnoreCase(userWantsToDeleteABackup)) {
						
							int result_code = Intent_List.INTENT_RETURN_CODE_SUCCESS_DELETE;
							
							Intent intent = new Intent(
									Intent_List.INTENT_DELETE);
				    			
							intent.putExtra(Intent_List.MESSAGE_FROM_SERVER_UPDATE, msg);
							setResult(result_code, intent);
									
						}

						finish();
						
							
				} else {
			
							//The restore or delete failed:
					
							
							showInitialHeaderMessage(msg);
							
				}
			
			}
		
		}
	    
	  //This is used to perform the process of asyncronously getting the backup details:
		 
		private class AsyncGetBackupDetails extends AsyncTask<String, String, String[]> {
			@Override
			protected void onPreExecute()
			{
			((ProgressBar) findViewById(R.id.progressBar1))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txt_logged_in_user))
					.setText("Getting Backup Details...");
			
			((LinearLayout) findViewById(R.id.linearlayoutlogin))
			.setVisibility(View.GONE);

			}

			protected String[] doInBackground(String... params) {
				
				//Get the input parameters:
				String userToken = params[0];
				String remoteInstanceId = params[1];
				  
				RemoteStorage remoteStorage = null;
				boolean restoreBackupToLocalStorage;
				 
				//Get the output parameters setup:
				String msg = "The backup details could not be fetched. Please try again.";
				
				// The layout matches the other task, but without the operation slot: status in
				// [0], message in [1], token in [2].
				String[] output = new String[3];
				output[0] = responseErrorStatus;
				
				
				try {
						
					if (!userToken.equalsIgnoreCase("")){

						RemoteStorageManager rsm = new RemoteStorageManager(getApplicationContext());
						
						//We want to Get the Details of the Backup:
						restoreBackupToLocalStorage = false;
						
						//Get details about the remote instance from server:
						remoteStorage = rsm.getRemoteInstanceFromServer(remoteInstanceId, userToken,
									restoreBackupToLocalStorage);
						
						
						if (remoteStorage != null) {
					
							if (remoteStorage.status.equalsIgnoreCase(responseOKStatus)) {
				
									String tokenFromRemoteStorage = remoteStorage.token;
								
									if (!tokenFromRemoteStorage.equalsIgnoreCase("")) {
				
										if (remoteStorage.credentials.tokenValid == true) {
																						
											output[0] = responseOKStatus;
											output[2] = tokenFromRemoteStorage;
											
											msg = "Select Restore or Delete";
											
											//Obtain the interesting details of the Backup.
											remoteInstanceName = remoteStorage.storage_name;
											remoteInstanceDate = remoteStorage.date_create_user_device;
											remoteInstanceListCount = remoteStorage.listCount;
											remoteInstancePlaceCount = remoteStorage.placeCount;
											
											// The check below runs after an item has been
											// appended, so up to 21 names or lists appear before
											// the "...plus" note.
											int maxNumListsToShow = 20;
											int maxNumPlacesToShowPerList = 20;
											
											// Reset so that a repeated details request does not
											// append to the text built last time.
											listsAndPlaces = "";
											
											//Add Orphaned places:
											int size = remoteStorage.placesAndlists.places.size();

											if (size > 0){
			
												for (int h = 0; h <= size - 1; h++) {

													PlaceData oplace = remoteStorage.placesAndlists.places.get(h);
														

													// listsAndPlaces was just reset to an empty string,
													// so the first place always takes this branch and no
													// comma comes before it.
													if (listsAndPlaces.equalsIgnoreCase("")) {
														listsAndPlaces = oplace.name;
									
													} else {
									
														//Add a comma before appending next word:
														if (h == 0) {
														
															listsAndPlaces += oplace.name;
															
														} else {
															
															listsAndPlaces += ", " + oplace.name;
														}
														
													}
													
													//Check if we've reached the maximum number of places to show (To ensure the formatting
													//does not go haywire):
													if (h == maxNumPlacesToShowPerList) {
														
														//Number of places left after iteration "h":
														int morePlacesInCurrentListRemaining = size - h - 1;
														
														if (morePlacesInCurrentListRemaining > 0) {
														
															listsAndPlaces += " ...plus " +
																Integer.toString(morePlacesInCurrentListRemaining) + " more place(s). ";
														
															//Break out of the loop:
															break;
														}
													}			
												}
												
												//Create a new line underneath this list:
												listsAndPlaces += ";<br>";
											}
											
											//Now iterate through each list of places that gets returned to us from the web service:
											int sizeLists = remoteStorage.placesAndlists.lists.size();

											if (sizeLists > 0) {
			
												for (int i = 0; i <= sizeLists - 1; i++) {
														
													//Get the List:
													ListData l = remoteStorage.placesAndlists.lists.get(i);
													
													//Append the List Name to the listsAndPlaces variable:
													//We make it bold, and append a colon:
														
														if (listsAndPlaces.equalsIgnoreCase("")) {
															
															// List names are wrapped in <b> so Html.fromHtml
															// renders them bold.
															listsAndPlaces = "<b>" + l.list_name + "</b>";
											
														} else {
											
															listsAndPlaces += "<b>" + l.list_name + "</b>";
														}
														
														
														
													//***********************************
													//Add Places within this list:
													int sizeInternal = l.places.size();

													if (sizeInternal > 0){
										
														//Add a colon to the List Name, if there are Places:
														listsAndPlaces += ": ";
														
														for (int j = 0; j <= sizeInternal - 1; j++) {
						
															PlaceData place = l.places.get(j);
																
			
															if (listsAndPlaces.equalsIgnoreCase("")) {
																listsAndPlaces = place.name;
											
															} else {
											
																//Add a comma before appending next word:
																if (j == 0) {
																
																	listsAndPlaces += place.name;
																	
																} else {
																	
																	listsAndPlaces += ", " + place.name;
																}
																
															}
															
															//Check if we've reached the maximum number of places to show (To ensure the formatting
															//does not go haywire):
															if (j == maxNumPlacesToShowPerList) {
																
																//Number of places left after iteration "j":
																int morePlacesInCurrentListRemaining = sizeInternal - j - 1;
																
																if (morePlacesInCurrentListRemaining > 0) {
																
																	listsAndPlaces += " ...plus " +
																		Integer.toString(morePlacesInCurrentListRemaining) + " more place(s). ";
																
																	//Break out of the loop:
																	break;
																}
															}			
														}	
														
														//Create a new line underneath this list:
														listsAndPlaces += ";<br>";
													}
													
													//*****************************************************
													
													//Check if we've reached the maximum number of lists to show (To ensure the formatting
													//does not go haywire):
													if (i == maxNumListsToShow) {
														
														//Number of lists left after iteration "i":
														int moreListsRemainingCount = sizeLists - i - 1;
														
														if (moreListsRemainingCount > 0) {
														
															listsAndPlaces += " ...plus " +
																Integer.toString(moreListsRemainingCount) + " more list(s). ";
														
															//Break out of the loop:
															break;
														}
													}
														
												}
												
												
											}
																							
										}
									}
				
							} else {
								
								//GETTING THE BACKUP DETAILS FAILED:

								//Display the error:
								msg = remoteStorage.listerror.errorDescription;
							}
							
							//If we are asked to include a notification about having to change our password we include it:
							if (remoteStorage.changePasswordPrompt) {
							
								msg += " Please change your password.";
							}
							
							
						}
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}

				output[1] = msg;
				
				return output;
				
			}

			
			
			protected void onPostExecute(String[] outputString)
			{
					
				
				//***********************
				//If we get a new token then we need to save this locally:
				String token = outputString[2];
				
				
				if (token != null) {
					
					if (!token.equalsIgnoreCase("")) {
						
						//Save the new Token:
						saveTokenLocally(token);
					}
				}
				
				
				
				//***************************
				
				//Handle updating the view:
				String status = outputString[0];
				String msg = outputString[1];
			

				// The Restore and Delete buttons are enabled only here, after the details have
				// been loaded successfully.
				if (status.equalsIgnoreCase(responseOKStatus)) {
			
					//Retrieving Backup Layout:  INVISIBLE:
					((LinearLayout) findViewById(R.id.linearlayoutRetrievingBackup))
					.setVisibility(View.INVISIBLE);
			
			
					//Login Layout:  VISIBLE:
					((LinearLayout) findViewById(R.id.linearlayoutlogin))
					.setVisibility(View.VISIBLE);
			
					
					//Backup Name:
					TextView txtbackup_Name = ((TextView) findViewById(R.id.txt_backup_name));
					
					txtbackup_Name.setText(remoteInstanceName);
					
					//Date:
					TextView txtDate= ((TextView) findViewById(R.id.txt_date));
					
					txtDate.setText(remoteInstanceDate);
					
					//List Count:
					TextView txtListCount= ((TextView) findViewById(R.id.txt_list_count));
					
					txtListCount.setText(Integer.toString(remoteInstanceListCount));
					
					//Place Count:
					TextView txtPlaceCount= ((TextView) findViewById(R.id.txt_place_count));
					
					txtPlaceCount.setText(Integer.toString(remoteInstancePlaceCount));
					
					//List Names and Place Names:
					TextView txtListsAndPlaces = ((TextView) findViewById(R.id.txt_lists_and_places));
					
					// listsAndPlaces holds <b> and <br> markup, so it must go through
					// Html.fromHtml rather than be set as plain text.
					txtListsAndPlaces.setText(Html.fromHtml(listsAndPlaces));
			
					//ENABLE THE RESTORE/DELETE BUTTONS if we populated the form with a Remote Storage:
					Button btnRestore = (Button) findViewById(R.id.btnRestore);
			    	btnRestore.setEnabled(true);
			    	
			    	Button btnDelete = (Button) findViewById(R.id.btnDelete);
			    	btnDelete.setEnabled(true);
			    	
			    				    
						
							
				} else {
			
							//Getting the backup details failed:
					
							showInitialHeaderMessage(msg);
							
				}
			
			}
		
		}
	  

}
