/*
 * Shows, edits, creates and enriches one place row held by a content provider, switching between a
 * read-only detail layout and an edit form in a single activity. onCreate picks the state (edit,
 * show, insert) from the intent action and sets the first layout. getPlace reads the row into
 * member fields, and setViewFieldValues pushes those fields into whatever layout is current. Edits
 * come back through getCurrentViewFieldValues into savePlaceInDatabase. GetAsyncPlaceDetails
 * queries Google Places, Yelp and Foursquare off the UI thread and merges the results into the
 * same fields before saving or redisplaying. The member fields are the state all these paths
 * share, and forceDatabaseQuery decides whether the next getPlace reloads them from the database
 * or reuses them.
 */
package com.valrivex.placebook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.constants.Places;
import com.valrivex.placebook.constants.Search_Constants;
import com.valrivex.placebook.constants.Tab_Menu_Constants;
import com.valrivex.placebook.data.model.ModelSelectListForPlace;
import com.valrivex.placebook.location.LocationUtilities;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.valrivex.placebook.search.FoursquareSearchWorker;
import com.valrivex.placebook.search.GooglePlacesSearchWorker;
import com.valrivex.placebook.search.PlaceSearchManager;
import com.valrivex.placebook.search.SearchWorker;
import com.valrivex.placebook.search.SelectPlaceFromNearbyPlaces;
import com.valrivex.placebook.search.YelpSearchWorker;
import com.valrivex.placebook.ui.ShareFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Every switch of screen calls setContentView and then getPlace, because setViewFieldValues looks
 * up views by id in the layout that is current at that moment. The member fields survive a layout
 * swap; the views and anything typed into them do not.
 */
public class PlaceEditor extends BaseActivity {
	
	// constants
	static final int DIALOG_GET_PLACE_UPDATES = 1000;	
	static final int DIALOG_DELETE_PLACE = 100;

	
	/**
	 * One request code is shared by every sub-activity launched here, so onActivityResult tells
	 * the results apart by result code and by the action of the returned intent, not by this
	 * value.
	 */
	private static final	int ACTIVITY_REQUEST_CODE = 0;
	/**
	 * Columns asked of the provider for mUri. BindDataToPlaceDetailView also reads url1,
	 * storage_id, status, visibility, place_types, map_show, pin_color and
	 * list_server_unique_folder through getColumnIndexOrThrow, so the provider's result must carry
	 * those too or the bind throws IllegalArgumentException.
	 */
	private static final String[] PROJECTION = new String[] {
	     	"_id", 
	     	"name",
	     	"description",
	     	"phone",
	     	"internationalphone", 
	     	"address",
			"latitude",
			"longitude",
			"list_name",
			"list_id",
			"unique_id",
	     	"source_id",
	     	"extref1",
	     	"extref2",
	     	"extref3",
			"ratingurl1",
	     	"ratingurl2",
	     	"ratingurl3",
	     	"checkins3",
	     	"specialcount3",
	     	"website"
	};
	private static final String 	TAG = "PlaceEditor";
	private final int NOT_A_PLACE = 0;
	private Cursor 	mCursor;
	private Uri 	mUri;
	private int 	placeTypeCode;
	public  String      latitude;
	/**
	 * Device position handed in by the caller's extras. It is the search centre in doInBackground
	 * and the origin for the distance stored on an autofill insert; it stays 0 when the intent has
	 * no extras.
	 */
	private int 	iCurrentLatitude;
	private int 	iCurrentLongitude;
	/**
	 * Place coordinates in the stored integer form; mLatitude and mLongitude hold the matching
	 * decimal strings, and each place in this class that assigns one of the pair also derives the
	 * other through LocationUtilities.
	 */
	private int 	iLatitude;
	private int 	iLongitude;
	/**
	 * Row id of the place, read from the cursor's _id or parsed from the URI an insert returns; 0
	 * until one of those has happened.
	 */
	private Integer m_id = 0;
	
	private String m_ListName;
	private Integer m_ListId;
	private String mName; 
	private String mDescription; 
	private String mAddress; 
	private String mPhone; 
	private String mInternationalPhone;
	private Integer mVisibility = 0;
	/**
	 * 0 marks a place whose online details have not been merged yet: setViewFieldValues fetches
	 * automatically only while it is 0, and it becomes 1 after an autofill insert or after
	 * updateSearchStatus succeeds.
	 */
	private Integer mStatus = 0;
	private String mSource;  
	private String mUniqueId; 
	private String mLatitude; 
	private String mLongitude;
	private String mUrl;
	private String mUrl2;
	private String mUrl3;
	private String mReference;
	private String mReference2;
	private String mReference3;
	/**
	 * Displayed as plain text in the Google Places row, and its being blank hides that row;
	 * mRatingURL2, by contrast, is loaded as an image.
	 */
	private String mRatingURL1 = "";
	private String mRatingURL2 = "";
	private String mWebsiteURL;
	/**
	 * Boxed so it can be null: onPostExecute copies checkins3 straight from the fetched values,
	 * and a null here hides the Foursquare logo in setViewFieldValues.
	 */
	private Integer mFoursquareCheckIns = 0;
	private Integer mFoursquareSpecialCount = 0;
	private String mPlaceTypes;
	private String mStorageId;
	/**
	 * True makes the next getPlace requery the provider; false makes it redisplay the member
	 * fields as they are. onActivityResult sets it false so the onResume that follows does not
	 * overwrite freshly picked or fetched data with the stored row.
	 */
	private boolean forceDatabaseQuery = true;
	/**
	 * Limits the automatic nearby-places lookup for a new place to one per activity instance;
	 * without it, each onResume after the picker returns would launch the picker again.
	 */
	private boolean iTriedToGetAutomaticUpdateOnce = false;
	/**
	 * Keeps the place_page event to one log call per activity instance, although
	 * setViewFieldValues runs on every resume and after every fetch.
	 */
	private boolean iAlreadyLoggedThisPlace = false;
	
	private String CURRENT_STATE = "state";
	private boolean mHasPlaceBeenSaved = false;
	private String HAS_BEEN_SAVED = "hasplacebeensaved";
	private String LISTS_ASSOCIATED_WITH_PLACE = "Lists";

	/**
	 * Rebuilt on each database load, with one entry per cursor row that carries a list; used both
	 * to draw the read-only list rows and to refresh those lists after a save or delete.
	 */
	private List<ModelSelectListForPlace> listsAssociatedWithThisPlace;
	private String linkToYelpOptionSelection = "";
	private String linkToFoursquareOptionSelection = "";
	private String retrieveFoursquareUpdates = "";
	/**
	 * Set by retrieveSavedExternalLinkPrefs on every resume; only the stored value answer_no turns
	 * a service off, so a missing preference keeps it on. doInBackground checks these flags before
	 * contacting Yelp or Foursquare.
	 */
	private boolean bRetrieveFoursquareUpdates = true;
	private String retrieveYelpUpdates = "";
	private boolean bRetrieveYelpUpdates = true;


	/**
	 * Holds the dialog last built by onCreateDialog; null for an unknown id.
	 */
	Dialog dialog = null;
	/**
	 * True from onCreate's autofill fetch until onPostExecute has inserted the row. While it is
	 * set, onResume skips getPlace, since the fetched place has no row of its own yet.
	 * originallyObtainedPlaceIdFromAutofill stays true afterwards so that closing returns to the
	 * map.
	 */
	private boolean usePlaceIdFromAutofill = false;
	private boolean originallyObtainedPlaceIdFromAutofill = false;
	/**
	 * Compared with SHOW_ON_MAP to pick the label and action of the show/hide pin control.
	 */
	private Integer m_showPlaceOnMap;
	private String mPlacePinColor;

