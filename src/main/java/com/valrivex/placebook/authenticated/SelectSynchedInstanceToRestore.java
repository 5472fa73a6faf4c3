/*
 * Shows one cloud backup of a place list, identified by the friendly and unique directory names
 * from the starting intent, and lets the user sync it to the device, delete it from the server, or
 * cancel. onCreate reads the saved token and closes the activity when it is null or empty. An edit
 * to the email field starts AsyncGetRemoteInstanceDetails, which fetches the list without storing
 * it and fills in the name, the place count and an HTML summary before enabling the Sync and
 * Delete buttons. Btn_sync, and Btn_delete after a Yes/No dialog, run AsyncGetSynchedListOrDelete
 * with an operation tag. On success that task returns a result code and message to the caller and
 * finishes. Both tasks save any refreshed token the server returns.
 */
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrivex.placebook.R;
import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.data.access.RemoteStorageManager;
import com.valrivex.placebook.data.model.json.list.ListData;
import com.valrivex.placebook.data.model.json.list.PlaceData;
import com.valrivex.placebook.data.model.json.list.RemoteList;

public class SelectSynchedInstanceToRestore extends AuthenticatedBase
{
  /**
   * Id passed to showDialog and matched in onCreateDialog; the platform creates a managed dialog
   * once per id and reuses it on later calls.
   */
  static final int DIALOG_DELETE_PLACE = 100;

  /**
   * Saved session token read in onCreate; both background tasks check this field and only contact
   * the server while it is non-empty.
   */
  private String userToken = "";
  
  private String friendlyDirectoryName = "";

  private String uniqueDirectoryName = "";
  
  protected String remoteInstanceName = "";
  
  protected String remoteInstanceDate = "";
  
  protected int remoteInstanceListCount = 0;
  
  protected int remoteInstancePlaceCount = 0;
  
  /**
   * HTML summary built by the details task on its worker thread and rendered with Html.fromHtml in
   * that task's onPostExecute.
   */
  protected String listsAndPlaces = "";
  
  /**
   * Operation tags go into the fourth task parameter and come back in outputs[3]; doInBackground
   * and onPostExecute compare against them case-insensitively to choose download or delete and the
   * result code.
   */
  private String userWantsToSyncABackup = "restore";

  private String userWantsToDeleteABackup = "delete";
  
  protected boolean alreadyCalledBackupDetails=false;
  
  Dialog dialog = null;
 
  @Override
  public void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    setContentView(R.layout.synched_list_to_restore_or_delete);
    
    EditText txtEmailAddress = (EditText) findViewById(R.id.txt_emailAddress);

    // Any text change triggers loading of the backup details
    txtEmailAddress.addTextChangedListener(new TextWatcher()
    {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {
        alreadyCalledBackupDetails=true;
        new AsyncGetRemoteInstanceDetails().execute();
      }
    });    
        
    userToken=super.getTokenLocally();
    
    //Get the intent that started this activity
    Intent intent=getIntent();  
    
    //Bundle (in the Intent) that got passed into this activity
    Bundle extras=intent.getExtras();
    
    // The directory names identify the backup for every later server call; without extras they
    // stay empty, which makes Btn_sync and Btn_delete do nothing.
    if (extras!= null)
    {
      friendlyDirectoryName = extras.getString(Intent_List.KEY_REMOTE_FRIENDLY_DIRECTORY_NAME_TO_RESTORE);
      
      uniqueDirectoryName = extras.getString(Intent_List.KEY_REMOTE_UNIQUE_DIRECTORY_NAME_TO_RESTORE);
    }
    
