/*
 * Fetches the signed-in user's backup summaries from remote storage, lists them, and opens a
 * restore-or-delete screen for the one tapped. onCreate sets the layout, requires a stored token
 * kept in userToken, and starts AsyncGetListOfBackupsToRestore. That task's background step
 * replaces list with the server's summaries, and its main-thread step binds the list view and its
 * click handler. A tapped row starts SelectBackupToRestoreOrDelete for a result, passing the row's
 * storage instance id. When that child reports a successful restore or delete, onActivityResult
 * passes the same result code, action and message up to this activity's caller and finishes.
 */
package com.valrivex.placebook.authenticated;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrivex.placebook.R;
import com.valrivex.placebook.adapters.ListPlacesToRestoreAdapter2;
import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.data.access.RemoteStorageManager;
import com.valrivex.placebook.data.model.json.list.RemoteStorageList;
import com.valrivex.placebook.data.model.json.list.RemoteStorageSummary;

import java.util.ArrayList;
import java.util.List;

public class SelectListPlacesToRestore extends AuthenticatedBase {
    
    private final int NOT_A_PLACE = 0;
    /**
     * Starts empty and is replaced from the background task only after a fully successful fetch;
     * the adapter, the click handler and the size check in onPostExecute all read it.
     */
    private List<RemoteStorageSummary> list = new ArrayList<RemoteStorageSummary>();
    private ArrayAdapter<RemoteStorageSummary> adapter;
    private ListView listViewPlacesToRestore;
    /**
     * Holds the stored token for the click handler, which opens a backup only while it is
     * non-empty.
     */
    private String userToken = "";
       
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        //Get the parameters passed in
        Intent intent = getIntent();   
        
        // The layout is set before the token check and the task start, because the header message
        // and onPreExecute look up views in it.
        setContentView(R.layout.places_to_restore);
        
        userToken = super.getTokenLocally();
        