    /**
     * Forwarded to PlaceSearchManager when the distance of an autofilled place is computed; it is
     * null when the caller's extras omit it.
     */
    private String distanceUnits = "";
    /**
     * Shown in the address label while a fetch runs, replaced by the stage text from
     * onProgressUpdate and restored to "Address:" in onPostExecute.
     */
    private static final String mLoadingMessage = "Getting updates...";
    private final static String placeSavedMessage = "Go to the 'My Places' tab to access this saved place.";

	
	/**
	 * Decides state and layout only; the place data itself is loaded in onResume, which always
	 * runs after onCreate, so views are filled once the layout exists.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
		// =================== 
        // Set Intent based on state (1 = edit, 2 = insert, 3 = show place)
        // ====================

		// get parameters
		Intent intent = getIntent();
		// The action alone selects the mode; any other action ends the activity before extras or
		// layouts are touched.
		String action = intent.getAction();
		String placeIdfromAutofill = "";
		// Zero coordinates are passed on purpose: with a non-empty reference getUpdatedPlaceInfo
		// ignores them, and with an empty reference zeros stop it from opening the nearby-places
		// picker.
		int latDoesntMatter=0, longDoesntMatter=0;

		if (Intent.ACTION_EDIT.equals(action)) {
			// Requested to edit: set that state, and the data being edited.
			mState = STATE_EDIT;
			mUri = intent.getData();
		} else if (Intent.ACTION_PICK.equals(action)) {
			// Requested to show a place: set that state, and the data being edited.
			mState = STATE_PICK;
			mUri = intent.getData();
		} else if (Intent.ACTION_INSERT.equals(action)) {
			// Requested to create a new place.
			mState = STATE_INSERT;
			// Creates an empty row at once, so later saves are updates on mUri; a null result
			// means the provider refused the insert.
			mUri = getContentResolver().insert(intent.getData(), null);
			// If we were unable to create a new place, then just finish
			// this activity.
			if (mUri == null) {
				Log.e(TAG, "Failed to insert new Place into " + getIntent().getData());
				finish();
				return;
			}
			// The new entry was created, so assume all will end well and
			// set the result to be returned.
           	setResult(RESULT_OK, (new Intent()).setAction(mUri.toString()));
		} else {
			// Whoops, unknown action!  Bail.
			Log.e(TAG, "Unknown action, exiting");
			finish();
			return;
		}

		// Without extras the place is treated as a personal place, and the current-location fields
		// keep their default 0.
		Bundle extras = intent.getExtras();

		if (extras == null) {
			placeTypeCode = Intent_List.PLACE_TYPE_MY_PLACE;
		} else {
			// get place type
			placeTypeCode = extras.getInt(Intent_List.PLACE_TYPE_KEY);
			// Bundle.getInt returns 0 for a missing key, so absent coordinates read as 0, which is
			// the value the code elsewhere treats as "no position".
			iCurrentLatitude = extras.getInt("currentLatitude");
			iCurrentLongitude = extras.getInt("currentLongitude");
			// getString returns null for a missing key, which is why the autofill test below
			// checks for null before comparing with the empty string.
			placeIdfromAutofill = extras.getString("placeid");
            distanceUnits = extras.getString("distanceunits");
        }


        // ================= 
        // onCreate()
        // ==================

		if (mState == STATE_PICK) {
            // Personal places and places opened from a highlighted list use the detail layout with
            // edit, delete and list controls; any other type, such as a search result, uses the
            // search-result layout with Save and Close buttons.
            if ((placeTypeCode == Intent_List.PLACE_TYPE_MY_PLACE) || (placeTypeCode == Intent_List.PLACE_TYPE_HIGHLIGHTED_PLACE_LIST)) {
                setContentView(R.layout.place_detail_4);
            } else {
                setContentView(R.layout.place_search_results_detail_2);
			 // only do the auto place search and update the place if this is called from an autofill enabled activity
				if (placeIdfromAutofill != null && !placeIdfromAutofill.equals("")) {
					// Autofill path: no row exists yet, so details are fetched right away, and
					// onPostExecute inserts the result as a search-result row and displays it.
					usePlaceIdFromAutofill = true;
					originallyObtainedPlaceIdFromAutofill = true;
					mReference = placeIdfromAutofill;
					placeReferenceVersion = getPlaceStorageVersion(placeIdfromAutofill);
					latDoesntMatter = 0; longDoesntMatter = 0;
					// Passes the inherited placeReferenceCleaned field, not placeIdfromAutofill
					// itself.
					getUpdatedPlaceInfo(placeReferenceCleaned, latDoesntMatter, longDoesntMatter);
                }
            }
        } else if ((mState == STATE_EDIT) || (mState == STATE_INSERT)) {
			// Edit and insert share one form; for an insert the form stays empty until
			// setViewFieldValues runs from onResume.
			setContentView(R.layout.place_edit);
		}


    }
    

    
    
    // ======================
	// onResume()
	// ======================
    @Override
    protected void onResume() {
        super.onResume();
        // a place loaded via autofill is shown from onPostExecute() instead
        if (!usePlaceIdFromAutofill) {
			
	        // Runs on every resume, including each return from a sub-activity, so whatever that
	        // activity changed is shown; forceDatabaseQuery decides whether that means a reload.
	        getPlace();
	
	        // Read after getPlace, so link and update choices made in the preferences screen apply
	        // to the next fetch or link.
	        retrieveSavedExternalLinkPrefs();
	        
	        if (mState == STATE_PICK) {
	        }
        }
    }    

    
 
    public void Btn_GoToYelp(View v) {			
        String finalURL = getFinalExternalLink(mReference2, mUrl2, "key_link_external_yelp", "http://m.yelp.com/biz/", "yelp4:///biz/");
        if ((finalURL != null) && (!finalURL.equalsIgnoreCase(""))) {
	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalURL));
	        startActivity(intent);
        }
    	return;
    }	


	public void Btn_Website(View v) {		
		// Reading the UI here means a website typed in edit mode is used before it has been saved.
		boolean bGetValuesFromUI = true;
        // only call if the field is populated and the URL is valid (validation tries once to make it valid by adding 'http://')
		if ((mWebsiteURL != null) && (!mWebsiteURL.equalsIgnoreCase(""))) {
			// in edit mode the value entered on the UI is used
			if (validateWebsiteURL(bGetValuesFromUI)) {
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebsiteURL));
		        startActivity(intent);
			}
		}
            
 	}

 
	public void Btn_GooglePlaces(View v) {

		// only call if the field is populated
		if ((mUrl != null) && (!mUrl.equalsIgnoreCase(""))) {
	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
	        startActivity(intent);
		}
    	return;
 	}


 	public void Btn_MapApp(View v) {
	    // only call if the field is populated
		if ( (mLatitude != null) && (mLongitude != null) &&
			 (!mLatitude.equals("")) && (!mLongitude.equals("")) ) {
			
			launchMapApp();
		}
    	return;
 	}


    public void Btn_GoToFoursquare(View v) {		
    	String finalURL;
    	// The browser-style venue URL serves as the probe: if a non-browser activity answers it,
    	// the link is rebuilt from mReference3 and the native app gets it; otherwise the stored
    	// mUrl3 goes to the browser.
    	if (willUserLinkToExternalApp("key_link_external_foursquare", "http://m.foursquare.com/venue/")) {
    		finalURL = "http://m.foursquare.com/venue/" + mReference3;    		
    	} else {
    		finalURL = mUrl3;
    	}    	

    	// only call if the field is populated
		if ((finalURL != null) && (!finalURL.equalsIgnoreCase(""))) {
	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalURL));
	        startActivity(intent);
		}
    	return;
    }
     

    /**
     * Returns the link for one external service. When the user prefers the native app and one can
     * handle nativeAppPrefix, the browser prefix inside URL is swapped for the native one, or the
     * reference is appended to the native prefix when URL does not contain the browser prefix;
     * otherwise URL is returned unchanged.
     */
    private String getFinalExternalLink(String reference, String URL, String key, String browserPrefix, String nativeAppPrefix) {
    	String fullURL;
    	
    	if (willUserLinkToExternalApp(key, nativeAppPrefix)) {
    		// if the full browser URL is present, just swap the browser prefix for the native app prefix
    		if (URL.indexOf(browserPrefix) != -1) {
    			fullURL = URL.replace(browserPrefix, nativeAppPrefix);
    		} else {
        		fullURL = nativeAppPrefix + reference;    			
    		}
    	} else {
    		fullURL = URL;
    	}
    	return fullURL;
    }
    
    
 	public void Btn_saveDetails(View v) {
 		saveDetails();
 		
 	}
    
 	/**
 	 * Writes the form to the row, hides the keyboard and, when a row changed, refreshes the
 	 * associated lists and reopens the detail view from the database. When nothing was updated,
 	 * the activity closes with RESULT_CANCELED.
 	 */
 	private void saveDetails() {
        // Save Place into the database
        int NumberOfRowsImpacted = savePlaceInDatabase(true);
        Intent intent = new Intent(Intent.ACTION_VIEW);
		// close the keyboard
		EditText txtViewName = (EditText)findViewById(R.id.txt_name);
		InputMethodManager imm = (InputMethodManager) getSystemService(
		        INPUT_METHOD_SERVICE);
		// The keyboard is hidden with the window token of the edit field before the layout is
		// swapped, because after setContentView that field no longer exists.
		imm.hideSoftInputFromWindow(txtViewName.getWindowToken(), 0);

		int result_code = RESULT_CANCELED;
		if (NumberOfRowsImpacted > 0) {
			mHasPlaceBeenSaved = true;


			// update the lists the place is associated with, including remote lists
			updatePlaceWithAssociatedRemoteLists();

			
			// Open in detail mode
			mState = STATE_PICK;

			// The layout is swapped before getPlace so that the fields are bound to detail-view
			// ids rather than to the edit form.
			setContentView(R.layout.place_detail_4);
			forceDatabaseQuery = true;
			getPlace();
			
		} else {
			setResult(result_code, intent);
			finish();
		}
        
	}
    
    
    /**
     * For each list attached when the place was last loaded, queries that list through the
     * inherited listCursor and, if it has rows, calls BindDataToListDetailView; lists flagged as
     * remotely synced also get updateRemoteListData. Always returns true.
     */
    private boolean updatePlaceWithAssociatedRemoteLists() {
		Uri uri;
		int listId = 0;
    	boolean isRemoteList = false;
    	
		// update the lists the place is associated with, including remote lists
        for(int i=0; i<=listsAssociatedWithThisPlace.size()-1; i++) 
        {
   			isRemoteList = listsAssociatedWithThisPlace.get(i).isInRemoteSyncedList();

        	listId = listsAssociatedWithThisPlace.get(i).getListId();
			uri = ContentUris.withAppendedId(Places.Place.CONTENT_LIST_URI, listId);


			// Lists whose query returns no rows are skipped entirely, including the remote update.
			listCursor = getContentResolver().query(uri, null, null, null, null);
			if ((listCursor != null) && (listCursor.getCount() > 0)) {
				BindDataToListDetailView();
			
				// if this is a remote list, we need to update it on the server
				if (isRemoteList) {
		        	updateRemoteListData(listId);
				}
			
			}
		}
    	return true;
    }
    
    
    private boolean validateWebsiteURL(boolean bGetValuesFromUI) {
    	boolean isWebSiteURLValid = false;
    	
		String httpPrefix = "http://";
		// only validate and save if the website field is not blank
        if ((mWebsiteURL != null) && (!mWebsiteURL.equals(""))) {
        	if ((mState == STATE_EDIT) && (bGetValuesFromUI)) {
        		// set member variables from the UI values in the view
    			EditText txtWebsiteURL = (EditText) findViewById(R.id.txt_website);
    			mWebsiteURL = txtWebsiteURL.getText().toString();
        	}

			isWebSiteURLValid = URLUtil.isValidUrl(mWebsiteURL);

			if (!isWebSiteURLValid) {
    			// If the url is invalid, and if it does not start with http, try it again after adding http to the beginning
    			if (mWebsiteURL.indexOf(httpPrefix) == -1) { 
    				mWebsiteURL = httpPrefix + mWebsiteURL;
    				
    				isWebSiteURLValid = URLUtil.isValidUrl(mWebsiteURL);
    			}
			}
		}
        return isWebSiteURLValid;
    }
    
    
    /**
     * Abbreviates the check-in count by its digit count, keeping two truncated decimals. Examples:
     * 950 stays 950; 5399 gives 5.39k; 53000 gives 53.00k; 5300000 is cut to 5300 and gives 5.30m;
     * Integer.MAX_VALUE (2147483647, ten digits) is cut to 2147 and gives 2.14b.
     */
    private String getFoursquareFormattedCheckIns() {
    	
    	int checkInsLength = 0;
    	String formattedCheckins = "";
		String checkInUnits = "";
    	
    	formattedCheckins = mFoursquareCheckIns.toString();
    	checkInsLength = formattedCheckins.length(); 
		
		// regular steps based on length
		if ((checkInsLength < 4)) {
			// no abbreviation
		}  else if ((checkInsLength >= 4) && (checkInsLength <= 6)) {
			// represents 4 to 6 digits
			checkInUnits = "k";
			
		} else if ((checkInsLength >= 7) && (checkInsLength <= 9)) {
			// represents 7 to 9 digits
			formattedCheckins = formattedCheckins.substring(0, (checkInsLength - 3));
			checkInUnits = "m";
			
		} else if (checkInsLength >= 10) {
			// 10 digits or more represents billions
			formattedCheckins = formattedCheckins.substring(0, (checkInsLength - 6));
			checkInUnits = "b";
		}
		// 5300 = 5.30k, 53000 = 53.00k, 530000 = 530.00k
		if (checkInsLength >= 4) {
			// After the cut, the last three digits sit after the unit boundary: the first part
			// keeps everything before them and the second keeps only the first two of them, so the
			// third digit is dropped rather than rounded.
			int formattedLength = formattedCheckins.length();
			String formattedCheckinsPreDecimal = formattedCheckins.substring(0, (formattedLength - 3));
			String formattedCheckinsPostDecimal = formattedCheckins.substring((formattedLength - 3), (formattedLength - 1));
			formattedCheckins = formattedCheckinsPreDecimal + "." + formattedCheckinsPostDecimal + checkInUnits;
		}
		return formattedCheckins;
	}


	public void Btn_close(View v) {
		closePlaceActivity();
	}
    