    // A null or empty token means there is no session, so the activity closes at once. Otherwise
    // getLoginStatus gets the instruction text shown to the user and the flag asking it to close
    // the activity when there is no token.
    if (userToken!=null){
      if(!userToken.equalsIgnoreCase("")){
        super.getLoginStatus(userToken, "You can synchronize this Cloud list to your device <b>(Sync)</b>, " +
            "remove this list from the Cloud <b>(Delete)</b>, or do nothing at all <b>(Cancel)</b>.", AuthenticatedBase.closeActivityIfNoToken_YES);
      }else{
        finish();
      }
    }else{
      finish();
    }
    
  }
  
  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Only the delete confirmation is known here; any other id yields null.
    switch (id)
    {
      case DIALOG_DELETE_PLACE:
      dialog = confirmDeleteBackup();
      break;

      default:
      dialog = null;
      break;
    }
    return dialog;  
  }
  
  /** 
   * Ask the user to confirm that they want to delete this backup. 
   */
  private void askDeleteBackup(){
    showDialog(DIALOG_DELETE_PLACE);
  }
  
  /**
   * Runs only after the user picks Yes in the confirmation dialog, and passes the delete tag so
   * the task calls the server's delete instead of the download.
   */
  private void deleteBackup(){
    String userToken= this.userToken;
    String friendlyNameOfDirectory = friendlyDirectoryName;
    String uniqueNameOfDirectory = uniqueDirectoryName;
  
    //Call asynchronous task which will delete this backup
    AsyncGetSynchedListOrDelete asyncGetSynchedListOrDelete=new AsyncGetSynchedListOrDelete();
    String[] params={userToken,friendlyNameOfDirectory,uniqueNameOfDirectory,userWantsToDeleteABackup};
    asyncGetSynchedListOrDelete.execute(params);    
  }
  
  private Dialog confirmDeleteBackup()
  {
    AlertDialog alert;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // Not cancelable, so the user must choose Yes, which starts the delete, or No, which only
    // dismisses the dialog.
    builder.setMessage("Delete this Backup?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        deleteBackup();
      }
    }).setNegativeButton("No", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        dialog.dismiss();
      }
    });
    alert = builder.create();

    return alert;
  }
  
  /**
   * Returns RESULT_CANCELED with a bare ACTION_VIEW intent, so the caller sees that neither sync
   * nor delete happened.
   */
  @SuppressWarnings("static-access")
  public void Btn_cancel(View view)
  {
    int result_code=RESULT_CANCELED;
    Intent intent = new Intent(Intent.ACTION_VIEW);
    this.setResult(result_code, intent);
    finish();
    
  }
  
  public void Btn_sync(View view)
  {
    String userToken= this.userToken;
    String friendlyNameOfDirectory = friendlyDirectoryName;
    String uniqueNameOfDirectory = uniqueDirectoryName;

    // Both the unique directory name and the token must be non-empty, otherwise the tap is
    // silently ignored. The parameter order (token, friendly name, unique name, operation) is what
    // doInBackground unpacks by index.
    if(!uniqueNameOfDirectory.equalsIgnoreCase("")){
      
      if(!userToken.equalsIgnoreCase("")){
        //Call asynchronous task which downloads this list from the server
        AsyncGetSynchedListOrDelete asyncGetSynchedListOrDelete=new AsyncGetSynchedListOrDelete();
        String[] params={userToken,friendlyNameOfDirectory,uniqueNameOfDirectory,userWantsToSyncABackup};
        asyncGetSynchedListOrDelete.execute(params);
      }
    }  
  }  
  
  public void Btn_delete(View view)
  {
    String userToken= this.userToken;
    String friendlyNameOfDirectory = friendlyDirectoryName;
    String uniqueNameOfDirectory = uniqueDirectoryName;

    // Same guards as Btn_sync, but the delete only starts after confirmation through the managed
    // dialog.
    if(!uniqueNameOfDirectory.equalsIgnoreCase("")){
      
      if(!userToken.equalsIgnoreCase("")){
        askDeleteBackup();
      }
    } 
  }  
  
  /**
   * Class that does the actual call to the server 
   */

private class AsyncGetSynchedListOrDelete extends AsyncTask<String, String, String[]>
{
    
  /**
   * Runs on the UI thread before the worker: shows the progress bar and status text and hides the
   * linearlayoutlogin section while the request runs.
   */
  @Override
  protected void onPreExecute()
  {
    ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);

    progressBar.setVisibility(progressBar.VISIBLE);

    TextView textViewLoggedInUser = (TextView) findViewById(R.id.txt_logged_in_user);

    textViewLoggedInUser.setText("Accessing server...");

    LinearLayout linearlayoutLogin = (LinearLayout) findViewById(R.id.linearlayoutlogin);

