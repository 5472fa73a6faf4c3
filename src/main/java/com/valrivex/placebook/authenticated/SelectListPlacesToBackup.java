/*
 * Lets a signed-in user pick saved places and lists and send them to remote storage as a named
 * backup. On creation it requires a locally stored token, reads every row from the
 * places-and-lists-to-backup content URI into list, and then shows either a selectable list with a
 * dated default name or a no-places layout. The backup button checks the token, a non-empty name
 * and at least one selected row. AsyncPerformBackup then uploads list with the device timestamp
 * captured when the list was shown. On success the activity returns a backup result code and the
 * server message to its caller; otherwise it stays open and shows the message.
 */
package com.valrivex.placebook.authenticated;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrivex.placebook.R;
import com.valrivex.placebook.adapters.ListPlacesToBackupAdapter;
import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.constants.Places;
import com.valrivex.placebook.data.access.RemoteStorageManager;
import com.valrivex.placebook.data.model.ModelBackupList;
import com.valrivex.placebook.data.model.json.list.RemoteStorage;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectListPlacesToBackup extends AuthenticatedBase {
    
    private final int NOT_A_PLACE = 0;
    /**
     * Rows read from the content provider in cursor order. The adapter displays them, the upload
     * sends the whole list, and backupPlaces checks each entry's isSelected flag.
     */
    private List<ModelBackupList> list = new ArrayList<ModelBackupList>();
    private ArrayAdapter<ModelBackupList> adapter;
    private ListView listViewPlacesToBackup;
    /**
     * Set only in displayPlacesToBackup when rows exist, as device local time in yyyy-MM-dd
     * HH:mm:ss form. It stays empty when no rows were found and is sent with the backup.
     */
    private String userDeviceDateTimeStamp = "";
       
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        //Get the parameters passed in
        Intent intent = getIntent();    
        
        // A null or empty token finishes the activity at once without setting a layout or a
        // result, so only users with a stored token reach this screen.
        String userToken = super.getTokenLocally();
        
        if (userToken != null) {  
            if (!userToken.equalsIgnoreCase("")) {       
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Fills the inherited emailAddress field from the caller's extras; it is left
                    // unchanged when no extras are passed.
                    emailAddress = extras.getString(EMAILFIELD);
                    String searchTerm = extras.getString(Intent_List.INTENT_EXTRA_SEARCH_TERM);
                }
                               
                displayPlacesToBackup();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
    
    /**
     * Wraps one cursor row as a model; the argument order is place id, list id, list name, place
     * count.
     */
    private ModelBackupList get(int placeId, int listId, String listName, int numberOfPlacesInList) {
        
        return new ModelBackupList(placeId, listId, listName, numberOfPlacesInList);
    
    }
    
    public void Btn_backup(View view) {    
        backupPlaces();
    };
    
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
    
    private void displayPlacesToBackup() {    
        
        //Get just places marked for backup            
        Uri uri = Places.Place.CONTENT_PLACES_AND_LISTS_TO_BACKUP_URI;
              
        // Fills list as a side effect. The flag is true only when at least one row has a non-empty
        // list_name, so rows that all lack a list name lead to the no-places layout even though
        // they are still in list.
        boolean anyResultsFound = getListsAndPlaces(uri);
        
        if (anyResultsFound) {            
            setContentView(R.layout.places_to_backup);
            String message = "Select your saved places and lists to backup to our secure web servers.";
            super.showHeaderMessageWithNoProcessing(message);
            listViewPlacesToBackup = (ListView) findViewById(R.id.list);              
                    
            // Binds the rows gathered by getListsAndPlaces; backupPlaces later reads isSelected
            // from these same list entries.
            adapter = new ListPlacesToBackupAdapter(this, list);            
            listViewPlacesToBackup.setAdapter(adapter);
            
            //Default backup name with today's date; also keep the device timestamp for storage
            Long lDate = System.currentTimeMillis();
            Date dt = new Date(lDate);            
            EditText txtBackupName = (EditText) findViewById(R.id.txt_backup_name);
            
            String displayDateFormat = "yyyy-MM-dd";         
            String storageDateFormat = "yyyy-MM-dd HH:mm:ss";
            
            SimpleDateFormat sdf = new SimpleDateFormat(displayDateFormat);
            SimpleDateFormat storageFormat = new SimpleDateFormat(storageDateFormat);
            // Both formats use the device's default time zone on the same instant: the stored
            // stamp keeps hours, minutes and seconds, while the default name gets only the date
            // part after "places backup ".
            userDeviceDateTimeStamp = storageFormat.format(dt);
            
            String dateToAppendToBackupName = sdf.format(dt);
            String backupName = "places backup " + dateToAppendToBackupName;  
            
            txtBackupName.setText(backupName);
            
            // Hides the keyboard upon Activity startup
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 asks that the soft keyboard be hidden for the window holding the name field,
            // so the screen opens without the keyboard up.
            imm.hideSoftInputFromWindow(txtBackupName.getWindowToken(), 0);
                        
        } else {
            setContentView(R.layout.backup_no_places);
            
            //Hide the progress bar and the message text
            ProgressBar bar = (ProgressBar)this.findViewById(R.id.progressBar1);
            // This layout still holds the progress bar and header text views, and both are hidden
            // because no backup can start from here.
            bar.setVisibility(ProgressBar.GONE);
    
            TextView text = (TextView)this.findViewById(R.id.txt_logged_in_user);
            text.setVisibility(TextView.GONE);
        }
                
    }
    
    private boolean getListsAndPlaces(Uri uri) {
               
        int listCount = 0;
        int listId = 0;
        int id = 0;
        String listName = "";
       
        boolean anyResultsFound = false;
        
            ContentResolver resolver = getContentResolver();    
            
            // Queries all columns and rows, with no selection or sort; a null cursor leaves list
            // empty and the result false.
            Cursor cursor = resolver.query(uri, null, null, null, null);
            int i = 0;

            if (cursor != null) {
                // An empty cursor skips the body, because moveToFirst then leaves it after the
                // last row.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); i++, cursor.moveToNext()) {   
                    // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                    // missing, and nothing here catches it.
                    listCount = cursor.getInt(cursor.getColumnIndexOrThrow("list_count"));
                    listId = cursor.getInt(cursor.getColumnIndexOrThrow("list_id"));
                    id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    listName = cursor.getString(cursor.getColumnIndexOrThrow("list_name"));
                    
                    if (listName != null) {
                        if (!listName.equalsIgnoreCase("")) {
                            //Found at least one place or marker
                            anyResultsFound = true;
                        }
                    }
                    
                    // Every row is added, including those with a null or empty list_name.
                    buildMasterList(id, listId, listName, listCount);
                }
                cursor.close();
            }
                   
        return anyResultsFound;
        
        
    }
    
    private void buildMasterList(int id, int listId, String listName, int listCount) {
        
        list.add(get(id, listId, listName, listCount));
        
    }
    
    /**
     * Returns silently when the token is missing or empty or the name field is empty; only a named
     * backup with no selected rows gets a prompt in the header text.
     */
    private void backupPlaces() {
        
        //Only back up with a token and a backup name
        
        String userToken = super.getTokenLocally();  
        
        if (userToken  != null) {
            if (!userToken.equalsIgnoreCase("")) {
                EditText txtBackupName = (EditText)findViewById(R.id.txt_backup_name);
                String backupName = txtBackupName.getText().toString();
                
                // Hides the keyboard once the button is clicked
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the checks below, so it goes away even when
                // validation stops the backup.
                imm.hideSoftInputFromWindow(txtBackupName.getWindowToken(), 0);
                
                //Check to make sure the name of the backup isn't empty
                if (backupName != null) {
                    if (!backupName.equalsIgnoreCase("")) {
                        int numberOfListsAndPlaces = list.size();
                        boolean atLeastOneListOrPlaceSelected = false;
                        
                        // Check whether any list or place is selected
                        for (int i = 0; i <= numberOfListsAndPlaces - 1; i++) {
                            boolean isChecked = list.get(i).isSelected();                           
                            if (isChecked) {
                                atLeastOneListOrPlaceSelected = true;
                              }
                        }
                    
                        //Only back up when at least one list or place is selected
                        if (atLeastOneListOrPlaceSelected) {
                            //Send the backup to the Web endpoint
                            String[] sendParms = {userToken, backupName};
                            // The upload runs off the main thread, with the token and typed name
                            // passed as params 0 and 1.
                            new AsyncPerformBackup().execute(sendParms);
                            
                        } else { 
                            TextView messageView = (TextView) findViewById (R.id.txt_logged_in_user);
                            messageView.setText(("Please select at least one place or list."));
                        }
                        
                     }
                   }
            } 
        }    
    }
    
    /**
     * Uploads the backup off the main thread and returns a four-slot array of status, message,
     * token and verified flag, which onPostExecute reads by those indexes.
     */
    private class AsyncPerformBackup extends AsyncTask<String, String, String[]> {
        @Override
        protected void onPreExecute() {
            //Show the progress bar
            ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar1);
            // Runs on the main thread before the upload and switches the screen to a progress
            // state; these views are looked up in the places_to_backup layout.
            bar.setVisibility(ProgressBar.VISIBLE);
                
            //Hide the login fields
            LinearLayout llLogin = (LinearLayout)findViewById(R.id.linearlayoutlogin);
            llLogin.setVisibility(LinearLayout.GONE);
            TextView messageView = (TextView) findViewById (R.id.txt_logged_in_user);
            messageView.setText(("Backing up your lists and places."));
        }

        @Override
        protected String[] doInBackground(String... params) {
            
            String userToken = params[0];
            String backupName = params[1];
            String message = "The backup did not complete. Please try again.";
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
                        // Sends the whole list with userDeviceDateTimeStamp and the token; a null
                        // reply keeps the defaults, including a null verified flag.
                        RemoteStorage remoteInstance = remoteStorageDAO.storeListsAndPlacesRemotely(backupName, list, userDeviceDateTimeStamp, userToken);
                        
                        if (remoteInstance != null) {
                            // Success needs an OK status, a non-empty returned token and a
                            // valid-token flag. An OK status without the last two keeps the error
                            // status and the default failure message.
                            if (remoteInstance.status.equalsIgnoreCase(responseOKStatus)) {                                
                                String token = remoteInstance.token;
                                if (!token.equalsIgnoreCase("")) {
                                   if (remoteInstance.credentials.tokenValid) {
                                       outputs[0] = responseOKStatus;
                                       outputs[2] = token;   
                                       message = "Successful backup!";
                                   }
                                 
                                }
                                
                            } else {
                                // On a non-OK status the server's error description becomes the
                                // message.
                                message = remoteInstance.listerror.errorDescription;
                            }

                            // The verified flag is filled for any non-null reply, whether the
                            // backup succeeded or not.
                            if (remoteInstance.credentials.userVerified) {
                                outputs[3] = user_verified_yes;
                            } else {
                                outputs[3] = user_verified_no;
                            }

                            if (remoteInstance.changePasswordPrompt) {
                                // Appended to whichever message was chosen, including server error
                                // text.
                                message += " Please change your password.";
                            }    
                        }  
                    
                }
            } catch (Exception e) {
              // Any exception leaves the defaults: error status, the failure message and null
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
            
            // A token is saved only after full success, because outputs[2] is set only on that
            // path.
            if (token != null) {
                if (!token.equalsIgnoreCase("")) {
                    saveTokenLocally(token);   
                }
            }
           
            String status = outputs[0];
            String message = outputs[1];
            
            // Success finishes this activity with the INTENT_BACKUP action and the message extra,
            // so the calling screen can show it.
            if (status.equalsIgnoreCase(responseOKStatus)) {
                // Go back to main screen and show success message there
                int result_code = Intent_List.INTENT_RETURN_CODE_SUCCESS_BACKUP;
                final Intent intent = new Intent(Intent_List.INTENT_BACKUP);
                intent.putExtra(Intent_List.MESSAGE_FROM_SERVER_UPDATE, message);
                setResult(result_code, intent);        
                finish();    
                
                
            } else {
                // On failure the screen stays open and shows the message in the header.
                showInitialHeaderMessage(message);
            }

            String isUserVerified = outputs[3];
            if (isUserVerified != null) {
                // This check runs after success too, when the activity is already finishing.
                if (isUserVerified.equalsIgnoreCase(user_verified_no)) {
                    Button btnSend = (Button)findViewById(R.id.btn_send_verification_email);
                    btnSend.setVisibility(Button.VISIBLE);
                }
            }
                        
        }
    }
}
