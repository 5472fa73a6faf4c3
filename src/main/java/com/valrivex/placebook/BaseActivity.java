/*
 * Reads a list and its places through the content provider, sends them to remote storage through
 * RemoteStorageManager, checks the server for the list's sync state, and draws the cloud status,
 * the cloud radio buttons and a read-only list of places. The methods share state through fields.
 * BindDataToListDetailView fills the folder paths, storage id and last-updated time from a cursor.
 * checkServerForRemoteSynchUpdate passes those values to AsyncGetSynchedRemoteStorage, which sets
 * the cloud flags off the UI thread and then redraws according to mState. Saves go through
 * AsyncSaveList into saveListOnServer, which reads the bRadio fields that
 * setCloudSynchOptionRadioButtons keeps in step with the views.
 */
package com.valrivex.placebook;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.valrivex.placebook.authenticated.BackupListsAndPlaces;
import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.constants.Places;
import com.valrivex.placebook.data.access.RemoteStorageManager;
import com.valrivex.placebook.data.model.ModelPlaceWithinList;
import com.valrivex.placebook.data.model.json.list.EventInputs;
import com.valrivex.placebook.data.model.json.list.ListData;
import com.valrivex.placebook.data.model.json.list.ListGroupCustomizationInputs;
import com.valrivex.placebook.data.model.json.list.ListSaveInputs;
import com.valrivex.placebook.data.model.json.list.PlaceData;
import com.valrivex.placebook.data.model.json.list.RemoteList;
import com.valrivex.placebook.data.model.json.list.RemoteListGroupSettings;
import com.valrivex.placebook.data.model.json.list.Result_geometry;
import com.valrivex.placebook.data.model.json.list.Result_location;
import com.valrivex.placebook.data.model.json.list.UserGroup;
import com.valrivex.placebook.data.model.json.list.UserGroupFolder;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends BaseMinusOneActivity {

	// Debug tag, for logging
	static final String TAG = "Placebook";
	
	static final String SKU_PREMIUM = "premium";
	
    static final int RC_REQUEST = 10001;
    
    // spinner types
    static final int SPINNER_TYPE_PLACES_PER_PAGE = 1;
    /**
     * These type codes select which text-to-number rule getSpinnerValueFromText applies.
     */
    static final int SPINNER_TYPE_SORT_ORDER = 2;
    static final int SPINNER_TYPE_SORT_DIRECTION = 3;
    
	// Activity states
	protected static final int STATE_EDIT      = 1;
	/**
	 * mState takes these values. STATE_PICK draws the status text and the read-only place list,
	 * and STATE_EDIT draws the cloud radio buttons. getPlaces and both callbacks of
	 * AsyncGetSynchedRemoteStorage branch on them.
	 */
	protected static final int STATE_INSERT    = 2;
	protected static final int STATE_PICK      = 3;
	
	/**
	 * Compared case-insensitively with the status field of server replies. Each async task starts
	 * outputs[0] at the error value and changes it to OK only on success.
	 */
	protected static String responseOKStatus = "OK";
	protected static String responseErrorStatus = "error";
	
	/**
	 * These values fill outputs[3] of AsyncSaveList from the credentials' userVerified flag.
	 */
	protected static String user_verified_no = "no";
	protected static String user_verified_yes = "yes";
	
	/**
	 * Values of list_visibility: 0 is private and 1 is shareable. saveListOnServer writes them
	 * from bRadioVisibilityPrivate, and setCloudSynchOptions compares against them.
	 */
	protected static int private_place_list = 0;
	protected static int shareable_place_list = 1;
	
	/**
	 * Values of list_status: 0 means the list is kept in the cloud and 1 means it is not. Cloud is
	 * 0 while shareable is 1, so the two pairs must not be swapped for each other.
	 */
	protected static int cloud_place_list = 0;
	protected static int no_cloud_place_list = 1;
	
	/**
	 * Together with mFolderPathExt, this is the list's remote address passed to
	 * getRemoteListFromServer. BindDataToListDetailView fills both, and saveListOnServer replaces
	 * them when the server reply differs.
	 */
	protected String mFolderPath;
	protected String mFolderPathExt;
	
	/**
	 * Loaded from the list_server_origin_url column by BindDataToListDetailView.
	 */
	protected String mOriginalFolderPathExt;
	
	protected String mListStorageId;
	protected int mState;	
	
	/**
	 * Cursor over the list row. BindDataToListDetailView closes it, so it must be queried again
	 * before another bind.
	 */
	protected Cursor listCursor;
	protected String mListName;
	protected String mListDescription;
	protected String mListPriority;
	protected long mListId;
	
	protected Integer m_showPlacesOnMap;
	protected int noPlaceToLog = -1;
	
	boolean turnOffUpgradeCapability = true;
	
	// Does the user have the premium upgrade?
    boolean mIsPremium = false;
 
    // Server version of list check flags
    protected boolean remoteCheckCompleted = false;
    /**
     * Written by setCloudSynchOptions and saveListOnServer, which may run on a background thread.
     * Read by setCloudStatusUIelements and setCloudSynchOptionRadioButtons to draw the status.
     */
    protected boolean isCloudSynched = false;
    protected boolean isCloudVisibilityShareable = false;
    
    /**
     * Copied from the flags in setCloudSynchOptionRadioButtons. saveListOnServer turns them into
     * list_visibility and list_status only when told to follow the radio buttons.
     */
    protected boolean bRadioSaveToCloud = false;
    protected boolean bRadioVisibilityPrivate = true;
	
	protected boolean mHasListBeenSaved = false;
 
    // Server version of list fields
    protected long mListDateTimeLastUpdated = 0;

   // UI elements
    protected List<ModelPlaceWithinList> listOfPlaces = new ArrayList<ModelPlaceWithinList>();
    /**
     * Holds the latest query made by getPlaces, which closes it after converting the rows.
     */
    protected Cursor placeCursor;
    protected String mListURL = "";
    /**
     * Row count of the latest getPlaces query. displayReadOnlyListOfPlaces sizes its loop from
     * this value rather than from its list argument, so getPlaces must run first.
     */
    protected int numPlacesInList = 0;
    
    protected int mListVisibility = 0;
   
	protected boolean showUpgradeUserInterfaceElementsToUser = false;
	
	// place reference storage version and the reference without its version marker
	protected int placeReferenceVersion = 2;
	protected String placeReferenceCleaned = "";
	
	@Override
	protected void onPause() {
		super.onPause();
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the call; no request code is acted on here, including the one used by the
		// place click listener.
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	}
	
	protected void setCloudStatusUIelements(){
		
		// Hides the progress bar and builds the status text from the two flags. Synched and
		// shareable gives "Cloud synched, share-able:" and shows the browser link. Synched and
		// private gives "Cloud synched, private". Not synched gives "Off".
		ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBarCheckCloudStatus);
		progressbar.setVisibility(View.GONE);
		
		TextView txtWaitMessage = (TextView) findViewById(R.id.lbl_cloud_option_value_read_only);	
		txtWaitMessage.setVisibility(View.VISIBLE);
		
		TextView txtLinkToViewListInBrowser = (TextView) findViewById(R.id.lbl_view_list_in_browser);	
		txtLinkToViewListInBrowser.setVisibility(View.GONE);
		
		String fullCloudSyncStatusMessage = "";
		if (isCloudSynched){
			fullCloudSyncStatusMessage += "Cloud synched";
			if (isCloudVisibilityShareable){
				fullCloudSyncStatusMessage += ", share-able:";	
				
				txtLinkToViewListInBrowser.setVisibility(View.VISIBLE);	
				
			}
			else{
				fullCloudSyncStatusMessage += ", private";
			}
		}
		else{
			fullCloudSyncStatusMessage = "Off";
		}
		
		txtWaitMessage.setText(fullCloudSyncStatusMessage);
	}
	
	protected void setCloudSynchOptions(RemoteList remoteStorage){
		// Only a list the user owns counts as synched; for any other list both flags are cleared,
		// whatever the server reports. Example: an owned list with list_status 0 and
		// list_visibility 1 comes out synched and shareable.
		if (remoteStorage.list.isOwner){
			if (remoteStorage.list.list_status == cloud_place_list){
				isCloudSynched = true;
				if (remoteStorage.list.list_visibility == shareable_place_list){
					isCloudVisibilityShareable = true;
				}
				else	{
					isCloudVisibilityShareable = false;
				}
			}
			else{
				isCloudSynched = false;
				isCloudVisibilityShareable = false;
			}
		}
		else{
			isCloudSynched = false;
			isCloudVisibilityShareable = false;
		}
	}
	
	protected void setCloudSynchOptionRadioButtons(){
			// Swaps the checking-server panel for the cloud panel. Each radio pair is then set
			// from one flag and its negation, so exactly one button of each pair is checked.
			LinearLayout linearLayoutCloud = (LinearLayout) findViewById(R.id.linearlayoutcloud);	
			LinearLayout linearLayoutCloudEditScreenSyncStatusLookup = (LinearLayout) findViewById(R.id.linearlayoutCheckingServer);	
				
			linearLayoutCloudEditScreenSyncStatusLookup.setVisibility(View.GONE);
			linearLayoutCloud.setVisibility(View.VISIBLE);
			
			TextView txtLinkToRegisterLogin = (TextView) findViewById(R.id.lbl_register_login_link);
			txtLinkToRegisterLogin.setVisibility(View.GONE);
			
			linearLayoutCloud.setVisibility(View.VISIBLE);
						
		    RadioButton rbCloud = (RadioButton) findViewById(R.id.radio_save_to_cloud);
		    rbCloud.setChecked(isCloudSynched);
		    
		    RadioButton rbNoCloud = (RadioButton) findViewById(R.id.radio_no_cloud);
		    rbNoCloud.setChecked(!(isCloudSynched));
		    
		    // The bRadio fields have to follow the buttons because saveListOnServer reads these
		    // fields, not the views, and it runs on a background thread when AsyncSaveList calls
		    // it.
		    bRadioSaveToCloud = isCloudSynched;
		    
		    RadioButton rbPrivate = (RadioButton) findViewById(R.id.radio_private);
		    rbPrivate.setChecked(!(isCloudVisibilityShareable));
		    
		    RadioButton rbShareable = (RadioButton) findViewById(R.id.radio_shareable);
		    rbShareable.setChecked((isCloudVisibilityShareable));
		    
		    bRadioVisibilityPrivate = ((isCloudVisibilityShareable) ? false : true);
		    
	}
	
	protected RemoteList saveListOnServer(String token, Long listId, boolean updateListVisibilityAndCloudSyncStatusChangesBasedOnRadioButtons){
		// When the token is null or empty, this new object is returned without any query or
		// network call.
		RemoteList responseFromServer = new RemoteList();
		
		if ((token != null) &&
				(!token.equalsIgnoreCase(""))){
			RemoteStorageManager rsm = new RemoteStorageManager(getApplicationContext());
			
			ListData listData = new ListData();
			listData.places = new ArrayList<PlaceData>();
			
			// Reads the single list row by id and copies its columns into the payload.
			Uri uri = ContentUris.withAppendedId(Places.Place.CONTENT_LIST_URI, listId);
			
            Cursor listCursor = getContentResolver().query(uri, null, null, null, null);
        			
            if (listCursor != null) {
            	if (listCursor.getCount() > 0){
                	listCursor.moveToFirst();                	
                	 
                	listData.client_id = listId;                
                	listData.display_status = listCursor.getInt(listCursor.getColumnIndexOrThrow("display_status"));
                	
                	listData.list_visibility = listCursor.getInt(listCursor.getColumnIndexOrThrow("list_visibility"));
                	
                	listData.list_priority = listCursor.getInt(listCursor.getColumnIndexOrThrow("priority"));
                	listData.list_storage_id = listCursor.getString(listCursor.getColumnIndexOrThrow("list_storage_id"));
                	
                	listData.list_storage_id = rsm.getUniqueId(listData.list_storage_id, true, listId);
                	                	
                	listData.list_owner_message = listCursor.getString(listCursor.getColumnIndexOrThrow("list_owner_message"));
                	listData.pb_list_URL = listCursor.getString(listCursor.getColumnIndexOrThrow("pb_list_URL"));
                	
                	String mlistURLfromSQLite = listCursor.getString(listCursor.getColumnIndexOrThrow("list_URL"));
                	// A non-empty mListURL set on the activity takes precedence over the list_URL
                	// stored in the database.
                	if (mListURL.equalsIgnoreCase("")){
                		listData.list_URL = mlistURLfromSQLite;
                	}
                	else{
                		listData.list_URL = mListURL;
                	}
                	
                	listData.list_name = listCursor.getString(listCursor.getColumnIndexOrThrow("list_name"));
                	listData.list_description = listCursor.getString(listCursor.getColumnIndexOrThrow("list_description"));
                	
                	listData.friendly_URL = listCursor.getString(listCursor.getColumnIndexOrThrow("list_server_folder"));
                	listData.friendly_URL_ext = listCursor.getString(listCursor.getColumnIndexOrThrow("list_server_unique_folder"));
                	
                	// When following the radio buttons, visibility and list_status come from the
                	// bRadio fields. Otherwise the payload carries a flag telling the server not
                	// to apply them, and list_visibility stays as read from the database.
                	if (updateListVisibilityAndCloudSyncStatusChangesBasedOnRadioButtons){
                		if (bRadioVisibilityPrivate){
                			listData.list_visibility = private_place_list;
                		}
                		else{
                			listData.list_visibility = shareable_place_list;
                		}
                		
                		if (bRadioSaveToCloud){
                			listData.list_status = cloud_place_list;
                		}
                		else{
                			listData.list_status = no_cloud_place_list;
                		}
                	}
                	else{                		
                		listData.updateVisibilityAndCloudSyncStatusBasedOnRadioButtons = false;
                	}
            	}
                                 
            	// If the cursor had no rows, listData keeps its defaults apart from the empty
            	// places list.
            	listCursor.close();            	
            }
			
        	uri = ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_URI, listId);
        	String sortOrder;
    		
    		// Places are sent sorted by name.
    		sortOrder = "name ASC";        	
    		
        	Cursor placeCursor = getContentResolver().query(uri, null, null, null, sortOrder);
        	
            if (placeCursor != null) {
            	placeCursor.moveToFirst();      	
            	
        		while (placeCursor.isAfterLast() == false) {        
        			PlaceData place = new PlaceData();
        			
        			place.name = placeCursor.getString(placeCursor.getColumnIndexOrThrow("name"));        			
        			place.address = placeCursor.getString(placeCursor.getColumnIndexOrThrow("address"));      
        			place.client_id = placeCursor.getInt(placeCursor.getColumnIndexOrThrow("_id"));
        			// Coordinates are stored as integers and copied into the doubles unchanged;
        			// for example, 51500000 becomes 51500000.0. No scaling is applied here.
        			int iLatitude = placeCursor.getInt(placeCursor.getColumnIndexOrThrow("latitude"));
        			int iLongitude = placeCursor.getInt(placeCursor.getColumnIndexOrThrow("longitude"));
        			String sLatitude = Integer.toString(iLatitude);
        			String sLongitude = Integer.toString(iLongitude);
        			
        			place.geometry = new Result_geometry();
        			place.geometry.location = new Result_location();
        			place.geometry.location.latitude = Double.parseDouble(sLatitude);
        			place.geometry.location.longitude = Double.parseDouble(sLongitude);     			       			
        			      			
        			place.storage_id = placeCursor.getString(placeCursor.getColumnIndexOrThrow("storage_id"));     
        	      			
        			place.description = placeCursor.getString(placeCursor.getColumnIndexOrThrow("description"));        			
        			place.phone = placeCursor.getString(placeCursor.getColumnIndexOrThrow("phone"));        			
        			place.international_phone = placeCursor.getString(placeCursor.getColumnIndexOrThrow("internationalphone"));        			
        			place.googlePlacesURL = placeCursor.getString(placeCursor.getColumnIndexOrThrow("url1")) ;        			
        			place.yelpPlaceURL = placeCursor.getString(placeCursor.getColumnIndexOrThrow("url2")) ;       			
        			place.foursquarePlaceURL = placeCursor.getString(placeCursor.getColumnIndexOrThrow("url3")) ;        			
        			place.googleReference = placeCursor.getString(placeCursor.getColumnIndexOrThrow("extref1"));        			
        			place.yelpReference = placeCursor.getString(placeCursor.getColumnIndexOrThrow("extref2"));        			
        			place.foursquareReference = placeCursor.getString(placeCursor.getColumnIndexOrThrow("extref3"));
        			
        			place.foursquareCheckinCount = placeCursor.getInt(placeCursor.getColumnIndexOrThrow("checkins3"));
        			place.foursquareSpecialCount = placeCursor.getInt(placeCursor.getColumnIndexOrThrow("specialcount3"));
        			          			
        			place.googleRating = placeCursor.getString(placeCursor.getColumnIndexOrThrow("ratingurl1"));       			
        			place.yelpRating = placeCursor.getString(placeCursor.getColumnIndexOrThrow("ratingurl2"));      			
        			place.websiteURL = placeCursor.getString(placeCursor.getColumnIndexOrThrow("website"));
        			place.unique_id = placeCursor.getString(placeCursor.getColumnIndexOrThrow("unique_id"));       			
        			// source_id is stored as text and parsed here. Non-numeric text throws
        			// NumberFormatException, which the try block in AsyncSaveList catches.
        			place.source_id = Integer.parseInt(placeCursor.getString(placeCursor.getColumnIndexOrThrow("source_id")));        			
        			place.status = placeCursor.getInt(placeCursor.getColumnIndexOrThrow("status"));
        			place.priority = placeCursor.getInt(placeCursor.getColumnIndexOrThrow("sort_order"));  
        			place.visibility = placeCursor.getInt(placeCursor.getColumnIndexOrThrow("visibility"));     
        			place.placeTypes = placeCursor.getString(placeCursor.getColumnIndexOrThrow("place_types"));
        			
        			listData.places.add(place);
        			
        			placeCursor.moveToNext();      			        			
        		} 
        		
        		placeCursor.close();
        		        		
            }
		
	    	// The payload is placed in the shared listSaveInputs field, so the last payload sent
	    	// stays on the activity after the call.
	    	listSaveInputs.listData = listData;
	    	responseFromServer = rsm.saveList(listSaveInputs, token);	    	
	    	
	    	//check for valid non-empty friendly url items
	    	if ((responseFromServer.list.friendly_URL_ext != null) && (!responseFromServer.list.friendly_URL_ext.equalsIgnoreCase(""))){
		    	//reality check for identical ext vs. non-ext - if discrepancies, then update local items from server response
		    	if ((!(responseFromServer.list.friendly_URL_ext.equalsIgnoreCase(listData.friendly_URL_ext))) ||
		    			(!(responseFromServer.list.friendly_URL.equalsIgnoreCase(listData.friendly_URL)))){
		    		// mFolderPathExt is assigned before updateListInDatabase runs, because that
		    		// method writes the folder columns only while this field is non-empty.
		    		mFolderPathExt = responseFromServer.list.friendly_URL_ext;
		    		mFolderPath = responseFromServer.list.friendly_URL;
		    		mListDateTimeLastUpdated = responseFromServer.list.date_updated;
		    		
		    		updateListInDatabase(listId, responseFromServer.list.list_name,
			    				responseFromServer.list.list_description, Integer.toString(responseFromServer.list.list_priority), 
			    				responseFromServer.list.list_visibility, responseFromServer.list.date_updated,
			    				responseFromServer.list.list_storage_id, responseFromServer.list.friendly_URL, responseFromServer.list.friendly_URL_ext);    		
		    	}
		    	
		    	// A non-empty extension from the server marks the list as synched, and also as
		    	// shareable when the returned list_visibility is 1.
		    	if (!(responseFromServer.list.friendly_URL_ext.equalsIgnoreCase(""))){
		    		isCloudSynched = true;
		    		if (responseFromServer.list.list_visibility == shareable_place_list){
		    			isCloudVisibilityShareable = true;
		    		}
		    	}
	    	}
		}
		
		return responseFromServer;		
	}
	
	protected ContentValues BindDataToListDetailView(){
		ContentValues values = new ContentValues();	
						
		// Walks every row. Each row overwrites the fields and the same keys in values, so when
		// there are several rows the last one wins.
		listCursor.moveToFirst();
		
		while (listCursor.isAfterLast() == false) {
			
			mListId = listCursor.getInt(listCursor.getColumnIndexOrThrow("list_id"));
			values.put("list_id", mListId);
			
			mListName = listCursor.getString(listCursor.getColumnIndexOrThrow("list_name"));
			values.put("list_name", mListName);						
			
			mFolderPath = listCursor.getString(listCursor.getColumnIndexOrThrow("list_server_folder"));
			values.put("list_server_folder", mFolderPath);
			
			mFolderPathExt = listCursor.getString(listCursor.getColumnIndexOrThrow("list_server_unique_folder"));
			values.put("list_server_unique_folder", mFolderPathExt);
			
			// Loaded from list_server_origin_url.
			mOriginalFolderPathExt = listCursor.getString(listCursor.getColumnIndexOrThrow("list_server_origin_url"));
			values.put("list_server_unique_folder", mFolderPathExt);
			
			mListStorageId = listCursor.getString(listCursor.getColumnIndexOrThrow("list_storage_id"));
			values.put("list_storage_id", mListStorageId);			
			
			mListDescription = listCursor.getString(listCursor.getColumnIndexOrThrow("list_description"));
			values.put("list_description", mListDescription);	
			
			mListPriority = listCursor.getString(listCursor.getColumnIndexOrThrow("priority"));
			values.put("priority", mListPriority);
			
			mListVisibility = listCursor.getInt(listCursor.getColumnIndexOrThrow("list_visibility"));
			values.put("list_visibility", mListVisibility);
			
			// A missing or non-numeric server timestamp becomes 0. Any positive server date then
			// counts as newer in AsyncGetSynchedRemoteStorage.
			try{				
				mListDateTimeLastUpdated = Long.parseLong(listCursor.getString(listCursor.getColumnIndexOrThrow("list_server_last_updated")));
			}
			catch(Exception e){
				mListDateTimeLastUpdated = 0;
			}
			values.put("list_server_last_updated", mListDateTimeLastUpdated);
		
			listCursor.moveToNext();
		}
		
		// After this close, listCursor can't be bound again without a fresh query.
		listCursor.close();
		
		return values;
	}
	
	protected int updateListInDatabase(long listId, String listName, String listDescription, String listPriority, 
			int listVisibility, long listDateUpdated, String listStorageId, String folderPath, String uniqueFolderPath){
		
		// Name, description, priority, visibility and the timestamp (as text) are always written.
		// Returns the row count the provider reports as updated.
		ContentValues values = new ContentValues();
		
		values.put("list_name", listName);
		values.put("list_description", listDescription);
		
		values.put("priority", listPriority);
		values.put("list_visibility", listVisibility);
			
		values.put("list_server_last_updated", Long.toString(listDateUpdated));
		
			// The storage id is written only when the activity's current mListStorageId is
			// non-empty, and the folder columns only when mFolderPathExt is non-empty. Both tests
			// read fields, not the parameters.
			if ((!(mListStorageId == null)) &&
				(!(mListStorageId.equalsIgnoreCase("")))
				){
			values.put("list_storage_id", listStorageId);
		}
		
		if ((!(mFolderPathExt == null)) &&
			(!(mFolderPathExt.equalsIgnoreCase("")))
			){
			values.put("list_server_unique_folder", uniqueFolderPath);			
			values.put("list_server_folder", folderPath);
		} 
				
		Uri uri = ContentUris.withAppendedId(Places.Place.CONTENT_LIST_URI, listId);
		
		int NumberOfRowsImpacted = getContentResolver().update(uri, values, null, null);
		
		return NumberOfRowsImpacted;
	}
	
	protected void updateRemoteListData(long listId){
		// Saves in the background without applying the radio button choices.
		String[] params = { getTokenLocally(), Long.toString(listId), UPATE_NOT_BASED_ON_RADIO_BUTTONS }; 
		new AsyncSaveList().execute(params);
	}
	
	/**
	 * Reused across checks until it finishes; checkServerForRemoteSynchUpdate replaces a finished
	 * one.
	 */
	AsyncGetSynchedRemoteStorage getSynchedRemoteStorage = new AsyncGetSynchedRemoteStorage();
		
	protected void setListDetailsCloudSynchUIelements(boolean checkForCloudListUpdate){
		TextView txtCloudSettingsMessage = (TextView) findViewById(R.id.lbl_cloud_option_value_read_only);
		txtCloudSettingsMessage.setVisibility(View.VISIBLE);
		
		TextView txtLinkToCloudEdit = (TextView) findViewById(R.id.lbl_link_cloud_options);
		txtLinkToCloudEdit.setVisibility(View.VISIBLE);
		
		// An empty locally stored token means the user is not logged in. The screen then shows
		// "Login required" and the cloud options link becomes a register/login link.
		if (this.getTokenLocally().equalsIgnoreCase("")){
			txtCloudSettingsMessage.setText("Login required");

			ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBarCheckCloudStatus);
			progressbar.setVisibility(View.GONE);
			
			TextView txtLinkToViewInBrowser = (TextView) findViewById(R.id.lbl_view_list_in_browser);
			txtLinkToViewInBrowser.setVisibility(View.GONE);
			
			TextView txtLinkToLoginRegister = (TextView) findViewById(R.id.lbl_link_cloud_options);
			txtLinkToLoginRegister.setText("Register / Login");	
			
			txtLinkToLoginRegister.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchLoginRegistrationScreen();
				}
				});
		}
		else{
			// Either queries the server, whose task redraws the status when it finishes, or draws
			// the status straight from the current flags.
			if (checkForCloudListUpdate){
				txtCloudSettingsMessage.setText("Checking server");
		    	
				txtLinkToCloudEdit.setVisibility(View.GONE);
				
				checkServerForRemoteSynchUpdate();
			}			
			else{
				//check after cloud has been checked
				setCloudStatusUIelements();
			}
		}		
	}
	
	protected void launchLoginRegistrationScreen(){
			Intent intent = new Intent(getApplicationContext(), BackupListsAndPlaces.class);			
			startActivity(intent);			
	}	
	
	protected void checkServerForRemoteSynchUpdate(){
		// The local last-updated time is sent as text, and the task compares it with the server's
		// date_updated.
		String[] params = { getTokenLocally(), mFolderPath, mFolderPathExt, Long.toString(mListDateTimeLastUpdated) };
		// When a check is already running, this request is dropped, since the RUNNING branch does
		// nothing.
		AsyncTask.Status asyncStatus = getSynchedRemoteStorage.getStatus();
		
		// an AsyncTask can only be executed once, so a finished one is replaced by a new one
		if (asyncStatus == AsyncTask.Status.PENDING){
			getSynchedRemoteStorage.execute(params);
		}
		else if (asyncStatus == AsyncTask.Status.FINISHED){
			getSynchedRemoteStorage = new AsyncGetSynchedRemoteStorage();
			getSynchedRemoteStorage.execute(params);
		}
		else if (asyncStatus == AsyncTask.Status.RUNNING){
			
		}
	}
	
	// Returns 2 if the reference carries the "--v2--" marker, otherwise 1; placeReferenceCleaned receives the reference without the marker
	protected int getPlaceStorageVersion(String placeReference){
		// split takes a regular expression and drops trailing empty pieces. "abc--v2--xyz" gives
		// cleaned "xyz" and version 2. "--v2--xyz" gives ["", "xyz"], also version 2. "abc--v2--"
		// gives just ["abc"], so it stays version 1 and unchanged. "a--v2--b--v2--c" gives "b".
		// placeReferenceCleaned is set even for null or empty input.
		int versionNumber = 1;
		placeReferenceCleaned = placeReference;
		
		if ((placeReference != null) &&
				(!placeReference.equals(""))){
			try{
				String separator = "--v2--";
				String[] referenceParts = placeReference.split(separator);
				if (referenceParts.length > 1){
					placeReferenceCleaned = referenceParts[1];
					versionNumber = 2;
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		
		return versionNumber;
	}
	
	////////////////
	//ASYNC UTILITY METHODS
	////////////////
	
	protected String UPATE_BASED_ON_RADIO_BUTTONS = "0";
	/**
	 * Third parameter of AsyncSaveList: "0" applies the radio buttons to the saved list, and "1"
	 * leaves visibility and cloud status as stored.
	 */
	protected String UPATE_NOT_BASED_ON_RADIO_BUTTONS = "1";
	
	// List server record input variables
	protected ListSaveInputs listSaveInputs = new ListSaveInputs();
				
	/**
	 * Saves one list in the background. Inputs are the token, the list id and the radio flag. The
	 * result array holds status, message, token and user-verified, in that order.
	 */
	protected class AsyncSaveList extends AsyncTask<String, String, String[]> {
		
		@Override
		protected void onPreExecute() {
			
		}
        
		@Override
		protected String[] doInBackground(String... inputs) {
			String userToken = inputs[0];
			Long listId = (long) 0;
			// A list id that fails to parse stays 0.
			try {listId = Long.parseLong(inputs[1]);} catch (NumberFormatException e) { }
			
			String updateBasedOnRadioButtons = inputs[2];
			boolean updateServerBasedOnRadioButtons = false;
			
			if(updateBasedOnRadioButtons.equalsIgnoreCase(UPATE_BASED_ON_RADIO_BUTTONS)){
				updateServerBasedOnRadioButtons = true;
			}
						
			RemoteList remoteStorage;
			
			String message = "Make sure you name the backup.";
			String[] outputs = new String[4];
			// The status stays error unless the server answers OK and returns a non-empty, valid
			// token.
			outputs[0] = responseErrorStatus;
			
			try {				
				if (!userToken.equalsIgnoreCase("")){				
					remoteStorage = saveListOnServer(userToken, listId, updateServerBasedOnRadioButtons);
					if (remoteStorage != null){
						if (remoteStorage.status.equalsIgnoreCase(responseOKStatus)){
							String token = remoteStorage.token;
							if ((!(token.equalsIgnoreCase(""))) &&
									(remoteStorage.credentials.tokenValid)
								){
									// Updates the cloud flags from the server's view of the list;
									// this runs on the background thread.
									setCloudSynchOptions(remoteStorage);
									
									outputs[0] = responseOKStatus;
									outputs[2] = token;
									message = "Successful save!";
								}
						}
						else{
							// On a non-OK status, the server's error description replaces the
							// message.
							message = remoteStorage.listerror.errorDescription;
						}
						
						// Verification is reported for any non-null reply, whatever the save
						// outcome.
						if (remoteStorage.credentials.userVerified){
							outputs[3] = user_verified_yes;
						}
						else{
							outputs[3] = user_verified_no;
						}						
						
						if ((remoteStorage.changePasswordPrompt) &&
								(remoteStorage.changePasswordPrompt)){							
							message += " Please change your password.";							
						}						
					}
				}
			} catch (Exception e) {
				// Any exception leaves outputs[0] as the error status; outputs[1] still receives
				// the current message.
				e.printStackTrace();
			}	
			
			outputs[1] = message;
						
          return outputs;
		}
		
		@Override
        protected void onPostExecute(String[] outputs) {
					
        }
	}
	
	/**
	 * Checks the list's server state. onPreExecute shows a waiting state on the UI thread.
	 * doInBackground fetches summary info and, when the server copy is newer, the full list.
	 * onPostExecute redraws according to mState and stores the returned token. Inputs are the
	 * token, the folder path, the unique path and the local last-updated time.
	 */
	protected class AsyncGetSynchedRemoteStorage extends AsyncTask<String, String, String[]>  {
		
		@Override
		protected void onPreExecute() {
			String message = "Checking server...";
			
			// In pick state it shows the progress bar and "Checking server..." and hides both
			// links. In edit state it shows the checking panel in place of the radio buttons.
			if (mState == STATE_PICK){				
				ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBarCheckCloudStatus);
				progressbar.setVisibility(View.VISIBLE);
				
				TextView txtWaitMessage = (TextView) findViewById(R.id.lbl_cloud_option_value_read_only);				
				txtWaitMessage.setText(message);
				
				TextView txtLinkToCloudOptions = (TextView) findViewById(R.id.lbl_link_cloud_options);
				txtLinkToCloudOptions.setVisibility(View.GONE);
				
				TextView txtLinkToViewListInBrowser = (TextView) findViewById(R.id.lbl_view_list_in_browser);	
				txtLinkToViewListInBrowser.setVisibility(View.GONE);
			}
			else if (mState == STATE_EDIT){
				LinearLayout linearLayoutCloud = (LinearLayout) findViewById(R.id.linearlayoutcloud);	
				LinearLayout linearLayoutCloudEditScreenSyncStatusLookup = (LinearLayout) findViewById(R.id.linearlayoutCheckingServer);
				
				linearLayoutCloudEditScreenSyncStatusLookup.setVisibility(View.VISIBLE);
				linearLayoutCloud.setVisibility(View.GONE);
				
				TextView txtLinkToRegisterLogin = (TextView) findViewById(R.id.lbl_register_login_link);
				txtLinkToRegisterLogin.setVisibility(View.GONE);
			}
		}
        
		@Override
		protected String[] doInBackground(String... inputs) {
			String token = inputs[0];
			String friendlyURLpath = inputs[1];
			String uniquePath = inputs[2];
			String sLastDateTimeUpdatedLocal = inputs[3];
			// Parsed outside the try block, so a non-numeric value ends the task with an
			// exception. checkServerForRemoteSynchUpdate supplies Long.toString output.
			long lLastDateTimeUpdatedLocal = Long.parseLong(sLastDateTimeUpdatedLocal);					
			
			String message = "Not a valid list or place.";
			String[] outputs = new String[5];
			outputs[0] = responseErrorStatus;
			String RESET_TOKEN = "";
			
			// Both paths are echoed back in outputs 3 and 4 whatever happens.
			outputs[3] = friendlyURLpath;
			outputs[4] = uniquePath;
			
			try {				
				// Nothing is requested without a token and both path parts; the result is then the
				// error status with the default message.
				if (!(token.equalsIgnoreCase("")) &&
					(friendlyURLpath != null) &&
					(uniquePath != null) &&
					(!(friendlyURLpath.equalsIgnoreCase(""))) &&
				    (!(uniquePath.equalsIgnoreCase("")))) {				
					
					RemoteStorageManager rsm = new RemoteStorageManager(getApplicationContext());
					
					boolean downloadList = false;
					boolean getSummaryInfo = true;	
					
					// The first call asks for summary info only, with no download.
					RemoteList remoteStorage = rsm.getRemoteListFromServer(friendlyURLpath, uniquePath, token, getSummaryInfo, downloadList);
					
					if (remoteStorage != null){	
						token = remoteStorage.token;
						
						// An empty or invalid returned token clears the stored one via
						// RESET_TOKEN, and the status stays error.
						if (token.equalsIgnoreCase("")) {
								saveTokenLocally(RESET_TOKEN);
						}
						else if ((!remoteStorage.credentials.tokenValid)){
							saveTokenLocally(RESET_TOKEN);
						}
						else if (remoteStorage.status.equalsIgnoreCase(responseOKStatus)){								
							setCloudSynchOptions(remoteStorage);							
							
							// Set once the server has answered OK for a valid token.
							remoteCheckCompleted = true;
							
							Long dateTimeUpdatedOnServer = remoteStorage.list.date_updated;
							if (dateTimeUpdatedOnServer != null){
								
								// Example: with local 1000, a server value of 1500 triggers the
								// full download; a server value of 0, or any value up to 1000,
								// does not.
								if ((dateTimeUpdatedOnServer > 0) &&
									(dateTimeUpdatedOnServer > lLastDateTimeUpdatedLocal)){
									// server copy is newer, so download the full list
										getSummaryInfo = false;
										downloadList = true;
										remoteStorage = rsm.getRemoteListFromServer(friendlyURLpath, uniquePath, token, getSummaryInfo, downloadList);
										
										if (remoteStorage != null){
											
											if (remoteStorage.status.equalsIgnoreCase(responseOKStatus)){
												token = remoteStorage.token;
												if ((!(token.equalsIgnoreCase(""))) &&
													(remoteStorage.credentials.tokenValid))
													{
												}
											}												
										}
									}										
								}
								
								// OK is reported whenever the summary answer was OK, whether or
								// not a download followed.
								outputs[0] = responseOKStatus;
								outputs[2] = token;
								message = "Successful sync!";
							}
						
						else  {
							message = remoteStorage.listerror.errorDescription;
						}
						
						// The password prompt is appended for the latest non-null reply.
						if ((remoteStorage.changePasswordPrompt)){
							message += " Please change your password.";
						}						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}									
				
          outputs[1] = message;
          
          return outputs;
		}		
		
		@Override
        protected void onPostExecute(String[] outputs) {
		
        	// In pick state this redraws the status from the flags set in doInBackground,
        	// re-queries the places and rebuilds the read-only list. In edit state it only resets
        	// the radio buttons.
        	if (mState == STATE_PICK){    	
        		setCloudStatusUIelements();
        		
        		TextView txtLinkToCloudOptions = (TextView) findViewById(R.id.lbl_link_cloud_options);
    			txtLinkToCloudOptions.setVisibility(View.VISIBLE);
    			
        		boolean bForceDatabaseRequery = true;
        		getPlaces(mListId, bForceDatabaseRequery);
    	        displayReadOnlyListOfPlaces(listOfPlaces);
        	}
        	else if (mState == STATE_EDIT){
        		setCloudSynchOptionRadioButtons();
        	}
        	
        	String status = outputs[0];
			String statusMessage = outputs[1];
			String token = outputs[2];
			String friendlyUrl = outputs[3];
			String uniqueUrl = outputs[4];
			
			// Only a non-empty token is stored, so a token cleared in doInBackground is not
			// overwritten here.
			if (!((token == null) || (token.equalsIgnoreCase("")))){
				saveTokenLocally(token);
			}
        }
	}
	
	/**
	 * Group and folder tree read by assembleListGroupInputs. If it is not loaded when a group
	 * position above 0 is used, the lookup fails and the exception is caught.
	 */
	protected RemoteListGroupSettings remoteListGroupSettings;	
	
	// these keep track of current selection in the group and folder spinners
	protected int currentGroupSelection = 0;
	protected int currentGroupFolderSelection = 0;
			
	protected ListGroupCustomizationInputs assembleListGroupInputs(int groupPos, int folderPos){
		ListGroupCustomizationInputs groupSettingsInputs = new ListGroupCustomizationInputs();
		
		// Position 0 of the group spinner is the personal list, so groups start at position 1 and
		// map to index groupPos-1; for example, position 3 reads groups.get(2). The folder
		// position is used as is.
		int MY_PERSONAL_LIST_POSITION = 0;

		try{
			if (groupPos > MY_PERSONAL_LIST_POSITION){
				UserGroup group = remoteListGroupSettings.userGroups.groups.get(groupPos-1);
				
				UserGroupFolder folder = group.userGroupFolders.folders.get(folderPos);
				
				groupSettingsInputs.groupName = group.groupName;
				groupSettingsInputs.groupId = group.groupId;
				
				groupSettingsInputs.folderName = folder.folderName;
				groupSettingsInputs.folderId = folder.folderId;
								
				// The article link and the three spinners are read from the current views, so this
				// must run on the UI thread while the group layout is shown.
				TextView txtLinkToOnlineArticle = (TextView) findViewById(R.id.txt_list_article_link);
				String linkToArticleURL = txtLinkToOnlineArticle.getText().toString();
				
				groupSettingsInputs.listArticleURL = linkToArticleURL;
				
				Spinner spinnerPlacesPerPage = (Spinner) findViewById(R.id.spinner_list_group_places_per_page);
				String placesPerPage = (String) spinnerPlacesPerPage.getSelectedItem();
				groupSettingsInputs.placesPerPage = getSpinnerValueFromText(SPINNER_TYPE_PLACES_PER_PAGE, placesPerPage);
				
				Spinner spinnerSortType = (Spinner) findViewById(R.id.spinner_list_group_sort_order);
				String sortOrder = (String) spinnerSortType.getSelectedItem();
				groupSettingsInputs.sortType = getSpinnerValueFromText(SPINNER_TYPE_SORT_ORDER, sortOrder);
				
				Spinner spinnerSortDirection = (Spinner) findViewById(R.id.spinner_list_group_sort_direction);
				String sortDirection = (String) spinnerSortDirection.getSelectedItem();
				groupSettingsInputs.sortDirection = getSpinnerValueFromText(SPINNER_TYPE_SORT_DIRECTION, sortDirection);
				
			}
			else
			{
				// The personal list sends an empty group name and id 0, with no folder or display
				// settings.
				int MY_PERSONAL_LIST = 0;
				
				groupSettingsInputs.groupName = "";
				groupSettingsInputs.groupId = MY_PERSONAL_LIST;				
			}
		}
		catch (Exception e){
			// An out-of-range position or missing settings is caught, and the partly filled inputs
			// are returned.
			e.printStackTrace();
		}
		
		return groupSettingsInputs;
	}
	
	// helper method
	private int getSpinnerValueFromText(int spinnerType, String spinnerText){
		// Sort direction: "DESCENDING" gives 1 and anything else 0. Sort order: "ALPHABETICAL"
		// gives 1 and anything else 0. Places per page: the number in the text, so "25" gives 25
		// and non-numeric text gives 0.
		int spinnerValue = 0;
		
		if (spinnerType == SPINNER_TYPE_SORT_DIRECTION){
			if (spinnerText.equalsIgnoreCase("DESCENDING")) spinnerValue = 1;
		}
		else if (spinnerType == SPINNER_TYPE_SORT_ORDER){
			if (spinnerText.equalsIgnoreCase("ALPHABETICAL")) spinnerValue = 1;
		}
		else if (spinnerType == SPINNER_TYPE_PLACES_PER_PAGE){			
			try{
				spinnerValue = Integer.parseInt(spinnerText);
			}
			catch (Exception e){
				e.printStackTrace();				
			}
		}
		
		return spinnerValue;
	}
	
	protected void getPlaces(long ListId, boolean forceDatabaseQuery) {
		// Keeps the loaded list unless it is empty or a reload is forced, so an empty list is
		// always queried again.
		if ((listOfPlaces.isEmpty()) ||
				(forceDatabaseQuery)){		
			Uri uri = null;
			// Pick and edit states read different provider URIs for the same list id.
			if (mState == STATE_PICK) {
				uri = ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_URI, ListId);		        	
			}
			else if (mState == STATE_EDIT) {
				uri = ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_EDIT_URI, ListId);	
			}		
			
			String sortOrder = getSortOrderForMyPlaces();
	        
			placeCursor = getContentResolver().query(uri, null, null, null, sortOrder);
			
			numPlacesInList = placeCursor.getCount();
			
			
			// The cursor is converted fully before it is closed.
			listOfPlaces = convertCursorPlacesToPlaceObjectList(placeCursor);;        	
			placeCursor.close();
		}
	}
	
	protected List<ModelPlaceWithinList> convertCursorPlacesToPlaceObjectList(Cursor cursor){		
		List<ModelPlaceWithinList> places = new ArrayList<ModelPlaceWithinList>();
		
		String placeName;
		String placeAddress;
		int placeId;
		int sortOrder;
		int latitude;
		int longitude;
		// Reads from the first row to the end. The caller owns and closes the cursor. Each place
		// is tagged with the activity's mListId, not a column value.
		cursor.moveToFirst();
	    
    	while (cursor.isAfterLast() == false) {	 
    		
    		placeName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
    		
    		placeAddress = cursor.getString(cursor.getColumnIndexOrThrow("address"));
    		
    		placeId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
    		sortOrder = cursor.getInt(cursor.getColumnIndexOrThrow("sort_order"));
    		latitude = cursor.getInt(cursor.getColumnIndexOrThrow("latitude"));
    		longitude = cursor.getInt(cursor.getColumnIndexOrThrow("longitude"));	    		
    		
    			int checked = cursor.getInt(cursor.getColumnIndexOrThrow("checked"));
    			boolean isChecked = true;
    			// A checked value of 0 means unchecked; any other value counts as checked.
    			if (checked == 0) {
    				isChecked = false;
    			}    		
				
    			ModelPlaceWithinList place = new ModelPlaceWithinList(mListId, isChecked, placeId, 
    					placeName, placeAddress, sortOrder, latitude, longitude);    			
    			
    			places.add(place);    			
    		
    		cursor.moveToNext();
    	}
		
		return places;
	}
    
    protected void displayReadOnlyListOfPlaces(List<ModelPlaceWithinList> listofplaces)
    {
    	// Maximum number of places shown in the list on this screen
    	final int PLACE_LIMIT_IN_TABLE = 30;
    	
    	String placeName;
    	int placeId;
        
        // Clears the container first, so repeated calls rebuild it instead of appending.
        LinearLayout list = (LinearLayout)findViewById(R.id.linearlayoutplaces);
        list.removeAllViews();
      
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        
        View vDividerHorizontalFirst = inflater.inflate(R.layout.divider_horizontal_place, null);
        
        // Example: 45 places draws 30 rows and shows "(showing 30 of 45 places)". 12 places draws
        // all 12 and leaves the view-all row untouched.
        int listsize = numPlacesInList;
        int iterations = listsize;
        if (listsize > 0)
        {
	        if (listsize > PLACE_LIMIT_IN_TABLE)
	        {
	        	iterations = PLACE_LIMIT_IN_TABLE;
	        	
	        	LinearLayout viewAllPlacesLayout = (LinearLayout) findViewById(R.id.linearlayoutviewallplaces);
	    		viewAllPlacesLayout.setVisibility(View.VISIBLE);    		
	    		
	    		TextView textViewViewAllPlacesLabel = (TextView) viewAllPlacesLayout.findViewById(R.id.lbl_view_all_places);
	    		String showingMessage = "(showing " + Integer.toString(PLACE_LIMIT_IN_TABLE) + " of " + listsize + " places)";
	    		textViewViewAllPlacesLabel.setText(showingMessage);
	        }				
            
            // Original divider duplicated to cap the list
            list.addView(vDividerHorizontalFirst);
            
            Button listOnMapButton = (Button) findViewById(R.id.img_button_map);
            listOnMapButton.setEnabled(true);
            
            Button shareListButton = (Button) findViewById(R.id.btn_share);
            shareListButton.setEnabled(true);
	    }
	    else
	    {
	    	// With no places, the map and share buttons are disabled and no rows are drawn.
	    	Button listOnMapButton = (Button) findViewById(R.id.img_button_map);
		    listOnMapButton.setEnabled(false);
		    
		    Button shareListButton = (Button) findViewById(R.id.btn_share);
		    shareListButton.setEnabled(false);

	    }
	    
	    int viewIdCounter = 1;
	    
	    if (listsize != 0){	    
	    	// Each row is followed by a divider and gets view ids 1, 2, 3 and so on. The place id
	    	// goes into a text view that the click listener reads back.
	    	for (int i=0; i<=iterations-1; i++) {
	    		placeName = listofplaces.get(i).getPlaceName();
	    		placeId = listofplaces.get(i).getPlaceId();
	    		
	    		View vi = inflater.inflate(R.layout.place_row_under_list, null);	            		            
	                
		            TextView textViewPlaceId = (TextView) vi.findViewById(R.id.txt_placeId);
		            textViewPlaceId.setText(Integer.toString(placeId));
		            
		            TextView textViewPlaceName = (TextView) vi.findViewById(R.id.txt_placeName);		            
		            textViewPlaceName.setText(placeName.trim());		            
		            textViewPlaceName.setOnClickListener(new clickOnReadOnlyPlaceListener());		    
		            
		            vi.setId(viewIdCounter);	
		            list.addView(vi);	
		            
		            View vDividerHorizontal = inflater.inflate(R.layout.divider_horizontal_place, null);
		            list.addView(vDividerHorizontal);
		            
		            viewIdCounter ++;
	                
	    	}
	    }
    }
    
    class clickOnReadOnlyPlaceListener implements View.OnClickListener {    	
    	public void onClick(View v) {    		
    		// The clicked name view's parent is the row, and its id text view gives the place to
    		// open in PlaceEditor with ACTION_PICK.
    		View parent = (View) v.getParent();
    		if (parent != null){
    			TextView textViewPlaceName = (TextView) parent.findViewById(R.id.txt_placeName);
		        String placeNameTop = textViewPlaceName.getText().toString();		        
		        
		        TextView textViewPlaceId = (TextView) parent.findViewById(R.id.txt_placeId);
		        String sPlaceId = textViewPlaceId.getText().toString();
		        // The text was written with Integer.toString in displayReadOnlyListOfPlaces, so it
		        // parses back.
		        int placeId = Integer.parseInt(sPlaceId);        
		        
		        Intent intent = new Intent(getApplicationContext(), PlaceEditor.class);
		        String action = Intent.ACTION_PICK;
		        Uri uri = ContentUris.withAppendedId(Places.Place.CONTENT_URI, placeId);
		        intent.setData(uri);
		        intent.setAction(action);
		        startActivityForResult(intent, Intent_List.INTENT_RETURN_CODE_GO_TO_MAP);
    		}
	    	
    	}  	
    }	    
		
	protected void logEvent(String sessionId, String token, int eventCode, String eventDescription, 
				String placeUniqueId, String placeName, int placeStatus){
		
		// Nothing is sent unless the server-side logging preference is on. The seven values travel
		// as strings and are parsed back in AsyncLogEvent.
		if (getServerSideLoggingPref()){
			try{
				String[] params = { sessionId,
						token,
						Integer.toString(eventCode),
						eventDescription,
						placeUniqueId,
						placeName,
						Integer.toString(placeStatus)
				};
				new AsyncLogEvent().execute(params);
			}
			catch (Exception e){
		
			}
		}		
	}
	
	 private class AsyncLogEvent extends AsyncTask<String, String, Integer>  {
		 
	 	@Override
	 	protected void onPreExecute() {
		 	
		}
		    
	 	@Override
	 	protected Integer doInBackground(String... inputs) {	
	 		try {				
		 		EventInputs eventInputs = new EventInputs();
		 		
		 		String sessionId = inputs[0];
		 		eventInputs.sessionId = sessionId;
		 		
		 		eventInputs.token = inputs[1];
		 		eventInputs.eventCode = Integer.parseInt(inputs[2]);
		 		eventInputs.eventDescription = inputs[3];
		 		eventInputs.placeUniqueId = inputs[4];
		 		eventInputs.placeName = inputs[5];
		 		eventInputs.placeStatus = Integer.parseInt(inputs[6]);
		 		
				// Sends only when the session id is non-empty. Parse errors and send failures are
				// ignored, and the task returns null.
				if ((!(sessionId == null)) &&
				    (!(sessionId.equalsIgnoreCase("")))){				
					RemoteStorageManager rsm = new RemoteStorageManager(getApplicationContext());
					rsm.logEvent(eventInputs, sessionId);
				} 
	 		} catch (Exception e) {
	 			 
	 		}
	 		return null;
	 	}
		    
	 	@Override
	 	protected void onPostExecute(Integer status) {    		    		
	 
	 	}
	 }
	 
	 protected int SHOW_ON_MAP = 0;
	 protected int HIDE_ON_MAP = 1;	 
}