    linearlayoutLogin.setVisibility(LinearLayout.GONE);
  }

  
  /**
   * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
   */
  protected String[] doInBackground(String... parms)
  {
    String token = parms[0];
    String friendlyURLpath = parms[1];    
    String uniquePath = parms[2]; 
    String restoreOperation = parms[3];
    // Default message kept when the request throws, when the operation tag matches neither value,
    // or when the server reports OK but with an empty or invalid token.
    String returnValue = "The sync or delete did not complete. Please try again.";

    
      // Layout of outputs: [0] status, [1] user message, [2] refreshed token (left null unless
      // successful), [3] operation tag. Status starts as the error value so every early exit
      // reports failure.
      String[] outputs = new String[4];
      outputs[0]=responseErrorStatus;
      outputs[3]=restoreOperation;
    
    
    try
    {  
      // The guard reads the activity field, while the server call uses the token from parameter 0;
      // when started from this activity both hold the same value.
      if(!userToken.equalsIgnoreCase("")){

        RemoteStorageManager remoteStorageManager=new RemoteStorageManager(getApplicationContext());
         
        RemoteList remoteStorage=null;
       
        if(restoreOperation.equalsIgnoreCase(userWantsToSyncABackup)){
          boolean getSummaryInformationOnly=false;
          // Passing true for downloadIfNotDirty asks for the full list to be stored locally,
          // unlike the details task, which passes false.
          boolean downloadIfNotDirty=true;
          remoteStorage=remoteStorageManager.getRemoteListFromServer(friendlyURLpath,uniquePath,token,getSummaryInformationOnly,downloadIfNotDirty);
        }else if(restoreOperation.equalsIgnoreCase(userWantsToDeleteABackup)){
          // The delete call takes a ListData that carries only the two directory names.
          ListData listData=new ListData();
          listData.friendly_URL=friendlyURLpath;
          listData.friendly_URL_ext=uniquePath;
          remoteStorage=remoteStorageManager.deleteRemoteSynchedInstanceFromServer(listData,token);
        }
         
        if(remoteStorage!=null){
          // Success needs all three: OK status, a non-empty returned token and a valid-token flag.
          // If the status is OK but the token check fails, outputs keeps its error defaults.
          if(remoteStorage.status.equalsIgnoreCase(responseOKStatus)){
            token = remoteStorage.token;
            if (!token.equalsIgnoreCase("") && remoteStorage.credentials.tokenValid==true){
               
              outputs[0] = responseOKStatus;
              outputs[2] = token;
              if(restoreOperation.equalsIgnoreCase(userWantsToSyncABackup)){
                returnValue = "Successful sync!";    
              }else if(restoreOperation.equalsIgnoreCase(userWantsToDeleteABackup)){
                returnValue = "Successful delete!";
              }
              
              
            }
          }
          else
          {
            // A non-OK status replaces the message with the server's error description.
            returnValue = remoteStorage.listerror.errorDescription;
          }
          // The password reminder is appended on success or failure, as long as a response came
          // back.
          if(remoteStorage.changePasswordPrompt){
           returnValue = returnValue + " Please change your password."; 
          }            
        }
      }  
    }
    catch(Exception e)
    {
      // The exception is only logged, so the default error status and message still reach
      // onPostExecute.
      e.printStackTrace();
    }

    outputs[1] = returnValue;

    return (outputs);
  }


  /**
   * The system calls this to perform work in the UI thread and delivers the result from doInBackground()
   */
  protected void onPostExecute(String[] results)
  {
    // results[2] is null on failure, so only a successful response replaces the stored token.
    String token = results[2];
    String restoreOperation = results[3];
    if (token != null)
    {
      if(!token.equalsIgnoreCase("")){
        saveTokenLocally(token);  
      }
    }

    String status = results[0];
    // This holds the full user-facing message from outputs[1], with any password prompt appended.
    String message = results[1];

    // On success the caller gets a code and intent specific to the operation, with the message
    // under MESSAGE_FROM_SERVER_UPDATE. On failure the activity stays open and shows the message
    // in its header.
    if (status.equalsIgnoreCase(responseOKStatus))
    {
      
      if (restoreOperation.equalsIgnoreCase(userWantsToSyncABackup)){
        int result_code=Intent_List.INTENT_RETURN_CODE_SUCCESS_RESTORE;
        //An intent is an abstract description of an operation to be performed
        Intent intent = new Intent(Intent_List.INTENT_RESTORE);
        intent.putExtra(Intent_List.MESSAGE_FROM_SERVER_UPDATE,message);
        setResult(result_code,intent);
      }
      else if (restoreOperation.equalsIgnoreCase(userWantsToDeleteABackup )){
        int result_code=Intent_List.INTENT_RETURN_CODE_SUCCESS_DELETE;
        //An intent is an abstract description of an operation to be performed
        Intent intent = new Intent(Intent_List.INTENT_DELETE);
        intent.putExtra(Intent_List.MESSAGE_FROM_SERVER_UPDATE,message);
        setResult(result_code,intent);
      }
      
      //Close this activity
      finish();
      
    }
    else
    {
      showInitialHeaderMessage(message);
    } 
  }  
}