	/**
	 * A nameless place is never simply closed: the user is asked whether to delete it, and
	 * confirmDeletePlace closes the activity whichever answer is given. A named place opened
	 * through autofill returns to the map; any other place finishes with RESULT_CANCELED and a
	 * VIEW action.
	 */
	private void closePlaceActivity() {
		if ((mName == null)) {
			// a place without a name is offered for deletion, so the user is never stuck on this screen
			askDeletePlace();
			
		} else if (mName.equals("")) {
			askDeletePlace();
			
		} else {
		
			int result_code = RESULT_CANCELED; 
			Intent intent = new Intent();
			if (originallyObtainedPlaceIdFromAutofill) {
				goToMap();
				
			} else {
				intent.setAction(Intent.ACTION_VIEW);			
				setResult(result_code, intent);               		
				finish();
			}
		}
	}
   
	
	public void Btn_saveToMyPlace(View v) {
		saveToMyPlace();
	}

	
	/**
	 * Converts the search-result row at mUri into a personal place: all member fields are copied
	 * into a new row classified as a personal place, the search row is deleted, and the activity
	 * continues on the new row in detail mode.
	 */
	private void saveToMyPlace() {
		Uri newPlaceUri;
		int classification = Intent_List.PLACE_TYPE_MY_PLACE; // set to place
		Integer newPlaceId;

		ContentValues values = new ContentValues();
		values.put("name", mName);
		values.put("description", mDescription);
		values.put("address", mAddress);
		values.put("phone", mPhone);
		values.put("internationalphone", mInternationalPhone);
		values.put("status", mStatus);
		// save this as a place reference 1
		values.put("url1", mUrl);
		values.put("extref1", mReference);
		values.put("ratingurl1", mRatingURL1);
		values.put("website", mWebsiteURL);

		values.put("url2", mUrl2);
		values.put("extref2", mReference2);
		values.put("ratingurl2", mRatingURL2);

		values.put("url3", mUrl3);
		values.put("extref3", mReference3);
		values.put("specialcount3", mFoursquareSpecialCount);
		values.put("checkins3", mFoursquareCheckIns);

		values.put("unique_id", mUniqueId);
		values.put("source_id", mSource);
		values.put("latitude", iLatitude);
		values.put("longitude", iLongitude);
		values.put("classification", classification);
		values.put("place_types", mPlaceTypes);
		
		
		newPlaceUri = getContentResolver().insert(Places.Place.CONTENT_URI, values);
		newPlaceId = Integer.parseInt(newPlaceUri.getPathSegments().get(1));
		// The insert happens before the delete, so a failed insert leaves the original row in
		// place; only when the delete also succeeds does the activity move to the new row.
		if (newPlaceId > 0) {

			// Delete the original, since we are converting the search result place to a personal place
			int NumberOfRowsImpacted = getContentResolver().delete(mUri, null, null);
			if (NumberOfRowsImpacted > 0) {
	    		// set all variables that are used in the rest of the program flow to the new values
	    		m_id = newPlaceId;
	    		mUri = newPlaceUri;
	    		placeTypeCode = Intent_List.PLACE_TYPE_MY_PLACE;
	    		mState = STATE_PICK;
	    		setContentView(R.layout.place_detail_4);

				forceDatabaseQuery = true;  
        		getPlace();
			
	        	// Replaces the activity's intent so later getIntent calls see the new row's URI
	        	// rather than the deleted search row's.
	        	Intent intent = new Intent();
	        	intent.setData(mUri);
	        	setIntent(intent);

	        	// Ask to get place updates if it was simply resaved as a personal place.
	    		if ((mStatus == 0)  && (placeReferenceCleaned.equals(""))) {
					// Offered only for a place resaved without fetched details (status 0) and
					// without an external reference; otherwise the details are already there or
					// would be fetched anyway.
					showDialog(DIALOG_GET_PLACE_UPDATES);					
	    		}
			}
        }
 	}

	
	public void Btn_selectLists(View v) {
		selectLists();
	}
	
	private void selectLists() {
    	// The form is saved first so typed values are not lost when the list picker takes over,
    	// and forceDatabaseQuery makes onResume reload the new list memberships on return.
    	final boolean bGetValuesFromUI = true;
		
        // save existing input fields, so that selected lists are retained.
        savePlaceInDatabase(bGetValuesFromUI);        
        forceDatabaseQuery = true;		
		Intent intent = new Intent(getApplicationContext(), SelectListForPlace.class);
    	String action = Intent.ACTION_PICK;
    	// The picker is addressed by the place id, so m_id must already hold a saved row.
    	Uri data = ContentUris.withAppendedId(Places.Place.CONTENT_MEMBER_LISTS_URI, m_id);
    	intent.setData(data);
    	intent.setAction(action);
    	intent.putExtra("name", mName); // pass the place name in the parameter

        startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}
 	
    
 	public void Btn_cancel(View v) {
		this.cancelActivity();
		
	}