        // A null or empty token finishes the activity without a result, before any fetch starts.
        if (userToken != null) {  
            if (!userToken.equalsIgnoreCase("")) {       
                Bundle extras = intent.getExtras();               
                if (extras != null) {
                    emailAddress = extras.getString(EMAILFIELD);               
                }
                           
                //Just display the header
                String message = "Select one of your backups to see how to restore or delete.";
                super.showHeaderMessageWithNoProcessing(message);
                                
                //Fetch the list of backups from the Web endpoint
                String[] sendParms = {userToken};
                // The fetch runs off the main thread, with the token as params 0.
                new AsyncGetListOfBackupsToRestore().execute(sendParms);
            } else {
                finish();
            }
        } else {
            finish();
        }

    } 
    
    /**
     * Returns RESULT_CANCELED with a bare ACTION_VIEW intent, so the caller gets a non-null data
     * intent even on cancel.
     */
    public void Btn_cancel(View view) {  
        int result_code = Activity.RESULT_CANCELED;
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        setResult(result_code, intent);        
        finish();
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // See which child activity is calling us back.
       if (data != null) {
          // Only the restore or delete action with its matching success code is handled; any other
          // result, or a missing extras bundle, leaves this screen open.
          String action = data.getAction();
          if (action.equals(Intent_List.INTENT_RESTORE)) {
            if (resultCode == Intent_List.INTENT_RETURN_CODE_SUCCESS_RESTORE) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                   // got result
                    int result_code = Intent_List.INTENT_RETURN_CODE_SUCCESS_RESTORE;
                    final Intent intent = new Intent(Intent_List.INTENT_RESTORE);
                    // Builds a new intent rather than forwarding data, carrying only the message
                    // extra to the caller.
                    intent.putExtra(Intent_List.MESSAGE_FROM_SERVER_UPDATE, extras.getString(Intent_List.MESSAGE_FROM_SERVER_UPDATE));
                    setResult(result_code, intent);        
                    finish();
                }
            } 
        }  else if (action.equals(Intent_List.INTENT_DELETE)) {
            if (resultCode == Intent_List.INTENT_RETURN_CODE_SUCCESS_DELETE) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                   // got result
                    int result_code = Intent_List.INTENT_RETURN_CODE_SUCCESS_DELETE;
                    final Intent intent = new Intent(Intent_List.INTENT_DELETE);
                    intent.putExtra(Intent_List.MESSAGE_FROM_SERVER_UPDATE, extras.getString(Intent_List.MESSAGE_FROM_SERVER_UPDATE));
                    setResult(result_code, intent);        
                    finish();
                }
            } 
        }
    }
    }
    
    /**
     * Fetches backup summaries off the main thread and returns status, message, token and verified
     * flag at indexes 0 to 3.
     */
    private class AsyncGetListOfBackupsToRestore extends AsyncTask<String, String, String[]> {
        @Override
        protected void onPreExecute() {
            //Show the progress bar
            ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar1);
            // Runs on the main thread before the fetch, showing progress text and hiding the login
            // fields in the places_to_restore layout.
            bar.setVisibility(ProgressBar.VISIBLE);
                        
            TextView text = (TextView)findViewById(R.id.txt_logged_in_user);
            text.setText(("Accessing your places and lists from server..."));
            
            //Hide the login fields
            LinearLayout llLogin = (LinearLayout)findViewById(R.id.linearlayoutlogin);
            llLogin.setVisibility(LinearLayout.GONE);
            
            
        }

        @Override
        protected String[] doInBackground(String... params) {
            
            String userToken = params[0];

            String message = "Your backups could not be fetched. Please try again.";
            
            // 0 = overall status
            // 1 = message
            // 2 = token
            // 3 = verified user
            String[] outputs = new String[4];            
            // Starts as the error status, so every path that does not pass the success checks
            // below reports failure.
            outputs[0] = responseErrorStatus;
                      
            try {
                if (!userToken.equalsIgnoreCase("")) {
                    RemoteStorageManager remoteStorageDAO = new RemoteStorageManager(getApplicationContext());
                    // A null reply keeps the defaults, including a null verified flag.
                    RemoteStorageList remoteInstanceList = remoteStorageDAO.getRemoteInstanceSummaryFromServer(userToken);

                    if (remoteInstanceList != null) {
                        // Success needs an OK status, a non-empty returned token and a valid-token
                        // flag; otherwise list keeps its earlier value.
                        if (remoteInstanceList.status.equalsIgnoreCase(responseOKStatus)) {                                
                            String token = remoteInstanceList.token;
                            if (!token.equalsIgnoreCase("")) {
                                if (remoteInstanceList.credentials.tokenValid) {
                                   // Assigned on the background thread. A null summary collection
                                   // becomes an empty list, so the adapter and the size check
                                   // below get a non-null list.
                                   list = remoteInstanceList.remoteInstanceSummaries;
                                   if (list != null)  {
                                       int totalListCount = list.size();
                                   } else {
                                       // A reply without summaries lists no backups.
                                       list = new ArrayList<RemoteStorageSummary>();
                                   }

                                   outputs[0] = responseOKStatus;
                                   outputs[2] = token;   
                                   message = "Select a backup from our secure web servers.  The next screen will allow you to either copy this backup to your device or delete it.";
                                }

                            }

                        } else {
                            // On a non-OK status the server's error description becomes the
                            // message.
                            message = remoteInstanceList.listerror.errorDescription;
                        }

                        // The verified flag is filled for any non-null reply, whether the fetch
                        // succeeded or not.
                        if (remoteInstanceList.credentials.userVerified) {
                            outputs[3] = user_verified_yes;
                        } else {
                            outputs[3] = user_verified_no;
                        }

                        if (remoteInstanceList.changePasswordPrompt) {
                            message += " Please change your password.";
                        }    
                    }  
                }

            } catch (Exception e) {
              // Any exception leaves the error status and the fetch failure message, with null
              // token and verified flag.
              e.printStackTrace();
            }
            
            outputs[1] = message;
            
            return outputs;
        }
        
        
        
        @Override
        protected void onPostExecute(String[] outputs) {
            
            //Save the token
            String token = outputs[2];
            
            if (token != null) {
                if (!token.equalsIgnoreCase("")) {
                    // A token is saved only after full success, because outputs[2] is set only on
                    // that path.
                    saveTokenLocally(token);   
                }
            }
           
            String status = outputs[0];
            String message = outputs[1];
            
            if (status.equalsIgnoreCase(responseOKStatus)) {
                showHeaderMessageWithNoProcessing(message);

                //Create the Adapter and bind it to the list
                listViewPlacesToRestore = (ListView) findViewById(R.id.list);                    
                // The list view shows the emptyPlaces view while the adapter has no rows, as for a
                // user with no backups.
                listViewPlacesToRestore.setEmptyView(findViewById(R.id.emptyPlaces));  
                adapter = new ListPlacesToRestoreAdapter2(SelectListPlacesToRestore.this, list);   
                listViewPlacesToRestore.setAdapter(adapter);
               
                listViewPlacesToRestore.setItemsCanFocus(false);

                //A row item has been clicked.  Open the screen to restore or delete it.
                listViewPlacesToRestore.setOnItemClickListener(new ListView.OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        // position indexes list as set by the successful fetch, the same list the
                        // adapter was built over.
                        RemoteStorageSummary remoteStorage = list.get(position);

                        String remoteInstanceId = remoteStorage.storage_instance_id;
                        // A row with an empty storage instance id, or an empty userToken, does
                        // nothing on click.
                        if (!remoteInstanceId.equalsIgnoreCase("")) {
                            if (!userToken.equalsIgnoreCase("")) {
                                final Intent intent = new Intent(getApplicationContext(), SelectBackupToRestoreOrDelete.class);
                                intent.putExtra(Intent_List.KEY_BACKUP_TO_RESTORE, remoteInstanceId);

                                // The child's result comes back through onActivityResult.
                                startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
                            }
                        }


                    }
                });
            } else {
                // On failure the screen stays open and shows the message in the header.
                showInitialHeaderMessage(message);
            }

            String isUserVerified = outputs[3];
            if (isUserVerified != null) {
                if (isUserVerified.equalsIgnoreCase(user_verified_no)) {
                    Button btnSend = (Button)findViewById(R.id.btn_send_verification_email);
                    btnSend.setVisibility(Button.VISIBLE);
                } else {
                    //Could be verified but there are no lists indicates
                    //new user with no backups yet
                    if (list.size() == 0) {
                        //Hide the progress bar and the message text
                        ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar1);
                        bar.setVisibility(ProgressBar.GONE);

                        TextView text = (TextView)findViewById(R.id.txt_logged_in_user);
                        text.setVisibility(TextView.GONE);
                    }
                }
            }    
            
                        
        }
    }

}