/**
 * Class that does the actual call to the server to see if the 
 * supplied token is valid and get the details of this backup.
 */
private class AsyncGetRemoteInstanceDetails extends AsyncTask<String, String, String[]>
{

  @Override
  protected void onPreExecute()
  {
    ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);

    progressBar.setVisibility(progressBar.VISIBLE);

    TextView textViewLoggedInUser = (TextView) findViewById(R.id.txt_logged_in_user);

    textViewLoggedInUser.setText("Getting Backup Details...");

    LinearLayout linearlayoutLogin = (LinearLayout) findViewById(R.id.linearlayoutlogin);

    linearlayoutLogin.setVisibility(LinearLayout.GONE);
  }

  /**
   * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
   */
  protected String[] doInBackground(String... parms)
  {
    String returnValue = "The list details could not be fetched. Please try again.";

    // Same layout as the sync task minus the operation slot: status, message, token.
    String[] outputs = new String[3];
    outputs[0]=responseErrorStatus;
    
    
    try
    {  
      if(!userToken.equalsIgnoreCase("")){

        RemoteStorageManager remoteStorageManager=new RemoteStorageManager(getApplicationContext());
         
        RemoteList remoteStorage=null;

          boolean getSummaryInformationOnly=false;
          boolean downloadIfNotDirty=false;//This method just returns details without making a copy locally!!!
          // The directory names and token come from activity fields; execute is called with no
          // parameters and parms is never read.
          remoteStorage=remoteStorageManager.getRemoteListFromServer(friendlyDirectoryName,uniqueDirectoryName,userToken,getSummaryInformationOnly,downloadIfNotDirty);
        
        if(remoteStorage!=null){
          if(remoteStorage.status.equalsIgnoreCase(responseOKStatus)){
            String token = remoteStorage.token;
            if (!token.equalsIgnoreCase("") && remoteStorage.credentials.tokenValid==true){
               
              outputs[0] = responseOKStatus;
              outputs[2] = token;
              returnValue = "Select Restore or Delete";
              
              // These fields are written on the worker thread and read by onPostExecute only when
              // the status is OK.
              remoteInstanceName=remoteStorage.list.list_name;
              remoteInstancePlaceCount=remoteStorage.list.places.size();

              ListData list;
              PlaceData place;

              int i,j,numberOfLists,numberOfPlaces;
              int numListsRemaining,numPlacesRemaining;
              int maxNumListsToShow=20;
              int maxNumPlacesToShowPerList=20;

              // Build an HTML summary of the list name and its places
              listsAndPlaces="";
              numberOfLists=1;
              // Runs exactly once, for the single list in the response, so numberOfLists is 1 and
              // the list limit at i==20 is never reached.
              for(i=0;i<=0;i++){
                list=remoteStorage.list;
                if(listsAndPlaces.equalsIgnoreCase("")){
                  listsAndPlaces = "<b>" + list.list_name + "</b>";
                }else{
                  listsAndPlaces = listsAndPlaces + "<b>" + list.list_name + "</b>";
                }

                numberOfPlaces=list.places.size();

                if(numberOfPlaces>0){
                  listsAndPlaces = listsAndPlaces + ": ";

                  for(j=0;j<=numberOfPlaces-1;j++){
                    place = list.places.get(j);

                    if (listsAndPlaces.equalsIgnoreCase("")){
                      listsAndPlaces =place.name;

                    }else{
                      // Names are joined with comma separators, and the first name follows the
                      // colon directly. For list Cafes with places A and B the summary becomes
                      // <b>Cafes</b>: A, B;<br>.
                      if(j==0){
                        listsAndPlaces =  listsAndPlaces + place.name;  

                      }else{
                        listsAndPlaces =  listsAndPlaces + ", " + place.name; 
                      }
                    }

                    // Index 20 is the 21st place. With 25 places, 21 names are shown, remaining is
                    // 25 - 20 - 1 = 4, and " ...plus 4 more place(s). " ends the loop early. With
                    // exactly 21 places remaining is 0 and nothing is added.
                    if(j==maxNumPlacesToShowPerList){
                      numPlacesRemaining=numberOfPlaces - j - 1;
                      if(numPlacesRemaining>0){
                        listsAndPlaces =  listsAndPlaces + " ...plus " + Integer.toString(numPlacesRemaining) +" more place(s). ";                     
                          break;
                        }
                      }
                  }
                  // The terminator is added only when the list has places; an empty list leaves
                  // just the bold name.
                  listsAndPlaces =  listsAndPlaces + ";<br>";                   

                }
                if(i==maxNumListsToShow){
                  numListsRemaining=numberOfLists - i - 1;
                  if(numListsRemaining>0){
                    listsAndPlaces = listsAndPlaces + " ...plus " + Integer.toString(numListsRemaining) +" more list(s). ";                    
                    break;
                  }
                }
              }
              
            }
          }
          else
          {
            // A non-OK status replaces the message with the server's error description, and the
            // summary fields keep their earlier values.
            returnValue = remoteStorage.listerror.errorDescription;
          }
          if(remoteStorage.changePasswordPrompt){
           returnValue = returnValue + " Please change your password."; 
          }            
        }
      }  
    }
    catch(Exception e)
    {
      e.printStackTrace();

    }

    outputs[1] = returnValue;

    return (outputs);
  }


  /**
   * The system calls this to perform work in the UI thread and delivers the result from doInBackground()
   */
  protected void onPostExecute(String[] results)
  {
    // results[2] stays null unless the details call succeeded, so only then is the stored token
    // replaced.
    String token = results[2];
    if (token != null)
    {
      if(!token.equalsIgnoreCase("")){
        saveTokenLocally(token);  
      }
    }

    String status = results[0];
    String message = results[1];

    // On success the retrieving panel is hidden, the linearlayoutlogin section hidden by
    // onPreExecute is shown again, the summary fields are filled and both action buttons are
    // enabled. On failure only the header message changes.
    if (status.equalsIgnoreCase(responseOKStatus))
    {
      LinearLayout linearLayout=(LinearLayout) findViewById(R.id.linearlayoutRetrievingBackup);
      linearLayout.setVisibility(linearLayout.INVISIBLE);
      linearLayout=(LinearLayout) findViewById(R.id.linearlayoutlogin);
      linearLayout.setVisibility(linearLayout.VISIBLE);
      
      TextView txtBackupName=(TextView) findViewById(R.id.txt_list_name);
      txtBackupName.setText(remoteInstanceName);
      TextView txtBackupNumPlaces=(TextView) findViewById(R.id.txt_place_count);
      txtBackupNumPlaces.setText(Integer.toString(remoteInstancePlaceCount));
      
      TextView txtBackupListsAndPlaces=(TextView) findViewById(R.id.txt_lists_and_places);
      // Html.fromHtml turns the bold tags and line breaks built in doInBackground into styled
      // text.
      txtBackupListsAndPlaces.setText(Html.fromHtml(listsAndPlaces));

      Button button=(Button) findViewById(R.id.btnSync);
      button.setEnabled(true);
      button=(Button) findViewById(R.id.btnDelete);
      button.setEnabled(true);
    }
    else
    {
      showInitialHeaderMessage(message);
    }
    
  }
  
}


}
