package com.valrivex.placebook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivex.placebook.adapters.MasterListCursorAdapter3;
import com.valrivex.placebook.adapters.PlacesWithinListReadOnlyCursorAdapter;
import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.constants.Places;

/**
 * Shows the places in one list, read-only in pick mode or editable in edit mode, based on the
 * incoming intent action.
 */
public class PlacesWithinList extends ListActivity
{
	 

	 
	    private static final String TAG = "ManageAllLists";

	    
	    private int mState;
	    private Uri mUri;
	 
	    private Cursor allListsCursor;
	    
	    
	    private static final int ACTIVITY_REQUEST_CODE = 0;
	    private ListView list;
	    private long listId;
		
	    
		
		private static final int STATE_EDIT = 1;
	    
	    private static final int STATE_PICK = 3;
		
		
		
	    public void onCreate(Bundle icicle)
	    {
	        super.onCreate(icicle);

	        // Get the intent that started this Activity
	        Intent intent = getIntent();
	        
	        // Get the Uri of the list that was clicked on, from the intent just received
	        mUri = intent.getData();
	       // find list id from URI
	        String ListId = mUri.getPathSegments().get(1);
	        
	        // An empty or missing id calls finish(), but onCreate still runs to the end with
	        // listId left at 0.
	        if(ListId != null)
	        {
	        	if(!ListId.equals("")) 
	        		listId = Integer.parseInt(ListId);
	        	else
	        		this.finish();
	        }
	        else
	        	this.finish();
	    	
	        // Get the action that the incoming intent requests
	        String action = intent.getAction();
	        if (Intent.ACTION_EDIT.equals(action))
	        {
	            mState = STATE_EDIT;
	            // Edit and pick use different provider URIs for the same list id, so they may
	            // return different rows for the same list.
	            mUri = ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_EDIT_URI, listId);
	        }
	        else 
	        {
	        	mState = STATE_PICK;
	            mUri = ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_URI, listId);
	        }

        populateAllLists();
        
	        if(mState == STATE_PICK) // view mode: a click opens the place
	        {
		        list =  getListView();
		        list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		        {
		        	 public void onItemClick(AdapterView parent, View v, int position, long id) 
		        	 {  
		        		 int positionHeader = 0;
		        		 // Position 0 is the header view added in populateAllLists, and the footer
		        		 // has no row behind it, so a click on either is ignored.
		        		 if(position != positionHeader && list.getItemAtPosition(position) != null) //header and footer represent user click nowhere
		        		 {
		        			
		        			// Perform action on list click
		        			Cursor cursor = (Cursor) list.getItemAtPosition(position);
		        	         Integer PlaceId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		        	         
		        	         // Tell the place editor view to try to take care of this intent.
		         	        Intent intent = new Intent(getApplicationContext(), PlaceEditor.class);
		         	        String action = Intent.ACTION_PICK;
		         	        
		         	        Uri uri = ContentUris.withAppendedId(Places.Place.CONTENT_URI, PlaceId);

		         	        intent.setData(uri);
		         
		         	        intent.setAction(action);

		         	        // The result comes back through onActivityResult, which forwards a map
		         	        // location to this screen's own caller.
		         	        startActivityForResult(intent,  Intent_List.INTENT_RETURN_CODE_GO_TO_MAP);
		        		 }

		        	 }
		        });

	        }
    }
	    
	    
	    private void populateAllLists()
	    {
	    	allListsCursor = getAllLists();
	    	// Both adapters bind these three columns to the single label view.
	    	String[] fields = new String[] { "checked", "name", "sort_order"};
	    	
	        //Create cursor adapter and apply it to the listView
	    	PlacesWithinListReadOnlyCursorAdapter ViewOnlyAdapter = null;
	    	MasterListCursorAdapter3 EditAdapter = null;
	    	
	    	int placeHeaderLayout;

	    	if(mState == STATE_EDIT)
	    	{
	    		int placeListLayout = R.layout.list_editable_places_row2;
	    		placeHeaderLayout = R.layout.lists_manage_all_header;
	            EditAdapter = new MasterListCursorAdapter3(this, placeListLayout, allListsCursor, fields, new int[]{R.id.label}, listId);
	    	}
	    	else
	    	{
	    		int placeListLayout = R.layout.list_view_places_row;
	    		placeHeaderLayout = R.layout.lists_view_all_header;
	            ViewOnlyAdapter = new PlacesWithinListReadOnlyCursorAdapter(this, placeListLayout, allListsCursor, fields, new int[]{R.id.label}, listId);
	    	}

	        // Add a header to the list view.
	    	View header = getLayoutInflater().inflate(placeHeaderLayout, null);
	        
	        // set the list_name (same for all rows)
	        String listNameDisplay = "Select Places:";
	        
	        String listName = "";
	        // The list name is read from the first row, when there is one.
	        try {
				if (allListsCursor.moveToFirst())
					listName = allListsCursor.getString(allListsCursor.getColumnIndexOrThrow("list_name"));
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}

			if(listName != null && !listName.equals(""))
			{
				listNameDisplay = listName;
			}
			
			TextView textViewListName = (TextView) header.findViewById(R.id.lbl_list_name);
			textViewListName.setText(listNameDisplay);
	        
	        // Add a footer to the list view.
	        View footer = getLayoutInflater().inflate(R.layout.lists_manage_all_footer, null);
	        
	        ListView listView = getListView();
	        // Header and footer are added before setListAdapter, the order the older ListView
	        // requires.
	        listView.addHeaderView(header);
	        listView.addFooterView(footer);
	        if(mState == STATE_EDIT)
	        	setListAdapter(EditAdapter);  
	        else
	        	setListAdapter(ViewOnlyAdapter);  
	        
	    }
	    
	 
	    
	    
	    
	    private Cursor getAllLists()
	    {
	    	  
	    	// Contruct the query with the desired arguments.
	    	Uri uri = mUri;
	    	String[] projection = null;
	    	String selection = null;
	    	String[] selectionArgs = null;
	    	String sortOrder = null;
	    	
	    	// Query the provider
	    	Cursor c = getContentResolver().query(
	    	     uri, // The content URI of the places in this list
	    	 	 projection,  // The columns to return for each row
	    	     selection,  // Selection criteria
	    	     selectionArgs,  // Selection criteria
	    	 	 sortOrder   // The sort order for the returned rows
	    	     
	    	);
		         
	        return c;
	    }

        
	    public int removePlaceFromList(long listId, int placeId)
	    {
	    	String[] values = {Integer.toString(placeId)};
	    	
	    	Uri uri = ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_URI, listId);

	    	// The place id goes in as a selection argument with a null selection, so the provider
	    	// must read it from the args alone.
	    	int NumberOfRowsImpacted = this.getContentResolver().delete(
	    		    uri,  // the list the place is removed from
	    		    null,         // no place selection criteria
	    		    values     // the place to remove
	    		);

			 changesMadeSoCheckForCloudUpdates = true;

	    	return NumberOfRowsImpacted;
	    }
	    
	    
	    public int updateSortOrderForPlace(long listId, int placeId, int sort_order)
	    {
	    	ContentValues values = new ContentValues();
	    	values.put("list_id", listId);
	    	values.put("id", placeId);
	    	values.put("sort_order", sort_order);

	    
	    	Uri uri = ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_URI, listId);

	    	// Updates the database
	    	int numberOfRowsImpacted = this.getContentResolver().update(
	    		    uri,  // the list the place belongs to
	    		    values,  // the current values
	    		    null,         // no place selection criteria
	    		    null       // no selection criteria
	    		);
	    	// When no membership row exists to update, one is inserted with the same values, so
	    	// the call acts as an upsert; the return is still 0 in that case.
	    	if(numberOfRowsImpacted == 0)
	    	{
	    		getContentResolver().insert(Places.Place.CONTENT_MEMBER_LISTS_URI, values);
	    	}
			 
			 // Marks the list as changed so closing reports a code that tells the caller to check
			 // for cloud updates.
			 changesMadeSoCheckForCloudUpdates = true;

	    	return numberOfRowsImpacted;
	    }
	    
	    public void changeSortOrder(long listId, int placeId, int sortOrder)
	    {
	    	// The adapter's values are kept in fields because the dialog is built later in
	    	// onCreateDialog and reads them there.
	    	listId_from_cursor_adapter = listId;
	    	placeId_from_cursor_adapter = placeId;
	    	sortOrder_from_cursor_adapter = sortOrder;
	    	
	    	showDialog(DIALOG_SET_SORT_ORDER);
	    }
	    
	    
	    
		/**
		 * Not a constant: it grows with each request, so showDialog always passes an id not seen
		 * before and forces a new dialog.
		 */
		private int DIALOG_SET_SORT_ORDER = 0;		// ID of the dialog

	    
	    // each request gets a new dialog id so the dialog is rebuilt with the current sort order
	    protected Dialog onCreateDialog(int id)
	     {
	    	// The dialog from the previous request is removed so old dialogs do not build up.
	    	if(DIALOG_SET_SORT_ORDER > 0)
	    		removeDialog(DIALOG_SET_SORT_ORDER - 1);
	    	
	    	++DIALOG_SET_SORT_ORDER;

	    	return dialogChangeSortOrder();
	      }
	    
	    private long listId_from_cursor_adapter;
	    private int placeId_from_cursor_adapter;
	    private int sortOrder_from_cursor_adapter;

	    
	    private Dialog dialogChangeSortOrder()
	     {
	    	LayoutInflater factory = LayoutInflater.from(PlacesWithinList.this);
	    	final View view = factory.inflate(R.layout.dialog_change_sort_order, null);
	         
	    	EditText textViewSortOrder = (EditText) view.findViewById(R.id.txt_sort_order);
	    	textViewSortOrder.setText(Integer.toString(sortOrder_from_cursor_adapter));

	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage("Change the sort order")
	    	       .setView(view)
	    	       .setCancelable(false)
	    	       .setPositiveButton("Change Sort Order", new DialogInterface.OnClickListener() 
	    	       {
	    	           public void onClick(DialogInterface dialog, int id) 
	    	           {
	    	                // store sort order
	    	           	EditText textViewSortOrder = (EditText) view.findViewById(R.id.txt_sort_order);
	    	        
	    	           	String sort_order = textViewSortOrder.getText().toString();
	    	           	if(sort_order != null && !sort_order.equals(""))
	    	           	{
	    	           		try
	    	           		{
	    	           			// On bad input the previous sort order stays, and the update below
	    	           			// still runs with it.
	    	           			sortOrder_from_cursor_adapter = Integer.parseInt(sort_order);
	    						        
	    	           		}
	    	           		catch (NumberFormatException e)
	    	           		{
	    	           				// keep the previous sort order
	    	           		} 

	    	           		updateSortOrderForPlace(listId_from_cursor_adapter, placeId_from_cursor_adapter, sortOrder_from_cursor_adapter);

	    	           	}
	    	                
	    	           }
	    	       })
	    	       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
	    	       {
	    	           public void onClick(DialogInterface dialog, int id) 
	    	           {
	    	                dialog.cancel();
	    	           }
	    	       });
	    	AlertDialog alert = builder.create();
	         return alert;
		 }
	    
	    
	    public void Btn_close(View v)
	    {
	    	closeActivity();
	    }
	    
	    private boolean changesMadeSoCheckForCloudUpdates = false;
	    
	    private void closeActivity()
	    {
	    	// -1 equals RESULT_OK; any change made here turns it into the changed code.
	    	int result_code = RESULT_OK;
	    	
	   	 if(changesMadeSoCheckForCloudUpdates)
	   		result_code = Intent_List.RESULT_CODE_PLACES_WITHIN_LISTS_CHANGED;
		
			Intent intent = new Intent(Intent.ACTION_VIEW);
			setResult(result_code, intent);
			finish();
	    }
	    
	    public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {
	    	
	    	// In edit mode, Back runs the default handling and then closes with a result, so the
	    	// setResult in closeActivity follows the super call.
	    	boolean returnValue = super.onKeyDown(keyCode, event);
	    	
	    	if (keyCode == KeyEvent.KEYCODE_BACK && mState == STATE_EDIT)
	    	{
	       		   closeActivity();	
	        }
		    return returnValue;

	    }
	    
	    public void Btn_cancel(View v)
	    {
	    	// After the Activity sends a result back to the calling Activity, it calls finish() to stop the Activity and clean up.
	    	int result_code = RESULT_CANCELED;
	    	Intent intent = new Intent(Intent.ACTION_VIEW);
	    	
			setResult(result_code, intent);
			finish();
	    }
	    
	    
	    private Uri insertList(String ListName)
	    {
	        ContentValues values = new ContentValues();

	        values.put("list_name", ListName);
	        
        Uri uri = getContentResolver().insert(Places.Place.CONTENT_LIST_URI, values);

	        
	        return uri;
	    }
	    
	    
	    private Uri insertListPlace(long PlaceId, int list_id, int sort_order)
	    {
	        ContentValues values = new ContentValues();

	        values.put("id", PlaceId);
	        values.put("list_id", list_id);
	        values.put("sort_order", sort_order);
	        
            Uri uri = getContentResolver().insert(Places.Place.CONTENT_MEMBER_LISTS_URI, values);

	        
	        return uri;
	    }
	    
	    private int deleteListPlaces(long PlaceId)
	    {
	    	
	    	int NumberOfRowsImpacted = 0;
	    	
	    	// A place id of 0 deletes nothing and returns 0.
	    	if(PlaceId != 0)
	    	{
	    	Uri listPlaceUri = ContentUris.withAppendedId(Places.Place.CONTENT_MEMBER_LISTS_URI, PlaceId);

	    		// Deletes the list-place entries
	    		NumberOfRowsImpacted = this.getContentResolver().delete(
	    		    listPlaceUri,  // the id of the place whose list entries are deleted
	    		    null,         // no place selection criteria
	    		    null         // no place selection criteria
	    		);
	    	}
	    	
	 
	    	return NumberOfRowsImpacted;
		}
	    
	  		  

	    @Override
	    public void onDestroy() 
	    {
	    	super.onDestroy();

	       try {
	    	   // The cursor is null if onCreate never reached the query; the catch covers that
	    	   // case as well as failures on close.
	    	   allListsCursor.close();
	    	   allListsCursor = null;

	    	    } 
	       catch (Exception e)
	       {
	    	   e.printStackTrace();
	       }
	    }
	    
	    private boolean loadVerticalHorizontalStateChangeList()
	    {
	    	Object data = getLastNonConfigurationInstance();

	    	Bundle SavedState = (Bundle) data;
	    	
	    	if (SavedState != null)
	    	{

			        	return true;
	    	}
	    	else
	    	{
	    		return false;
	    	}
	
	    }
	    
	    public Object onRetainNonConfigurationInstance ()
	    {
			Bundle SavedState = new Bundle();
			
			return SavedState;
		    
	    }
	    
	    @Override
		protected void onActivityResult(int requestCode, int resultCode,
		      Intent data)
		{     
			// This checks the result code, not the request code; the place editor must return the
			// go-to-map code for the location to be forwarded.
			if(resultCode == Intent_List.INTENT_RETURN_CODE_GO_TO_MAP) 
			{
				 int result_code = Intent_List.INTENT_RETURN_CODE_GO_TO_MAP;
				// pass the map location back to parent, so main view can show it
				Intent intent = new Intent(Intent_List.INTENT_MAP_VIEW);
	             
				// If there are no extras, the map intent is still returned to the caller, but with
				// no location in it.
				Bundle extras = data.getExtras(); 
	           
				if (extras != null) 
				{   
					int  iLatitude= extras.getInt("latitude");
					int  iLongitude = extras.getInt("longitude");
					int  latspan = extras.getInt("latspan");
					int  longspan = extras.getInt("longspan");

					// data passed from map view
					long listId = extras.getLong("list_id");

					
					intent.putExtra("latitude", iLatitude);
					intent.putExtra("longitude", iLongitude);
					intent.putExtra("latspan", latspan);
					intent.putExtra("longspan", longspan);
					intent.putExtra("list_id", listId);
				
				 
				}

				setResult(result_code, intent);
				finish();
			}
			
					
		}	    

	    

	}
