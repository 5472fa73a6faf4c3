/*
 * Moves place lists between the device's content provider and a remote list service, sending JSON
 * built with Gson and parsing JSON replies into model objects. Outbound calls serialise inputs or
 * cursor rows and send them through BetterWebServiceClient, with the caller's token in the
 * user_token header. Most calls return the parsed reply, or the reply object built before the call
 * when no stream comes back or parsing throws. Restores and list downloads stage rows in temp
 * tables through the provider, then insert at a transfer URI to copy them into the real tables.
 * Sync updates first stage a summary table, read back the lists to refresh, and download each one,
 * so the order of these provider calls matters.
 */
package com.valrivex.placebook.data.access;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.valrivex.placebook.constants.Places;
import com.valrivex.placebook.data.model.ModelBackupList;
import com.valrivex.placebook.data.model.json.list.AuthResponse;
import com.valrivex.placebook.data.model.json.list.AuthenticationInputs;
import com.valrivex.placebook.data.model.json.list.ChangePasswordInputs;
import com.valrivex.placebook.data.model.json.list.EventInputs;
import com.valrivex.placebook.data.model.json.list.ListData;
import com.valrivex.placebook.data.model.json.list.ListError;
import com.valrivex.placebook.data.model.json.list.ListSaveInputs;
import com.valrivex.placebook.data.model.json.list.PasswordResetInputs;
import com.valrivex.placebook.data.model.json.list.PasswordResetResponse;
import com.valrivex.placebook.data.model.json.list.PlaceData;
import com.valrivex.placebook.data.model.json.list.PlacesAndLists;
import com.valrivex.placebook.data.model.json.list.ProfileInputs;
import com.valrivex.placebook.data.model.json.list.RegistrationInputs;
import com.valrivex.placebook.data.model.json.list.RemoteGroupSettings;
import com.valrivex.placebook.data.model.json.list.RemoteInstanceSummary;
import com.valrivex.placebook.data.model.json.list.RemoteList;
import com.valrivex.placebook.data.model.json.list.RemoteListGroupSettings;
import com.valrivex.placebook.data.model.json.list.RemoteStorage;
import com.valrivex.placebook.data.model.json.list.RemoteStorageList;
import com.valrivex.placebook.data.model.json.list.RemoteSynchSummary;
import com.valrivex.placebook.data.model.json.list.Result_geometry;
import com.valrivex.placebook.data.model.json.list.Result_location;
import com.valrivex.placebook.proxy.BetterWebServiceClient;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Instances keep only the Context; each method creates its own BetterWebServiceClient and Gson, so
 * calls share state only through the provider's tables.
 */
public class RemoteStorageManager {
	
	/**
	 * Compared with equalsIgnoreCase, so a reply status of "ok" or "Ok" also counts as success.
	 */
	private static String responseOKStatus = "OK";
	/**
	 * Status of a reply that never came, or whose content could not be stored on the device.
	 */
	private static String responseErrorStatus = "error";
	/**
	 * Header name that carries the caller's token on every request except logEvent's.
	 */
	private static String tokenLocationInHeader = "user_token";
	/**
	 * Header name used only by logEvent, which sends a session id in place of a user token.
	 */
	private static String sessionIdLocationInHeader = "session_id";
	/**
	 * Plain HTTP base, used only by testPost.
	 */
	private String prefixURL = "http://remote-lists.example/";
	/**
	 * HTTPS base that every other endpoint path is appended to, such as "raw-list/" followed by
	 * the two folder names.
	 */
	private String securePrefixURL = "https://remote-lists.example/";
	 
	// Context
    private Context context;
    /**
     * The context's ContentResolver is this class's only way to reach local data, so every method
     * that reads or writes the provider depends on it.
     */
    public RemoteStorageManager(Context context) {
       // Save the context
       this.context = context;
    }
    