 	/**
 	 * Cancelling discards typed edits by reloading the stored row into the detail layout; nothing
 	 * is written.
 	 */
 	private void cancelActivity() {
		mState = STATE_PICK;
		setContentView(R.layout.place_detail_4);
		forceDatabaseQuery = true;  
		getPlace();

}
 	
 	
    /**
     * Uses turn-by-turn navigation when the nav_type preference is google_nav (its default) and a
     * non-browser activity accepts the google.navigation URI, for example
     * google.navigation:q=45.5,-73.6; any other case falls back to the map link.
     */
    public void Btn_launchDirections(View v) {
        Intent intent = null;
    	String googleNavUri = "google.navigation:q=" + mLatitude + "," + mLongitude;
     	boolean willUserGoToGoogleNav = false;
     	
    	// Default to launching Google Nav, if user selects it in prefs, if it is present, try to launch it.
    	String navigationTypeKey = "nav_type";
    	// The preference is read on each tap, so a change in settings applies straight away.
    	SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    	String navType = appPreferences.getString(navigationTypeKey, "google_nav");
    	if (navType.equalsIgnoreCase("google_nav")) {
        	
        	intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleNavUri));
        	 if (this.isIntentCallable(intent)) {
        		 willUserGoToGoogleNav = true;
        	 }
    	}

    	if (willUserGoToGoogleNav) {
        	startActivity(intent);

    	} else {
        	launchMapApp();
    	}
    }


    /**
     * Builds a map URL from the template and the place's coordinates, name and address through
     * ShareFormatter, and opens it only if the result is non-blank and something besides the stock
     * browser can handle it.
     */
    private void launchMapApp() {
    	ShareFormatter mapAppLink = new ShareFormatter();
    	String destinationURLtemplate = "http://maps.google.com/maps?q={{lat}},{{long}}&hl=en&t=h&z=16";

    	boolean checkForMinimumAddressReqs = true;
    	String mapURL = mapAppLink.assembleLocationURL(checkForMinimumAddressReqs, destinationURLtemplate, iLatitude, iLongitude, mName, mAddress);  					    					    
    	if ((mapURL != null) && (!mapURL.equalsIgnoreCase(""))) {
        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapURL));
        	if (this.isIntentCallable(intent)) {
        		startActivity(intent);
        	}
    	}
	}
 
 	
	/**
	 * Returns true when at least one matching activity is not the stock browser activity. An empty
	 * match list, or a list holding only the browser, gives false. The comparison uses the
	 * activity class name from ActivityInfo.name, not the package name.
	 */
	private boolean isIntentCallable(Intent intent) {
	    String browserNamespace = "com.android.browser.BrowserActivity";	      
	    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    ResolveInfo resolveinfo;
	    ActivityInfo actinfo;
	    String packagename;
	    boolean isIntentCallable = false;
	    
	    // callable only if some activity other than the stock browser can handle it
	    int listSize = list.size();
	    if (listSize > 0) {
	    	for (int i = 0; i < listSize; i++) {
	        	resolveinfo = list.get(i);
	            actinfo = resolveinfo.activityInfo;
	            packagename = actinfo.name;
	            if (!packagename.equalsIgnoreCase(browserNamespace)) {
	            	isIntentCallable = true;
	            }
	    	}
	    }
	    return isIntentCallable;
	}
 	
	
 	public void Btn_delete(View v) {
 		askDeletePlace();
 	}
 	
 	
	/**
	 * With the platform's managed dialogs, showDialog calls this only the first time an id is
	 * shown and reuses the dialog after that.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
        	
        case DIALOG_DELETE_PLACE:

        	dialog = confirmDeletePlace();
        	break;
        
        case DIALOG_GET_PLACE_UPDATES:
        	dialog = askToGetPlaceUpdate();
        	break;
        	
        default:
            dialog = null;            
        }        
        return dialog;
    }
	
 
 	private void askDeletePlace() {
 		showDialog(DIALOG_DELETE_PLACE);
 		
 	}
 	
	/**
	 * Deletes the row, refreshes the lists it belonged to from the in-memory list (the row is
	 * gone, so the lists cannot be reread), and finishes with RESULT_OK only when a row was
	 * removed.
	 */
	private void deletePlace() {
	    // go to database to delete
    	forceDatabaseQuery = true;		
		// forceDatabaseQuery is already set, so any later getPlace would requery and finish on the
		// missing row instead of showing stale fields.
		int NumberOfRowsImpacted = getContentResolver().delete(mUri, null, null);
		int result_code = RESULT_CANCELED;
		if (NumberOfRowsImpacted > 0) 
		{
			// Update the lists the place was associated with, including remote lists
            updatePlaceWithAssociatedRemoteLists();
			result_code = RESULT_OK;
			
		 	CharSequence SuccessMessage = "Place removed from 'My Places'";
		 	Toast.makeText(this, SuccessMessage, Toast.LENGTH_SHORT).show();
		}  
		
    	Intent intent = new Intent(Intent.ACTION_DELETE);	
		setResult(result_code, intent);
    	finish();
 	
	}
 	
	/**
	 * Not cancelable, so the user must answer; Yes deletes and finishes, and No also finishes,
	 * reporting RESULT_OK with a VIEW action.
	 */
	private Dialog confirmDeletePlace() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Remove this Place?")
               .setCancelable(false)
               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   deletePlace();
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    	int result_code = RESULT_OK;
                    	Intent intent = new Intent(Intent.ACTION_VIEW);
                    	setResult(result_code, intent);
                        finish();
                   }
               });
        AlertDialog alert = builder.create();

        return alert;
    }

	
	/**
	 * Yes starts the same update path as the menu item, using the place's stored coordinates if it
	 * has no external reference.
	 */
	private Dialog askToGetPlaceUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to see if this place has links to Yelp, Foursquare, and Google Places?" )
               .setCancelable(false)
               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   getUpdatedPlaceInfo(placeReferenceCleaned, iLatitude, iLongitude);
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                   }
               });
        AlertDialog alert = builder.create();

        return alert;
    }

    
    public void Btn_GoToMap(View v) {
    	goToMap();
    } 
    
    
    /**
     * Personal and highlighted places have their pin turned on first so they show on the map. The
     * activity then returns INTENT_RETURN_CODE_GO_TO_MAP with the coordinates, and the caller is
     * expected to open its map from that result.
     */
    private void goToMap() {
        if ((placeTypeCode == Intent_List.PLACE_TYPE_MY_PLACE) || (placeTypeCode == Intent_List.PLACE_TYPE_HIGHLIGHTED_PLACE_LIST)) {
            showPlaceOnMap(m_id);
        }
        int result_code = Intent_List.INTENT_RETURN_CODE_GO_TO_MAP; // indicates the method to launch the map app
    	Intent intent = new Intent(Intent_List.INTENT_MAP_VIEW);

        // pass the place coordinates so the map can center on it
    	intent.putExtra("latitude", iLatitude);
    	intent.putExtra("longitude", iLongitude);
    	setResult(result_code, intent);
    	
        finish();
	}


 	public void Btn_editDetails(View v) {
 		editPlace();
 	}
 	
 	/**
 	 * The form is filled from a fresh database read, not from fields that may hold unsaved fetched
 	 * data.
 	 */
 	private void editPlace() {
 		this.setContentView(R.layout.place_edit);
 		mState = STATE_EDIT;
 		forceDatabaseQuery = true;

 		getPlace();
 	}
 	

 	/**
 	 * The share picker's answer comes back through onActivityResult's ACTION_PICK branch, which
 	 * passes the chosen method to sharePlaceManager.
 	 */
 	public void Btn_sharePlace(View v) {
		Intent intent = new Intent(getApplicationContext(), SelectMethodToShare.class);
    	String action = Intent.ACTION_PICK;
    	intent.setData(mUri);
    	intent.setAction(action);
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
 	}


	/**
	 * Writes the member fields to the row at mUri and returns the number of rows changed. Passing
	 * true first copies the form into the fields; fetched-data callers pass false so the fields
	 * they just filled are written as they are. The website is normalised before writing.
	 */
	private int savePlaceInDatabase(boolean bGetValuesFromUI) {
		
		if (bGetValuesFromUI) {
			getCurrentViewFieldValues();
		}
	    // validate website field, in this method the logic remains the same if it is an existing or new place. 
		validateWebsiteURL(bGetValuesFromUI);
		
		// ====================
		// Save the business in the database
		// ====================

		ContentValues values = new ContentValues();
		values.put("name", mName);
		values.put("description", mDescription);
		values.put("address", mAddress);
		values.put("phone", mPhone);
		values.put("internationalphone", mInternationalPhone);
		values.put("status", mStatus);
		values.put("latitude", iLatitude);
		values.put("longitude", iLongitude);
		values.put("url1", mUrl);
		values.put("url2", mUrl2);
		values.put("url3", mUrl3);
		
		values.put("extref1", mReference);
		values.put("extref2", mReference2);
		values.put("extref3", mReference3);
		
		values.put("specialcount3", mFoursquareSpecialCount);
		values.put("checkins3", mFoursquareCheckIns);
		
		values.put("ratingurl1", mRatingURL1);
		values.put("ratingurl2", mRatingURL2);
		values.put("website", mWebsiteURL);
		values.put("unique_id", mUniqueId);
		
		values.put("source_id", mSource);
		values.put("place_types", mPlaceTypes);

		// This is an update, never an insert, so mUri must already point at an existing row;
		// classification and list membership are not written here.
		int NumberOfRowsImpacted = getContentResolver().update(mUri, values, null, null);
		return NumberOfRowsImpacted;
	}
	
	
	/**
	 * Toggles the pin from the value read at the last load, then reloads so the label and the
	 * field reflect the new state.
	 */
	public void Btn_show_hide_map(View v) {
		
		if (m_showPlaceOnMap == SHOW_ON_MAP) {
           	hidePlaceOnMap(m_id);
		} else {
			showPlaceOnMap(m_id);
		}
		forceDatabaseQuery = true;
		getPlace();
	}
	
	
	/**
	 * Updates through the show-pin URI with no values; which column it changes is up to the
	 * provider.
	 */
	private int showPlaceOnMap(Integer placeId) {
		int NumberOfRowsImpacted;
		Uri uri = ContentUris.withAppendedId(Places.Place.CONTENT_SHOW_PLACE_PIN_URI, placeId);
		NumberOfRowsImpacted = getContentResolver().update(uri, null, null, null);	
		return NumberOfRowsImpacted;
	}

	 
	private int hidePlaceOnMap(Integer placeId) {
		int NumberOfRowsImpacted;
		Uri uri = ContentUris.withAppendedId(Places.Place.CONTENT_HIDE_PLACE_PIN_URI, placeId);
        NumberOfRowsImpacted = getContentResolver().update(uri, null, null, null);
		return NumberOfRowsImpacted;
	}

	// ===============================
	// Bind Methods (database data bind to view)
	// ===============================
	
	//  Bind data to the Place Detail View
	private void getPlace() {		   
		
		// When forceDatabaseQuery is false the member fields are shown without a query; otherwise
		// the row is read, the list entries are rebuilt and the show/hide label is set.
		if (!forceDatabaseQuery) { 
			// data is already in the member variables
			setViewFieldValues(true);
		
		} else {
			// A new list on each query keeps repeated loads from adding duplicate list entries.
			listsAssociatedWithThisPlace = new ArrayList<ModelSelectListForPlace>();
			// go grab values from database
			mCursor = getContentResolver().query(mUri, PROJECTION, null, null, null);
			if (mCursor != null) {
				// A query with no rows means the place was deleted elsewhere, so the activity
				// finishes rather than showing empty fields.
				if (mCursor.getCount() > 0) {
					BindDataToPlaceDetailView();
					try {
					    // show place on map button
						TextView txtViewShowOnMapText = (TextView)findViewById(R.id.lbl_show_hide_map_pin);
						// The search-result layout can lack this label, in which case findViewById
						// returns null and the exception raised here is swallowed.
						if (m_showPlaceOnMap == SHOW_ON_MAP) {
								txtViewShowOnMapText.setText("hide pin on map");
						} else {
							txtViewShowOnMapText.setText("show pin on map");
						}
					} catch (Exception ex) {
						// the current layout may not have the show/hide label
					}
                    
		         
                 } else {
		             // The place doesn't exist anymore. 
                 	finish();
		         
                 }
				// The cursor is closed after binding, so everything later code needs must already
				// be copied into member fields.
				mCursor.close();
			}
		}
	}	
        
    
    /**
     * The query returns one row per list the place belongs to, with the same place columns
     * repeated, so place fields are simply reassigned on each row while the list columns differ.
     * Example: a place in three lists yields three rows and list entries 0 to 2.
     */
    private void BindDataToPlaceDetailView() {
    	int i=0;
    	boolean remoteSynchedList = false;
		mCursor.moveToFirst();
		
		// one row per list the place belongs to
		while (mCursor.isAfterLast() == false) 
		{
			m_id = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
			iLatitude = mCursor.getInt(mCursor.getColumnIndexOrThrow("latitude"));
			iLongitude = mCursor.getInt(mCursor.getColumnIndexOrThrow("longitude"));
			mLatitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(iLatitude);
			mLongitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(iLongitude);

			mName = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
			
			mStorageId = mCursor.getString(mCursor.getColumnIndexOrThrow("storage_id"));			
			mDescription = mCursor.getString(mCursor.getColumnIndexOrThrow("description"));
			mAddress = mCursor.getString(mCursor.getColumnIndexOrThrow("address"));
			mPhone = mCursor.getString(mCursor.getColumnIndexOrThrow("phone"));
			
		
			mInternationalPhone = mCursor.getString(mCursor.getColumnIndexOrThrow("internationalphone"));


			mUrl = mCursor.getString(mCursor.getColumnIndexOrThrow("url1"));
			mUrl2 = mCursor.getString(mCursor.getColumnIndexOrThrow("url2"));
			mUrl3 = mCursor.getString(mCursor.getColumnIndexOrThrow("url3"));
			
			mReference = mCursor.getString(mCursor.getColumnIndexOrThrow("extref1"));
			placeReferenceVersion = getPlaceStorageVersion(mReference);
			
			
			mReference2 = mCursor.getString(mCursor.getColumnIndexOrThrow("extref2"));
			mReference3 = mCursor.getString(mCursor.getColumnIndexOrThrow("extref3"));
			
			
			mFoursquareCheckIns = mCursor.getInt(mCursor.getColumnIndexOrThrow("checkins3"));
			mFoursquareSpecialCount = mCursor.getInt(mCursor.getColumnIndexOrThrow("specialcount3"));
			
			mRatingURL1 = mCursor.getString(mCursor.getColumnIndexOrThrow("ratingurl1"));
			mRatingURL2 = mCursor.getString(mCursor.getColumnIndexOrThrow("ratingurl2"));
			
			mWebsiteURL = mCursor.getString(mCursor.getColumnIndexOrThrow("website"));
			
			mUniqueId = mCursor.getString(mCursor.getColumnIndexOrThrow("unique_id"));
			mSource = mCursor.getString(mCursor.getColumnIndexOrThrow("source_id"));
			
			m_ListName = mCursor.getString(mCursor.getColumnIndexOrThrow("list_name"));
			m_ListId = mCursor.getInt(mCursor.getColumnIndexOrThrow("list_id"));
			
			mStatus = mCursor.getInt(mCursor.getColumnIndexOrThrow("status"));
			mVisibility = mCursor.getInt(mCursor.getColumnIndexOrThrow("visibility"));
			mPlaceTypes = mCursor.getString(mCursor.getColumnIndexOrThrow("place_types"));
			m_showPlaceOnMap = mCursor.getInt(mCursor.getColumnIndexOrThrow("map_show"));
			mPlacePinColor = mCursor.getString(mCursor.getColumnIndexOrThrow("pin_color"));


			// A row with list_id 0 or a null list_name adds no list entry; a list counts as
			// remotely synced when its server folder column is non-blank.
			if ((m_ListId > 0) && (m_ListName != null)) {
				String remoteDirectory = mCursor.getString(mCursor.getColumnIndexOrThrow("list_server_unique_folder"));
				remoteSynchedList = false;
				if ((remoteDirectory != null) && (!remoteDirectory.equalsIgnoreCase(""))) {
					remoteSynchedList = true;
				}
				// The row counter is passed both as the index of the new entry and as its sort
				// order.
				buildListsAssociatedWithThisPlace(i, m_id, m_ListId, m_ListName, i, remoteSynchedList, true);
			}
			
			i = i + 1;
			mCursor.moveToNext();
		}

		setViewFieldValues(true);
    }
    
 
    // all information is stored in member variables. The data in the database can be set by setValues
    @Override
	protected void onSaveInstanceState(Bundle outState) {
	}

    //When device is rotates the acivity lifecycle is the following:
    //onPause()
    //onSaveInstanceState() -should save your data
    //onStop()
    //onDestroy()
    //onCreate() 	-should restore your data.
    @Override
    protected void onPause() {
    	super.onPause();

    }

    /**
     * Menu items call the same private actions as the buttons, so both routes behave alike.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
        switch (item.getItemId()) {
        
		case Tab_Menu_Constants.MENU_PLACE_DETAIL_CLOSE: // close
			this.closePlaceActivity();
			break;
			
        case Tab_Menu_Constants.MENU_PLACE_EDIT_CANCEL: // cancel
        	this.cancelActivity();
            break;
            
        case Tab_Menu_Constants.MENU_PLACE_EDIT_SAVE: // save
        	this.saveDetails();
            break;
            
        case Tab_Menu_Constants.MENU_PLACE_EDIT_DELETE: // delete
        	this.askDeletePlace();
        	break;
        	
        case Tab_Menu_Constants.MENU_PLACE_ASSIGN_TO_LIST: // assign to list(s)
        	this.selectLists();
        	break;
        	
        case Tab_Menu_Constants.MENU_PLACE_DETAIL_EDIT_PLACE: // edit place
        	this.editPlace();
        	break;

        case Tab_Menu_Constants.MENU_PLACE_DETAIL_SEARCH_SAVE: // save to my places
        	this.saveToMyPlace();
        	break;
    
        case Tab_Menu_Constants.MENU_PLACE_GET_UPDATES: // get place updates
    		getUpdatedPlaceInfo(placeReferenceCleaned, iLatitude, iLongitude);
         	break;
         	
        case Tab_Menu_Constants.MENU_ITEM_BACKUP_RESTORE: // cloud/backup
        	launchbackupRestore();
           	break;
           
        case Tab_Menu_Constants.MENU_PLACE_PREFERENCES: // preferences
        	launchPreferences();
          	break;
        	
        case 6:
         	break;
            
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    /**
     * The menu is cleared and rebuilt each time it is prepared, so it always matches the current
     * mode and place type.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
                   	
    	if (mState == STATE_PICK)
        {
    		if ((placeTypeCode == Intent_List.PLACE_TYPE_MY_PLACE) || (placeTypeCode == Intent_List.PLACE_TYPE_HIGHLIGHTED_PLACE_LIST))
            {    	
		        menu.add(0, Tab_Menu_Constants.MENU_PLACE_DETAIL_CLOSE, 0, "Close");
		        menu.add(0, Tab_Menu_Constants.MENU_PLACE_DETAIL_EDIT_PLACE, 0, "Edit Place");
		        menu.add(0, Tab_Menu_Constants.MENU_PLACE_EDIT_DELETE, 0, "Delete Place");
		        menu.add(0, Tab_Menu_Constants.MENU_ITEM_BACKUP_RESTORE, 0, "Cloud/Backup");
		          
		        menu.add(0, Tab_Menu_Constants.MENU_PLACE_PREFERENCES, 0, "Preferences");
		        
		        menu.add(0, Tab_Menu_Constants.MENU_PLACE_GET_UPDATES, 0, "Get Place updates");
		        
		        menu.findItem(Tab_Menu_Constants.MENU_ITEM_BACKUP_RESTORE).setIcon(android.R.drawable.ic_menu_save);
		        
		        menu.findItem(Tab_Menu_Constants.MENU_PLACE_EDIT_DELETE).setIcon(android.R.drawable.ic_menu_delete);
		        menu.findItem(Tab_Menu_Constants.MENU_PLACE_DETAIL_EDIT_PLACE).setIcon(android.R.drawable.ic_menu_edit);
		        menu.findItem(Tab_Menu_Constants.MENU_PLACE_DETAIL_CLOSE).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		        menu.findItem(Tab_Menu_Constants.MENU_PLACE_GET_UPDATES).setIcon(android.R.drawable.ic_menu_info_details);
            } else {
		        menu.add(0, Tab_Menu_Constants.MENU_PLACE_DETAIL_CLOSE, 0, "Close");
		        menu.add(0, Tab_Menu_Constants.MENU_PLACE_DETAIL_SEARCH_SAVE, 0, "Save to My Places");
		        
		        menu.add(0, Tab_Menu_Constants.MENU_PLACE_PREFERENCES, 0, "Preferences");
		        
		        menu.findItem(Tab_Menu_Constants.MENU_PLACE_DETAIL_SEARCH_SAVE).setIcon(android.R.drawable.ic_menu_save);
		        menu.findItem(Tab_Menu_Constants.MENU_PLACE_DETAIL_CLOSE).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
            	
            }
        }
        else if ((mState == STATE_EDIT) || (mState == STATE_INSERT))
        {
	        menu.add(0, Tab_Menu_Constants.MENU_PLACE_EDIT_CANCEL, 0, "Cancel");
	        menu.add(0, Tab_Menu_Constants.MENU_PLACE_EDIT_SAVE, 0, "Save");
	        menu.add(0, Tab_Menu_Constants.MENU_PLACE_EDIT_DELETE, 0, "Delete Place");
	        menu.add(0, Tab_Menu_Constants.MENU_PLACE_ASSIGN_TO_LIST, 0, "Assign to List(s)");
	        
		    menu.add(0, Tab_Menu_Constants.MENU_PLACE_PREFERENCES, 0, "Preferences");
		    
	        menu.add(0, Tab_Menu_Constants.MENU_PLACE_GET_UPDATES, 0, "Get Place updates");
	        
	        menu.findItem(Tab_Menu_Constants.MENU_PLACE_EDIT_DELETE).setIcon(android.R.drawable.ic_menu_delete);
	        menu.findItem(Tab_Menu_Constants.MENU_PLACE_EDIT_SAVE).setIcon(android.R.drawable.ic_menu_save);
	        menu.findItem(Tab_Menu_Constants.MENU_PLACE_EDIT_CANCEL).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	        menu.findItem(Tab_Menu_Constants.MENU_PLACE_GET_UPDATES).setIcon(android.R.drawable.ic_menu_info_details);

        }
    	
	    // Each branch adds the Preferences item, and this icon call after the branches relies on
	    // it being present.
	    menu.findItem(Tab_Menu_Constants.MENU_PLACE_PREFERENCES).setIcon(android.R.drawable.ic_menu_preferences);

        return super.onPrepareOptionsMenu(menu);
    }

    
    // move onScreen data into mVars so it can be saved to the database. Used by the edit form.
    private void getCurrentViewFieldValues() {

    	// gather all values from the view and save them into mVars
    	if ((mState == STATE_EDIT) || (mState == STATE_INSERT))
    	{   		
        	// Only the edit form has these fields, so nothing is read in detail mode; empty fields
        	// become empty strings, not null.
        	EditText editTxtView;

          	// =======================
          	// Name    
          	// =======================    		            	
    		editTxtView = (EditText)findViewById(R.id.txt_name);       	
    		mName = editTxtView.getText().toString();
              
        	// =======================
        	// Description    
        	// =======================    		    		
            editTxtView = (EditText)findViewById(R.id.txt_description);       	
        	mDescription = editTxtView.getText().toString();
        	
        	// =======================
        	// Address Field    
        	// =======================    		    		
            editTxtView = (EditText)findViewById(R.id.txt_address);       	
        	mAddress = editTxtView.getText().toString();
        	
        	// =======================
        	// Phone Field    
        	// =======================    		    		
            editTxtView = (EditText)findViewById(R.id.txt_phone);       	
        	mPhone = editTxtView.getText().toString();
        	

        	// =======================
        	// Website  
        	// =======================    		            	
    		editTxtView = (EditText)findViewById(R.id.txt_website);       	
    		mWebsiteURL = editTxtView.getText().toString();
    		
        	// =======================
        	// Latitude    
        	// =======================    		            	
    		editTxtView = (EditText)findViewById(R.id.txt_latitude);       	
    		mLatitude = editTxtView.getText().toString();
    		// The typed decimal text is converted to the stored integer form; the text itself is
    		// also kept in mLatitude.
    		iLatitude = LocationUtilities.ConvertStringCoordinateToInteger(mLatitude);
        	
        	// =======================
        	// Longitude
        	// =======================    		    		    			
        	editTxtView = (EditText)findViewById(R.id.txt_longitude);       	
        	mLongitude = editTxtView.getText().toString();
    		iLongitude = LocationUtilities.ConvertStringCoordinateToInteger(mLongitude);
        }            		
    }
    
    
// ======================
// move data from the member variables to the onScreen views 
// ======================  
    private void setViewFieldValues(boolean checkForPlaceUpdates) {	
    		
    	// Detail mode fills text and decides which link rows to show; edit or insert mode fills
    	// the form or, for a brand new place, starts the automatic lookup.
    	if (mState == STATE_PICK) {
        	TextView txtViewName;

        	txtViewName = (TextView)findViewById(R.id.txt_name);

        	// set name on form (cannot be blank)
        	String text = showValueIfBlank(mName ,"");
			// showValueIfBlank turns a null or empty name into "None".
			txtViewName.setText(text);
        	
        	TextView txtViewDescription = (TextView)findViewById(R.id.txt_description);
        	TextView lblTxtViewDescription = (TextView)findViewById(R.id.lbl_description);
        	// parameters are: value, labeltextview, valuetextview, remove
        	handleBlankTextViews(mDescription, lblTxtViewDescription, txtViewDescription, true, "");
        	
        	txtViewName = (TextView)findViewById(R.id.txt_geopoint);
        	txtViewName.setText(mLatitude + ", " + mLongitude);

        	TextView txtViewAddress = (TextView)findViewById(R.id.txt_address);
        	
        	TextView lblTxtViewAddress = (TextView)findViewById(R.id.lbl_address);
        	
        	TextView txtViewPhone = (TextView)findViewById(R.id.txt_phone);
        	TextView lblTxtViewPhone = (TextView)findViewById(R.id.lbl_phone);
        	
        	LinearLayout linearLayout_external_link_bar = (LinearLayout)findViewById(R.id.linearLayout_external_link_bar);
        	// Every link row is made visible before the blank checks because this method also runs
        	// again on the same layout after a fetch, and rows hidden earlier must reappear once
        	// data arrives.
        	linearLayout_external_link_bar.setVisibility(View.VISIBLE);

        	LinearLayout linearLayoutMapApp = (LinearLayout)findViewById(R.id.linearLayout_MapApp);
        	linearLayoutMapApp.setVisibility(View.VISIBLE);
        	
        	LinearLayout linearLayoutGooglePlaceLink = (LinearLayout)findViewById(R.id.linearLayout_GooglePlaces);
        	linearLayoutGooglePlaceLink.setVisibility(View.VISIBLE);

        	LinearLayout linearLayoutYelpLink = (LinearLayout)findViewById(R.id.linearLayout_Yelp);
        	linearLayoutYelpLink.setVisibility(View.VISIBLE);

        	LinearLayout linearLayoutFoursquareLink = (LinearLayout)findViewById(R.id.linearLayout_Foursquare);
        	linearLayoutFoursquareLink.setVisibility(View.VISIBLE);

        	LinearLayout linearLayoutWebsiteLink = (LinearLayout)findViewById(R.id.linearLayout_Website);
        	linearLayoutWebsiteLink.setVisibility(View.VISIBLE);
        	
        	
        	
        	// The map row needs both coordinate strings; either one null or empty hides it.
        	if ((mLatitude == null) || (mLongitude == null) || 
        			(mLatitude.equals("")) || (mLongitude.equals(""))) {
        		linearLayoutMapApp.setVisibility(View.GONE);

        	} else {
            	ImageView imageViewMapApp = (ImageView)findViewById(R.id.img_map_app);
            	imageViewMapApp.setVisibility(View.VISIBLE);
        	}
        	
        	// The Google Places row depends on the rating text, not on mUrl.
        	if ((mRatingURL1 == null) || (mRatingURL1.equals(""))) {
        		linearLayoutGooglePlaceLink.setVisibility(View.GONE);
        	} else {
        		TextView txtViewRating1 = (TextView)findViewById(R.id.txt_google_places_rating);
        		txtViewRating1.setVisibility(View.VISIBLE);
        		txtViewRating1.setText(mRatingURL1);
        	}
        	
        	
        	// The Yelp row depends on mReference2; the rating image is loaded only when
        	// mRatingURL2 is also present.
        	if ((mReference2 == null) || (mReference2.equals(""))) {
        		linearLayoutYelpLink.setVisibility(View.GONE);
	    		
        	} else {
        		if ((mRatingURL2 == null) || (mRatingURL2.equals(""))) {
	        		
	        	} else {
            		ImageView imageViewRating = (ImageView)findViewById(R.id.imageViewRating);
            		imageViewRating.setVisibility(View.VISIBLE);
        			UrlImageViewHelper.setUrlDrawable(imageViewRating, mRatingURL2);
        		}
        	}
        	

        	if ((mReference3 == null) || (mReference3.equals(""))) {
        		linearLayoutFoursquareLink.setVisibility(View.GONE);

        	} else {

        		TextView txtViewFoursquareCheckins = (TextView)findViewById(R.id.lblFoursquareCheckins);
        		// Example: 5399 check-ins show as 5.39k+.
        		if (mFoursquareCheckIns != null) {
        			String foursquareCheckinsFormatted = getFoursquareFormattedCheckIns(); 

        			txtViewFoursquareCheckins.setText(foursquareCheckinsFormatted + "+");
        			
        		} else {
        			
        			txtViewFoursquareCheckins.setText("");
        			ImageView imageFoursquareLogo = (ImageView)findViewById(R.id.imageFoursquareLogo); 
        			imageFoursquareLogo.setVisibility(View.GONE);
        		}
        	}

	
        	if ((mWebsiteURL == null) || (mWebsiteURL.equals(""))) {
        		linearLayoutWebsiteLink.setVisibility(View.GONE);
        	}
        	
        	// Fetches once for an unenriched search result that has a reference. onPostExecute
        	// calls back with false, which keeps this from starting another fetch while mStatus is
        	// still 0.
        	if ((checkForPlaceUpdates) && (mStatus == 0) &&
        		(placeTypeCode == Intent_List.PLACE_TYPE_SEARCH_RESULT) && !(placeReferenceCleaned.equals(""))) {
            	int searchType;

            	searchType = 10; // place details
        		
            	// GetAsyncPlaceDetails acts only on type 10 and reads the reference from the
            	// second element.
            	String[] searchParams = new String[2]; // the number indicates how many params are passed
            	searchParams[0] = Integer.toString(searchType);
            	searchParams[1] = placeReferenceCleaned;
            	new GetAsyncPlaceDetails().execute(searchParams);
        	}
        	
        	handleBlankTextViews(mAddress, lblTxtViewAddress, txtViewAddress, false, "None");
        	handleBlankTextViews(mPhone, lblTxtViewPhone, txtViewPhone, false, "None");

        	// hide the whole link bar if none of the external links is shown
			if ((linearLayoutMapApp.getVisibility() == View.GONE) && (linearLayoutGooglePlaceLink.getVisibility() == View.GONE) 
		    			&& (linearLayoutYelpLink.getVisibility() == View.GONE)
		    			&& (linearLayoutFoursquareLink.getVisibility() == View.GONE) &&(linearLayoutWebsiteLink.getVisibility() == View.GONE)) {
				
				// Hiding the whole bar when all five rows are gone keeps an empty strip off the
				// screen.
				LinearLayout linearLayout_external_link_bar_ = (LinearLayout)findViewById(R.id.linearLayout_external_link_bar);
	 			linearLayout_external_link_bar_.setVisibility(View.GONE);

	    	}


        	// Draws list rows only for personal and highlighted places; other types skip it inside
        	// the method.
        	displayReadOnlyListsAssociatedWithThisPlace(listsAssociatedWithThisPlace);
        
	 		// The flag is set before the call, so the event is attempted once even if logging
	 		// fails.
	 		if (!iAlreadyLoggedThisPlace) {
	 			iAlreadyLoggedThisPlace = true;
	 			String userToken = super.getTokenLocally();
	 			String sessionId = super.getSessionId();
	 			super.logEvent(sessionId, userToken, 0, "place_page", mUniqueId, mName, mStatus);
	 		}

     	} else if ((mState == STATE_EDIT) || (mState == STATE_INSERT)) 
    	{

    		// A form with no reference and no name, description, address or phone is a brand new
    		// place. If it has coordinates, they are written into the form and the nearby-places
    		// picker is opened once; otherwise the form is filled from the fields.
    		if ((placeReferenceCleaned.equals("")) && (mName == null) && (mDescription == null) && (mAddress == null) && (mPhone == null)) {
    			
    			if ((iLatitude != 0) && (iLongitude != 0)) {
    				// Once the picker has been offered, later passes leave the form as it is.
    				if (iTriedToGetAutomaticUpdateOnce) {
    					;
    				} else {
                    	EditText txtLatitude = (EditText)findViewById(R.id.txt_latitude);
            			txtLatitude.setText(mLatitude);

                    	EditText txtLongitude = (EditText)findViewById(R.id.txt_longitude);
            			txtLongitude.setText(mLongitude);

    					iTriedToGetAutomaticUpdateOnce = true;
    					getUpdatedPlaceInfo(placeReferenceCleaned, iLatitude, iLongitude);
    				}
    			}
    			
    		// set all variables, and then populate the views    			
    		} else {
	        	EditText editTxtName = (EditText)findViewById(R.id.txt_name);
	        	editTxtName.setText(mName);

	        	EditText editTxtDescription = (EditText)findViewById(R.id.txt_description);
	        	editTxtDescription.setText(mDescription);
	        	
	        	EditText editTxtAddress = (EditText)findViewById(R.id.txt_address);
	        	editTxtAddress.setText(mAddress);
	        	
	        	EditText editTxtPhone = (EditText)findViewById(R.id.txt_phone);
	        	editTxtPhone.setText(mPhone);
	        	
    	    	EditText editTxtWebsite = (EditText)findViewById(R.id.txt_website);
    	    	editTxtWebsite.setText(mWebsiteURL);
    	    	
    	    	EditText txtLatitude = (EditText)findViewById(R.id.txt_latitude);
    			txtLatitude.setText(mLatitude);

    	    	EditText txtLongitude = (EditText)findViewById(R.id.txt_longitude);
    			txtLongitude.setText(mLongitude);

    			displayReadOnlyListsAssociatedWithThisPlace(listsAssociatedWithThisPlace);
    		}
    	} 

    }
   

	/**
	 * Updates through the search-result-updated URI with empty values and returns 1 if any row
	 * changed, else 0; the result becomes mStatus.
	 */
	private int updateSearchStatus(int searchResultId) {
		ContentValues values;
		int NumberOfRowsImpacted;
		int updateStatus = 0;// failure

		Uri uri = ContentUris.withAppendedId(Places.Place.CONTENT_SEARCH_RESULT_UPDATED_INFO_URI, searchResultId);
		values = new ContentValues();

		NumberOfRowsImpacted = getContentResolver().update(uri, values, null, null);
		if (NumberOfRowsImpacted > 0) {
			updateStatus = 1;// success
		}
		return updateStatus;
	}



	public void btn_getUpdatePlaceInfo(View v) {
		getUpdatedPlaceInfo(placeReferenceCleaned, iLatitude, iLongitude);
	}

	
	/**
	 * With no reference, opens the nearby-places picker for the given coordinates (skipped if
	 * either is 0), and the choice comes back through onActivityResult. With a reference, starts
	 * an asynchronous detail fetch that ends in onPostExecute.
	 */
	private void getUpdatedPlaceInfo(String extreference, int latitude, int longitude) {
		if (extreference.equals("")) {
			// without an external reference, let the user pick from nearby places
			if ((latitude!=0) && (longitude!=0)) {
		     	Intent intent = new Intent(getApplicationContext(), SelectPlaceFromNearbyPlaces.class);
		    	String action = Intent.ACTION_PICK;
		        intent.putExtra("latitude", latitude);
		    	intent.putExtra("longitude", longitude);
		    	intent.setAction(action);
		        startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
			}
			
		} else {
			// The same two-element form that setViewFieldValues builds: search type 10, then the
			// reference.
			String[] searchParams = {Integer.toString(10), extreference};
    		new GetAsyncPlaceDetails().execute(searchParams);
		}
	}


