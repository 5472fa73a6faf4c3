/*
 * Shows the lists for one place and rewrites that place's list memberships through the content
 * provider. onCreate takes the place id from the data URI and loads the entries from the provider,
 * or from the Bundle kept by onRetainNonConfigurationInstance after a configuration change, then
 * binds them to MasterListAdapter. On save, a new list named in the text field is inserted and
 * appended. Then all of the place's memberships are deleted and one is inserted for each selected
 * entry.
 */
package com.valrivex.placebook;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivex.placebook.adapters.MasterListAdapter;
import com.valrivex.placebook.constants.Places;
import com.valrivex.placebook.data.model.ModelSelectListForPlace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectListForPlace extends BaseActivity {
	
	private final int NOT_A_PLACE = 0;
	private List<ModelSelectListForPlace> list = new ArrayList<ModelSelectListForPlace>();
	private ArrayAdapter<ModelSelectListForPlace> adapter;
    private ListView listViewMasterList;
    private final String SAVED_LISTS = "masterlist";
    
    private String placeId = "";
    private String placeName = "";
    
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        final Intent intent = getIntent();
        final String action = intent.getAction();
        
        final Uri mUri = intent.getData();

        // The place id is the second path segment: a path "/places/42" has segments "places" and
        // "42", giving "42". It stays a String until saving parses it.
        placeId = mUri.getPathSegments().get(1);
        
        // This must run before the adapter is built because it may replace the list object. When a
        // retained list exists, the provider query is skipped and the restored entries are shown.
        final boolean changeStateTo_HorizontalViewing = loadVerticalHorizontalStateChangeList();
        if (!changeStateTo_HorizontalViewing) {
        	getListsAssociatedWithThisPlace(mUri);
        }

        setContentView(R.layout.master_list_2);
        
        listViewMasterList = (ListView)findViewById(R.id.list);
        adapter = new MasterListAdapter(this, list);   
        listViewMasterList.setAdapter(adapter);  
        
        // The label becomes "Assign <b>name</b> to:" rendered through Html.fromHtml, so the place
        // name shows in bold. An empty name leaves the layout's label unchanged.
        final Bundle extras = intent.getExtras();
        if (extras != null) {
        	placeName = extras.getString("name");
        	if (!placeName.equals("")) {
                final String prependLabel = "Assign ";
                final String postpendLabel =" to:";
                
        		final TextView txtViewPlaceLabel = (TextView)findViewById(R.id.lbl_assign);
        		String finalLabel = prependLabel + "<b>" + placeName + "</b>" + postpendLabel;        		
        	    txtViewPlaceLabel.setText(Html.fromHtml(finalLabel));
        	}
        }
        
        //Hides the soft keyboard associated with the new list name field.
        final EditText txt = (EditText) findViewById(R.id.txt_new_list_name);
        final InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txt.getWindowToken(), 0);
        
    }
    
	private ModelSelectListForPlace get(String list_name, int list_id, int placeId, int sort_order, boolean remoteSynchedList, boolean originalSelected) {
		return new ModelSelectListForPlace(list_name, list_id, placeId, sort_order, remoteSynchedList, originalSelected);
	}
		
	//add record to master list, and member list
	public void Btn_save(View view) {
		// Order matters: the new list is appended first so the membership rewrite, which starts by
		// deleting everything for the place, covers it too.
		final int result_code = Activity.RESULT_OK;
		final Intent intent = new Intent(Intent.ACTION_VIEW);

		checkIfNewListShouldBeCreated(placeId);
		updatePlaceWithAssociatedLists(placeId);
				
		setResult(result_code, intent);
		finish();
	}
	
	public void Btn_cancel(View view) {
		final int result_code = Activity.RESULT_CANCELED;
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		setResult(result_code, intent);
		finish();
	}
	
	/**
	 * A list is created only when the name field is non-empty. The provider's returned URI carries
	 * the new id as its second path segment. When that id is present and not "0", an entry is
	 * appended with sort order 3, not remote-synced and marked originally selected. Returns
	 * whether an entry was appended.
	 */
	private boolean checkIfNewListShouldBeCreated(String placeId){
		boolean returnValue = false;
	
		final EditText txtViewListName = (EditText) findViewById(R.id.txt_new_list_name);
		final String listName = txtViewListName.getText().toString();
		if (!listName.equals("") && listName!=null) {
			Uri result = insertList(listName);
			String newListId = result.getPathSegments().get(1);
			if (!newListId.equals("") && newListId!=null && !newListId.equals("0") ) {
				buildMasterList(list.size(), Integer.parseInt(placeId), Integer.parseInt(newListId), listName, 3, false, true);
				returnValue = true;
			}
		}
		return returnValue;
	}
	
	
	/**
	 * Deletes every membership of the place, then walks the entries. A selected entry gets a
	 * membership row with its own sort order. A remote-synced list is refreshed through
	 * updateRemoteListData when it is selected now, or when it was selected originally and has
	 * been cleared. Always returns true.
	 */
	private boolean updatePlaceWithAssociatedLists(String placeId) {
		final long place_id = Long.parseLong(placeId);
		deleteListPlaces(place_id);
		
		for (int i = 0; i <= list.size()-1 ; i++){
			ContentValues otherValues = new ContentValues();
			
			boolean isChecked = list.get(i).isSelected();
			boolean isRemoteList = list.get(i).isInRemoteSyncedList();
			boolean isOriginallySelected = list.get(i).originalIsSelected();
			
			int listId = list.get(i).getListId();
			
			// Loads the list's own row into the inherited listCursor; BindDataToListDetailView
			// runs only when that query returns rows.
			Uri mUriMainList = ContentUris.withAppendedId(Places.Place.CONTENT_LIST_URI, listId);
			listCursor = getContentResolver().query(mUriMainList, null, null, null, null);
			if (listCursor != null && listCursor.getCount() > 0) {
				BindDataToListDetailView();
			}
			
			if (isChecked) {
				insertListPlace(place_id, listId, list.get(i).getSortOrder());
				if (isRemoteList) {
					updateRemoteListData(listId);
				}
			} else {
				if (isOriginallySelected && isRemoteList) {
					updateRemoteListData(listId);
				}
			}
		}
		
		return true;
	}
	
	
	
	private Uri insertList(String ListName) {
		//insert to master list
		ContentValues values = new ContentValues();
		values.put("list_name", ListName);
		Uri result = getContentResolver().insert(Places.Place.CONTENT_LIST_URI, values);
		return result;
	}
	
	private Uri insertListPlace(long placeId, int list_id, int sort_order) {
		ContentValues values = new ContentValues();
		values.put("id", placeId);
		values.put("list_id", list_id);
		values.put("sort_order", sort_order);
		Uri result = getContentResolver().insert(Places.Place.CONTENT_MEMBER_LISTS_URI, values);
		return result;
	}
	
	/**
	 * A place id of 0 deletes nothing and returns 0. Otherwise the place id is appended to the
	 * member-lists URI and the provider decides which rows match.
	 */
	private int deleteListPlaces(long placeId) {
		int NumberOfRowsImpacted = 0;
		if (placeId!=0) {
			Uri listPlaceUri = ContentUris.withAppendedId(Places.Place.CONTENT_MEMBER_LISTS_URI, placeId);
			NumberOfRowsImpacted = getContentResolver().delete(listPlaceUri, null, null);
		}
		return NumberOfRowsImpacted;
	}
	
	/**
	 * Builds one entry per distinct list, but only consecutive rows with the same list_id
	 * collapse: list_id rows 5, 5, 7 give two entries, while 5, 7, 5 give three. An entry is
	 * originally selected when its row's _id is non-zero, and remote-synced when
	 * list_server_unique_folder is non-null and non-empty.
	 */
	private void getListsAssociatedWithThisPlace(Uri mainListUri) { 
		Cursor cursor = getContentResolver().query(mainListUri, null, null, null, null);
    	int prev_list_id = 0;
    	int currentRow = 0;
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
		
				int placeId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				int list_id = cursor.getInt(cursor.getColumnIndexOrThrow("list_id"));
				String list_name = cursor.getString(cursor.getColumnIndexOrThrow("list_name"));
				int sort_order = cursor.getInt(cursor.getColumnIndexOrThrow("sort_order"));
				String listUniqueDirectory = cursor.getString(cursor.getColumnIndexOrThrow("list_server_unique_folder"));
	
				boolean remoteSynchedList = false;
				if (listUniqueDirectory!= null){
					if (!listUniqueDirectory.equalsIgnoreCase("")){
						remoteSynchedList = true;
					}
				}
				
				if (list_id != prev_list_id) {
					boolean setOriginalSelected = false;
					if (placeId!=0) {
						setOriginalSelected = true;
					}
					buildMasterList(currentRow, placeId, list_id, list_name, sort_order, remoteSynchedList, setOriginalSelected);
					currentRow++;
				}
				prev_list_id = list_id;
				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	
	private void buildMasterList(int currentRow, int placeId, int list_id, String list_name, int sort_order, boolean remoteSynchedList, boolean originalSelected) {
		list.add(get(list_name, list_id, placeId, sort_order, remoteSynchedList, originalSelected));
	}

	
	/**
	 * Returns true, after replacing list, only when a Bundle was retained from before a
	 * configuration change.
	 */
	private boolean loadVerticalHorizontalStateChangeList() {
        final Object data = getLastNonConfigurationInstance();
        final Bundle savedState = (Bundle) data;
        if (savedState != null) {
        	list = (List<ModelSelectListForPlace>)savedState.getSerializable(SAVED_LISTS);
            return true;
        }
        return false;
	}
	
	/**
	 * The entries are kept as a Serializable inside a Bundle under SAVED_LISTS, the key
	 * loadVerticalHorizontalStateChangeList reads back.
	 */
	@Override
    public Object onRetainNonConfigurationInstance() {
        final Bundle savedState = new Bundle();
        savedState.putSerializable(SAVED_LISTS, (Serializable) list);
        return savedState;
    }
}