    /*
     * Inserts downloaded lists and places into the temp tables,
     * then has the provider copy them from the temp to the real tables.
     */
    private void bulkInsertRemoteStorageIntoLocalDatabase(PlacesAndLists placesAndlists){
    	// Each flag is set once a list or place row reaches a temp table; the final copy runs only
    	// if one is true, so a download with nothing in it never triggers the copy.
    	boolean listInsertsSuccess = false;
    	boolean placeInsertsSuccess = false;
		// A null argument skips all local work, including the clear and the final copy.
		if (placesAndlists != null){
			List<PlaceData> orphanedPlaces;
			List<ListData> lists = new ArrayList<ListData>();
			List<PlaceData> placesInList;
			int numberOfLists;
			int numberOfOrphanedPlaces;
			int i;
			int j;
			ListData list;
			ContentValues listValues;
			PlaceData place;
			ContentValues placeValues;
			ContentValues[] mPlaceValueArray;
			Uri uri;
			
			// A null lists field skips both the clear and the list inserts, but orphaned places
			// below are still staged and can still trigger the copy.
			lists = placesAndlists.lists;
			
			if (lists != null){
					numberOfLists = lists.size();
				
					//clear any existing locations
					uri = Places.Place.CONTENT_REMOTE_DATA_TRANSFER_FROM_TEMP_TO_REAL_URI;
					// This clear runs before any insert in this call, so the rows staged below are
					// not removed by it.
					context.getContentResolver().delete(uri,null, null);
					//now insert the new locations:
					// each list is inserted separately, then its places are bulk inserted
					
					// lists
					for (i=0;i<numberOfLists;i++){	
						// Reads placesAndlists.lists, which is the same list object as lists, so
						// index i stays within numberOfLists.
						list = placesAndlists.lists.get(i);
						
						if (list != null){
							listValues = new ContentValues();			
							listValues.put("list_name", list.list_name);
							listValues.put("list_description", list.list_description);
							listValues.put("list_owner_message", list.list_owner_message);
							listValues.put("priority", list.list_priority);
							listValues.put("list_visibility", list.list_visibility);
							listValues.put("display_status", list.display_status);
							
							// note that list_id is NOT assigned at this stage
							listValues.put("list_storage_id", list.list_storage_id);
							// The long update time is stored as its decimal text, for example
							// 12345 becomes "12345".
							listValues.put("list_server_last_updated", Long.toString(list.date_updated));
							listValues.put("list_URL", list.list_URL);
							listValues.put("pb_list_URL", list.pb_list_URL);
							listValues.put("list_server_origin_url", list.friendly_URL_ext);	
							listValues.put("list_server_unique_folder", list.friendly_URL_ext);
							listValues.put("list_server_folder", list.friendly_URL);
							// Copies user_id into the list object itself before storing it, so the
							// caller's ListData is changed as a side effect.
							list.list_owner_user_id = list.user_id;
							listValues.put("list_server_origin_owner", list.list_owner_user_id);
							listValues.put("list_server_synch_status", list.list_sync_status);
							// One insert per list, made before that list's places are bulk
							// inserted, so the list row is staged first.
							context.getContentResolver().insert(Places.Place.CONTENT_REMOTE_DATA_TEMP_LISTS_URI, listValues);
							listInsertsSuccess = true;
							
							//for each of these lists, insert any included places in the temp table
							// places (for a given list)
							placesInList = new ArrayList<PlaceData>();
							placesInList = list.places;
							
							// A list with a null or empty places list still counts as staged
							// through listInsertsSuccess.
							if (placesInList != null){

								// note that since the bulk insert operator uses 
								// array values, we have to initialize the array with
								// a pre-defined length -- this is computed here 
								numberOfOrphanedPlaces = placesInList.size();
								// Slot j matches place j; a null place leaves its slot unset in
								// the array passed to bulkInsert.
								mPlaceValueArray = new ContentValues[numberOfOrphanedPlaces];
								for (j=0;j<numberOfOrphanedPlaces;j++){	
									place = list.places.get(j);
									if (place != null){
										placeValues = new ContentValues();
										// Passing the list writes its list_storage_id onto each
										// place row, which is how places are tied to their list in
										// the temp table.
										setPlaceContentValues(placeValues,place, list);
										mPlaceValueArray[j] = placeValues;
									}
									
								}
								// An empty places list skips the bulk insert, so it cannot set
								// placeInsertsSuccess.
								if (numberOfOrphanedPlaces > 0){
									context.getContentResolver().bulkInsert(Places.Place.CONTENT_REMOTE_DATA_TEMP_PLACES_URI, 
										mPlaceValueArray);
									placeInsertsSuccess = true;
								}
							}	

							
						}	
					}
				}
				
				// places (not associated with a list)
				// bulkInsertPlaces
				orphanedPlaces = new ArrayList<PlaceData>();
				// Places outside any list come from the top-level places field and are staged with
				// an empty list_storage_id.
				orphanedPlaces = placesAndlists.places;
				if (orphanedPlaces != null){
					numberOfOrphanedPlaces = orphanedPlaces.size();
					mPlaceValueArray = new ContentValues[numberOfOrphanedPlaces];
					for (j=0;j<numberOfOrphanedPlaces;j++){	
						place = placesAndlists.places.get(j);
						if (place != null){
							placeValues = new ContentValues();
							setPlaceContentValues(placeValues,place, null);
							mPlaceValueArray[j] = placeValues;
						}
					}
					if (numberOfOrphanedPlaces > 0){
						context.getContentResolver().bulkInsert(Places.Place.CONTENT_REMOTE_DATA_TEMP_PLACES_URI, 
							mPlaceValueArray);
						placeInsertsSuccess = true;
					}
				}
				// if successful, call function to copy all from the temp tables to real tables
				if ((listInsertsSuccess) || (placeInsertsSuccess)){
					// Inserting null values at the transfer URI asks the provider to copy the temp
					// rows into the real tables; it runs once, after every list and place has been
					// staged.
					context.getContentResolver().insert(Places.Place.CONTENT_REMOTE_DATA_TRANSFER_FROM_TEMP_TO_REAL_URI, null);
				}
			} 
    	
		}
	/*
	 * Inserts the summary info of the synched lists into the temp summary table.
	 */
    private void bulkInsertSynchedListsSummaryGUIDsIntoLocalDatabase(RemoteSynchSummary synchedLists){
    	
		// A null summary does nothing; otherwise each non-null entry becomes one row in the temp
		// summary table.
		if (synchedLists != null){
			List<RemoteInstanceSummary> lists = new ArrayList<RemoteInstanceSummary>();
			int numberOfLists;
			int i;
			ContentValues listValues;
			ContentValues[] mValueArray;
			Uri uri;
			RemoteInstanceSummary list;
			List<ContentValues> mValueList;
			
			lists = synchedLists.remoteSynchedListsAndPlaces;
			numberOfLists = lists.size();
			
			if (lists != null){
				
					//clear any existing summary entries
					uri = Places.Place.CONTENT_REMOTE_SUMMARY_TRANSER_TO_TEMP_TABLES;
					// Because this clear comes before the inserts, a later query of the same URI
					// sees only the entries written by this call.
					context.getContentResolver().delete(uri,null, null);
					
					// note that since the bulk insert operator uses 
					// array values, we have to initialize the array with
					// a pre-defined length 
					mValueArray = new ContentValues[numberOfLists];
					mValueList = new ArrayList<ContentValues>();
					
					// lists
					for (i=0;i<numberOfLists;i++){	
						list = lists.get(i);
						if (list != null){
							listValues = new ContentValues();			
							listValues.put("list_name", list.name);
							
							// note that list_id is NOT assigned at this stage
							listValues.put("list_storage_id", list.storage_id);
							// Stored as text, the same way the full download path stores
							// list_server_last_updated.
							listValues.put("list_server_last_updated", Long.toString(list.date_updated));
							listValues.put("list_server_unique_folder", list.friendly_URL_ext);
							listValues.put("list_server_folder", list.friendly_URL);
							mValueList.add(listValues);
						}	
					}
					// The bulk insert runs only when the reply held at least one entry.
					if (numberOfLists > 0){
						mValueList.toArray(mValueArray);
						context.getContentResolver().bulkInsert(Places.Place.CONTENT_REMOTE_SUMMARY_TRANSER_TO_TEMP_TABLES, 
								mValueArray);
					}
				}
			} 
	}
    