// ======================
// handleBlanks...() - sub routines to handle specied formatting when fields are blank    
// ======================   	
    private boolean setExternalWebsiteLink(String URL, TextView lblTxtView, TextView URLtxtView, String searchType) {
        boolean linkShown = true;
        if (handleBlankTextViews(URL, lblTxtView, URLtxtView, true, "")) {
    		linkShown = false;
    	// set txt value and link on the link textview
    	} else {
            URLtxtView.setMovementMethod(LinkMovementMethod.getInstance());

            String text = "Visit <a href='" + URL + "'>" + searchType + "</a>";
			URLtxtView.setText(text);
			URLtxtView.setText(Html.fromHtml(text));
    	}
		
		return linkShown;
    }
    
    
    private boolean createLinkToExternalAppOrWebsite(String URL, TextView lblTxtView, TextView URLtxtView, String searchType, 
	    		String externalLinkPrefKey, String NativeAppURItoLinkTo) {
	    boolean linkShown = true;
	    String text = "Visit " + searchType; 
	    if (handleBlankTextViews(URL, lblTxtView, URLtxtView, true, "")) {
	    	linkShown = false;
		} else {
	    	if (willUserLinkToExternalApp(externalLinkPrefKey, NativeAppURItoLinkTo)) {
	    		createLinkToExternalApp(URLtxtView, searchType);
	    	} else {
	    		text = text + " website";
	    		URLtxtView.setText(text);
	    	}
		}
		return linkShown;
	}
	

    private void createLinkToExternalApp(TextView URLtxtView, String searchType) {
        String text = "Visit " + searchType + " app";
		URLtxtView.setText(text);
	}
    
      
    private boolean willUserLinkToExternalApp(String externalLinkPrefKey, String NativeAppURItoLinkTo) {
    	boolean userCanLinkToExternalApp = false;
    	
    	// link to the native app only if the user prefers it and something other than the browser can handle it
    	if (!externalLinkPrefKey.equalsIgnoreCase("")) {
			SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			String optionSelection = appPreferences.getString(externalLinkPrefKey, "link_type_native_app");

			if (optionSelection.equalsIgnoreCase("link_type_native_app")) {
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NativeAppURItoLinkTo));
		    	if (this.isIntentCallable(intent)) {
		    		userCanLinkToExternalApp = true;
		    	}
		    }
		}
    	return userCanLinkToExternalApp;
    }
    
  
    /**
     * Returns true only when the value is null or empty and remove is set, after both views are
     * hidden. A blank value with remove off shows the default through showValueIfBlank, and a
     * non-blank value is written as is. Null views are skipped.
     */
    private boolean handleBlankTextViews(String value, TextView txtViewLabel, TextView txtViewValue, boolean remove, String defaultValue) {
    	boolean wasRemoved = false;
    	
        if ((value == null) || (value.equalsIgnoreCase(""))) {
        	
        	if (remove) 
        	{
                	if (txtViewLabel != null) 
                	{
                		txtViewLabel.setVisibility(View.GONE);
                	}
                	if (txtViewValue != null) 
                	{
                		txtViewValue.setVisibility(View.GONE);
                	}
                	wasRemoved = true;
            } else {
            	// show the default value instead
            	if (txtViewValue != null) {
            		txtViewValue.setText(showValueIfBlank(value, defaultValue));            		
            	}
            }
         } else {
    		if (txtViewValue != null) 
    		{
    			txtViewValue.setText(value);
    		}
    	}
    	return wasRemoved;
    }
    
    
    /**
     * Returns value when it is non-empty; otherwise returns the default, with a null or empty
     * default turned into "None". Examples: (null, "") gives None, ("", "N/A") gives N/A, ("Cafe",
     * "x") gives Cafe.
     */
    private String showValueIfBlank(String value, String defaultValueifBlank) {

    	String defaultValue = defaultValueifBlank;
        
        if (defaultValueifBlank != null) {
            if (defaultValueifBlank.equals("")) {
            	defaultValue = "None";
            }         	
        } else {
    		defaultValue = "None";
    	}
        
		if (!(value == null) && !(value.equals(""))) {
			defaultValue = value;
		}
 
		return defaultValue;
    }
    

    