    /**
     * Maps one PlaceData onto the provider's column names, the reverse of setPlaceData. A null
     * list stores list_storage_id as the empty string. place.geometry and its location must be
     * non-null, because latitude and longitude are read through them.
     */
    private void setPlaceContentValues(ContentValues placeValues, PlaceData place, ListData list){
    	String list_storage_id;
    	
    	list_storage_id = "";
    	
    	if (list != null){
			list_storage_id = list.list_storage_id;
		}	
		placeValues.put("name", place.name);
		placeValues.put("address", place.address); 
		placeValues.put("description", place.description); 
		placeValues.put("list_storage_id", list_storage_id);
		placeValues.put("storage_id", place.storage_id);
		placeValues.put("visibility", place.visibility);
		placeValues.put("priority", place.priority);
		placeValues.put("latitude", place.geometry.location.latitude); 
		placeValues.put("longitude", place.geometry.location.longitude);
		placeValues.put("phone", place.phone);
		placeValues.put("internationalphone", place.international_phone);
		// The numbered url, extref and ratingurl columns pair with the source-named fields in the
		// same numbering that setPlaceData reads back.
		placeValues.put("url1", place.googlePlacesURL); 
		placeValues.put("url2", place.yelpPlaceURL); 
		placeValues.put("url3", place.foursquarePlaceURL);
		placeValues.put("extref1", place.googleReference);
		placeValues.put("extref2", place.yelpReference);
		placeValues.put("extref3", place.foursquareReference); 
		placeValues.put("checkins3", place.foursquareCheckinCount);
		placeValues.put("specialcount3", place.foursquareSpecialCount); 
		placeValues.put("ratingurl1", place.googleRating);
		placeValues.put("ratingurl2", place.yelpRating); 
		placeValues.put("website", place.websiteURL); 
		placeValues.put("unique_id", place.unique_id);
		placeValues.put("source_id", place.source_id);
		placeValues.put("status", place.status);
    }
	
	/**
	 * Builds one RemoteStorage from the user's selected entries and posts it, returning the
	 * server's parsed reply. A selected entry with a positive list id becomes a list with all its
	 * places; otherwise a positive id marks a lone place. Missing storage ids are filled with new
	 * GUIDs and written back to the provider before upload, so the device and server hold the same
	 * ids.
	 */
	public RemoteStorage storeListsAndPlacesRemotely(String backupName, List<ModelBackupList> listsAndPlacesToBackup, 
			String deviceDateTime, String token){
		int i;
		boolean isChecked;
		int listId;
		int id;
		int numRows;
		int numPlaceRows;
		int numberOfLists;
		Integer list_id;
		String formPostData;
		RemoteStorage remoteStorageResponse;
		RemoteStorage remoteStorageJSON;
		Uri placesUri;
		Uri allListsUri;
		
		Cursor mListCursor = null;
		Cursor mPlaceCursor = null;
		String[] listsToBackup;
		String[] orhphanedPlacesToBackup;
    	
		remoteStorageJSON = new RemoteStorage();
		remoteStorageJSON.storage_name = backupName;
		// The device's own timestamp string travels with the backup as date_create_user_device.
		remoteStorageJSON.date_create_user_device = deviceDateTime;
		remoteStorageResponse = new RemoteStorage();
		numberOfLists = listsAndPlacesToBackup.size();
		// Both arrays are indexed like the input and sized to it, and slots not chosen stay null.
		// Example: entries (list 5, selected), (list 0 with id 9, selected) and (unselected) give
		// listsToBackup ["5", null, null] and orhphanedPlacesToBackup [null, "9", null].
		listsToBackup = new String[numberOfLists];
		orhphanedPlacesToBackup = new String[numberOfLists];
       	// The bound i <= numberOfLists-1 is the same as i < numberOfLists; an empty input runs no
       	// iterations.
       	for (i=0;i<=numberOfLists-1;i++){  
			isChecked = listsAndPlacesToBackup.get(i).isSelected();
			if (isChecked){
				listId = listsAndPlacesToBackup.get(i).getListId();
				id = listsAndPlacesToBackup.get(i).getId();
				// A positive list id is checked first, so an entry is sent as a list or as a lone
				// place, never both.
				if (listId > 0){
					listsToBackup[i] = Integer.toString(listId);
				}else if (id > 0){
					orhphanedPlacesToBackup[i] = Integer.toString(id);
				}
			}
		}
       	
       	
		allListsUri = Places.Place.CONTENT_LIST_URI;
		// The chosen ids go in as selectionArgs with no selection string, so the provider behind
		// CONTENT_LIST_URI decides how they filter the rows.
		mListCursor = context.getContentResolver().query(allListsUri, null, null, listsToBackup, null); 
		
		if (mListCursor != null)
		{
			numRows = mListCursor.getCount();
			
			if (numRows > 0){
				mListCursor.moveToFirst();
				while (!mListCursor.isAfterLast()) 
				{
					ListData listPlaces;
				    listPlaces = new ListData();
				    listPlaces.places = new ArrayList<PlaceData>();
				    // list_id serves as the client_id sent to the server, the key for this list's
				    // places query, and the row that any new GUID is written to.
				    list_id = mListCursor.getInt(mListCursor.getColumnIndexOrThrow("list_id"));
				    listPlaces.client_id = list_id;
				    listPlaces.list_priority = mListCursor.getInt(mListCursor.getColumnIndexOrThrow("priority"));
				    listPlaces.display_status = mListCursor.getInt(mListCursor.getColumnIndexOrThrow("display_status"));
				    listPlaces.list_visibility = mListCursor.getInt(mListCursor.getColumnIndexOrThrow("list_visibility"));
				    String listStorageId = mListCursor.getString(mListCursor.getColumnIndexOrThrow("list_storage_id"));
				    // getUniqueId may write a new GUID to this list's row, so the id uploaded here
				    // matches the one stored on the device.
				    listPlaces.list_storage_id = getUniqueId(listStorageId, true, list_id);
				    listPlaces.list_owner_message = mListCursor.getString(mListCursor.getColumnIndexOrThrow("list_owner_message"));
				    listPlaces.pb_list_URL = mListCursor.getString(mListCursor.getColumnIndexOrThrow("pb_list_URL"));
				    listPlaces.list_URL = mListCursor.getString(mListCursor.getColumnIndexOrThrow("list_URL"));
				    listPlaces.list_name = mListCursor.getString(mListCursor.getColumnIndexOrThrow("list_name"));
				    listPlaces.list_description = mListCursor.getString(mListCursor.getColumnIndexOrThrow("list_description"));
	
		        	// This list's places are found by appending list_id to the per-list places
		        	// URI.
		        	placesUri = ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_URI, list_id);
					mPlaceCursor = context.getContentResolver().query(placesUri, null, null, null, null); 
					
					numPlaceRows = mPlaceCursor.getCount();
					
					// Each list's place cursor is closed here, with rows or without, before the
					// next list's query replaces it.
					if (numPlaceRows > 0){
						mPlaceCursor.moveToFirst();
						while (!mPlaceCursor.isAfterLast()) 
						{
							PlaceData place;
							
							place = new PlaceData();
							setPlaceData(mPlaceCursor,place);
							listPlaces.places.add(place);
							mPlaceCursor.moveToNext();
						}
					}
					mPlaceCursor.close();
					
					// Each list is added only after its places loop finishes, so it goes out with
					// every place the cursor returned.
					remoteStorageJSON.placesAndlists.lists.add(listPlaces);
					mListCursor.moveToNext();
				}
				mListCursor.close();
			}
		}
		
		//get orphaned places
		if (orhphanedPlacesToBackup.length > 0){
			placesUri = Places.Place.CONTENT_ORPHANED_PLACES_URI;
			mPlaceCursor = context.getContentResolver().query(placesUri, null, null, orhphanedPlacesToBackup, null);
			
			if (mPlaceCursor != null)
			{
				numPlaceRows = mPlaceCursor.getCount();
				
				if (numPlaceRows > 0){
					mPlaceCursor.moveToFirst();
					while (!mPlaceCursor.isAfterLast()) 
					{
						PlaceData place;
						place = new PlaceData();
						setPlaceData(mPlaceCursor,place);
						remoteStorageJSON.placesAndlists.places.add(place);
						mPlaceCursor.moveToNext();
					}
					// A cursor that returned no rows is not closed here; the close attempts after
					// the post release it.
					mPlaceCursor.close();
				}
			}
		}
		
		// store it to the server and get back the response
		formPostData = new Gson().toJson(remoteStorageJSON, RemoteStorage.class);
		// The token goes in the user_token header; postToRemoteServer describes what comes back
		// when the call fails.
		remoteStorageResponse = postToRemoteServer(formPostData, token);
		
		// Both close attempts run after the network call, so a cursor left open on an earlier path
		// is still released.
		try{
			mListCursor.close();
		}catch (Exception ex){
			//do nothing - cursor is null or already closed
		}
		try{
			mPlaceCursor.close();
		}catch (Exception ex){
			//do nothing - cursor is null or already closed
		}
		return remoteStorageResponse;
		
	}
	
	/**
	 * Fills a PlaceData from the cursor's current row by column name; getColumnIndexOrThrow throws
	 * IllegalArgumentException if the provider omits any of these columns. It also gives the place
	 * a storage id through getUniqueId, which may write to the provider.
	 */
	private void setPlaceData(Cursor mPlaceCursor, PlaceData place){
		
		int placeId;
		placeId = mPlaceCursor.getInt(mPlaceCursor.getColumnIndexOrThrow("_id"));
		place.client_id = placeId;
		String placeStorageId = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("storage_id"));
		// The row's _id is passed along, so a generated GUID is written back to this same place
		// row.
		place.storage_id = getUniqueId(placeStorageId, false, placeId);
		// geometry and location are created here so the coordinates have somewhere to go;
		// setPlaceContentValues reads the same nesting when a place comes back down.
		place.geometry = new Result_geometry();
		place.geometry.location = new Result_location();
		
		place.geometry.location.latitude = mPlaceCursor.getDouble(mPlaceCursor.getColumnIndexOrThrow("latitude"));
		place.geometry.location.longitude = mPlaceCursor.getDouble(mPlaceCursor.getColumnIndexOrThrow("longitude"));
		
		
		place.name = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("name"));
		place.description = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("description"));
		place.address = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("address"));
		place.phone = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("phone"));
		place.international_phone = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("internationalphone"));
		place.googlePlacesURL = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("url1"));
		place.yelpPlaceURL = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("url2")); 
		place.foursquarePlaceURL = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("url3"));
		place.googleReference = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("extref1")); 
		place.yelpReference = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("extref2")); 
		place.foursquareReference = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("extref3")); 
		place.foursquareCheckinCount = mPlaceCursor.getInt(mPlaceCursor.getColumnIndexOrThrow("checkins3"));
		place.foursquareSpecialCount = mPlaceCursor.getInt(mPlaceCursor.getColumnIndexOrThrow("specialcount3")); 
		place.googleRating = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("ratingurl1")); 
		place.yelpRating = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("ratingurl2")); 
		place.websiteURL = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("website")); 
		place.unique_id = mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("unique_id")); 
		place.source_id = mPlaceCursor.getInt(mPlaceCursor.getColumnIndexOrThrow("source_id")); 
		place.status = mPlaceCursor.getInt(mPlaceCursor.getColumnIndexOrThrow("status")); 
		place.visibility = mPlaceCursor.getInt(mPlaceCursor.getColumnIndexOrThrow("visibility")); 
       	
	}
	
	/**
	 * Returns inputStorageId unchanged unless it is null or empty; in that case it makes a random
	 * UUID, writes it to row id through the list or place GUID URI, and returns it. Example:
	 * isList false, id 42 and input "" give a new UUID stored as storage_id at the place GUID URI
	 * with 42 appended. A string of spaces is not empty and is kept as it is.
	 */
	public String getUniqueId(String inputStorageId, boolean isList, long id ){
		String outputUniqueId;
		boolean generateNewListGUID;
		
		outputUniqueId = inputStorageId;
		generateNewListGUID = false;
		
		if (inputStorageId != null){
			if (inputStorageId.equalsIgnoreCase("")){
				generateNewListGUID = true;
			} 
		}else{
			generateNewListGUID = true;
		}
		
		if (generateNewListGUID){
			UUID uuid = UUID.randomUUID();
			outputUniqueId = uuid.toString();
			ContentValues values = new ContentValues();
			
			// The place URI is built first and replaced when isList is true, so only one update
			// runs per call.
			Uri uri = ContentUris.withAppendedId(Places.Place.CONTENT_PLACE_GUID_URI, id);
			if (isList){
				uri = ContentUris.withAppendedId(Places.Place.CONTENT_LIST_GUID_URI, id);
				values.put("list_storage_id", outputUniqueId);
			}else{
			// add GUID to local phone
				values.put("storage_id", outputUniqueId);
			}
			// No selection is passed, so the row is named only by the id appended to the URI.
			context.getContentResolver().update(uri, values, null, null);
		}
		
		return outputUniqueId;
	}
	
	
	/**
	 * POSTs the backup JSON to the "s" path and parses the reply as RemoteStorage. When no stream
	 * comes back, or an exception is thrown before parsing completes, the empty RemoteStorage made
	 * here is returned instead.
	 */
	private RemoteStorage postToRemoteServer(String formPostData, String token) {
    	RemoteStorage response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	Reader reader;	
    	String sURL = securePrefixURL + "s";
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		response = new RemoteStorage();
		try {
			responseFromRemoteCall = wsc.postData(sURL, token, tokenLocationInHeader, formPostData);
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				response = gson.fromJson(reader, RemoteStorage.class);
				status =  response.status;
				
			}	
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return response;
	}
	
	
	/**
	 * Fetches one stored backup by its id. Only when the status equals "OK" (case ignored) and
	 * performRestore is true is the content written to the local database. Otherwise the parsed
	 * response is only returned. If the write fails, the reply comes back with the error status.
	 */
	public RemoteStorage getRemoteInstanceFromServer(String remoteInstanceId, String token, boolean performRestore) {	
    	RemoteStorage response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	ListError error;
    	Reader reader;
    	
    	String sURL = securePrefixURL + "s" + "/" + remoteInstanceId;
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		response = new RemoteStorage();
		try {
			// GET with the token in user_token; a null stream leaves the empty RemoteStorage to be
			// returned.
			responseFromRemoteCall = wsc.retrieveStream(sURL, token, tokenLocationInHeader);
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				if (reader !=null){
					response = gson.fromJson(reader, RemoteStorage.class);
					if (response !=null){
						status =  response.status;
						error = response.listerror;	
						// Only an OK status can lead to a restore; any other status leaves local
						// data untouched.
						if (status.equalsIgnoreCase(responseOKStatus)){
							if ((response.placesAndlists != null) && (performRestore)){
								// Staging and copying run inside the try, so a provider failure is
								// caught below instead of being thrown to the caller.
								bulkInsertRemoteStorageIntoLocalDatabase(response.placesAndlists);	
							}
						}else{
							if (error != null){
								status =  error.errorDescription;
							}
						}
					}
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
			// A backup that did not reach the local database must not come back as an OK reply.
			response.status = responseErrorStatus;
			response.listerror.errorDescription = "The backup could not be copied to your device.";
		}
		return response;
	}
	
	
	/**
	 * Fetches one list by its two folder names; getSummary switches the path from raw-list to
	 * summary-list. When the status is OK and performDownload is true, the list is written locally
	 * through the same staging and copy path as a restore; otherwise the parsed reply is only
	 * returned.
	 */
	public RemoteList getRemoteListFromServer(String friendlyURLpath,String uniquePath, 
			String token, boolean getSummary, boolean performDownload) {	
    	RemoteList response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	PlacesAndLists placesAndlists;
    	ListError error;
    	Reader reader;
    	
    	String retreivalServlet = "raw-list/";
    			
    	
    	if (getSummary){
    		retreivalServlet = "summary-list/";
    	}
    	String sURL = securePrefixURL + retreivalServlet + friendlyURLpath + "/" + uniquePath;
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		response = new RemoteList();
		try {
			responseFromRemoteCall = wsc.retrieveStream(sURL, token, tokenLocationInHeader);
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				if (reader !=null){
					response = gson.fromJson(reader, RemoteList.class);
					if (response !=null){
						// The single list is wrapped in a PlacesAndLists so the restore routine
						// can stage it; no orphaned places are set.
						placesAndlists = new PlacesAndLists();
						placesAndlists.lists = new ArrayList<ListData>();
						placesAndlists.lists.add(response.list);
						status =  response.status;
						error = response.listerror;	
						if (status.equalsIgnoreCase(responseOKStatus)){
							// placesAndlists was just built and is never null here, so only
							// performDownload decides whether to write locally.
							if ((placesAndlists != null) && (performDownload)){
								bulkInsertRemoteStorageIntoLocalDatabase(placesAndlists);	
							}
						}else{
							if (error != null){
								status =  error.errorDescription;
							}
						}
					}
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
			// A list that did not reach the local database must not come back as an OK reply.
			response.status = responseErrorStatus;
			response.listerror.errorDescription = "The list could not be copied to your device.";
		}
		return response;
	}
	
	/**
	 * GETs group/ followed by groupId and returns the parsed settings; nothing is written locally,
	 * whatever the status.
	 */
	public RemoteGroupSettings getRemoteGroupSettingsFromServer(String groupId,
			String token) {	
    	RemoteGroupSettings response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	ListError error;
    	Reader reader;
    	
    	String retreivalServlet = "group/";
    			
    	
    	
    	String sURL = securePrefixURL + retreivalServlet + groupId;
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		response = new RemoteGroupSettings();
		try {
			responseFromRemoteCall = wsc.retrieveStream(sURL, token, tokenLocationInHeader);
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				if (reader !=null){
					response = gson.fromJson(reader, RemoteGroupSettings.class);
					if (response !=null){
						status =  response.status;
						error = response.listerror;	
						if (status.equalsIgnoreCase(responseOKStatus)){
							
						}else{
							if (error != null){
								status =  error.errorDescription;
							}
						}
					}
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return response;
	}
	
	/**
	 * GETs group-list/ with both folder names, the same shape as the list URL, and returns the
	 * parsed reply without any local writes.
	 */
	public RemoteListGroupSettings getRemoteListGroupSettingsFromServer(String friendlyURLpath,String uniquePath, 
			String token) {	
    	RemoteListGroupSettings response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	ListError error;
    	Reader reader;
    	
    	String retreivalServlet = "group-list/";
    			
    	
    	
    	String sURL = securePrefixURL + retreivalServlet + friendlyURLpath + "/" + uniquePath;
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		response = new RemoteListGroupSettings();
		try {
			responseFromRemoteCall = wsc.retrieveStream(sURL, token, tokenLocationInHeader);
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				if (reader !=null){
					response = gson.fromJson(reader, RemoteListGroupSettings.class);
					if (response !=null){
						status =  response.status;
						error = response.listerror;	
						if (status.equalsIgnoreCase(responseOKStatus)){
							
						}else{
							if (error != null){
								status =  error.errorDescription;
							}
						}
					}
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return response;
	}
	
	/**
	 * POSTs the inputs as JSON to raw-list-v2 and returns the parsed RemoteList without touching
	 * local data. A missing stream or an exception returns the empty RemoteList made before the
	 * call.
	 */
	public RemoteList saveList(ListSaveInputs inputs, String token) {	
    	RemoteList response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	Reader reader;	
    	String sURL = securePrefixURL + "raw-list-v2";
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		String formPostData = new Gson().toJson(inputs, ListSaveInputs.class);
		response = new RemoteList();
		try {
			responseFromRemoteCall = wsc.postData(sURL, token, tokenLocationInHeader, formPostData);
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				response = gson.fromJson(reader, RemoteList.class);
				status =  response.status;
				
			}	
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Creates a list by POSTing ListData JSON to raw-list; updateList uses the same path with PUT.
	 */
	public RemoteList createList(ListData inputs, String token) {	
    	RemoteList response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	Reader reader;	
    	String sURL = securePrefixURL + "raw-list";
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		String formPostData = new Gson().toJson(inputs, ListData.class);
		response = new RemoteList();
		try {
			responseFromRemoteCall = wsc.postData(sURL, token, tokenLocationInHeader, formPostData);
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				response = gson.fromJson(reader, RemoteList.class);
				status =  response.status;
				
			}	
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Sends a DELETE to raw-list/ with the list's two folder names. Both names must be non-null
	 * and non-empty; otherwise no request is made and an empty RemoteList is returned.
	 */
	public RemoteList deleteRemoteSynchedInstanceFromServer(ListData inputs, String token) {	
    	RemoteList response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	Reader reader;	
    	String friendlyURLpath;
    	String uniquePath;
    	
    	response = new RemoteList();
    	friendlyURLpath = inputs.friendly_URL;
    	uniquePath = inputs.friendly_URL_ext;
    	
    	if ((friendlyURLpath != null) && (uniquePath != null)){
    		if ((!friendlyURLpath.equalsIgnoreCase("")) && 
    				(!uniquePath.equalsIgnoreCase(""))){
    			// Same path shape as the raw download in getRemoteListFromServer, so the same two
    			// folders identify the list in both calls.
    			String sURL = securePrefixURL + "raw-list/" + friendlyURLpath + "/" + uniquePath;
    			BetterWebServiceClient wsc = new BetterWebServiceClient();
    			
    			try {
    				responseFromRemoteCall = wsc.deleteData(sURL, token, tokenLocationInHeader);
    				if (responseFromRemoteCall != null){
    					gson = new Gson();
    					reader = new InputStreamReader(responseFromRemoteCall);
    					response = gson.fromJson(reader, RemoteList.class);
    					status =  response.status;
    					
    				}	
    			} catch (JsonSyntaxException e) {
    				e.printStackTrace();
    			} catch (JsonIOException e) {
    				e.printStackTrace();
    			}catch (Exception e1){
    				e1.printStackTrace();
    			}
    		}
    	}
    	
		return response;
	}
	
	/**
	 * PUTs the ListData JSON to raw-list, the path that createList POSTs to.
	 */
	public RemoteList updateList(ListData inputs, String token) {	
    	RemoteList response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	Reader reader;	
    	String sURL = securePrefixURL + "raw-list";
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		String formPutData = new Gson().toJson(inputs, ListData.class);
		response = new RemoteList();
		try {
			responseFromRemoteCall = wsc.putData(sURL, token, tokenLocationInHeader, formPutData);
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				response = gson.fromJson(reader, RemoteList.class);
				status =  response.status;
				
			}	
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return response;
	}
	
	/**
	 * GETs the "s" path, the same one postToRemoteServer POSTs backups to, and parses the list of
	 * stored backups; the OK branch does no local work.
	 */
	public RemoteStorageList getRemoteInstanceSummaryFromServer(String token) {	
    	RemoteStorageList remoteStorage;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	ListError error;
    	Reader reader;
    	
    	remoteStorage = new RemoteStorageList();
    	String sURL = securePrefixURL + "s";
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		try {
			responseFromRemoteCall = wsc.retrieveStream(sURL, token, tokenLocationInHeader);
			
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				if (reader !=null){
					remoteStorage = gson.fromJson(reader, RemoteStorageList.class);
					if (remoteStorage !=null){
						status =  remoteStorage.status;
						error = remoteStorage.listerror;	
						if (status.equalsIgnoreCase(responseOKStatus)){
							if ((remoteStorage.remoteInstanceSummaries != null) 
									&& (remoteStorage.remoteInstanceSummaries.size() > 0)){
								
							}
						}else{
							if (error != null){
								status =  error.errorDescription;
							}
						}
					}
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return remoteStorage;
	}
	
	/**
	 * Fetches the summary of synced lists. groupIdent is unboxed before the try, so a null value
	 * throws to the caller instead of being caught.
	 */
	public RemoteSynchSummary getRemoteSynchedInstanceSummaryFromServer(String token, Integer groupIdent) {	
    	RemoteSynchSummary remoteStorage;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	ListError error;
    	Reader reader;
    	String sURL;
    	
    	remoteStorage = new RemoteSynchSummary();
    	sURL = securePrefixURL + "summary-list";
    	// Any positive value sends the same query; the number itself is never put in the URL.
    	if (groupIdent>0){
    		sURL += "?group=all";
    	}
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		try {
			responseFromRemoteCall = wsc.retrieveStream(sURL, token, tokenLocationInHeader);
			
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				if (reader !=null){
					remoteStorage = gson.fromJson(reader, RemoteSynchSummary.class);
					if (remoteStorage !=null){
						status =  remoteStorage.status;
						error = remoteStorage.listerror;	
						if (status.equalsIgnoreCase(responseOKStatus)){
							if ((remoteStorage.remoteSynchedListsAndPlaces != null) 
									&& (remoteStorage.remoteSynchedListsAndPlaces.size() > 0)){
								
							}
						}else{
							if (error != null){
								status =  error.errorDescription;
							}
						}
					}
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return remoteStorage;
	}
	
	/**
	 * Asks list-updates/ plus lastUpdatedDateTime for changes. On an OK, non-empty reply it stages
	 * the summaries, reads back the lists the provider reports from the summary URI, and downloads
	 * each one in full into local storage. It returns the summary reply; the results of the
	 * individual list downloads are not kept.
	 */
	public RemoteSynchSummary getRemoteSynchedUpdatesFromServer(String token, String lastUpdatedDateTime) {	
    	RemoteSynchSummary remoteStorage;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	ListError error;
    	Reader reader;
    	Uri uri;
    	Cursor listsThatNeedUpdating;
    	ListData listData;
    	String friendlyURL;
    	String friendlyURLExt;
    	List<ListData> tempLists;
    	
    	remoteStorage = new RemoteSynchSummary();
    	// lastUpdatedDateTime is appended without encoding, so it must already be valid as a path
    	// segment.
    	String sURL = securePrefixURL + "list-updates/" + lastUpdatedDateTime;
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		try {
			responseFromRemoteCall = wsc.retrieveStream(sURL, token, tokenLocationInHeader);
			
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				if (reader !=null){
					remoteStorage = gson.fromJson(reader, RemoteSynchSummary.class);
					if (remoteStorage !=null){
						status =  remoteStorage.status;
						error = remoteStorage.listerror;	
						if (status.equalsIgnoreCase(responseOKStatus)){
							if ((remoteStorage.remoteSynchedListsAndPlaces != null) 
									&& (remoteStorage.remoteSynchedListsAndPlaces.size() > 0)){
								
								//get summary data for users existing lists
								bulkInsertSynchedListsSummaryGUIDsIntoLocalDatabase(remoteStorage);
								uri = Places.Place.CONTENT_REMOTE_SUMMARY_TRANSER_TO_TEMP_TABLES;
								// Reads the same URI that was just filled; which rows come back is
								// decided by the provider.
								listsThatNeedUpdating = context.getContentResolver().query(uri, null, null, null, null);
								
								tempLists = new ArrayList<ListData>();
								
								if (listsThatNeedUpdating != null)
								{
									if (listsThatNeedUpdating.getCount() > 0){
										listsThatNeedUpdating.moveToFirst();
										while (!listsThatNeedUpdating.isAfterLast()) 
										{
											listData = new ListData();
											listData.list_storage_id = listsThatNeedUpdating.getString(listsThatNeedUpdating.getColumnIndexOrThrow("list_storage_id"));
											listData.list_name = listsThatNeedUpdating.getString(listsThatNeedUpdating.getColumnIndexOrThrow("list_name"));
											listData.friendly_URL = listsThatNeedUpdating.getString(listsThatNeedUpdating.getColumnIndexOrThrow("list_server_folder"));
											listData.friendly_URL_ext = listsThatNeedUpdating.getString(listsThatNeedUpdating.getColumnIndexOrThrow("list_server_unique_folder"));  
											
											tempLists.add(listData);
											listsThatNeedUpdating.moveToNext();
										}
									}
									listsThatNeedUpdating.close();
								}
								
								//For each list, update its records
								int numberOfLists = tempLists.size();
								// Each download runs its own staging and temp-to-real copy, one
								// list at a time.
								for (int i=0;i<=numberOfLists-1;i++){
									listData = tempLists.get(i);
									friendlyURL = listData.friendly_URL;
									friendlyURLExt = listData.friendly_URL_ext;
									boolean downloadList = true;
									boolean getSummaryInfo = false;
									// A raw download, not a summary, with performDownload true, so
									// each reported list is written locally.
									getRemoteListFromServer(friendlyURL, friendlyURLExt, token, getSummaryInfo, downloadList);
								}
									
							}
						}else{
							if (error != null){
								status =  error.errorDescription;
							}
						}
					}
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return remoteStorage;
	}
	
	/**
	 * Requests deletion of a stored backup with a GET to d/ plus its id, not an HTTP DELETE, and
	 * returns the parsed reply.
	 */
	public RemoteStorage deleteRemoteInstanceFromServer(String remoteInstanceId, String token) {	
    	RemoteStorage response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	ListError error;
    	Reader reader;
    	
    	String sURL = securePrefixURL + "d" + "/" + remoteInstanceId;
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		response = new RemoteStorage();
		try {
			responseFromRemoteCall = wsc.retrieveStream(sURL, token, tokenLocationInHeader);
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				if (reader !=null){
					response = gson.fromJson(reader, RemoteStorage.class);
					if (response !=null){
						status =  response.status;
						error = response.listerror;	
						if (status.equalsIgnoreCase(responseOKStatus)){
							
						}else{
							if (error != null){
								status =  error.errorDescription;
							}
						}
					}
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return response;
	}

	
	/**
	 * GETs "a" with the token and returns the parsed AuthResponse; login POSTs to the same path.
	 */
	public AuthResponse getLoggedInStatus(String token) {	
    	AuthResponse response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	Reader reader;
    	
    	response = new AuthResponse();
    	String sURL = securePrefixURL + "a";
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		try {
			responseFromRemoteCall = wsc.retrieveStream(sURL, token, tokenLocationInHeader);
			
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				response = gson.fromJson(reader, AuthResponse.class);
				status =  response.status;
				
			}	
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return response;
	}
	
	/**
	 * GETs "lo" with the token and returns the parsed reply, or a blank AuthResponse when no
	 * stream comes back.
	 */
	public AuthResponse logout(String token) {	
    	AuthResponse response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	Reader reader;
    	
    	response = new AuthResponse();
    	String sURL = securePrefixURL + "lo";
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		try {
			responseFromRemoteCall = wsc.retrieveStream(sURL, token, tokenLocationInHeader);
			
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				response = gson.fromJson(reader, AuthResponse.class);
				status =  response.status;
				
			}	
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return response;
	}
	
	/**
	 * POSTs the credentials JSON to "a" with an empty token value in the user_token slot and
	 * returns the parsed AuthResponse.
	 */
	public AuthResponse login(AuthenticationInputs inputs) {	
    	AuthResponse response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	Reader reader;	
    	String sURL = securePrefixURL + "a";
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		String token = "";
		String formPostData = new Gson().toJson(inputs, AuthenticationInputs.class);
		response = new AuthResponse();
		try {
			responseFromRemoteCall = wsc.postData(sURL, token, tokenLocationInHeader, formPostData);
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				response = gson.fromJson(reader, AuthResponse.class);
				status =  response.status;
				
			}	
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return response;
	}
	
	/**
	 * POSTs the registration JSON to "r", also with an empty token value.
	 */
	public AuthResponse register(RegistrationInputs inputs) {	
    	AuthResponse response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	Reader reader;	
    	String sURL = securePrefixURL + "r";
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		String token = "";
		String formPostData = new Gson().toJson(inputs, RegistrationInputs.class);
		response = new AuthResponse();
		try {
			responseFromRemoteCall = wsc.postData(sURL, token, tokenLocationInHeader, formPostData);
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				response = gson.fromJson(reader, AuthResponse.class);
				status =  response.status;
				
			}	
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return response;
	}
	
	/**
	 * POSTs to "pr" with an empty token value. Unlike most methods here, a failed call returns a
	 * reply carrying the error status and a message instead of a blank object.
	 */
	public PasswordResetResponse resetPassword(PasswordResetInputs inputs) {	
    	PasswordResetResponse response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	Reader reader;	
    	String sURL = securePrefixURL + "pr";
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		String token = "";
		String formPostData = new Gson().toJson(inputs, PasswordResetInputs.class);
		response = new PasswordResetResponse();
		// Replaced by the server's reply; without one the request failed.
		response.status = responseErrorStatus;
		response.listerror.errorDescription = "Could not reach the server. Please try again.";
		try {
			responseFromRemoteCall = wsc.postData(sURL, token, tokenLocationInHeader, formPostData);
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				response = gson.fromJson(reader, PasswordResetResponse.class);
				status =  response.status;
				
			}	
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return response;
	}
	
	/**
	 * POSTs the password change to "pwu" with the caller's token; a failed call returns a blank
	 * AuthResponse.
	 */
	public AuthResponse updatePassword(ChangePasswordInputs inputs, String token) {	
    	AuthResponse response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	Reader reader;	
    	String sURL = securePrefixURL + "pwu";
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		String formPostData = new Gson().toJson(inputs, ChangePasswordInputs.class);
		response = new AuthResponse();
		try {
			responseFromRemoteCall = wsc.postData(sURL, token, tokenLocationInHeader, formPostData);
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				response = gson.fromJson(reader, AuthResponse.class);
				status =  response.status;
				
			}	
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return response;
	}
	
	/**
	 * POSTs to "v" with the caller's token; as in resetPassword, a failed call returns the
	 * pre-filled error reply.
	 */
	public AuthResponse resendVerificationEmail(PasswordResetInputs inputs, String token) {	
    	AuthResponse response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	Reader reader;	
    	String sURL = securePrefixURL + "v";
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		String formPostData = new Gson().toJson(inputs, PasswordResetInputs.class);
		response = new AuthResponse();
		// Replaced by the server's reply; without one the request failed.
		response.status = responseErrorStatus;
		response.listerror.errorDescription = "Could not reach the server. Please try again.";
		try {
			responseFromRemoteCall = wsc.postData(sURL, token, tokenLocationInHeader, formPostData);
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				response = gson.fromJson(reader, AuthResponse.class);
				status =  response.status;
				
			}	
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return response;
	}
	
	/**
	 * POSTs the profile changes to "pu" with the token and returns the parsed reply.
	 */
	public AuthResponse updateProfile(ProfileInputs inputs, String token) {	
    	AuthResponse response;
    	InputStream responseFromRemoteCall;
    	Gson gson;
    	String status;
    	Reader reader;	
    	String sURL = securePrefixURL + "pu";
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		String formPostData = new Gson().toJson(inputs, ProfileInputs.class);
		response = new AuthResponse();
		try {
			responseFromRemoteCall = wsc.postData(sURL, token, tokenLocationInHeader, formPostData);
			if (responseFromRemoteCall != null){
				gson = new Gson();
				reader = new InputStreamReader(responseFromRemoteCall);
				response = gson.fromJson(reader, AuthResponse.class);
				status =  response.status;
				
			}	
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return response;
	}
	
	/**
	 * POSTs the event JSON to "el" with the session id in the session_id header. It returns true
	 * whenever a stream comes back; the body is never read, so a server-side error status still
	 * counts as logged.
	 */
	public boolean logEvent(EventInputs inputs, String sessionId) {	
		boolean successfulLog = false;
    	InputStream responseFromRemoteCall;
    	String sURL = securePrefixURL + "el";
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		String formPostData = new Gson().toJson(inputs, EventInputs.class);
		try {
			responseFromRemoteCall = wsc.postData(sURL, sessionId, sessionIdLocationInHeader, formPostData);
			if (responseFromRemoteCall != null)successfulLog = true;
					
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return successfulLog;
	}
	
	/**
	 * POSTs the raw string to "tp" over plain HTTP, sending the same string as both the user_token
	 * header value and the body; true means a stream came back.
	 */
	public boolean testPost(String inputs) {	
		boolean successfulLog = false;
    	InputStream responseFromRemoteCall;
    	String sURL = prefixURL + "tp";
		BetterWebServiceClient wsc = new BetterWebServiceClient();
		try {
			responseFromRemoteCall = wsc.postData(sURL, inputs, tokenLocationInHeader, inputs);
			if (responseFromRemoteCall != null)successfulLog = true;
					
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
		return successfulLog;
	}

}