// ======================
// display lists associated with the place
// ======================  
    private void displayReadOnlyListsAssociatedWithThisPlace(List<ModelSelectListForPlace> listsAssociatedWithPlace) {
    	
    	// Only personal and highlighted places have the list container, so other types return
    	// without touching views.
    	if ((placeTypeCode != Intent_List.PLACE_TYPE_MY_PLACE) && (placeTypeCode != Intent_List.PLACE_TYPE_HIGHLIGHTED_PLACE_LIST)) {
        } else {
        	LinearLayout list = (LinearLayout)findViewById(R.id.linearlayoutlists);
        	list.removeAllViews();
        	// get a new layoutinflator
        	LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        	// first divider
        	View vDividerHorizontalFirst = inflater.inflate(R.layout.divider_horizontal_place, null);
          	// The leading divider is added only when there is at least one list, so a place with
          	// no lists shows an empty container.
          	if (listsAssociatedWithPlace.size() > 0) {
	        	list.addView(vDividerHorizontalFirst);
          	}
        	for(int i=0; i<=listsAssociatedWithPlace.size()-1; i++) 
	        {
	        	String listName = listsAssociatedWithPlace.get(i).getName();
		    	int listId = listsAssociatedWithPlace.get(i).getListId();
	            
	        	
	        	// generate a view for every list, and add it to the form
	        	View vi = inflater.inflate(R.layout.list_row_under_place, null);
		    	
	            TextView textViewListId = (TextView)vi.findViewById(R.id.txt_listId);
	            textViewListId.setText(Integer.toString(listId));
	            
	            // set value of name to text box
	            TextView textViewListName = (TextView)vi.findViewById(R.id.txt_listName);
	            textViewListName.setText(listName.trim());
	            // set onclk handler
	    		textViewListName.setOnClickListener(new clickOnReadOnlyListListener());
	    		
            	// Row views get ids 1 to n in list order; the list id is kept as text in each row
            	// so the click listener can read it back.
            	vi.setId(i+1);
            	
            	// add view to the form
	            list.addView(vi);
	            
	            // create divider between the lists
	        	View vDividerHorizontal = inflater.inflate(R.layout.divider_horizontal_place, null);
	            
	            list.addView(vDividerHorizontal);
	        }
        }
    }

    
    /**
     * Reads the list id and name from the sibling views of the clicked name and opens that list in
     * the list editor.
     */
    class clickOnReadOnlyListListener implements View.OnClickListener {
        public void onClick(View v) {

        	
        	View parent = (View)v.getParent();
            if (parent != null) {
	            TextView textViewListName = (TextView)parent.findViewById(R.id.txt_listName);
	    		String listName = textViewListName.getText().toString();
	
	    		TextView textViewListId = (TextView)parent.findViewById(R.id.txt_listId);
	    		// The id text was written with Integer.toString in
	    		// displayReadOnlyListsAssociatedWithThisPlace, so it parses back to the same
	    		// value.
	    		int listId = Integer.parseInt(textViewListId.getText().toString());
	            
	            
	    		// open the list
	    		Intent intent = new Intent(getApplicationContext(), ListEditor.class);
	        	String action = Intent.ACTION_PICK;
	        	Uri data = ContentUris.withAppendedId(Places.Place.CONTENT_LIST_URI, listId);
	        	intent.setData(data);
	        	intent.setAction(action);
	
	            // The request code is not what onActivityResult checks; it reacts to a result code
	            // of INTENT_RETURN_CODE_GO_TO_MAP coming back from the list editor.
	            startActivityForResult(intent, Intent_List.INTENT_RETURN_CODE_GO_TO_MAP);
	            

            }
        }	
    }


    /**
     * Appends one list entry and, when the place id is non-zero, marks it selected. The entry is
     * looked up again by currentRow, so that index must be the position just appended.
     */
    private void buildListsAssociatedWithThisPlace(int currentRow, int placeId, int list_id, String list_name, int sort_order, boolean remoteSynchedList, boolean originalSelected) {
    	
		// set data
    	listsAssociatedWithThisPlace.add(get(list_name, list_id, placeId, sort_order, remoteSynchedList, originalSelected));// using constructor
		// Callers pass m_id read from the row, so entries made during a bind come out selected.
		if (placeId != 0) {
			// list is already associated with the place, set selection true
			listsAssociatedWithThisPlace.get(currentRow).setSelected(true);
		}			
	}

	private ModelSelectListForPlace get(String list_name, int list_id, int placeId, int sort_order, boolean remoteSynchedList, boolean originalSelected){
		
	 	return new ModelSelectListForPlace(list_name, list_id, placeId, sort_order, remoteSynchedList, originalSelected);
   }

	
	
	/**
	 * Rereads the external-service preferences on every resume.
	 */
	private void retrieveSavedExternalLinkPrefs() {
	  	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    	
	    retrieveFoursquareUpdates = prefs.getString("key_use_foursquare", "answer_yes");
    	// Any stored value other than answer_no, including the answer_yes default, keeps
    	// Foursquare updates on.
    	if (retrieveFoursquareUpdates.equalsIgnoreCase("answer_no"))
		{
    		bRetrieveFoursquareUpdates = false;
		} else {
			bRetrieveFoursquareUpdates = true;
		}
    	

    	retrieveYelpUpdates = prefs.getString("key_use_yelp", "answer_yes");
    	if (retrieveYelpUpdates.equalsIgnoreCase("answer_no"))
		{
    		bRetrieveYelpUpdates = false;
		} else {
			bRetrieveYelpUpdates = true;
		}

    	linkToYelpOptionSelection = prefs.getString("key_link_external_yelp",  "link_type_browser");
        if (linkToYelpOptionSelection.equalsIgnoreCase("link_type_native_app")) {
        }
        
    	linkToFoursquareOptionSelection = prefs.getString("key_link_external_foursquare",  "link_type_browser");
        if (linkToFoursquareOptionSelection.equalsIgnoreCase("link_type_native_app")) {
        }

	}	
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();    
    }

    
    
    /**
     * The superclass handles the key first; in edit mode, Back returns to the detail view reloaded
     * from the database and reports false, and in detail mode it goes through closePlaceActivity
     * so the blank-name and autofill rules apply.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         
        boolean returnValue = super.onKeyDown(keyCode, event);
        
        // catch the back button press
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	if (mState == STATE_EDIT) 
        	{
        		mState = STATE_PICK;
        		setContentView(R.layout.place_detail_4);
        		
        		forceDatabaseQuery = true;
        		getPlace();
        		returnValue = false;
        	} else if (mState == STATE_PICK) {
        		closePlaceActivity();    	
        	}
        }
        return returnValue;
    }    

    
	/**
	 * Strips surrounding whitespace, parentheses, spaces and dashes so the number can be matched;
	 * example: (555) 123-4567 becomes 5551234567. Null or empty gives an empty string.
	 */
	private String cleanPhoneBrackets(String phone) {
		// remove brackets, spaces and dashes from phone number if present
		String returnPhone = "";
		if ((phone != null) && (!phone.equals(""))) {
			returnPhone = phone.trim().replace("(", "").replace(")", "").replace(" ", "").replace("-", "");   
		}
		return returnPhone;
	}

	

   
	/**
	 * Handles results from the list editor, the share picker and the nearby-places picker. A
	 * result code of INTENT_RETURN_CODE_GO_TO_MAP is forwarded to this activity's caller with the
	 * returned map extras, and the activity finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// This check does not return, so the action branches below still run on the same data.
		if (resultCode == Intent_List.INTENT_RETURN_CODE_GO_TO_MAP) {  
			// launch the map app
			int result_code = Intent_List.INTENT_RETURN_CODE_GO_TO_MAP; // indicates the method to launch the map app
	    	Intent intent = new Intent(Intent_List.INTENT_MAP_VIEW);

	    	Bundle extras = data.getExtras(); 
            if (extras != null) {
	            int iLatitude = extras.getInt("latitude");
	            int iLongitude = extras.getInt("longitude");
	            int latspan = extras.getInt("latspan");
	            int longspan = extras.getInt("longspan");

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
			
		if (data != null) {
			String action = data.getAction();			
			if (action.equals(Intent.ACTION_VIEW)) {
    		
				
				
			// where the user selects by text, email or other method
	        } else if (action.equals(Intent.ACTION_PICK)) {
	            Bundle extras = data.getExtras();  
	            if (extras != null) {
	            	// The share picker returns its choice as an extra; sharePlaceManager does
	            	// nothing for an empty method.
	            	String shareMethod = extras.getString(Intent_List.INTENT_EXTRA_SHARE_METHOD);	            	
	            	sharePlaceManager(shareMethod);
	            } else {
	            }
			
	        } else if (action.equals(Intent_List.INTENT_PLACE_UPDATE)) {
	        	// a place was selected from the nearby places
                Bundle extras = data.getExtras();  
	            if (extras != null) {

	            	// A place chosen from the nearby list with an external reference is fetched in
	            	// full; one without is taken from the returned name, address and coordinates.
	            	String extref = extras.getString("extref1");
	            	if (!extref.equals("")) {
		    			// Set false so the onResume that follows shows the fetched fields instead
		    			// of rereading the row.
		    			forceDatabaseQuery = false;
		    			placeReferenceVersion = getPlaceStorageVersion(extref);
		            	// get place details, arrives at onPostExecute()
		    			getUpdatedPlaceInfo(placeReferenceCleaned, 0, 0);
	            	} else {
		            	// latitude and longitude are expected to be saved in google format of e6, integer
		            	iLatitude = Integer.parseInt(extras.getString("latitude"));
		            	// The picker returns coordinates as strings of the stored integer form,
		            	// which are parsed and then converted to decimal text.
		            	mLatitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(iLatitude);
		            	iLongitude = Integer.parseInt(extras.getString("longitude"));
		            	mLongitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(iLongitude);
		            	
		            	// update main variables from result
		            	mAddress = extras.getString("address");
		            	mName = extras.getString("name");		            	
		            	// When the pick has an address but no name, the address doubles as the
		            	// name, which keeps closePlaceActivity from treating the place as
		            	// nameless.
		            	if ((mName == null) && (mAddress != null)) {		            	
			            	mName = mAddress; // user addresses sometimes provide no name
		            	}
		            	
		            	forceDatabaseQuery = false;
		            	// In edit mode the values are only shown in the form and are written when
		            	// the user saves; in other modes they are saved at once.
		            	if (mState != STATE_EDIT) {
		            		int NumberOfRowsImpacted = savePlaceInDatabase(false);
					    	if (NumberOfRowsImpacted > 0) {
					    		 CharSequence SuccessMessage = "Details updated";
							 	Toast.makeText(this, SuccessMessage, Toast.LENGTH_SHORT).show();
					    	}
		            	}
	            	}
	            }    
	        } 
		}
	}

	   
	/**
	 * Builds the text as the name, a space and a map link from ShareFormatter, then sends it by
	 * email with the name as subject, or opens an SMS with it as body. An unknown method does
	 * nothing.
	 */
	private void sharePlaceManager(String shareMethod) {
    	String destinationURLtemplate;
    	String fullPlaceContents;
    	String emailSubject;
    	boolean checkForMinimumAddressReqs;
    	
    	if (!shareMethod.equals("")) {
	    	ShareFormatter emailContents = new ShareFormatter();
	    	destinationURLtemplate = "http://maps.google.com/maps?q={{lat}},{{long}}&hl=en&t=h&z=16";
	    	checkForMinimumAddressReqs = true;
	    	fullPlaceContents = mName + " " + emailContents.assembleLocationURL(checkForMinimumAddressReqs, destinationURLtemplate, iLatitude, iLongitude, mName, mAddress);

	    	if (shareMethod.equals(Intent_List.INTENT_EXTRA_SHARE_METHOD_EMAIL))
	    	{
		        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailSubject = mName;
				// The email intent's type and the SMS intent's type and sms_body extra are what
				// the receiving apps are given to pick a handler.
				emailIntent.setType("plain/text"); 
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,emailSubject );  
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,fullPlaceContents); 
	
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			
			} else if (shareMethod.equals(Intent_List.INTENT_EXTRA_SHARE_METHOD_SMS)) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", fullPlaceContents);
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
			}
	   	}
	}

			
	/**
	 * Detail fetch: onPreExecute disables inputs and shows progress, doInBackground queries the
	 * services off the UI thread and merges their answers into one ContentValues, onProgressUpdate
	 * shows each stage in the address label, and onPostExecute restores the views and applies the
	 * result. doInBackground reads member fields from its background thread.
	 */
	private class GetAsyncPlaceDetails extends AsyncTask<String, String, ContentValues> {

    	@Override
    	protected void onPreExecute() {
    		
    		// Both layouts that can start a fetch are expected to contain this progress bar.
    		ProgressBar progressbar = (ProgressBar)findViewById(R.id.progressBar1);
			progressbar.setVisibility(View.VISIBLE);
            
    		// disable fields
			if (mState == STATE_EDIT) {
            	TextView txtViewName = (TextView)findViewById(R.id.txt_name);
            	txtViewName.setEnabled(false);

            	TextView txtViewDescription = (TextView)findViewById(R.id.txt_description);
            	txtViewDescription.setEnabled(false);

            	txtViewName = (TextView)findViewById(R.id.txt_website);
            	txtViewName.setEnabled(false);
			
			}       

        	TextView txtViewAddress = (TextView)findViewById(R.id.txt_address);
        	txtViewAddress.setEnabled(false);
        	TextView lblTxtViewAddress = (TextView)findViewById(R.id.lbl_address);
			lblTxtViewAddress.setText(mLoadingMessage);

        	TextView txtViewPhone = (TextView)findViewById(R.id.txt_phone);
        	txtViewPhone.setEnabled(false);

			if (mState == STATE_PICK) {
 			}
			
            // For a search result, Save and Close are disabled while the fetch runs;
            // onPostExecute's search-result branch enables them again.
            if (placeTypeCode == Intent_List.PLACE_TYPE_SEARCH_RESULT) {
            	// disable save and close buttons
            	Button btnSaveToMyPlaces = (Button)findViewById(R.id.btn_save_to_my_place);
            	btnSaveToMyPlaces.setEnabled(false);
            	Button btnClose = (Button)findViewById(R.id.btn_Close);
            	btnClose.setEnabled(false);
            }
            
            
    	}

		@Override
    protected ContentValues doInBackground(String... placeRef) {
	  		ContentValues values = new ContentValues();
	  		// Only type 10 does any work; any other type returns empty values, which onPostExecute
	  		// treats as no update.
	  		int searchType = Integer.parseInt(placeRef[0]);
	  		int maxResults = 20;
	  		Double searchRadius = Search_Constants.SEARCH_DEFAULT_RADIUS_METERS;
	  		// Searches are centred on the device position from the intent extras, not on the
	  		// place.
	  		int latitude = iCurrentLatitude;
	  		int longitude = iCurrentLongitude;
	  		boolean doRadiusIndependentSearch = false;
	  		
	  		try {    
	  			
	  			if (searchType == 10) {
	  				String placeName = mName;
	  				String phone = mPhone;
	  				String internationalPhone = mInternationalPhone;
	  				int placeLatitude = iLatitude;
	  				int placeLongitude = iLongitude;

		  			// The Google Places step runs only for a version 2 reference. Its name, phones
		  			// and coordinates then replace the stored ones for the Yelp and Foursquare
		  			// matches; otherwise those matches use the stored fields.
		  			if (placeReferenceVersion == 2) {  // v 2 == google places
						   
						// 1st search by google places place reference and get the details
						String SearchTerm = placeRef[1]; 		
						SearchWorker searchworker = new GooglePlacesSearchWorker(searchType, maxResults, searchRadius, doRadiusIndependentSearch, latitude, longitude, placeReferenceVersion);
						publishProgress("searching Google Places");
		  				values =  searchworker.getPlaceDetails(SearchTerm);
						phone = values.getAsString("phone");
						internationalPhone = values.getAsString("internationalphone");

						placeName = values.getAsString("name");
						placeLatitude = values.getAsInteger("latitude");
						placeLongitude = values.getAsInteger("longitude");
				  				
					}

					// Yelp is matched by the cleaned international phone plus the name, so a place
					// without an international phone is not matched there.
					if ((bRetrieveYelpUpdates) && (internationalPhone != null) && (!internationalPhone.equals(""))) {
						// match the place on Yelp by phone number
						SearchWorker searchworker = new YelpSearchWorker(0, 1);
		  				publishProgress("searching Yelp");

		  				// putAll lets a matched service's keys overwrite any keys already
		  				// collected under the same names.
		  				ContentValues yelpPlace = searchworker.getPlaceDetails(cleanPhoneBrackets(internationalPhone), placeName);
		  				if ((yelpPlace!= null) && (yelpPlace.size() > 0)) {
		  					values.putAll(yelpPlace);
		  				}

					}

	  				
					if (bRetrieveFoursquareUpdates) {
		  				publishProgress("searching Foursquare");
	  					SearchWorker searchworker = new FoursquareSearchWorker(0, 10,  placeLatitude, placeLongitude);
		  				// Foursquare is matched by name and cleaned phone around the place's
		  				// coordinates, not the device's.
		  				ContentValues foursquarePlace = searchworker.matchPlace(placeName, cleanPhoneBrackets(phone));
		  				if ((foursquarePlace!= null) && (foursquarePlace.size() > 0)) {
		  					values.putAll(foursquarePlace);
		  				}
					}
	  			}
	        } catch (Exception e) {
	            // Any failure ends the chain early; whatever was collected before it is still
	            // returned.
	            e.printStackTrace();
	        }
		
	  		return values;
		}


	    /**
	     * Re-enables the inputs and restores the address label, copies the fetched values into the
	     * fields, then either saves them or, for a search result, enables its buttons again,
	     * before redisplaying.
	     */
	    @Override
	    protected void onPostExecute(ContentValues values) {
            	ProgressBar progressbar = (ProgressBar)findViewById(R.id.progressBar1);

    		progressbar.setVisibility(View.GONE);

    		if (mState == STATE_EDIT) {
            	TextView txtViewName = (TextView)findViewById(R.id.txt_name);
            	txtViewName.setEnabled(true);

            	TextView txtViewDescription = (TextView)findViewById(R.id.txt_description);
	    		txtViewDescription.setEnabled(true);
            	
            	txtViewName = (TextView)findViewById(R.id.txt_website);
            	txtViewName.setEnabled(true);
			}       

        	TextView txtViewAddress = (TextView)findViewById(R.id.txt_address);
        	txtViewAddress.setEnabled(true);
        	TextView lblTxtViewAddress = (TextView)findViewById(R.id.lbl_address);
			lblTxtViewAddress.setText("Address:");

        	TextView txtViewPhone = (TextView)findViewById(R.id.txt_phone);
        	TextView lblTxtViewPhone = (TextView)findViewById(R.id.lbl_phone);
        	txtViewPhone.setEnabled(true);


			if (mState == STATE_PICK) {
 			}

	    	// Empty values (no match, unsupported type or an early failure) leave the fields as
	    	// they are.
	    	if ((values != null) && (values.size() > 0)) {
	    		// google places details replace the core place data
	    		if (placeReferenceVersion == 2) {
			    	mUrl = values.getAsString("url1");
		    		mName = values.getAsString("name");
		    		mAddress = values.getAsString("address");
			    	mPhone = values.getAsString("phone");
		    		mInternationalPhone = values.getAsString("internationalphone");
		    		mReference = values.getAsString("extref1");
		    		placeReferenceVersion = getPlaceStorageVersion(mReference);
	
		    	
	    			mRatingURL1 = values.getAsString("ratingurl1");
		    		mWebsiteURL = values.getAsString("website");
		    		iLatitude = values.getAsInteger("latitude");
	    			mLatitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(iLatitude);
		    		iLongitude = values.getAsInteger("longitude");
	    			mLongitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(iLongitude);
		    		
	    			mPlaceTypes = values.getAsString("place_types");

	    		} 
	    		
	    		// ContentValues getters return null for absent keys, so a service that matched
	    		// nothing clears its reference, URLs and counts here; a null check-in count then
	    		// hides the Foursquare logo.
	    		mReference2 = values.getAsString("extref2");
	    		
	    		mRatingURL2 = values.getAsString("ratingurl2");

	    		mUrl2 = values.getAsString("url2");
	    		mUrl3 = values.getAsString("url3");
	    		
	        	mReference3 = values.getAsString("extref3");
	        	mFoursquareSpecialCount = values.getAsInteger("specialcount3");
	        	mFoursquareCheckIns = values.getAsInteger("checkins3");
	    		
	        	
	    		// save to db unless this is a search result
	    		if (placeTypeCode != Intent_List.PLACE_TYPE_SEARCH_RESULT) {
	    			// Personal places are saved at once; search results wait for the status update
	    			// below or the user's Save to My Places.
	    			int NumberOfRowsImpacted = savePlaceInDatabase(false);
			    	if (NumberOfRowsImpacted > 0) {
			    		 CharSequence SuccessMessage = "Details updated";
					 	Toast.makeText(getApplicationContext(), SuccessMessage, Toast.LENGTH_SHORT).show();
			    	}
			    	
	    		} else {
	    			
	            	Button btnSaveToMyPlaces = (Button)findViewById(R.id.btn_save_to_my_place);
	            	btnSaveToMyPlaces.setEnabled(true);
	            	Button btnClose = (Button)findViewById(R.id.btn_Close);
	            	btnClose.setEnabled(true);
	    		}
	    		
	    	}	

	 		// The autofilled place is stored as a search-result row with status 1, source 2 and
	 		// its distance from the device, and that row becomes mUri.
	 		if (usePlaceIdFromAutofill) {

				// save the new place into the db as a search result
				mStatus = 1;
				values.put("status", mStatus);

		    	mSource = Integer.toString(2);
				values.put("source_id", 2);
				
		    	PlaceSearchManager placeSearchManager = new PlaceSearchManager();
				// The distance uses the device position and the units from the intent extras.
				Double distance = placeSearchManager.calculateDistanceFromCurrentLocation(values, iCurrentLatitude, iCurrentLongitude, distanceUnits);
				values.put("distance", distance);				

				mUri = getContentResolver().insert(Places.Place.SEARCH_RESULT_PLACE_ID_URI, values);
				// The new id is parsed from the second path segment of the returned URI, the same
				// shape saveToMyPlace expects.
				m_id = Integer.parseInt(mUri.getPathSegments().get(1));
				usePlaceIdFromAutofill = false;
				
				// if this record was not saved to the db, user can't go back and modify it, so close activity.
				if ((m_id == null) || (m_id == 0)) {
					finish();
				}
				
			} else if ((placeTypeCode == Intent_List.PLACE_TYPE_SEARCH_RESULT) && (mStatus == 0)) {
				// A search result's first fetch marks it updated, so the automatic fetch is not
				// repeated for it, and writes the merged fields to its row.
				mStatus = updateSearchStatus(m_id);
				savePlaceInDatabase(false);
			}

	 		
	    	// False keeps setViewFieldValues from starting another fetch right after this one.
	    	setViewFieldValues(false);
	    }

	    
	    @Override
	    protected void onProgressUpdate(String... values) {
	    	super.onProgressUpdate(values);
	    	
    		// Each stage name from publishProgress replaces the address label text until
    		// onPostExecute restores it.
    		String value = values[0];
			TextView txtViewAddress = (TextView)findViewById(R.id.lbl_address);
        	txtViewAddress.setText(value);

	    }

	    
	 }
    
}
