/*
 * Runs the app's main screen, which switches between a map, a saved-places list and a
 * search-results list inside one layout by changing view visibility, and keeps the visible tab in
 * mCurrentTab and in preferences. onCreate wires up the lists, the three search boxes and the
 * periodic location refresher. onResume redraws the map pins from mapViewCursor, restores the tab,
 * handles a geo link and starts GPS, and onPause stops GPS. Searches go from performSearch into
 * the DoAsyncSearch task, which stores results through the content provider and then reloads the
 * list, the pins and the status views. Child editors report back through onActivityResult, which
 * reloads the cursors and redraws the map.
 */
package com.valrivex.placebook;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.valrivex.placebook.adapters.HomeScreenCursorAdapterWithDistanceAndNav3;
import com.valrivex.placebook.adapters.SearchAutoCompleteAdapter;
import com.valrivex.placebook.adapters.SearchResultsCursorAdapterWithNav4;
import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.constants.Places.Place;
import com.valrivex.placebook.constants.Tab_Menu_Constants;
import com.valrivex.placebook.data.access.RemoteStorageManager;
import com.valrivex.placebook.data.model.json.list.RemoteSynchSummary;
import com.valrivex.placebook.location.LocationUpdater;
import com.valrivex.placebook.location.LocationUtilities;
import com.valrivex.placebook.search.GoogleMapsSearchWorker;
import com.valrivex.placebook.search.PlaceSearchManager;
import com.valrivex.placebook.search.SearchType;
import com.valrivex.placebook.ui.DelayAutoCompleteTextView;
import com.valrivex.placebook.ui.ImageButtonNavLink;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import static com.valrivex.placebook.constants.Intent_List.INTENT_MAP_VIEW;
import static com.valrivex.placebook.constants.Intent_List.INTENT_SHARE_OPTIONS;
import static com.valrivex.placebook.constants.Intent_List.PLACE_TYPE_HIGHLIGHTED_PLACE_LIST;
import static com.valrivex.placebook.constants.Intent_List.PLACE_TYPE_MY_PLACE;
import static com.valrivex.placebook.constants.Intent_List.PLACE_TYPE_SEARCH_RESULT;
import static com.valrivex.placebook.constants.Intent_List.RESULT_CODE_SORT_ORDER_CHANGED;
import static com.valrivex.placebook.constants.Tab_Menu_Constants.MAP_TAB_TAG;
import static com.valrivex.placebook.constants.Tab_Menu_Constants.PLACES_TAB_TAG;
import static com.valrivex.placebook.constants.Tab_Menu_Constants.SEARCH_TAB_TAG;

/****
 * 
 * Main screen/activity for the app
 *
 */
@SuppressWarnings("deprecation")
public class MapPlaces extends BaseMinusOneActivity
implements LocationSource, 
		   LocationListener, 
		   GoogleMap.OnMarkerClickListener,
		   GoogleMap.OnMapClickListener, 
		   GoogleMap.OnMapLongClickListener, 
		   GoogleMap.OnCameraChangeListener {
	
    /**
     * Paging token for the Google Places search type (id 2). doInBackground takes it from the
     * first row of a non-empty Places result and removes that row, and the next-page search passes
     * it back. onPostExecute empties it when a search brings no Places rows, and a non-empty value
     * is what makes the two "more results" labels visible.
     */
    private String nextPageToken = "";
	/**
	 * Set to true only by Btn_more_search_results. While it is true, doInBackground keeps the
	 * stored results instead of deleting them and runs just the Places search type with
	 * nextPageToken. onPostExecute sets it back to false before anything else.
	 */
	private boolean getNextPageOfResults = false;
	
	/**
	 * Most child activities are started with this one request code, so onActivityResult tells
	 * their results apart by the returned intent's action and result code, not by request code.
	 * newPlace is the only launcher here that uses a different code.
	 */
	private static final int ACTIVITY_REQUEST_CODE = 0;
	private static final int noCustomSpan = 0;
    /**
     * Minimum time and minimum distance passed to requestLocationUpdates, both in getLocation and
     * in onResume; together they pace the GPS callbacks that reach onLocationChanged.
     */
    private long minTime = 60000; // every 1 minute in milliseconds
    private float minDistance = 100; // in meters
    /**
     * Search term in use. onCreate loads it from preferences, performSearch replaces it, and
     * getSearchResults passes it as the only selection argument; an empty value means no
     * search-results query is run.
     */
    private String sSearchTerm ="";    
    /**
     * True from onCreate until onResume has set up the map. getLocation reads it to do only one
     * real lookup during startup, and the periodic refresher leaves both lists alone while it is
     * true.
     */
    private boolean initializingApp = true;
    
    // used to limit the location lookup and the jump to the current location
    // to once while the app is starting up
    private boolean iAlreadyCalledLocationOnceDuringStartup = false;
    /**
     * Set by the first onLocationChanged, so only the first GPS fix moves the camera; later fixes
     * only update lastKnownLocation.
     */
    private boolean iAlreadyWentToTheCurrentLocationOnceDuringStartup = false;
    
    /**
     * Stays 0 here. onPostExecute passes it as both the row index and the pixel offset, so the
     * refreshed search list is shown from its first row.
     */
    private int topOfList = 0;    

    // Constants for dialogs    
    static final int DIALOG_ASK_IF_WANT_TO_LEAVE_APP = 50;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    static final int DIALOG_ASK_IF_WANT_TO_RATE_APP = 100;

    /**
     * Guards the one-time setup of the search tab's autocomplete box inside populateSearchResults,
     * which otherwise runs on every refresh.
     */
    private boolean searchHeaderAlreadyInitialized = false;

    /**
     * Id of the "move the map" dialog, and also a counter. Each time onCreateDialog builds that
     * dialog it removes the dialog of the previous id and increments the value, so the next
     * showDialog call builds a fresh dialog with the current address instead of reusing the one
     * the activity keeps for an old id. Example: the first search shows id 0 and leaves the
     * counter at 1; the next shows id 1, removes id 0 and leaves 2.
     */
    private int DIALOG_GO_TO_NEW_MAP_VIEW = 0;
    /**
     * Holds the last leave-app or rate-app dialog built by onCreateDialog.
     */
    Dialog dialog = null;

    /**
     * Cursor behind the places list. getPlaces replaces it and populatePlaceList hands it to a new
     * adapter, and that adapter's replacement later closes it.
     */
    private Cursor listViewCursor;
    /**
     * Cursor behind the search-results list, or null when there is no search term or the results
     * were cleared. Like the places cursor, it is closed when its adapter is replaced.
     */
    private Cursor listViewSearchResultsCursor;
    /**
     * Cursor of pins for the map. getMapPlaces requeries it and closes the old one,
     * ShowPlacesOnMap reads it, and onDestroy closes the last one.
     */
    private Cursor mapViewCursor;
    private ListView listViewPlaces;
    private ListView listViewSearchResults;
    /**
     * List whose places are drawn with blue pins. It starts at 0, meaning none, and
     * onActivityResult sets it from a non-zero list_id returned with a map-view result.
     */
    private long highlightedListId;
    /**
     * Created on the first getLocation call, which happens in onCreate through populatePlaceList,
     * so it exists by the time onResume and turnOffGPS use it.
     */
    private LocationManager mlocManager;    
    /**
     * Tag of the visible tab, one of the three tab constants. It is null during onCreate and first
     * set by onResume through showHidePlaceAndSearchTabs, before the location updater starts
     * reading it.
     */
    private String mCurrentTab;
    private String mLastSavedTab;
    
    // search results in google maps variables
    private int totalnumberofMapResults = 0;
    /**
     * Address of the first map-location row; it becomes the text of the "move the map" dialog.
     */
    private String addressToAskToGoToForMapSearchResult = "";
    /**
     * Point of the first map-location row; the dialog's Yes button moves the camera there.
     */
    private GeoPoint geoPointToGoToForMapResult = null;
    
    /**
     * Place id of an autocomplete pick, written by doInBackground from the second search
     * parameter. While it is non-empty, onPostExecute skips the move-map dialog and the zoom-out
     * toast, then opens that place's detail and empties the field.
     */
    private String placeIdfromAutofill = "";
    
    /**
     * Summary panel shown when a stored pin is tapped. onMarkerClick stores a {snippet, action}
     * pair in its tag, and the panel's click listener reads that pair to open the place.
     */
    private View pinFlyoutView;
    
    // Map and location variables
    public GoogleMap mMap;
    /**
     * Calls its runnable on a fixed interval; onResume starts it and onPause stops it.
     */
    LocationUpdater mLocationUpdater;
    /**
     * Locations at which each list last had its distances refreshed; the updater compares the
     * current location with them.
     */
    Location lastCheckedLocationForMyPlacesScreenUpdate;
    Location lastCheckedLocationForSearchResultsScreenUpdate;
    /**
     * Most recent fix, fed by onLocationChanged, onStatusChanged and getLocation, and returned by
     * getLocation when no newer one is found.
     */
    Location lastKnownLocation;     

    /**
     * Builds the screen in a fixed order: the lists and their click handlers, the three search
     * boxes, then the map, flyout and map cursor, and last the location updater. The map has to
     * exist before gotoCurrentLocation and setSearchBoxValue, which move and read the camera; the
     * pins themselves are drawn later, in onResume.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        initializingApp = true; // OnResume() uses this to know that the app is starting up the first time
        
        Intent intent = getIntent();
        // Without data the places URI is set, so the later handleIntent in onResume finds no geo
        // scheme and does nothing.
        if (intent.getData() == null) {
            intent.setData(Place.CONTENT_URI);
        }
        
		setContentView(R.layout.full_screen_search_map);
        // Loaded here so that getSearchResults inside populateSearchResults and setSearchBoxValue
        // at the end of onCreate both see the saved term.
        sSearchTerm = getSearchTermFromPreferences();
        
        // force overflow menu to always appear (on lower-end phones with hardware menu button)        
        showActionOverflowMenu();
        
        ActionBar actionBar = getActionBar();
        if(actionBar!=null){
        	actionBar.setIcon(R.drawable.icon);
        	actionBar.setTitle(null);
    		actionBar.show();
        }
        
        // Show ratings for app
        try {
            // track number of times opened, and give option to rate app
            Integer numberOfTimesStartedUpApp = getNumberOfTimesUserStartedApp();
            // Each start adds one to the stored count. The rating dialog is requested only while
            // no rating preference has been recorded and the count is above
            // numberOfStartupTimesBeforeAskingToRateApp; askToRateApp resets the count to 0 when
            // it builds the dialog. Example: with a threshold of 5, the dialog appears on the
            // sixth start. Any exception in this block is ignored, so startup continues.
            numberOfTimesStartedUpApp++;
            setNumberOfTimesUserStartedApp(numberOfTimesStartedUpApp);
            String rateAppSetting = getRateAppPreference();
            
            // ask to rate app if the setting is uninitialized
            if (rateAppSetting.equalsIgnoreCase(NO_PREF_SET)){
                if (numberOfTimesStartedUpApp > numberOfStartupTimesBeforeAskingToRateApp){
                      askIfUserWantsToRateApp();
                } 
            } else {
                if (!rateAppSetting.equalsIgnoreCase(LINKED_TO_RATE_APP_ALREADY)) {
                    rateAppSetting.equalsIgnoreCase(NEVER_ASK_AGAIN);
                }
            }
        } catch (Exception e) {
            
        }
        
        // Setting up the places tab
        listViewPlaces = (ListView) findViewById(R.id.listPlaces);
        // The empty view takes the list's place while the cursor has no rows.
        listViewPlaces.setEmptyView(findViewById(R.id.emptyPlaces));
        // Filled before the click listener is attached; the listener reads its rows from the
        // adapter set here.
        populatePlaceList();
        listViewPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    int restore_index;
                    int restore_location_from_top;
                    // Rows come from listViewCursor positioned on the clicked row; list_id
                    // together with the row id decides between a list header and a single place.
                    Cursor cursor = (Cursor) listViewPlaces.getItemAtPosition(position);
                    Integer listId = cursor.getInt(cursor.getColumnIndexOrThrow("list_id"));
                    if (isThisAList(listId, id)) {
                            // captures information needed for screen redraw when coming back to list view
                            restore_index = listViewPlaces.getFirstVisiblePosition();
                            // The first visible row and its pixel offset are kept so
                            // refreshPlaceList can scroll back after rebuilding the adapter.
                            // Example: row 4 scrolled 12 px up gives restore_index 4 and
                            // restore_location_from_top -12.
                            View view = listViewPlaces.getChildAt(0);
                            restore_location_from_top = (view == null ? 0 : view.getTop());
                            Integer numberOfPlacesInList = cursor.getInt(cursor.getColumnIndexOrThrow("list_count"));
                            // For a list that holds places, the row's display status is sent to
                            // the provider through refreshPlaceList; an empty list opens the list
                            // editor instead.
                            if (numberOfPlacesInList > 0) {
                                Integer currentDisplayStatus = cursor.getInt(cursor.getColumnIndexOrThrow("display_status"));
                                refreshPlaceList(restore_index, restore_location_from_top, listId, Intent_List.PLACE_TYPE_MY_PLACE, currentDisplayStatus);
                            } else {
                                launchListEditor(listId, Intent.ACTION_PICK);
                            }
                    } else {
                            renderMyPlacesDetailView(id, listId);
                    }
            }
        });
        // A long press opens the same detail as a tap, through onClickMyPlacesDetailView.
        listViewPlaces.setOnItemLongClickListener(new onClickMyPlacesDetailView());
               
        // Setting up the search results tab
        listViewSearchResults = (ListView) findViewById(R.id.searchResults);
        boolean forceSearchResultsClear = false;
        // false keeps the stored results; only getSearchResults runs.
        populateSearchResults(forceSearchResultsClear);
        listViewSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    int restore_index;
                    int restore_location_from_top;
                    Cursor cursor = (Cursor) listViewSearchResults.getItemAtPosition(position);
                    // Search rows keep their group in source_id, which plays the part that list_id
                    // plays in the places list.
                    Integer listId = cursor.getInt(cursor.getColumnIndexOrThrow("source_id"));
                    if (isThisAList(listId, id)) {
                            // captures information needed for screen redraw when coming back to list view
                            restore_index = listViewSearchResults.getFirstVisiblePosition();
                            View view = listViewSearchResults.getChildAt(0);
                            restore_location_from_top = (view == null ? 0 : view.getTop());
                            Integer currentDisplayStatus = cursor.getInt(cursor.getColumnIndexOrThrow("display_status"));
                            refreshPlaceList(restore_index, restore_location_from_top, listId, Intent_List.PLACE_TYPE_SEARCH_RESULT, currentDisplayStatus);
                            view.clearFocus();
                    } else {
                            // The classification lets renderSearchResultsDetailView choose between
                            // the places URI and the search-results URI.
                            Integer classification = cursor.getInt(cursor.getColumnIndexOrThrow("classification"));
                            renderSearchResultsDetailView(id, listId, classification, "");
                    }
                }
                
        });

        DelayAutoCompleteTextView SearchEditText = (DelayAutoCompleteTextView) findViewById(R.id.txt_search_term);
        // The keyboard shows a search action key. Either that key or Enter starts a search, and
        // returning true consumes the key so the box does not handle it again.
        SearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        SearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {             
                if ( (actionId == EditorInfo.IME_ACTION_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // With false, performSearch reads the term from the box that belongs to the
                    // current tab; focus then moves to a label so the box gives it up.
                    performSearch(false, "", "");
                    TextView txtViewSearchLabel = (TextView) findViewById(R.id.search_label);
                    txtViewSearchLabel.requestFocus();
                    return true;
                }
                return false;
            }
        });
                
        DelayAutoCompleteTextView SearchEditTextMapTab = (DelayAutoCompleteTextView) findViewById(R.id.txt_requery_current_search);
        SearchEditTextMapTab.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        SearchEditTextMapTab.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ( (actionId == EditorInfo.IME_ACTION_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A search typed in the map bar is always made around the map centre, so the
                    // preference is switched before searching.
                    saveSearchTypePreference("center_map");
                    performSearch(false, "", "");
                    TextView txtViewSearchLabelMapTab = (TextView) findViewById(R.id.txt_requery_search_status);
                    txtViewSearchLabelMapTab.requestFocus();
                    return true;
                }
                return false;
            }           
        });
        
        DelayAutoCompleteTextView searchTermAutoCompleteMapView = (DelayAutoCompleteTextView) findViewById(R.id.txt_requery_current_search);
        // Suggestions appear after THRESHOLD_MIN characters, come from the shared autofillAdapter
        // and show progress in the map's progress bar.
        searchTermAutoCompleteMapView.setThreshold(THRESHOLD_MIN);
        searchTermAutoCompleteMapView.setAdapter(autofillAdapter);
        searchTermAutoCompleteMapView.setLoadingIndicator((ProgressBar) findViewById(R.id.progressBarMap));
        searchTermAutoCompleteMapView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               
	          @Override
	          public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	                    // Each suggestion is a ContentValues row. Its description becomes the
	                    // term, trimmed to the part before the first comma, and its extref1 value
	                    // is passed on as the place id that onPostExecute later opens.
	                    ContentValues values = (ContentValues) adapterView.getItemAtPosition(position);
	                    String searchTerm = values.getAsString("place_autocomplete_description");
	                    String placeId = values.getAsString("extref1");
	                    String trimmedAutoFillText = setAutoFillText(true,searchTermAutoCompleteMapView, autofillAdapter,searchTerm, MAP_TAB_TAG);
	                    performSearch(true, trimmedAutoFillText, placeId);
	          }
	    });
        
        
		// Setting up the quick start page
		DelayAutoCompleteTextView SearchEditTextMyPlaces = (DelayAutoCompleteTextView) findViewById(R.id.txt_my_places_search_term);
		// The quick start box behaves like the search tab's box; after a search, focus goes to the
		// overview text.
		SearchEditTextMyPlaces.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		SearchEditTextMyPlaces.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		            performSearch(false, "", "");
                    TextView txtDisclaimer = (TextView) findViewById(R.id.quick_overview);
                    txtDisclaimer.requestFocus();
		            return true;
		        }
		        return false;
		    }           
		});
		
		DelayAutoCompleteTextView searchTermAutoCompleteQuickStart = (DelayAutoCompleteTextView) findViewById(R.id.txt_my_places_search_term);
		// Same autocomplete wiring as the map bar, except that the keyboard is hidden for the
		// search tab after a pick.
		searchTermAutoCompleteQuickStart.setThreshold(THRESHOLD_MIN);
		searchTermAutoCompleteQuickStart.setAdapter(autofillAdapter);
		searchTermAutoCompleteQuickStart.setLoadingIndicator((ProgressBar) findViewById(R.id.progressBarMap));
		searchTermAutoCompleteQuickStart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			          
		          @Override
		          public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		                    ContentValues values = (ContentValues) adapterView.getItemAtPosition(position);
		                    String searchTerm = values.getAsString("place_autocomplete_description");
		                    String placeId = values.getAsString("extref1");
		                    String trimmedAutoFillText = setAutoFillText(true,searchTermAutoCompleteQuickStart, autofillAdapter,searchTerm, SEARCH_TAB_TAG);
		                    performSearch(true, trimmedAutoFillText, placeId);
		          }
		    });
		// End of Setting up the quick start page code

		
        setUpMapIfNeeded();
        // The map was set up on the line above, so the camera can be moved here; false keeps the
        // current tab.
        boolean goToMapTab = false;
        gotoCurrentLocation(goToMapTab);
        // The flyout is found and hidden before any pin can be tapped, because onMarkerClick
        // writes into it.
        initializeSummaryFlyout();
    	getMapPlaces(); 
        // Fills both search boxes with the saved term and points autocomplete at the search
        // location.
        setSearchBoxValue(sSearchTerm);

        // polls the location at a fixed interval and refreshes the distances shown
        // on the places and search tabs when the user has moved far enough
        
        int updateInterval = 30000; // 30 seconds
        // Runs every 30 s once onResume calls startUpdates. On the places or search tab it
        // rebuilds the visible list, keeping its scroll position, when the user has moved more
        // than 100 m since that list's last refresh; the map tab is left alone. Example: 150 m
        // since the last refresh rebuilds the list, 60 m does not.
        mLocationUpdater = new LocationUpdater(new Runnable() {
            @Override
            public void run() {
                // called by the location updater on each interval
                float minDistanceNeededToRefreshPlaceList = 100.0f;
                // Starting just above the threshold means that a failed distanceTo, for example
                // before any refresh has stored a location, still leads to a refresh.
                float distanceFromLastLocation = minDistanceNeededToRefreshPlaceList + 1.0f;
                Location currentLocation = getLocation();
                View v;
                if (mCurrentTab.equals(PLACES_TAB_TAG) && ! initializingApp) {
                    try {
                        distanceFromLastLocation = currentLocation.distanceTo(lastCheckedLocationForMyPlacesScreenUpdate);
                    } catch (Exception e) {
                        
                    }  
                    if (distanceFromLastLocation > minDistanceNeededToRefreshPlaceList) {
                        try {
                            int restore_index = listViewPlaces.getFirstVisiblePosition();
                            v = listViewPlaces.getChildAt(0);
                            int restore_location_from_top;
                            restore_location_from_top = (v == null ? 0 : v.getTop());
                            refreshMyPlacesDataOnScreen(restore_index, restore_location_from_top);
                            // Stored only after a successful rebuild, so a failed rebuild is tried
                            // again on the next tick.
                            lastCheckedLocationForMyPlacesScreenUpdate = currentLocation;
                        } catch (Exception e) {
                            
                        }
                    }
                }
                if (mCurrentTab.equals(SEARCH_TAB_TAG) && ! initializingApp) {
                    try {
                        // Same rule for the search tab, measured against its own last-refresh
                        // location.
                        distanceFromLastLocation = currentLocation.distanceTo(lastCheckedLocationForSearchResultsScreenUpdate);
                    } catch (Exception e) {
                        
                    }
                    if (distanceFromLastLocation > minDistanceNeededToRefreshPlaceList) {
                        try {
                            int restore_index = listViewSearchResults.getFirstVisiblePosition();
                            v = listViewSearchResults.getChildAt(0);
                            int restore_location_from_top;
                            restore_location_from_top = (v == null ? 0 : v.getTop());
                            refreshSearchResultsDataOnScreen(restore_index, restore_location_from_top);
                            lastCheckedLocationForSearchResultsScreenUpdate = currentLocation;
                        } catch (Exception e) {
                            
                        }
                    }
                    
                }
            }
        },
        updateInterval
        );
}    
    
	/**
	 * Runs after onCreate and after every return from another activity, including right after
	 * onActivityResult.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
        // Units, search preferences and the expiry check are read again on every resume, so
        // changes made on other screens take effect; an expired search is cleared before the map
        // is drawn.
        retrieveDistanceUnits();
        retrieveSavedSearchPrefs();
        determineIfSearchTermDisplays();

        setUpMapIfNeeded();
        setMapType();        
        // From here on, getLocation does a real lookup on every call.
        initializingApp = false;

        // Existing places are drawn before the intent is handled, so a geo link can then move the
        // camera over the stored pins. The pins drawn before the pause are cleared first.
        mMap.clear();
        ShowPlacesOnMap(mapViewCursor, highlightedListId);

        // The last tab is restored from preferences, which sets mCurrentTab before the updater
        // starts reading it.
        mCurrentTab = loadLastSavedTab();
        showHidePlaceAndSearchTabs(mCurrentTab);

        Intent intent = getIntent();
        // A geo link is handled once; handleIntent replaces the intent, so later resumes skip it.
        handleIntent(intent);
        
        // Asks the server for updated synced lists at most once an hour, and only when a token is
        // stored.
        checkServerForSynchedListUpdated();
        
        // onPause removed the location listener; it is registered again here
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
        // Switches the map's my-location layer back on; getLocation prefers its fix.
        turnOnGPS();
    	
        mLocationUpdater.startUpdates();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Removes the GPS listener and turns off the my-location layer; onResume restores both.
		turnOffGPS();
		
		// Stops the polling so that it does not run while the screen is paused.
		mLocationUpdater.stopUpdates();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the map cursor is closed here; it is the one not held by a list adapter.
        if (mapViewCursor != null) {mapViewCursor.close();}
    }

	
	/**
	 * Requeries the places and swaps in a new adapter that shows each row with its distance from
	 * the current location in the selected units.
	 */
	private void populatePlaceList() {
	    getPlaces();
	    // build the "from" and "to" arrays 
	    String[] fields = new String[] { "list_priority", "place_priority", "list_id", "name", "list_count", "latitude", "longitude"};

	    // May be null when no fix is known; the adapter receives it as it is.
	    Location loc = getLocation();
        HomeScreenCursorAdapterWithDistanceAndNav3 adapter = 
                      new HomeScreenCursorAdapterWithDistanceAndNav3(this, 
                      R.layout.home_screen_row_with_distance_and_nav3,listViewCursor, fields, new int[] {R.id.label},loc, searchUnitPrefSelection);
        // The old adapter is read before setAdapter so that its cursor can be closed once the list
        // no longer uses it.
        CursorAdapter replacedAdapter = (CursorAdapter) listViewPlaces.getAdapter();
        listViewPlaces.setAdapter(adapter);
        // the list reads the replaced adapter's cursor no more; changeCursor closes it
        if (replacedAdapter != null) {replacedAdapter.changeCursor(null);}
	}
	
	private void getPlaces(){
        // Get all of the places from the database and create the item list
        Uri uri = Place.CONTENT_URI;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = getSortOrderForMyPlaces();
        // A cursor queried only for its count (onActivityResult) is closed when replaced; the one
        // the list shows is closed by populatePlaceList once the list has its new adapter.
        if (listViewCursor != null && (listViewPlaces.getAdapter() == null || ((CursorAdapter) listViewPlaces.getAdapter()).getCursor() != listViewCursor)) {
            listViewCursor.close();
        }
        listViewCursor = getContentResolver().query(uri, projection,selection, selectionArgs, sortOrder);
	}
	
  /**
   * Creates a place named "New Place" at the given coordinates, draws its pin and opens it in the
   * editor in edit mode. Both strings must be non-null and non-empty; otherwise nothing happens
   * and false is returned.
   */
  private boolean createPlaceFromLatitudeLongitude(String newPlaceLatitude, String newPlaceLongitude) {
      // creates a place entry from lat and/or long using coordinate
      // parameters are latitude, longitude
      boolean createNewPlace = false;
      String name = null;
      String description = null;
      String address = null;
      String phone = null;
      Integer iLatitude;
      Integer iLongitude;

      if (newPlaceLatitude != null && newPlaceLongitude != null && 
	      ! newPlaceLatitude.equalsIgnoreCase("") && ! newPlaceLongitude.equalsIgnoreCase("")) {
		  createNewPlace = true;
		  int classification = Intent_List.PLACE_TYPE_MY_PLACE;
		  // The decimal strings are turned into the integer form in which coordinates are stored.
		  iLatitude = LocationUtilities.ConvertStringCoordinateToInteger(newPlaceLatitude);
		  iLongitude = LocationUtilities.ConvertStringCoordinateToInteger(newPlaceLongitude);
		  name = "New Place";
	      Uri uri = insertPlace(name, description, address, phone, iLatitude, iLongitude, classification);
	      // The provider's returned URI carries the new row id as its second path segment.
	      String newPlaceId = uri.getPathSegments().get(1);
	      GeoPoint loc = new GeoPoint(iLatitude, iLongitude);
	      // A null title makes a tap on this pin open the editor instead of the flyout.
	      drawPlaceOnMap(loc, newPlaceId, null, classification);
	      launchPlaceDetail(Long.parseLong(newPlaceId), Intent_List.PLACE_TYPE_MY_PLACE, Intent.ACTION_EDIT);
      }
	  return createNewPlace;
  }
  
  
  /**
   * Writes one place row; a null name, description, address or phone is stored as given. Callers
   * take the new id from the returned URI.
   */
  private Uri insertPlace(String name, String description, String address, String phone, int latitude, int longitude, int classification) {
      ContentValues values = new ContentValues();
      values.put("name", name);
      values.put("description", description);
      values.put("address", address);
      values.put("phone", phone);
      values.put("latitude", latitude);
      values.put("longitude", longitude);
      values.put("classification", classification);
      Uri uri = getContentResolver().insert(Place.CONTENT_URI, values);
	  return uri;
  }

  /**
   * Called after a child activity with the place count taken before it started; only a change from
   * 0 rows to 1 row counts as the first save. Example: 0 before and 1 after switches to the places
   * tab and shows the toast; 1 before and 2 after does nothing.
   */
  private void isThisTheFirstSavedPlace(int previousPlaceCount) {
      int listViewCursorCount = 0;
      String message = "";
      if (listViewCursor != null) {listViewCursorCount = listViewCursor.getCount();}
	  if ((listViewCursorCount == 1) && (previousPlaceCount == 0)) {
          // show the places tab
          showHidePlaceAndSearchTabs(Tab_Menu_Constants.PLACES_TAB_TAG);
          message = "Congrats!  You saved your first place.";
          Toast.makeText(this, message,Toast.LENGTH_LONG).show();
	  }
  }
  
  
	
	/**
	 * Replaces mapViewCursor with every map row sorted by name; the old cursor is closed first, so
	 * any earlier reference to it is no longer usable.
	 */
	private void getMapPlaces(){
        // Get all of the places for the map from the database
        Uri uri = Place.MAP_LIST_URI;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = "name ASC";
        if (mapViewCursor != null) {mapViewCursor.close();}
        mapViewCursor  = getContentResolver().query(uri, projection,selection, selectionArgs, sortOrder);
	}

	
        /**
         * Sends the row's current display_status and the list type to the display-status URI of
         * listId. Only when the provider reports at least one changed row is the matching list
         * rebuilt and scrolled back to (index, top): my places rebuild the places list, search
         * results rebuild the search list, and any other type does nothing. Example: a tap on a
         * search group header calls this with PLACE_TYPE_SEARCH_RESULT, and one changed row
         * rebuilds listViewSearchResults.
         */
        private void refreshPlaceList(int index, int top, int listId, int listType, int currentDisplayStatus) {
                ContentValues values = new ContentValues();
                values.put("display_status", currentDisplayStatus);
                values.put("listType", listType);
                Uri uri = ContentUris.withAppendedId(Place.CONTENT_LIST_DISPLAY_STATUS_URI, listId);
                int NumberOfRowsImpacted = getContentResolver().update(uri, values, null, null);
                if (NumberOfRowsImpacted > 0)
                {
                        if (listType==Intent_List.PLACE_TYPE_MY_PLACE) {
                                populatePlaceList();
                                listViewPlaces.setSelectionFromTop(index, top); 
                        } else {
                                if (listType==Intent_List.PLACE_TYPE_SEARCH_RESULT) {
                                        boolean forceSearchResultsClear = false;
                                        populateSearchResults(forceSearchResultsClear);
                                        listViewSearchResults.setSelectionFromTop(index, top); 
                                }
                        }
                }
        }
        
        /**
         * Rebuilds the places list, for example after the user has moved far enough, and restores
         * its scroll position.
         */
        private void refreshMyPlacesDataOnScreen(int index, int top) {
                populatePlaceList();
                listViewPlaces.setSelectionFromTop(index, top);  
        }
        
        /**
         * Same for the search list; the stored results are kept.
         */
        private void refreshSearchResultsDataOnScreen(int index, int top) {
                populateSearchResults(false);
                listViewSearchResults.setSelectionFromTop(index, top); 
        }
        
        /**
         * Adds the main menu; showActionOverflowMenu, run in onCreate, makes the items that do not
         * fit show in the action bar overflow.
         */
        @Override
	public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.mainmenu, menu);
            return super.onCreateOptionsMenu(menu);
	}
	
        /**
         * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
         * action bar draws its overflow button on devices with a hardware menu key. If the field
         * is missing or cannot be set, the exception is logged at debug level and startup goes on.
         */
        private void showActionOverflowMenu(){
        	try {
        	    ViewConfiguration config = ViewConfiguration.get(this);
        	    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
        	    if(menuKeyField != null) {
        	        menuKeyField.setAccessible(true);
        	        menuKeyField.setBoolean(config, false);
        	    }
        	} catch (Exception e) {
        		String TAG = "cannot get confiuration";
        	    Log.d(TAG, e.getLocalizedMessage());
        	}
        }
        
	/**
	 * Each action item maps to one tab switch or one launcher and reports the item as handled;
	 * unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch(item.getItemId()) {
    		case R.id.action_my_places:
    		    showHidePlaceAndSearchTabs(Tab_Menu_Constants.PLACES_TAB_TAG);
    		    handled = true;
    		    break;
		    
            case R.id.action_map:
                showHidePlaceAndSearchTabs(Tab_Menu_Constants.MAP_TAB_TAG);
                if(pinFlyoutView != null ) pinFlyoutView.setVisibility(RelativeLayout.INVISIBLE);
                handled = true;
                break;
    
            case R.id.action_search:
                showHidePlaceAndSearchTabs(Tab_Menu_Constants.SEARCH_TAB_TAG);
                handled = true;
                break;

            case R.id.action_find_me:
            	// true: find-me also switches to the map tab when another tab is open.
            	boolean goToMapTab = true;
            	gotoCurrentLocation(goToMapTab);
            	handled = true;
            	break;
            	
    		case R.id.action_create_place:
    		    newPlace();
    		    handled = true;
    		    break;
    		case R.id.action_create_list:
    		    newList();
    		    handled = true;
    		    break;
    		case R.id.action_preferences:
    		    launchPreferences();
    		    handled = true;
    		    break;
    		case R.id.action_cloud:
    		    launchbackupRestore();
    		    handled = true;
    		    break;
    		case R.id.action_terms:
    		    launchTerms();
    		    handled = true;
    		    break;
    		case R.id.action_help:
    		    launchHelp();
    		    handled = true;
    		    break;
    		default:
    		    handled = super.onOptionsItemSelected(item);
    		    break;
		}
		return handled;
	}
	
    /**
     * Shows one of the three screens by setting view visibility rather than by changing
     * activities. The map tab shows the map and its search bar; the places and search tabs hide
     * the map and show only the chosen list layout. A tag matching none of the three hides the map
     * layouts and leaves mCurrentTab as it was, but is still saved.
     */
    private void showHidePlaceAndSearchTabs(String selectedTab) {
        if (selectedTab.equals(MAP_TAB_TAG)) {
            RelativeLayout mapLayout = (RelativeLayout) findViewById(R.id.map_with_search_box);
            mapLayout.setVisibility(RelativeLayout.VISIBLE);
            View mapRequery = findViewById(R.id.layout_map_search);
            mapRequery.setVisibility(RelativeLayout.VISIBLE);
    
          mCurrentTab=MAP_TAB_TAG;
          if(pinFlyoutView != null ) pinFlyoutView.setVisibility(RelativeLayout.INVISIBLE);
       } else {
           
            RelativeLayout mapLayout = (RelativeLayout) findViewById(R.id.map_with_search_box);
            mapLayout.setVisibility(RelativeLayout.GONE);
            View mapRequery = findViewById(R.id.layout_map_search);
            mapRequery.setVisibility(RelativeLayout.GONE);
              
            // show only the selected one of the place and search layouts
            if (selectedTab.equals(PLACES_TAB_TAG)) {
                mCurrentTab=PLACES_TAB_TAG;
                RelativeLayout searchListLayout = (RelativeLayout) findViewById(R.id.mainSearch);
                searchListLayout.setVisibility(RelativeLayout.GONE);
                LinearLayout placeLayout = (LinearLayout) findViewById(R.id.mainPlaces);
                placeLayout.setVisibility(LinearLayout.VISIBLE);
            } else {
                if (selectedTab.equals(SEARCH_TAB_TAG)) {
                   mCurrentTab=SEARCH_TAB_TAG;
                    LinearLayout placeLayout = (LinearLayout) findViewById(R.id.mainPlaces);
                    placeLayout.setVisibility(LinearLayout.GONE);
                    RelativeLayout searchListLayout = (RelativeLayout) findViewById(R.id.mainSearch);
                    searchListLayout.setVisibility(RelativeLayout.VISIBLE);
                }
            }
       }
       // Saved so that onResume can restore this tab.
       saveLastSavedTab(selectedTab);
       // Hides the keyboard of the box that belongs to the new tab.
       hideKeyboardOnTab(selectedTab);
    }
    
    /**
     * Fetches the map from the fragment only while mMap is null, so the listeners are registered
     * once; if the map is not ready, mMap stays null and a later call tries again.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            // Try to obtain the map from the map fragment.
            mMap = ((CustomMapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setMapType();
                mMap.setOnMapClickListener(this);
                mMap.setOnMapLongClickListener(this);
                mMap.setOnCameraChangeListener(this);
            }
        }
    }
    
    /**
     * Hybrid type when the satellite preference is on, normal otherwise; onResume calls it so a
     * changed preference shows.
     */
    private void setMapType(){
        int mapType = GoogleMap.MAP_TYPE_NORMAL;
        if (isSatelliteViewPref()) {mapType = GoogleMap.MAP_TYPE_HYBRID;}
        mMap.setMapType(mapType);            
    }
    
    /**
     * Draws one pin per cursor row. The marker title packs six fields joined by "--++--" (name,
     * address, distance, rating, latitude, longitude), which onMarkerClick splits to fill the
     * flyout, and the snippet carries the row id that drawPlaceOnMap extends with the
     * classification. Rows of the highlighted list get the highlighted classification, and rows
     * with a zero latitude or longitude are skipped.
     */
    private void ShowPlacesOnMap(Cursor c, Long listIdToHighlight) {
        if (c!=null) {
                // moveToFirst rewinds the cursor, so the same cursor can be drawn again after
                // mMap.clear.
                c.moveToFirst();
                // iterate through all of the cursor rows
                while (c.isAfterLast() == false) {
                        //get the latlng so we can create a geoPoint
                        String id = Integer.toString(c.getInt(c.getColumnIndexOrThrow("_id")));
                        String sTitle;
                        Integer latitude  = c.getInt(c.getColumnIndexOrThrow("latitude"));
                        Integer longitude = c.getInt(c.getColumnIndexOrThrow("longitude"));
                        String name = c.getString(c.getColumnIndexOrThrow("name"));
                        String address = c.getString(c.getColumnIndexOrThrow("address"));
                        String distance = c.getString(c.getColumnIndexOrThrow("distance"));
                        String rating = c.getString(c.getColumnIndexOrThrow("ratingurl1"));
                        // Null text fields become a single space, so the title never contains the
                        // text "null" that string concatenation would produce. Example: name
                        // "Cafe" with a null address gives a title starting "Cafe--++-- --++--".
                        if (name == null) { name = " ";}
                        if (address == null) { address = " ";}
                        if (distance == null) {distance = " ";}
                        if (rating == null) {rating = " ";}
                        if (latitude != null) { latitude = latitude.intValue(); } else { latitude=0;}
                        if (longitude != null) { longitude = longitude.intValue(); } else { longitude=0;}
                        
                        String delimiter = "--++--";
                        
                        String fullPlaceInfoLink = name + delimiter + address + delimiter + distance + delimiter + rating + delimiter + latitude.toString() + delimiter + longitude.toString();
                        sTitle = fullPlaceInfoLink;
                        
                        Integer classification = c.getInt(c.getColumnIndexOrThrow("classification"));
                        Long list_id = c.getLong(c.getColumnIndexOrThrow("list_id"));
                        
                        // A null or zero argument falls back to highlightedListId; if that is 0
                        // too, nothing is highlighted.
                        if (listIdToHighlight==null || listIdToHighlight==0) {
                        	listIdToHighlight = highlightedListId;
                        }
                        
                        // Pins of the highlighted list get the blue-pin classification; their
                        // snippet then carries that classification, which launchPlaceDetail treats
                        // like a saved place.
                        if (listIdToHighlight.equals(list_id) && (listIdToHighlight != 0)) {
                        	classification = Intent_List.PLACE_TYPE_HIGHLIGHTED_PLACE_LIST;
                        }
                        
                        GeoPoint point = new GeoPoint(latitude, longitude);
                        // Example: a row at latitude 0, on the equator, is not drawn.
                        if (point!=null && latitude!=0 && longitude!=0) {
                                drawPlaceOnMap(point,id,sTitle,classification); 
                        }
                        c.moveToNext();
                }
        }
    }
    
    /**
     * Adds one marker: red for saved places, yellow for search results, blue for a highlighted
     * list. The snippet becomes "snippet-classification", for example "42-3" for row 42 with
     * classification 3, which launchPlaceDetail splits at the first dash.
     */
    protected void drawPlaceOnMap(GeoPoint geopoint, String snippet, String title, int classification) {
        // place database place record on map
        int push_pin_color = R.drawable.red_pin;
        if (classification==Intent_List.PLACE_TYPE_SEARCH_RESULT) {push_pin_color = R.drawable.yellow_pin;}
        else if (classification==Intent_List.PLACE_TYPE_HIGHLIGHTED_PLACE_LIST) {push_pin_color = R.drawable.blue_pin;}
        
        String s = snippet +"-" + Integer.toString(classification);
        mMap.addMarker(new MarkerOptions()
                .position(geopoint.getLatLng())
                .title(title)
                .snippet(s)
                .icon(BitmapDescriptorFactory.fromResource(push_pin_color)));
                
        // The activity is the click listener for every marker; setting it again for each pin
        // changes nothing.
        mMap.setOnMarkerClickListener(this);  
    }

    /**
     * A tap on an empty part of the map closes the flyout.
     */
    @Override
    public void onMapClick(LatLng latLng) {
    	// close the summary flyout
    	closeFlyout();

    }

    /**
     * A long press creates a new place at the pressed point and opens it.
     */
    @Override
    public void onMapLongClick(LatLng point) {
    	addPointOnMap(point);
    }
    
	/**
	 * Each camera move re-centres the search origin and the autocomplete bias on the new map
	 * centre.
	 */
	@Override
	public void onCameraChange(CameraPosition position) {
		locationToSearchFrom = getCenterOfMapSearchLocation();
		if (locationToSearchFrom != null) {
			latitudeForSearch = locationToSearchFrom.getLatitudeE6();
			longitudeForSearch = locationToSearchFrom.getLongitudeE6();
		}
		
		autofillAdapter.setLatitude(latitudeForSearch);
		autofillAdapter.setLongitude(longitudeForSearch);
		
	}

	/**
	 * Inserts a nameless saved place at the pressed point, draws its pin without a title and opens
	 * it in the editor in edit mode. The snippet is built by hand as "id-0", and launchPlaceDetail
	 * chooses the base URI from the 0 after the dash.
	 */
	private void addPointOnMap(LatLng geoCoordinate) {
	      // creates a place with payload on the coordinate
	      GeoPoint loc = new GeoPoint(geoCoordinate);
	      int longitude = loc.getLongitudeE6();
	      int latitude = loc.getLatitudeE6();
	      
	      int classification = PLACE_TYPE_MY_PLACE;   
	      Uri uri = insertPlace(null, null, null, null, latitude, longitude, classification);
	      String newPlaceId = uri.getPathSegments().get(1);
	      String snippet = newPlaceId + "-0"; 

	      drawPlaceOnMap(loc, newPlaceId, null, classification); 
	      String action = Intent.ACTION_EDIT;
          launchPlaceDetail(snippet, action);
	}
	
	/**
	 * Handles every marker tap. A marker with a title is a stored pin drawn by ShowPlacesOnMap:
	 * its title is split into the flyout's texts and navigation target, and the flyout opens. A
	 * marker without a title is a pin just created through drawPlaceOnMap, and tapping it opens
	 * the editor in edit mode. Returning true tells the map the tap is handled, so the map's own
	 * info window and camera move do not happen; errors are printed and the tap is still consumed.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		String action;
		try {
							String title = marker.getTitle();
			                String snippet = marker.getSnippet();
			                if (title != null && ! title.equals("")) {
			                    action = Intent.ACTION_PICK;
			                    String[] pinViewData = {snippet, action};
			                    // The flyout's click listener reads this pair to open the place in
			                    // pick mode.
			                    pinFlyoutView.setTag(pinViewData);
			                    
			                    String name = "";
			                    String placeAddress = "";
			                    String placeDistance = "";
			                    String placeRating = "";
			                    Integer placeLatitude = 0;
			                    Integer placeLongitude = 0;
		                        
		                        try {
		                            String separator = "--++--";
		                            Pattern pat = null; 
		                       
		                            // LITERAL matters because "+" is a regex quantifier; without
		                            // it the separator would not match itself.
		                            pat = Pattern.compile(separator, Pattern.LITERAL);
		                            //split title into parameter values
		                            String[] parameters = pat.split(title);
		                            
		                            name = parameters[0];
		                            placeAddress = parameters[1];
		                            placeDistance = parameters[2];
		                            placeRating = parameters[3];
		                            // If parsing stops part way, the fields already read are kept
		                            // and the rest keep their defaults, such as 0 for the
		                            // coordinates.
		                            placeLatitude = Integer.parseInt(parameters[4]);
		                            placeLongitude = Integer.parseInt(parameters[5]);
		                        } catch (Exception e) {
		                            e.printStackTrace();
		                        }
		                        
		                        // Get the navigation button on the overlay summary
		                        ImageButtonNavLink navButton = (ImageButtonNavLink) pinFlyoutView.findViewById(R.id.btn_pin_navigate);
		                        // The stored integers are turned back into decimal-degree strings
		                        // for the directions link.
		                        String sLatitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(placeLatitude);
		                        String sLongitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(placeLongitude);
		                        navButton.latitude = sLatitude;
		                        navButton.longitude = sLongitude;
		                        navButton.address = placeAddress;
		                        // The listener reads the coordinates from the button itself, so a
		                        // tap uses the values set by the latest marker tap.
		                        navButton.setOnClickListener( new View.OnClickListener() {
		                                public void onClick(View view) {
		                                        ImageButtonNavLink imageview = (ImageButtonNavLink) view;
		                                        String sLatitude = imageview.latitude;
		                                        String sLongitude = imageview.longitude;
		                                        String address = imageview.address;
		                                        launchDirections(sLatitude, sLongitude, address);
		                                }
		                        });

			                    // end of setting up navigation button on overlay summary
		                        
			                    showSummaryDetails(name, placeAddress, placeDistance, placeRating);
			                } else {
			                    action = Intent.ACTION_EDIT;
			                    launchPlaceDetail(snippet, action);                        
			                }
		} catch (Exception e) {
		    e.printStackTrace();
		}
        return true;
	}
	
    /**
     * Fills the flyout's two text views and slides the flyout in if it is hidden. The name is
     * shown in bold, with the address after it.
     */
    private void showSummaryDetails(String name, String address, String distance, String rating) {   
           if (pinFlyoutView!=null) {
                     TextView txtAddress = (TextView) pinFlyoutView.findViewById(R.id.txt_pin_place_address);
                     TextView txtDistanceRating = (TextView) pinFlyoutView.findViewById(R.id.txt_pin_place_distance_and_rating);
                     // the texts are escaped, so only the <b> tags are read as markup
                     name = TextUtils.htmlEncode(name);
                     String nameAddressDisplay = "<b>"+name+", </b>";
                     if (address==null) {address="";}
                     address = TextUtils.htmlEncode(address);
                    // Example: name "Cafe" with address "1 Main" shows "<b>Cafe, </b>1 Main"; with
                    // an empty address it shows "<b>Cafe </b>".
                    if (address.equalsIgnoreCase("")) {
                        nameAddressDisplay = "<b>"+name+" </b>";
                    } else {
                        nameAddressDisplay = nameAddressDisplay + address;
                    }
                    if (txtAddress!=null) { 
                        txtAddress.setText(Html.fromHtml (nameAddressDisplay));
                    }
                    if (txtDistanceRating!=null) { 
                        // The rating is trimmed first, so the " " placeholder from ShowPlacesOnMap
                        // hides the rating line.
                        if (rating!=null){
                            if(!(rating.trim().equalsIgnoreCase(""))){
                                txtDistanceRating.setVisibility(TextView.VISIBLE);
                                txtDistanceRating.setText("rating: " + rating.trim());
                            } else {
                                txtDistanceRating.setVisibility(TextView.GONE);
                            }
                            
                        } else {
                            txtDistanceRating.setVisibility(TextView.GONE);
                        }
                   }
			           if (pinFlyoutView!=null) {
			        	   // The animation runs only when the flyout is not already showing, so
			        	   // repeated taps just update the text.
			        	   if (pinFlyoutView.getVisibility() != View.VISIBLE) {
			        		   openFlyout();
			        	   }
			           }
          }
    }
    
    /**
     * Makes the flyout visible before starting the slide-in animation.
     */
    private void openFlyout() {
            pinFlyoutView.setVisibility(View.VISIBLE);
            
            Animation slideInLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
            pinFlyoutView.startAnimation(slideInLeftAnimation);
    }
    
	/**
	 * Finds the flyout, sets its click handler and hides it. The handler reads the {snippet,
	 * action} tag, which onMarkerClick sets before it opens the flyout.
	 */
	private void initializeSummaryFlyout() {
		pinFlyoutView = this.findViewById(R.id.pin_flyout);
		pinFlyoutView.setOnClickListener( new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				String[] viewData = (String[]) v.getTag();
			     String snippet = viewData[0];
			     String action = viewData[1];
			     launchPlaceDetail(snippet, action);
			     }
		});
		
		if(pinFlyoutView != null) pinFlyoutView.setVisibility(LinearLayout.INVISIBLE);
	}
    
    /**
     * Hides the flyout only when it is visible, then plays the slide-out animation.
     */
    private void closeFlyout() {
    if (pinFlyoutView.getVisibility() == View.VISIBLE) {
        pinFlyoutView.setVisibility(View.GONE);
        Animation slideOutRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        pinFlyoutView.startAnimation(slideOutRightAnimation);
    }
	
    }

    /**
     * A list row opens the list editor. A place row opens PlaceEditor in pick mode for that place,
     * with the user's coordinates and distance units added when a location is known. Returns false
     * in both cases.
     */
    public boolean renderMyPlacesDetailView(long id, int listId) {
        if (isThisAList(listId, id)) {
            launchListEditor(listId, Intent.ACTION_PICK);
        } else {
                Intent intent = new Intent(getApplicationContext(), PlaceEditor.class);
                String action = Intent.ACTION_PICK;
                Uri uri = ContentUris.withAppendedId(Place.CONTENT_URI, id);
                intent.setData(uri);
                intent.setAction(action);
                
                GeoPoint loc = getGeopointFromLocation(getLocation());
                if (loc!=null) {
                int latitude = loc.getLatitudeE6();
                int longitude = loc.getLongitudeE6();
                intent.putExtra("currentLatitude", latitude);
                intent.putExtra("currentLongitude", longitude);
                intent.putExtra("distanceunits", searchUnitPrefSelection);
                }
                startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
        }
        return false;
    }
    
    /**
     * Moves the camera to an integer coordinate at the preferred zoom and switches to the map tab.
     * Spans of 0 make GotoPointOnMap centre and zoom instead of fitting bounds.
     */
    public void goToMapFromListViewClick(Integer latitude, Integer longitude) {
    	GeoPoint loc = new GeoPoint(latitude, longitude);
    	if (loc!=null) {
            int currentZoomLevel = 0;
            int latspan = 0;
            int longspan = 0;
            currentZoomLevel = getCurrentZoomLevelPref(); 
    		GotoPointOnMap(loc, currentZoomLevel, latspan, longspan);
    		showHidePlaceAndSearchTabs(MAP_TAB_TAG);
    	}
    }
    
    /**
     * Opens navigation or a map at the target. With the preference "google_nav", which is also the
     * default, a google.navigation intent is tried first. Otherwise, or when no app handles it, a
     * geo: URI is built from the coordinates, or from the address when a coordinate is missing.
     * Example: coordinates "40.5" and "-75.25" give "geo:40.5,-75.25"; without them, the address
     * "1 Main St" gives "geo:0,0?q=1+Main+St". With neither, or with no app for the URI, nothing
     * starts.
     */
    public void launchDirections(String latitude, String longitude, String address) {
        
        String mapsUri ="";
        String latitude_identifier = "{{lat}}";
        String longitude_identifier = "{{long}}";
        String encodedParams = "";
        Intent mapsIntent = null;
        boolean usingAtLeastOneTypeOfLink = false;
        String googleNavUri = "google.navigation:q="+latitude+","+longitude;
        boolean willUserGoToGoogleNav = false;

        boolean useAddressLink = true;
        
        // use google navigation if it's the preferred navigation type and it's installed,
        // otherwise fall back to a geo link for any mapping app

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String pref =prefs.getString("nav_type", "google_nav");
        if (pref.equalsIgnoreCase("google_nav")) {
            mapsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(googleNavUri));
            if (isIntentCallable(mapsIntent)) {
                willUserGoToGoogleNav = true;
                }
        }
        
        if (willUserGoToGoogleNav) {
            startActivity(mapsIntent);
        } else {
            
            // The placeholders in this template are replaced below only when both coordinates are
            // present.
            mapsUri = "geo:" +latitude_identifier + "," + longitude_identifier;
            if (latitude!=null && longitude!=null && 
                !latitude.equalsIgnoreCase("") && ! longitude.equalsIgnoreCase("")) {
                useAddressLink = false;
    	        usingAtLeastOneTypeOfLink = true;
    			mapsUri = mapsUri.replace(latitude_identifier, latitude).replace(longitude_identifier, longitude);
    		}
            
            if (useAddressLink) {
                if (address != null && ! address.equalsIgnoreCase("")) {
                    usingAtLeastOneTypeOfLink = true;
                    mapsUri = "geo:0,0?q=";
                    // The one-argument encode uses the platform default charset and turns spaces
                    // into "+".
                    encodedParams = URLEncoder.encode(address);
                    mapsUri = mapsUri + encodedParams;
                }
            }
    		
    		if (usingAtLeastOneTypeOfLink) {
                mapsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapsUri));
                // Checked first so that startActivity is not called for a URI no installed app
                // handles.
                if (isIntentCallable(mapsIntent)) {
                 startActivity(mapsIntent);
                }
    		}
        }
    }
	
    /**
     * True when at least one activity matches the intent with the default category.
     */
    private boolean isIntentCallable(Intent anIntent) {
        final PackageManager packageManager = getPackageManager();
      List<ResolveInfo> list = packageManager.queryIntentActivities(anIntent, PackageManager.MATCH_DEFAULT_ONLY);
        int listSize = list.size();
      boolean isIntentCallable = (listSize > 0);
      return isIntentCallable;
     }    
    
	/**
	 * Caches the fix for getLocation. The first fix after startup centres the map on the user
	 * without changing the tab.
	 */
	@Override
	public void onLocationChanged(Location location) {
	    lastKnownLocation=location;

	    if (! iAlreadyWentToTheCurrentLocationOnceDuringStartup) {
	        // only move the map to the current location once during startup
   	        iAlreadyWentToTheCurrentLocationOnceDuringStartup = true;
            boolean goToMapTab = false;
            gotoCurrentLocation(goToMapTab);
	    } 
	    

	}

	/**
	 * A provider status change is used to refresh the cached fix from that provider's last known
	 * location; failures are ignored.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		try {
		    Location currentLocation = mlocManager.getLastKnownLocation(provider); 
			if (currentLocation!=null) {lastKnownLocation=currentLocation;} 
		} catch (Exception e)
		{
			
		}
		
	}

	/**
	 * Provider changes need no action here; registration is handled in onResume and onPause.
	 */
	@Override
	public void onProviderEnabled(String provider) {
		
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
		
	}

	/**
	 * The LocationSource callbacks are left empty.
	 */
	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		
	}

	@Override
	public void deactivate() {
		
	}

    /**
     * retrieves user location gps coordinates from 
     * cell phone.  
     * Used when creating, editing or viewing place records
     * and when showing a user marker on the map.
     * Also used to display map location if 'my location' is
     * being searched from.
     */
    private Location getLocation() {
        // During startup only the first call looks anything up; later startup calls return the
        // cached lastKnownLocation, which may be null. A lookup prefers the map's my-location fix,
        // then a provider's last known fix (asked for only when nothing is cached), then the
        // cache, and whatever it finds is cached. Example: with a cached fix and the my-location
        // layer off, the cached fix is returned unchanged.
        Location currentLocation = null;
        boolean shouldIContinue = true;
        if (initializingApp && iAlreadyCalledLocationOnceDuringStartup){
            shouldIContinue = false;
        }
        
        if (shouldIContinue) {
            
	        iAlreadyCalledLocationOnceDuringStartup = true;
	        
	        // The location manager is created and registered on the first lookup (onResume registers
	        // it again after each pause). After that, GPS updates arrive through onLocationChanged at
	        // most once every minTime ms and minDistance metres.
	        if(mlocManager==null){
	            mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
	                                         minTime,
	                                         minDistance, 
	                                         this);
	        }
            
            // Get last GPS coordinate
                if (lastKnownLocation==null) {
                    // Asks for fine accuracy at low power, allows cost and needs no altitude or
                    // bearing; getBestProvider considers only enabled providers. A failure here is
                    // printed and leaves currentLocation null.
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    criteria.setAltitudeRequired(false);
                    criteria.setBearingRequired(false);
                    criteria.setCostAllowed(true);
                    criteria.setPowerRequirement(Criteria.POWER_LOW);
                    
                    String provider = mlocManager.getBestProvider(criteria, true);
                    
                    try {
                        currentLocation = mlocManager.getLastKnownLocation(provider);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } 
                }           
            
            try {
                // During onCreate, populatePlaceList calls this before the map is set up, so mMap
                // is still null; the exception is swallowed and the provider result stands.
                if (mMap.isMyLocationEnabled()) {
                    currentLocation = mMap.getMyLocation();
                    if (currentLocation!=null) {lastKnownLocation=currentLocation;}                
                }  
            } catch (Exception e) {
                
            }
            
            // A new result overwrites the cache; with no result the cache is used.
            if (currentLocation==null) {
                if (lastKnownLocation!=null) {
                    currentLocation = lastKnownLocation;
                } 
            } else {
                lastKnownLocation = currentLocation;
            }
        } else {
            currentLocation = lastKnownLocation;
        }
        return currentLocation;
    }
    
    /**
     * Centres the map on the user at the preferred zoom, or shows a toast when no location is
     * known.
     */
    private void gotoCurrentLocation(boolean goToMapTab) {
        Location location = getLocation();
        if (location != null) {
            gotoLocation(location);
        } else {
            // location is null
            String message = getResources().getString(R.string.cantfindyougpsmessage);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
        
        // Automatically switches user to map view if they tap on the crosshairs (find me) button
        // on one of the place or search tabs
        if (goToMapTab && ! mCurrentTab.equals(MAP_TAB_TAG)) {
        	showHidePlaceAndSearchTabs(MAP_TAB_TAG);
        }
    }
    
    /**
     * Moves to the map's own my-location fix when that layer is on; errors are ignored.
     */
    private void goToMapLocation() {
        try {
            if (mMap.isMyLocationEnabled()) {
                Location location = mMap.getMyLocation();
                gotoLocation(location);
            }  
        } catch (Exception e) {
            
        }
    }

    /**
     * A null location leaves the camera where it is.
     */
    private void gotoLocation(Location location) {
        if (location!=null) {
            GeoPoint loc = getGeopointFromLocation(location);
            GotoPointOnMap(loc, getCurrentZoomLevelPref(), 0, 0); 
        }
    }
  
    /**
     * Builds a point from decimal degrees; a null location gives null.
     */
    private GeoPoint getGeopointFromLocation(Location location) {
        GeoPoint loc = null;
        if (location!=null) {
            double dlatitude=location.getLatitude();
            double dlongitude=location.getLongitude();
            loc = new GeoPoint(dlatitude, dlongitude);
        }
        return loc;
    }
    
    /**
     * Moves the camera to geoPoint. If either span is 0, it centres there at zoomLevel. Otherwise
     * it fits a box of the given spans around the point, in integer microdegrees, with 40 px of
     * padding. Example: centre latitude 40,000,000 with latSpan 2,000,000 gives bounds from
     * 39,000,000 to 41,000,000. If fitting the bounds fails, for instance when the map view has
     * not been laid out yet, it centres two zoom levels further out. A null point does nothing.
     */
    private void GotoPointOnMap(GeoPoint geoPoint, int zoomLevel, int latSpan, int longSpan) {
        float fzoomLevel = zoomLevel;
    	if (geoPoint!=null) {
	        if (latSpan==0 || longSpan==0) {
	        	try {
	        		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(geoPoint.getLatLng(), fzoomLevel));
	        	} catch (Exception e) {}
	        } else {
	        	// A longitude span of 360,000,000 microdegrees covers the whole globe; that case
	        	// leaves the camera where it is.
	        	int badLongSpan = 360000000;
	        	int badLatSpan = 0;
	        	if (latSpan!=badLatSpan && longSpan!=badLongSpan) {
	        		int upperBoundLatitude = geoPoint.getLatitudeE6() + latSpan/2;
	        		int upperBoundLongitude = geoPoint.getLongitudeE6() + longSpan/2;
	        		int lowerBoundLatitude = geoPoint.getLatitudeE6() - latSpan/2;
	        		int lowerBoundLongitude = geoPoint.getLongitudeE6() - longSpan/2;
	        		
	        		GeoPoint northeast = new GeoPoint(upperBoundLatitude, upperBoundLongitude);
	        		GeoPoint southwest = new GeoPoint(lowerBoundLatitude, lowerBoundLongitude);
	        		
	        		try {
	        			LatLngBounds boundary = new LatLngBounds(southwest.getLatLng(),northeast.getLatLng());
	        			int padding = 40; 
	        			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundary,padding));
	        			
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        			try {
	        				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(geoPoint.getLatLng(), (fzoomLevel - 2)));
	        			} catch (Exception e2) {};
	        		}
	        	}
	        }
    	}
	}

   /**
    * Called from onPause; onResume registers the listener again.
    */
   private void turnOffGPS() {
       mlocManager.removeUpdates(this); 
       if (mMap.isMyLocationEnabled()) {
           mMap.setMyLocationEnabled(false);
       }
    }
	
    /**
     * Called from onResume, after a search and after a child activity returns.
     */
    private void turnOnGPS() {
            if (! mMap.isMyLocationEnabled()) {
                mMap.setMyLocationEnabled(true);
            }
    }
    
    /**
     * The search key opens the search tab; returning false means no system search dialog is
     * started.
     */
    @Override
    public boolean onSearchRequested() { 
        // capture the onSearchRequested call from the options menu 
        // and go to the search tab
        showHidePlaceAndSearchTabs(SEARCH_TAB_TAG);
        return false;
    }

    /**
     * Gives focus to the search tab's box when it exists.
     */
    private void setSearchBoxFocus() {
        DelayAutoCompleteTextView txtViewSearchTerm = (DelayAutoCompleteTextView) findViewById(R.id.txt_search_term);
        if (txtViewSearchTerm!=null) {
            txtViewSearchTerm.requestFocus();
        }        
    }
    
    /**
     * Rebuilds the search list. With forceSearchResultsClear the old search is removed: the
     * more-results and sort links are hidden, both boxes and the saved term are emptied, every
     * stored result is deleted, and the map is redrawn with only the saved places. Otherwise the
     * results are queried again for sSearchTerm. On its first call it also sets up the search
     * tab's autocomplete box.
     */
    private void populateSearchResults(boolean forceSearchResultsClear) {
        if (forceSearchResultsClear) {
           // clear the search boxes and delete the prior search results from db 
           TextView txtViewMoreResultsAvailable = (TextView) findViewById(R.id.txt_more_search_results);
           txtViewMoreResultsAvailable.setVisibility(TextView.INVISIBLE);
           TextView txtViewMapMoreResultsAvailable = (TextView) findViewById(R.id.txt_map_more_search_results);
           txtViewMapMoreResultsAvailable.setVisibility(TextView.GONE);
           // Clear autofill area
           DelayAutoCompleteTextView txtMapSearchTerm = (DelayAutoCompleteTextView) findViewById(R.id.txt_requery_current_search);
           setAutoFillText(false, txtMapSearchTerm, autofillAdapter, "", MAP_TAB_TAG);
           
           DelayAutoCompleteTextView txtSearchTerm = (DelayAutoCompleteTextView) findViewById(R.id.txt_search_term);
           setAutoFillText(false, txtSearchTerm, autofillAdapter, "", SEARCH_TAB_TAG);
           
           TextView txtViewChangeSortOrder = (TextView) findViewById(R.id.txt_change_sort_order);
           txtViewChangeSortOrder.setVisibility(TextView.INVISIBLE);
           saveSearchTerm("");
           Uri uri = Place.SEARCH_RESULTS_URI;
           // Deletes every stored search result.
           getContentResolver().delete(uri, null, null);
                       
           // If there was a prior search, go ahead and clear those from the map
           listViewSearchResultsCursor = null;
           // The results cursor dropped above stays with the list's current adapter, which closes
           // it when it is replaced at the end; the map cursor is requeried without the deleted
           // rows and the pins are redrawn.
           getMapPlaces();
           mMap.clear();
           ShowPlacesOnMap(mapViewCursor, highlightedListId);  
        } else {
            getSearchResults();            
         }
        
        // build the "from" and "to" arrays 
        String[] fields = new String[] { "name", "address", "phone", "source_count", "display_status"};
        
        // Distances in each row are measured from this location, which may be null.
        Location loc = getLocation();
        SearchResultsCursorAdapterWithNav4 adapter = new SearchResultsCursorAdapterWithNav4(this, 
                     R.layout.search_results_row_4,listViewSearchResultsCursor, fields, 
                     new int[] {R.id.label}, loc, searchUnitPrefSelection);
        
        if (! searchHeaderAlreadyInitialized) {
            // The autocomplete bias starts at the search location from the preference; for a
            // map-centred search the radius is half the visible map's diagonal.
            locationToSearchFrom = getCoordinateForSearchLocation();
            DelayAutoCompleteTextView searchTermAutoComplete = (DelayAutoCompleteTextView) findViewById(R.id.txt_search_term);
            searchTermAutoComplete.setThreshold(THRESHOLD_MIN);
            if (searchOptionSelection.equalsIgnoreCase("center_map")) {
                searchRadiusMeters = getSearchRadiusFromMapLatLong(locationToSearchFrom);
            } 
		  	if (locationToSearchFrom != null) {
		        latitudeForSearch = locationToSearchFrom.getLatitudeE6();
		        longitudeForSearch = locationToSearchFrom.getLongitudeE6();
		  	}
        
            searchTermAutoComplete.setAdapter(autofillAdapter);
            searchTermAutoComplete.setLoadingIndicator((ProgressBar) findViewById(R.id.progressBar1));
            searchTermAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              
              @Override
              public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        ContentValues values = (ContentValues) adapterView.getItemAtPosition(position);
                        String searchTerm = values.getAsString("place_autocomplete_description");
                        String placeId = values.getAsString("extref1");
                        String trimmedAutoFillText = setAutoFillText(true,searchTermAutoComplete, autofillAdapter,searchTerm, SEARCH_TAB_TAG);
                        performSearch(true, trimmedAutoFillText, placeId);
              }
            });
            
            saveSearchTerm(sSearchTerm);
            searchHeaderAlreadyInitialized = true;
        }
        
        CursorAdapter replacedAdapter = (CursorAdapter) listViewSearchResults.getAdapter();
        listViewSearchResults.setAdapter(adapter);
        // the list reads the replaced adapter's cursor no more; changeCursor closes it
        if (replacedAdapter != null) {replacedAdapter.changeCursor(null);}
    }
                                    
        /**
         * Queries the stored results with sSearchTerm as the only selection argument and the
         * chosen sort order. An empty term gives a null cursor instead of a query. The replaced
         * cursor is closed together with the old adapter.
         */
        private void getSearchResults(){
            // Get all of the search results from the database and create the item list
            Uri uri = Place.SEARCH_RESULTS_URI;
            String[] projection = null;
            String selection = null;
            String[] selectionArgs = new String[] {sSearchTerm};
            String sortOrder = getSortOrderForSearchResults();
            if (! sSearchTerm.equals("")) {
                listViewSearchResultsCursor  = getContentResolver().query(uri, projection,selection, selectionArgs, sortOrder);                
            } else {
                listViewSearchResultsCursor = null;
            }
        }

        /**
         * Opens a place row in PlaceEditor in pick mode; list rows do nothing. Saved places use
         * the places URI and every other classification uses the search-results URI. The user's
         * coordinates are sent as 0,0 when no location is known. A non-empty placeId is added for
         * an autocomplete pick, where the row id is 0. Returns false.
         */
        public boolean renderSearchResultsDetailView(long id, int listId, int classification, String placeId){
            Uri baseUri;
            if (!isThisAList(listId, id)) {
                Intent intent = new Intent(getApplicationContext(), PlaceEditor.class) ;
                String action = Intent.ACTION_PICK;
                if (classification==PLACE_TYPE_MY_PLACE) {
                    baseUri = Place.CONTENT_URI;
                } else{
                    baseUri = Place.SEARCH_RESULTS_URI;
                }
                    Uri uri = ContentUris.withAppendedId(baseUri, id);
                    intent.setData(uri);
                    intent.setAction(action);
                    intent.putExtra(Intent_List.PLACE_TYPE_KEY,classification);
                    
                    GeoPoint loc = getGeopointFromLocation(getLocation());
                    int latitude = 0;
                    int longitude = 0;
                    if (loc!=null) {
                        latitude = loc.getLatitudeE6();
                        longitude = loc.getLongitudeE6();
                    }
                    intent.putExtra("currentLatitude", latitude);
                    intent.putExtra("currentLongitude", longitude);
                    intent.putExtra("distanceunits", searchUnitPrefSelection);
                    if (placeId!=null && ! placeId.equals("")) {
                        intent.putExtra("placeid", placeId);}
                    
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
            }
            return false;
        }

        class onClickSearchResultsDetailView implements AdapterView.OnItemLongClickListener {
                public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
                        // id is the record ID
                        Cursor cursor = (Cursor) listViewSearchResults.getItemAtPosition(position);
                        Integer listId = cursor.getInt(cursor.getColumnIndexOrThrow("source_id"));
                        Integer classification = cursor.getInt(cursor.getColumnIndexOrThrow("classification"));
                        renderSearchResultsDetailView(id, listId, classification, "");
                        return false;
                }
        }
        
	/**
	 * Find-me button: centres on the user and switches to the map tab.
	 */
	public void Btn_my_location(View view) {
		boolean goToMapTab = true;
            gotoCurrentLocation(goToMapTab);
	}
	

        /**
         * Search button: uses the text of the current tab's box.
         */
        public void Btn_search (View view) {
                performSearch(false, "", "");
        }
        /**
         * Map search button: saves "center_map" first so the search is made around the map centre.
         */
        public void Btn_requery(View view) {
                saveSearchTypePreference("center_map");
                performSearch(false, "", "");
        }
        
	/**
	 * Starts a search. The term is the override, or the text of the active tab's box, and a search
	 * from the places tab switches to the search tab. An empty term stops here. A term that
	 * LocationUtilities reads as a coordinate pair creates a place there instead of searching;
	 * anything else runs DoAsyncSearch with the term and the place id, with null turned into "".
	 */
	private void performSearch(boolean overrideSearchTerm, String searchTerm, String placeId) {
                if (overrideSearchTerm) {
                    sSearchTerm = searchTerm;
                } else {
                    sSearchTerm = getSearchBoxValue();
                }
                
                hideKeyboardOnTab(mCurrentTab);
                if (mCurrentTab.equals(PLACES_TAB_TAG)) {
                    showHidePlaceAndSearchTabs(SEARCH_TAB_TAG);
                } 
                if (! sSearchTerm.equals("")) {
                    
                    String latitude = "";
                    String longitude = "";

                    String[] coordinates = LocationUtilities.isALatitudeLongitudeSearch(sSearchTerm);
                    boolean performLatLongInsert = false;
                    if (coordinates!=null) {
	                    latitude = coordinates[0];
	                    longitude = coordinates[1];
	                    if (! latitude.equalsIgnoreCase("") && ! longitude.equalsIgnoreCase("")) {
	                        performLatLongInsert = true;
	                    }
                    }
                    if (performLatLongInsert == false) {
                        if (placeId==null) {placeId = "";}
                        String[] searchParams = new String[] {sSearchTerm, placeId}; 
                        // A new task each time, because an AsyncTask instance can run only once.
                        new DoAsyncSearch().execute(searchParams);
                    } else {
                        createPlaceFromLatitudeLongitude(latitude, longitude);
                    }
                }
        }
        
    /**
     * Sets the box text while the adapter is removed, so putting text in does not start a
     * suggestion lookup or open the dropdown, then reattaches the adapter and hides the keyboard
     * for currentTab. Returns the text that was set.
     */
    private String setAutoFillText(boolean trimAutoFillText, DelayAutoCompleteTextView searchTermAutoComplete,
            SearchAutoCompleteAdapter searchAutoCompleteAdapter, String autoCompleteText, String currentTab) {
        searchTermAutoComplete.setAdapter(null);
        String trimmedAutoFillText = autoCompleteText;
        if (trimAutoFillText) {
            trimmedAutoFillText = trimAutofillPlaceText(autoCompleteText);
        }
        searchTermAutoComplete.setText(trimmedAutoFillText);
        searchTermAutoComplete.setAdapter(searchAutoCompleteAdapter);
        hideKeyboardOnTab(currentTab);  
        return trimmedAutoFillText;
    }

    /**
     * Example: "Cafe Rio, Main St, Springfield" gives "Cafe Rio"; text without a comma is returned
     * unchanged, and a leading comma gives "".
     */
    private String trimAutofillPlaceText(String autoCompleteText) {
    // user is selecting the super region listed for a place name using autocomplete
    // want to just get the place name vs. the name, street and zip super region name
    String trimmedAutoFillText = autoCompleteText;
    String delimiter = ",";
    int index = autoCompleteText.indexOf(delimiter);  
    if(index>=0) {
        trimmedAutoFillText = autoCompleteText.substring(0,index);
    }
    return trimmedAutoFillText;
}

	/**
	 * Reads the trimmed text of the box for mCurrentTab: the map bar, the search tab's box, or for
	 * any other tab the quick start box. Focus moves to a label next to the box so the box stops
	 * taking input.
	 */
	private String getSearchBoxValue() {
	        String searchTerm = "";
	        if (mCurrentTab.equals(MAP_TAB_TAG)) {
	            DelayAutoCompleteTextView txtViewSearchTerm = (DelayAutoCompleteTextView) findViewById(R.id.txt_requery_current_search);
	            if (txtViewSearchTerm!=null) {
	                searchTerm = txtViewSearchTerm.getText().toString().trim();
	                TextView txtViewSearchLabel = (TextView) findViewById(R.id.txt_requery_search_status);               
	                txtViewSearchLabel.requestFocus();
	            }
	        } else {
	            if (mCurrentTab.equals(SEARCH_TAB_TAG)) {
	                DelayAutoCompleteTextView txtViewSearchTerm = (DelayAutoCompleteTextView) findViewById(R.id.txt_search_term);
	                if (txtViewSearchTerm!=null) {
	                    searchTerm = txtViewSearchTerm.getText().toString().trim();
	                    TextView txtViewSearchLabel = (TextView) findViewById(R.id.search_label);
	                    txtViewSearchLabel.requestFocus();
	                }                
	            } else {
	                 DelayAutoCompleteTextView txtViewSearchTerm = (DelayAutoCompleteTextView) findViewById(R.id.txt_my_places_search_term);
	                 if (txtViewSearchTerm!=null) {
	                     searchTerm = txtViewSearchTerm.getText().toString().trim();
	                 }  
	                TextView txtDisclaimer = (TextView) findViewById(R.id.quick_overview);
	                txtDisclaimer.requestFocus();
	            }
	        }
	        return searchTerm;
	}

	/**
	 * Writes searchTerm into the search tab's box and the map bar. Before each write the
	 * autocomplete bias is set: the search box uses the search location from the preference, the
	 * map bar the map centre, so the map centre is the bias left at the end. A null term leaves
	 * both boxes as they are. Focus then moves to the label of the current tab; while mCurrentTab
	 * is null, as during onCreate, focus is not moved.
	 */
	private void setSearchBoxValue(String searchTerm) {
	        DelayAutoCompleteTextView txtViewSearchTerm = (DelayAutoCompleteTextView) findViewById(R.id.txt_search_term);
	        TextView txtViewSearchLabel = (TextView) findViewById(R.id.search_label);
	        if (txtViewSearchTerm!=null && searchTerm!=null) {  
	            locationToSearchFrom = getCoordinateForSearchLocation();
	            if (locationToSearchFrom != null) {
	                latitudeForSearch = locationToSearchFrom.getLatitudeE6();
	                longitudeForSearch = locationToSearchFrom.getLongitudeE6();
	            }
	          
		        autofillAdapter.setLatitude(latitudeForSearch);
		        autofillAdapter.setLongitude(longitudeForSearch);
		        
	        	setAutoFillText(false, txtViewSearchTerm, autofillAdapter, searchTerm, SEARCH_TAB_TAG);
	        }
	        
	        DelayAutoCompleteTextView txtViewSearchMapTab = (DelayAutoCompleteTextView) findViewById(R.id.txt_requery_current_search);
	        TextView txtViewSearchMapLabel = (TextView) findViewById(R.id.txt_requery_search_status);
	        if (txtViewSearchMapTab!=null && searchTerm!=null) { 
	            locationToSearchFrom = getCenterOfMapSearchLocation();
	            if (locationToSearchFrom != null) {
	                latitudeForSearch = locationToSearchFrom.getLatitudeE6();
	                longitudeForSearch = locationToSearchFrom.getLongitudeE6();
	            }
		        autofillAdapter.setLatitude(latitudeForSearch);
		        autofillAdapter.setLongitude(longitudeForSearch);
		        
	        	setAutoFillText(false, txtViewSearchMapTab, autofillAdapter, searchTerm, MAP_TAB_TAG);  
	        }
	        
	        if (mCurrentTab!=null) {
	            if (mCurrentTab.equals(MAP_TAB_TAG)) {
	                txtViewSearchMapLabel.requestFocus();
	            } else {
	                if (mCurrentTab.equals(SEARCH_TAB_TAG)) {
	                    txtViewSearchLabel.requestFocus();
	                }
	            }
	        }
	}
	
	
/**
 * Reads the saved term from the private "MapPlacesFile" preferences, or "" when none is saved.
 */
protected String getSearchTermFromPreferences() {
        // Restore preferences
    SharedPreferences settings = getSharedPreferences("MapPlacesFile", MODE_PRIVATE);
    String searchTerm = settings.getString("savedsearchterm", "");
    return searchTerm;
}


    /**
     * Returns the search origin for searchOptionSelection: the map centre for "center_map", the
     * top geocoded result for searchFromPrefSelection for "city_state_zip", and the user's
     * location for anything else. The geocode runs synchronously through GoogleMapsSearchWorker,
     * and a top result with a zero or missing coordinate gives null. The result may be null.
     */
    private GeoPoint getCoordinateForSearchLocation(){
    // returns the point to search from, based on the 'search from' preference
    GeoPoint loc=null;
    
    if (searchOptionSelection.equalsIgnoreCase("center_map")) {
            loc = getCenterOfMapSearchLocation();
    } else {
        if (searchOptionSelection.equalsIgnoreCase("city_state_zip")) {
            int source_id = 3;
            int max_results = 3;
            GoogleMapsSearchWorker searchworker = new GoogleMapsSearchWorker(source_id, max_results);
            List<ContentValues> searchResults = searchworker.search(searchFromPrefSelection);
            if (searchResults!=null && searchResults.size()>0) {
                ContentValues values = searchResults.get(0);      // get top result
                Integer latitude = values.getAsInteger("latitude");
                Integer longitude = values.getAsInteger("longitude");
                if (latitude!=null && longitude!=null) {
                    if (latitude.intValue() != 0 && longitude.intValue() != 0){
                        loc = new GeoPoint(latitude.intValue(), longitude.intValue());
                    }
                }
            }
        } else {
            // default to getting the latest location gps
            loc = getGeopointFromLocation(getLocation());
        }
    }
    return loc;
    }
    
        /**
         * The camera target as a point; mMap must already exist.
         */
        public GeoPoint getCenterOfMapSearchLocation () {
                LatLng center = mMap.getCameraPosition().target;
                GeoPoint loc = new GeoPoint(center);
                return loc;
        }
        
        public void searchOptionsClick(View view) {
                 launchSearchOptions();
        }
        
        /**
         * Opens the search options screen; its result comes back through onActivityResult.
         */
        private void launchSearchOptions() {
            Intent intent = new Intent(getApplicationContext(), SearchOptionsEditor.class);
            String action = INTENT_SHARE_OPTIONS;
            intent.setAction(action);
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
        }
        
    /**
     * Returns the search radius in metres as half the diagonal of the visible map, measured from
     * the north-west corner to the south-east corner in the user's units. Example: a 4 km diagonal
     * with "K" units gives 4 × 500 = 2000 m; in miles the distance is converted to metres and
     * halved. Returns null when no distance can be computed.
     */
    private Double getSearchRadiusFromMapLatLong(GeoPoint loc) {
        Double returnValue = null;
        // Need to get the current map's lat long boundaries, and use them to come up with a search radius
        VisibleRegion vr = mMap.getProjection().getVisibleRegion();
        double left = vr.latLngBounds.southwest.longitude;
        double top = vr.latLngBounds.northeast.latitude;
        double right = vr.latLngBounds.northeast.longitude;
        double bottom = vr.latLngBounds.southwest.latitude;

        Double multiplier = 3.0;
        Double distance = LocationUtilities.calculateDistance(top, left, bottom, right, searchUnitPrefSelection);
        if (distance != null) {
            if (searchUnitPrefSelection.equalsIgnoreCase("K")) {
                // half of the distance in meters: distance(km) * 1000 / 2
                returnValue = (distance * 500);
            } else {
                returnValue = (LocationUtilities.convertMilesToMeters(distance) / 2);
            }
        }
        
        return returnValue;
    }

    
    /**
     * Reads the stored map-location results, keeps the row count and the first row's address and
     * point, and asks with a dialog whether to move the map there. A search from an autocomplete
     * pick skips the question. The cursor is closed afterwards.
     */
    private void giveOptionToGoToGoogleMapSearchResult() {
                // ask the user whether to move the map to the first map search result
                Uri uri = Place.CONTENT_SEARCH_MAP_LOCATIONS_URI;
                String[] projection = null;
                String selection = null;
                String[] selectionArgs = null;
                String sortOrder = null;
                Cursor mapSearchResults = getContentResolver().query(uri, projection,selection, selectionArgs, sortOrder);                
                if (mapSearchResults!=null) {
                    totalnumberofMapResults = mapSearchResults.getCount();
                    mapSearchResults.moveToFirst();
                    // get the first record
                    addressToAskToGoToForMapSearchResult = mapSearchResults.getString(mapSearchResults.getColumnIndexOrThrow("address"));
                    int latitude = mapSearchResults.getInt(mapSearchResults.getColumnIndexOrThrow("latitude"));
                    int longitude = mapSearchResults.getInt(mapSearchResults.getColumnIndexOrThrow("longitude"));
                    geoPointToGoToForMapResult = new GeoPoint(latitude, longitude);
                    
                    boolean shouldWeAskUserIfWantsToMoveMap = true;
                    if (placeIdfromAutofill != null && !placeIdfromAutofill.equals("")) {
                            shouldWeAskUserIfWantsToMoveMap = false;
                    }
                    if (shouldWeAskUserIfWantsToMoveMap) {
                        showDialog(DIALOG_GO_TO_NEW_MAP_VIEW);
                    }
                }
                try {
                    mapSearchResults.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
    }
    
        /**
         * A row is a list header when its list id is positive and its row id is 0. Example: (5, 0)
         * is a list, (5, 12) is a place in list 5, and (0, 0) is not a list.
         */
        private boolean isThisAList(int listId, long placeId) {
                boolean bReturnValue = false;
                if (listId > 0 && placeId == 0) {
                        bReturnValue = true;
                }
                return bReturnValue;                
        }

        /**
         * Clears the stored search once it has expired. The preference is in minutes, with a
         * default of 1440 (one day), and -1 keeps the search forever. Example: 60 minutes is
         * 3,600,000 ms, so a search saved at time T is cleared on the first resume after T +
         * 3,600,000. A stored search time that is not a number is rewritten as "0", which makes
         * the search count as expired.
         */
        private void determineIfSearchTermDisplays() {
                // the search term duration preference is in minutes; -1 means the search never expires
            long NO_EXPIRATION = -1;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String searchTermDurationBeforeDisappears = prefs.getString("search_term_duration", "1440");
            Long lSearchTermDurationBeforeDisappears = Long.parseLong(searchTermDurationBeforeDisappears);
            if (lSearchTermDurationBeforeDisappears == NO_EXPIRATION) {
             // leave the search term there; NO EXPIRATION  
            } else {
                try {
                        lSearchTermDurationBeforeDisappears = ((Long.parseLong(searchTermDurationBeforeDisappears)) * 60000);
                } catch (Exception e) {
                }
                String lastSearchTime = prefs.getString("search_time_millis", "0");
                Long lLastSearchTime =new Long(0);
                try {
                     lLastSearchTime = Long.parseLong(lastSearchTime);    
                } catch (Exception e) {
                    e.printStackTrace();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("search_time_millis", lLastSearchTime.toString());
                    editor.commit();
                }
                Long currentTime = System.currentTimeMillis();
                if ( (currentTime - (lLastSearchTime + lSearchTermDurationBeforeDisappears)) > 0) {
                    // the search has expired, so clear the search results
                    boolean forceSearchResultsClear = true;
                    // Clearing hides the links, empties the boxes and removes the results from the
                    // map and the database; failures of the extra delete through
                    // PlaceSearchManager are ignored.
                    populateSearchResults(forceSearchResultsClear);
                    // and delete
                    try {
                            PlaceSearchManager placeSearchManager = new PlaceSearchManager();
                            placeSearchManager.deleteLocalDatabaseSearchResults();
                    } catch (Exception e) {
                    }
                } 
            }
        }
        
        /**
         * Splits a marker snippet "id-type" at the first dash and opens that place. Example:
         * "42-3" opens row 42 with type code 3.
         */
        private void launchPlaceDetail (String snippet_id, String action) {
                int index = snippet_id.indexOf('-');
                String type_code = snippet_id.substring(index + 1);
                int placeTypeCode = Integer.parseInt(type_code);
                                    
                Long id = Long.parseLong(snippet_id.substring(0,index));
                
                launchPlaceDetail(id, placeTypeCode, action);       
        }
        
        /**
         * Opens a place in PlaceEditor with the given action and type. Saved and highlighted
         * places use the places URI; every other type uses the search-results URI.
         */
        private void launchPlaceDetail (long id, int placeTypeCode, String action) {
                Intent intent = new Intent(this,PlaceEditor.class);
                Uri baseUri;
                if (placeTypeCode==PLACE_TYPE_MY_PLACE || placeTypeCode==PLACE_TYPE_HIGHLIGHTED_PLACE_LIST){
                baseUri = Place.CONTENT_URI;
                } else{
                        baseUri = Place.SEARCH_RESULTS_URI;
                }
                Uri uri = ContentUris.withAppendedId(baseUri, id);
                intent.setAction(action);
                intent.setData(uri);
                intent.putExtra(Intent_List.PLACE_TYPE_KEY, placeTypeCode);
                int requestCode = ACTIVITY_REQUEST_CODE;
                startActivityForResult(intent, requestCode);
        }
        
        /**
         * Opens ListEditor on list listId in pick mode.
         */
        private void launchListEditor (long listId, String action) {
                Intent intent = new Intent(getApplicationContext(), ListEditor.class) ;
                Uri uri = ContentUris.withAppendedId(Place.CONTENT_LIST_URI, listId);
                intent.setData(uri);
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
        }
        
        /**
         * Hides the soft keyboard using the window token of the box for the tab: the map bar, the
         * search box, or for any other tag the quick start box. Failures are printed.
         */
        private void hideKeyboardOnTab(String currentTab) {
        	try {
                if (currentTab.equals(MAP_TAB_TAG)) {
                    DelayAutoCompleteTextView txtSearchTerm = (DelayAutoCompleteTextView) findViewById(R.id.txt_requery_current_search);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtSearchTerm.getWindowToken(), 0);
                } else {
                    if (currentTab.equals(SEARCH_TAB_TAG)) {
                        DelayAutoCompleteTextView txtSearchTerm = (DelayAutoCompleteTextView) findViewById(R.id.txt_search_term);
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtSearchTerm.getWindowToken(), 0);
                    } else {
                        DelayAutoCompleteTextView txtSearchTerm = (DelayAutoCompleteTextView) findViewById(R.id.txt_my_places_search_term);
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtSearchTerm.getWindowToken(), 0);
                    }
                }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
        /**
         * Back asks for confirmation before leaving and reports the key as unhandled. On the map
         * tab an unfocused search bar is given focus and the key, so typing on the map goes into
         * the search bar.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                boolean returnValue = super.onKeyDown(keyCode, event);
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    returnValue = false;
                    askIfWantToLeaveApp();
        }
            if (mCurrentTab.equals(MAP_TAB_TAG)) {
                    DelayAutoCompleteTextView myInputField = (DelayAutoCompleteTextView) findViewById(R.id.txt_requery_current_search);
                    if (myInputField.hasFocus()==false){
                            myInputField.requestFocus();            
                            myInputField.onKeyDown(keyCode, event);
                    }
            }
            return returnValue;
        }
        
        /**
         * Opens ListEditor to create a new list.
         */
        private void newList() {
            Intent intent = new Intent(getApplicationContext(), ListEditor.class) ;
            String action = Intent_List.INTENT_CREATE_LIST;
            Uri uri = Place.CONTENT_LIST_URI;
            intent.setData(uri);
            intent.setAction(action);
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
        }       
        
        /**
         * Uses its own request code, unlike the other launchers.
         */
        private void newPlace() {
            // Go to the find place screen to create a place
            Intent intent = new Intent(getApplicationContext(), FindPlace.class);
            String action = Intent_List.INTENT_CREATE_PLACE; 
            Uri uri = Place.CONTENT_URI;
            intent.setData(uri);
            intent.setAction(action);
            startActivityForResult(intent, Intent_List.INTENT_RETURN_CODE_FROM_CREATE_PLACE);
        }

        public void Btn_go_to_search (View view) {
                goToSearchTab();
        }
        
        private void goToSearchTab() {
                showHidePlaceAndSearchTabs(SEARCH_TAB_TAG);
        }
        
        public void Btn_more_search_results (View view) {
            // search again, continuing with the next page token
            getNextPageOfResults = true;
            performSearch(false,"","");
        }
        
        /**
         * Opens the sort-order screen; a changed order comes back as
         * RESULT_CODE_SORT_ORDER_CHANGED and the results are queried again.
         */
        public void Btn_change_sort_order (View  view) {
            launchSearchSortOrder();
        }
        
        /**
         * Shows the keyboard for the tapped box only in touch mode.
         */
        public void ClickSearchText (View view) {
            if(view.isInTouchMode()){
                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(view, 0);   
            }
         }
        
        private void launchSearchSortOrder() {
            // go to search sort order
            Intent intent = new Intent(getApplicationContext(), SearchSort.class);
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
        }       
	                
        public void Btn_backup(View view) {
        	launchbackupRestore();
        }
        
        public void Btn_preferences(View view) {
        	launchPreferences();
        }
        
        public void Btn_create_list(View view) {
        	newList();
        }
        
        /**
         * Builds a dialog the first time showDialog is called with an id. The move-map id is
         * compared with the counter's current value, and the counter is advanced before building
         * so a later search gets a new dialog. The leave-app and rate-app dialogs are kept in
         * dialog, and an unknown id returns null.
         */
        @Override
        protected Dialog onCreateDialog(int id) {
            if (id == DIALOG_GO_TO_NEW_MAP_VIEW) {
                if (DIALOG_GO_TO_NEW_MAP_VIEW > 0) {
                    removeDialog(DIALOG_GO_TO_NEW_MAP_VIEW - 1);
                }
                DIALOG_GO_TO_NEW_MAP_VIEW++;
                return goToNewMapLocation(addressToAskToGoToForMapSearchResult);        
            } else {
                if (id==DIALOG_ASK_IF_WANT_TO_LEAVE_APP) {
                    dialog=confirmToLeaveApp();
                } else {
                        if (id==DIALOG_ASK_IF_WANT_TO_RATE_APP) {
                            dialog=askToRateApp();  
                        } else { 
                            dialog = null;
                        }
                }
                return dialog;
            }
        }
        
        private void askIfWantToLeaveApp() {
                showDialog(DIALOG_ASK_IF_WANT_TO_LEAVE_APP);
        }
        
        /**
         * The dialog cannot be dismissed with Back; Yes finishes the activity and No just closes
         * the dialog.
         */
        private Dialog confirmToLeaveApp() {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to leave the app")
                       .setCancelable(false)
                       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                MapPlaces.this.finish();
                           }
                       })
                       .setNegativeButton("No", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                                   dialog.cancel();
                           }
                       });
                AlertDialog alert = builder.create();
                return alert;
         }
                
        /**
         * Runs one search. onPreExecute, on the UI thread, locks the inputs and fixes the search
         * origin; doInBackground runs each search type and stores the results; onPostExecute
         * reloads the list and pins, shows messages and unlocks the inputs. The result array holds
         * a status code at index 0 and one count per search type from index 1; onPostExecute reads
         * index 1 as the Google Places count and index 2 as the map-location count.
         */
        private class DoAsyncSearch extends AsyncTask<String, String, Integer[]> {
                      
                @Override
                protected void onPreExecute() {  
                    // Read again so units and search-from settings changed since the last resume
                    // apply to this search.
                    retrieveDistanceUnits();
                    retrieveSavedSearchPrefs();
                    
                    ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar1);
                              progressbar.setVisibility(View.VISIBLE);
                    ProgressBar progressbarMap = (ProgressBar) findViewById(R.id.progressBarMap);
                              progressbarMap.setVisibility(View.VISIBLE);
                    // set autofill text
                    String sMessage = sSearchTerm;
                    // Both the map bar and the search box show the term being searched, without
                    // opening suggestions.
                    DelayAutoCompleteTextView txtViewSearchResultsMapLabel = (DelayAutoCompleteTextView) findViewById(R.id.txt_requery_current_search);
                    setAutoFillText(false, txtViewSearchResultsMapLabel, autofillAdapter, sMessage, MAP_TAB_TAG);
                    DelayAutoCompleteTextView txtViewSearchTabText = (DelayAutoCompleteTextView) findViewById(R.id.txt_search_term);
                    setAutoFillText(false, txtViewSearchTabText, autofillAdapter, sMessage, SEARCH_TAB_TAG);
                    
                    // Inputs and buttons stay disabled until onPostExecute enables them again.
                    DelayAutoCompleteTextView txtViewSearchEntry = (DelayAutoCompleteTextView) findViewById(R.id.txt_search_term);
                              txtViewSearchEntry.setEnabled(false);
                    Button search = (Button) findViewById(R.id.search);
                                     search.setEnabled(false);
                            
                    TextView txtViewMoreResultsAvailable = (TextView) findViewById(R.id.txt_more_search_results);
                                 txtViewMoreResultsAvailable.setVisibility(TextView.INVISIBLE);
                    
                    TextView txtViewChangeSortOrder = (TextView) findViewById(R.id.txt_change_sort_order);
                                 txtViewChangeSortOrder.setVisibility(TextView.INVISIBLE);
                    
                    Button searchRequery = (Button)findViewById(R.id.btn_requery);
                           searchRequery.setEnabled(false);

                    TextView txtViewSearchStatusRequeryMap = (TextView) findViewById(R.id.txt_requery_search_status);
                    txtViewSearchStatusRequeryMap.setVisibility(TextView.VISIBLE);

                    DelayAutoCompleteTextView txtViewSearchMapTabEntry = (DelayAutoCompleteTextView) findViewById(R.id.txt_requery_current_search);
                    txtViewSearchMapTabEntry.setEnabled(false);
                    
                    TextView txtViewSearchMapLabel = (TextView) findViewById(R.id.txt_search_label);
                    txtViewSearchMapLabel.setVisibility(TextView.INVISIBLE);
                    
                    ImageView imgViewPoweredByGoogleMapLabel = (ImageView) findViewById(R.id.search_label_map_powered_by_google);
                    imgViewPoweredByGoogleMapLabel.setVisibility(TextView.INVISIBLE);
                    TextView txtViewMapMoreResultsAvailable = (TextView) findViewById(R.id.txt_map_more_search_results);
                    txtViewMapMoreResultsAvailable.setVisibility(TextView.GONE);
                     
                    // The origin, radius and autocomplete bias are fixed here, on the UI thread,
                    // before doInBackground reads them.
                    locationToSearchFrom = getCoordinateForSearchLocation();
                    if (searchOptionSelection.equalsIgnoreCase("center_map")) {
                        searchRadiusMeters = getSearchRadiusFromMapLatLong(locationToSearchFrom);
                    } 
                  if (locationToSearchFrom != null) {
                     latitudeForSearch = locationToSearchFrom.getLatitudeE6();
                     longitudeForSearch = locationToSearchFrom.getLongitudeE6();
                     if (autofillAdapter != null) {
                         autofillAdapter.setLatitude(latitudeForSearch);
                         autofillAdapter.setLongitude(longitudeForSearch);
                     }
                  }
                    // The saved term and the search time are what determineIfSearchTermDisplays
                    // checks on later resumes.
                    saveSearchTerm(sSearchTerm);
                    setCurrentTimeForSearchTermDisappearance();
                }
                
                
                @Override
                protected Integer[] doInBackground(String... search) {
                // runs each search type, adds the distance from the current location to each result
                // and stores the results in the local database
               
                    Integer[] mResultCountArray = null;

                    try {
                        String searchTerm = "";
                        if( search!=null ) {
                            searchTerm = search[0];
                            // The place id from an autocomplete pick, or "", is kept for
                            // onPostExecute.
                            placeIdfromAutofill = search[1];
                        }
                        
                        Double searchRadius=searchRadiusMeters;

                        int maxResults = 60;
                        // A first page replaces the stored results; a next page adds to them.
                        boolean deleteLocalDatabaseresults = true;
                        if (getNextPageOfResults) {
                            deleteLocalDatabaseresults = false;
                        } 
                        PlaceSearchManager placeSearchManager = new PlaceSearchManager(getApplicationContext(), deleteLocalDatabaseresults, maxResults, searchRadius, latitudeForSearch, longitudeForSearch, 2);                        
                        
                        GeoPoint myLocation = getGeopointFromLocation(getLocation());
                          int myLatitude=0;
                          int myLongitude=0;
                          
                          if (myLocation!=null) {
                            myLatitude = myLocation.getLatitudeE6();
                            myLongitude = myLocation.getLongitudeE6();
                          }
                          
                          List<SearchType> searchTypes = new ArrayList<SearchType>();
                          int searchTypeSize;
                          // A next page searches Places only, in an array with room for the status
                          // and two counts.
                          if (getNextPageOfResults) {
                              searchTypeSize = 1;
                              SearchType searchType = new SearchType(2, "Google Places");
                              searchTypes.add(searchType);
                              mResultCountArray = new Integer[3];
                          }
                          else { 
                              searchTypes = placeSearchManager.getSearchWorkerTypes();
                              searchTypeSize= searchTypes.size();
                              mResultCountArray = new Integer[searchTypeSize + 1];
                          }
                          // Status codes: on the search tab the search ignores the radius and
                          // starts at 30; on other tabs it starts at 10. For Places, results on
                          // the map tab give 20; none on the map tab give 30 and one repeat that
                          // ignores the radius, falling back to 10 if that also finds nothing;
                          // results on the search tab give 30 and none give 10. onPostExecute
                          // reads 30 as "the search area was extended".
                          boolean doRadiusIndependentSearch = false;
                          if (mCurrentTab.equals(SEARCH_TAB_TAG)) {
                              doRadiusIndependentSearch = true;
                              mResultCountArray[0] = 30;
                          } else {
                              mResultCountArray[0] = 10;
                          }
                          for( int i = 0 ; i < searchTypeSize ; i++){
                                      SearchType searchType = searchTypes.get(i);
                                      // Without a search latitude the Places search is not run and
                                      // its count is set to -1, which onPostExecute shows as a
                                      // request to enable GPS.
                                      if (latitudeForSearch == 0 && searchType.getId()==2) {
                                          mResultCountArray[1] = -1;
                                      } else {
                                          String searchTypeName = searchType.getName();
                                          // Each stage name appears in the status labels through
                                          // onProgressUpdate.
                                          publishProgress(searchTypeName);
                                           
                                          // start search                   
                                          List<ContentValues> searchResults = placeSearchManager.search(searchTerm, searchType, doRadiusIndependentSearch, getNextPageOfResults, nextPageToken); 
                                          publishProgress("processing results");
                                          if (searchType.getId()==2 && searchResults.size()==0) {
                                              if (mCurrentTab.equals(MAP_TAB_TAG)) {
                                                  mResultCountArray[0] = 30;
                                                  publishProgress("extending search area");
                                                  // the google places search had no results, so expand the search area
                                                  doRadiusIndependentSearch = true;
                                                  searchResults = placeSearchManager.search(searchTerm, searchType, doRadiusIndependentSearch, getNextPageOfResults, nextPageToken); 
                                              }
                                          } else {
                                              if (searchType.getId()==2) {
                                                  if (mCurrentTab.equals(MAP_TAB_TAG)) {
                                                      mResultCountArray[0] = 20;
                                                  } else {
                                                      mResultCountArray[0] = 30;
                                                      }
                                              }
                                          }
                                          if (searchResults != null) {
                                              if (searchResults.size()>0) {
                                                  if (searchType.getId() == 2) {
                                                      // The first Places row carries the paging token, not
                                                      // a place, so it is removed before storing and the
                                                      // count leaves it out. Example: 21 rows give a token
                                                      // and 20 stored places.
                                                      int rowContainingNextPageToken = 0;
                                                      ContentValues values = searchResults.get(rowContainingNextPageToken);
                                                      try {
                                                          nextPageToken = values.getAsString("nextPageToken");
                                                          searchResults.remove(rowContainingNextPageToken); // delete out the entity so not added as result
                                                      } catch (Exception e) {}
                                                  }
                                                  
                                                  // get the user's location latitude and longitude and calculate the distance between the location and the
                                                  // each search result record and then add that result (distance) as a content value parameter
                                                  String distanceUnit = searchUnitPrefSelection;
                                                  List<ContentValues> searchResultsWithDistance = new ArrayList<ContentValues>(); 
                                                  // Distances are added only when the user's location
                                                  // is known and non-zero.
                                                  if (myLocation!=null && myLongitude!=0 && myLatitude!=0) {
                                                      searchResultsWithDistance = placeSearchManager.CalculateResultDistance(searchResults, myLatitude, myLongitude, distanceUnit);
                                                  } else {
                                                      searchResultsWithDistance = searchResults;
                                                  }
                                                  placeSearchManager.bulkInsertRemoteAPIResultsIntoLocalDatabase(searchResultsWithDistance);
                                                  mResultCountArray[i+1] = searchResults.size();
                                              } else {
                                                  if (searchType.getId()==2 && searchResults.size()==0) {
                                                      mResultCountArray[0] = 10;
                                                  }
                                              }
                                          }
                                      }  
                          } 
                    } catch (Exception e) {
                        // After an exception, the counts filled so far are returned and the rest
                        // stay null.
                        e.printStackTrace();
                    }
                    return mResultCountArray;
                }

                
                /**
                 * Applies the results on the UI thread: queries the list and the pins again,
                 * chooses a message from the status and counts, re-enables the inputs, and on the
                 * map tab either offers to move to a map-location result or zooms out after an
                 * extended search.
                 */
                @Override 
                protected void onPostExecute(Integer[] resultCounts) {
                    // Reset first, so the next ordinary search starts from the first page.
                    getNextPageOfResults = false; // reset value     
                    Integer overallStatusCode = resultCounts[0];
                    Integer googlePlaceResultCount = resultCounts[1];
                    Integer googleMapResultCount = resultCounts[2];
                    
                    boolean forceSearchResultsClear = false;
                    populateSearchResults(forceSearchResultsClear);
                    turnOnGPS();
                    getMapPlaces();

                    // clear the map unless a next page of results was loaded
                    if (getNextPageOfResults != true) { mMap.clear(); }
                    
                    ShowPlacesOnMap(mapViewCursor, highlightedListId);                                                
                    
                    boolean showResultsMessage = false;
                    String messageMap = "";
                    String messageCurrentLoc = "";
                    String messageCityStateZip = messageCurrentLoc;
                    String message = "";
                    // A missing map-location count is treated as 0.
                    if (googleMapResultCount==null) {googleMapResultCount=0;}
                    if (googlePlaceResultCount!=null) {
                        // Status 30 means the search area was already extended, so the
                        // missing-results and no-results messages are skipped; the no-location
                        // message (-1) shows whatever the status. A Places count of exactly 60
                        // equals maxResults, which suggests results were cut off.
                        if (overallStatusCode!=30 || googlePlaceResultCount.intValue() == -1) {
                            if (googlePlaceResultCount.intValue() == -1) {
                                message = "Place searches require your location.  Make sure you enable GPS.";
                                showResultsMessage = true;
                            } else {
                                if (googlePlaceResultCount.intValue() == 60) {
                                    messageMap = "This search may be missing results: Zoom in and repeat search.";
                                    messageCurrentLoc = "This search may be missing results: Go to the Map, zoom in, and repeat search.";
                                    messageCityStateZip = messageCurrentLoc;
                                    showResultsMessage = true;
                                } else {
                                    if (googlePlaceResultCount.intValue()==0 && googleMapResultCount.intValue()==0) {
                                        messageMap="No results found: Zoom out and search again.";
                                        messageCurrentLoc = "No results found: Go to the Map, zoom out, and repeat search.";
                                        messageCityStateZip = messageCurrentLoc;
                                        showResultsMessage = true;
                                    }
                                }
                             }
                        }
                    } else {googlePlaceResultCount = 0;}
                    // The missing-results and no-results texts depend on where the search was made
                    // from; the GPS message is used as it is.
                    if (showResultsMessage) {
                        if (message.equals("")) {
                            if (searchOptionSelection.equalsIgnoreCase("center_map")) {
                                message = messageMap;    
                            } else {
                                if (searchOptionSelection.equalsIgnoreCase("current_location")) {
                                    message = messageCurrentLoc;  
                                } else {
                                    if (searchOptionSelection.equalsIgnoreCase("city_state_zip")) {
                                        message = messageCityStateZip;
                                    }
                                }
                            }
                        }
                       Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                              
                    ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar1);
                                progressbar.setVisibility(View.GONE);
                   
                    ProgressBar progressbarMap = (ProgressBar) findViewById(R.id.progressBarMap);
                                progressbarMap.setVisibility(View.INVISIBLE);
                                
                    DelayAutoCompleteTextView txtViewSearchEntry = (DelayAutoCompleteTextView) findViewById(R.id.txt_search_term);
                               txtViewSearchEntry.setFocusable(true);
                               txtViewSearchEntry.setEnabled(true);
                   
                    TextView txtViewSearchLabel = (TextView) findViewById(R.id.search_label);
                    txtViewSearchLabel.requestFocus();
                    
                    Button search = (Button) findViewById(R.id.search);
                                     search.setEnabled(true);
                    
                    // The sort link shows only when either search found something; with no Places
                    // results the token is dropped, so no next page is offered.
                    if (googlePlaceResultCount.intValue()>0 || googleMapResultCount.intValue()>0) {
                        TextView txtViewChangeSortOrder = (TextView) findViewById(R.id.txt_change_sort_order);
                                     txtViewChangeSortOrder.setVisibility(TextView.VISIBLE);
                    } else { 
                        TextView txtViewChangeSortOrder = (TextView) findViewById(R.id.txt_change_sort_order);
                                     txtViewChangeSortOrder.setVisibility(TextView.INVISIBLE);
                                     if (googlePlaceResultCount.intValue()==0) {nextPageToken="";}
                    }
                    
                    // only add the more search results if a token was returned
                    if (nextPageToken!=null && ! nextPageToken.equalsIgnoreCase("")) {
                        TextView txtViewMoreResultsAvailable = (TextView) findViewById(R.id.txt_more_search_results);
                                     txtViewMoreResultsAvailable.setVisibility(TextView.VISIBLE);
                        TextView txtViewMapMoreResultsAvailable = (TextView) findViewById(R.id.txt_map_more_search_results);
                                     txtViewMapMoreResultsAvailable.setVisibility(TextView.VISIBLE);
                    }
                    
                    Button searchRequery = (Button)findViewById(R.id.btn_requery);
                                 searchRequery.setEnabled(true);

                    DelayAutoCompleteTextView txtViewSearchMapTabEntry = (DelayAutoCompleteTextView) findViewById(R.id.txt_requery_current_search);
                                              txtViewSearchMapTabEntry.setFocusable(true);
                                              txtViewSearchMapTabEntry.setEnabled(true);
                    
                    TextView txtViewSearchStatusRequeryMap = (TextView) findViewById(R.id.txt_requery_search_status);
                                txtViewSearchStatusRequeryMap.setVisibility(TextView.INVISIBLE);

                    TextView txtViewSearchMapLabel = (TextView) findViewById(R.id.txt_search_label);
                                txtViewSearchMapLabel.setVisibility(TextView.VISIBLE);

                    ImageView imgViewPoweredByGoogleMapLabel = (ImageView) findViewById(R.id.search_label_map_powered_by_google);
                                imgViewPoweredByGoogleMapLabel.setVisibility(TextView.VISIBLE);

                    txtViewSearchMapTabEntry.setText(sSearchTerm);

                    // Sends status 0 for the search groups with source ids 2 (the Places search
                    // type id used above) and 3 (the source id given to GoogleMapsSearchWorker);
                    // when the provider reports changed rows, the search list is rebuilt and shown
                    // from the top.
                    refreshPlaceList(topOfList, topOfList, 2, PLACE_TYPE_SEARCH_RESULT, 0);
                    refreshPlaceList(topOfList, topOfList, 3, PLACE_TYPE_SEARCH_RESULT, 0);
                    saveSearchTerm(sSearchTerm);
                    retrieveDistanceUnits();
                    retrieveSavedSearchPrefs();
                    
                    // if google places had no results and the map search has 1 or more
                    if (mCurrentTab.equals(MAP_TAB_TAG) && googlePlaceResultCount.intValue()==0 && googleMapResultCount.intValue()>0 && overallStatusCode.intValue()!=30) {
                            // A map-tab search with no Places results but some map-location
                            // results, and no extended area, offers to move the map to the first
                            // of them.
                            try {
                            giveOptionToGoToGoogleMapSearchResult();                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                            
                    } else {
                        // A map-tab search that found Places only after dropping the radius zooms
                        // out one level and, unless it came from an autocomplete pick, says so in
                        // a toast.
                        if (mCurrentTab.equals(MAP_TAB_TAG) && googlePlaceResultCount.intValue()>0 && overallStatusCode.intValue()==30) {
                            // Google places search results extended beyond display region
                            boolean showZoomOutMessage = true;
                            if (placeIdfromAutofill != null && !placeIdfromAutofill.equals("")) {
                                    showZoomOutMessage = false;
                            }
                            if (showZoomOutMessage) {
                                message = "Expanded the search area.  You may need to zoom out.";
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                            try {
                                if (mMap!=null) {
                                    float zoom = mMap.getCameraPosition().zoom;
                                    mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom - 1));
                                }
                        
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                        }
                    }
                    // An autocomplete pick opens its place. The field is cleared first; with row
                    // id 0 and list id 0, isThisAList is false, so renderSearchResultsDetailView
                    // passes the place id to PlaceEditor.
                    if (placeIdfromAutofill != null && !placeIdfromAutofill.equals("")) {
                            int idUnknown = 0;
                            int listIdUnknown = 0;
                         String placeId = placeIdfromAutofill;
                            placeIdfromAutofill = "";
                            renderSearchResultsDetailView(idUnknown, listIdUnknown, Intent_List.PLACE_TYPE_SEARCH_RESULT, placeId);
                    }
                }

                
                /**
                 * Shows the stage text (a search type name, "processing results" or "extending
                 * search area") in the search tab's origin label and in the map's status label.
                 */
                @Override
                protected void onProgressUpdate(String... values) {
                    super.onProgressUpdate(values);
                        String value = values[0];
        
                        TextView lblViewSearchResultsLabel = (TextView) findViewById(R.id.lbl_searched_from);
                           lblViewSearchResultsLabel.setText(getResources().getString(R.string.searchLabelOnMapRequery));          
                        TextView txtViewSearchResultsLabel = (TextView) findViewById(R.id.txt_search_origin);
                           txtViewSearchResultsLabel.setText(value);  
                        
                        TextView txtViewSearchResultsSearchStatus = (TextView) findViewById(R.id.txt_requery_search_status);
                           txtViewSearchResultsSearchStatus.setText(value);
                }
                
        }
                               
                /**
                 * Long press on a places row: opens the list editor or the place detail, as a tap
                 * on a place does; returning false leaves the event unconsumed.
                 */
                class onClickMyPlacesDetailView implements AdapterView.OnItemLongClickListener {
                        public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
                                // id is the record ID
                                Cursor cursor = (Cursor) listViewPlaces.getItemAtPosition(position);
                                Integer listId = cursor.getInt(cursor.getColumnIndexOrThrow("list_id"));
                                renderMyPlacesDetailView(id,listId);
                                return false;
                        }
                }

    
    
    /**
     * Handles a geo: intent. Coordinates in the link move the map there at the preferred zoom and
     * switch to the map tab; when they do not parse, the q= text is URL-decoded and searched.
     * Example: "geo:40.5,-75.25" becomes 40,500,000 and -75,250,000 and moves the map, while
     * "geo:0,0?q=1+Main+St" yields the longitude "0?q=1 Main St", which fails to parse, so "1 Main
     * St" is searched.
     */
    private void handleIntent(Intent intent) {
        // used on resume when the app was opened from outside of it with a geo link
            String action = intent.getAction();
            String scheme = intent.getScheme();
            String data = intent.getDataString();
            Bundle bundle = intent.getExtras();
            String geoIntentScheme = "geo";
            if (scheme!=null) {
                if (scheme.equalsIgnoreCase(geoIntentScheme)){
                    // the link is handled once; later resumes find the places URI instead
                    Intent placesIntent = new Intent();
                    placesIntent.setData(Place.CONTENT_URI);
                    setIntent(placesIntent);
                    ContentValues values = new ContentValues();
                    try {
                        // A parsing failure leaves values empty, so the address branch is tried.
                        values = getGeoLatLongParameters(data);
                    } catch (Exception e) {
                        
                    }
                    boolean lat_long_found = false;
                    String sLatitude = values.getAsString("latitude");
                    String sLongitude = values.getAsString("longitude");
                    if (sLatitude!=null && sLongitude!=null && ! sLatitude.equalsIgnoreCase("") && ! sLongitude.equalsIgnoreCase("")) {
                        lat_long_found = true; 
                    }
                    if (lat_long_found) {
                        try {
                            // Decimal degrees times 10^6, truncated to int, give the stored
                            // integer form.
                            Integer iLatitude = (int) (Double.parseDouble(sLatitude) * 1E6);
                            Integer iLongitude = (int) (Double.parseDouble(sLongitude) * 1E6);
                            goToMapFromListViewClick(iLatitude, iLongitude);
                            return;
                        } catch (NumberFormatException e) {
                            // normal that it can't be parsed - geo links with search terms instead of coordinates
                        }
                    } 
                    try {
                        String sGeoAddress = getGeoAddress(data, "q=");
                        if (sGeoAddress!=null && ! sGeoAddress.equalsIgnoreCase("")) {
                            sGeoAddress = URLDecoder.decode(sGeoAddress);
                              boolean overrideSearchTerm = true;
                              performSearch(overrideSearchTerm, sGeoAddress, "");
                        } 
                    } catch (Exception e) {
                        
                    }                
                            } 
            }
    }

    
  /**
   * Reads "lat,long" from the text after the first colon. Each '&' part is split on commas and the
   * last part wins; a part without a comma sets only the latitude. Example: "geo:40.5,-75.25"
   * gives latitude "40.5" and longitude "-75.25", and a URL without a colon gives an empty result.
   */
  public ContentValues getGeoLatLongParameters(String url) throws Exception {
        ContentValues values = new ContentValues();
        String latitude =  ""; 
        String longitude =  ""; 
        
    String[] urlParts = url.split(":");  
    String[] params;
    
    if (urlParts.length > 1){
        params = urlParts[1].split("&");
        
        for(String param:params) {
            String[] pair = param.split(",");
            latitude = URLDecoder.decode(pair[0], "UTF-8");
            if (pair.length >1) {
                longitude = URLDecoder.decode(pair[1], "UTF-8");
            }
            values.put("latitude", latitude);
            values.put("longitude", longitude);
        }
    }
    return values;
    }
  
  /**
   * Returns the text between the first occurrence of the identifier and the next one, or "" when
   * the identifier is absent. An encoded " & " is first collapsed into a single encoded space.
   * Example: "geo:0,0?q=Cafe%20&%20Bar" gives "Cafe%20Bar".
   */
  public String getGeoAddress(String url, String queryStringIdentifier) throws Exception {
      // have url - look for queryStringIdentifier, typically 'q='
      
      String doubleSpace = "%20&%20";
      url = url.replace(doubleSpace, "%20");
      
    String[] urlParts;
    String query = "";

    urlParts = url.split(queryStringIdentifier);

    if (urlParts.length > 1){
        query = urlParts[1];
      }
    return query;
    }
	
        /**
         * With a stored token, asks the server for recently updated synced lists at most once an
         * hour. Example: after a check at time T, a resume before T + 3,600,000 ms skips it.
         * Stored times that do not parse count as 0, so the check runs and sends "0" as the server
         * time.
         */
        private void checkServerForSynchedListUpdated() {
        
        String token = getTokenLocally();
        if (token != null && !token.equalsIgnoreCase("")) {
            Long localDateTime = System.currentTimeMillis();
            Long localLastTimeCheckedForServerUpdates = new Long(0);

            try {
                localLastTimeCheckedForServerUpdates = Long.parseLong(getLocalLastDateTimeCheckForServerSynchedListUpdates());
            } catch(NumberFormatException nfe) {
                // do nothing
            }

            long minutesInMilliseconds = 60000;
            long numberOfMinutesBetweenServerChecks = 60;
            long totalMillisecondsToWaitBetweenChecks = minutesInMilliseconds * numberOfMinutesBetweenServerChecks;
            if (localDateTime > localLastTimeCheckedForServerUpdates + totalMillisecondsToWaitBetweenChecks) {
                Long serverLastCheckedTimeStamp = new Long (0);
                try {
                    serverLastCheckedTimeStamp = Long.parseLong(getServerLastDateTimeCheckForServerSynchedListUpdates());
                } catch(NumberFormatException nfe) {
                    // do nothing
                }
                
                String[] params = new String[] {token, serverLastCheckedTimeStamp.toString()}; 
                new AsyncGetListOfRemoteUpdatedInstancesToRestore().execute(params);
              }
        }
    }
        
    /**
     * Returns five strings: status, error, token, count of updated entries and server time. The
     * status is "OK" only when the server replied OK, returned a non-empty token and marked the
     * credentials valid; the server time is kept only when at least one entry came back.
     */
    private class AsyncGetListOfRemoteUpdatedInstancesToRestore extends AsyncTask <String, String, String[]> {
        String responseOKStatus = "OK";

        protected void onPreExecute() {

        }

        protected String[] doInBackground(String... inputs) {
            List<ContentValues> placeAndListEntities = new ArrayList<ContentValues>();
            String userToken = inputs[0];
            String lastUpdatedDateTime = inputs[1];
            String status = "";
            String error = "";
            String token = "";
            String countSummary = "0";
            String serverDateTimeString = "";
            String[] outputs = new String[5];
            try {
                if (!userToken.equalsIgnoreCase("")) {
                    RemoteStorageManager rsm = new RemoteStorageManager(getApplicationContext());
                    RemoteSynchSummary remoteSynchedStorage = rsm.getRemoteSynchedUpdatesFromServer(userToken, lastUpdatedDateTime);
                    if (remoteSynchedStorage!=null) {
                        if (remoteSynchedStorage.status.equalsIgnoreCase(responseOKStatus)) {
                                token = remoteSynchedStorage.token;
                                if (!token.equalsIgnoreCase("")) {
                                        if (remoteSynchedStorage.credentials.tokenValid) {
                                                status = responseOKStatus;
                                                if (remoteSynchedStorage.remoteSynchedListsAndPlaces != null) {
                                                    Integer summarySize = remoteSynchedStorage.remoteSynchedListsAndPlaces.size();
                                                    countSummary = summarySize.toString();
                                                	if (summarySize > 0) {
                                                		serverDateTimeString = remoteSynchedStorage.serverDateTimeStamp.toString();
                                                	}
                                                }
                                    }
                                }
                        } else {
                            status = "";
                               // A reply that is not OK carries its error text here.
                               error = remoteSynchedStorage.listerror.errorDescription;
                        }
                    } 
                }
            } catch (Exception e) {
                       e.printStackTrace();
            }
            outputs[0] = status;
            outputs[1] = error;
            outputs[2] = token;
            outputs[3] = countSummary;
            outputs[4] = serverDateTimeString;
            return outputs;
        }

        /**
         * On OK the local check time is recorded, which restarts the hourly interval; a server
         * time is stored for the next request, and the places list is rebuilt when entries were
         * updated. Any other status leaves the times as they are, so the next resume tries again.
         */
        protected void onPostExecute(String[] outputs) {
               if (outputs!=null) {
                    String status = outputs[0];
                    if (status!=null && status.equalsIgnoreCase(responseOKStatus)) {
                            // capture that the server was checked for list updates so next checks are on an interval to the new date time
                            setLocalLastDateTimeCheckForServerSynchedListUpdates();
                            
                            String serverTimeStamp = outputs[4];
                            if (serverTimeStamp != null && !serverTimeStamp.equalsIgnoreCase("")) {
                            		setServerLastDateTimeCheckForServerSynchedListUpdates(serverTimeStamp);
                            }
                            
                            String summarySize = outputs[3];
                            int numberOfListsOnServerUpdatedRecently = 0;
                            try {
                                    numberOfListsOnServerUpdatedRecently = Integer.parseInt(summarySize);
                            } catch (NumberFormatException nfe) {
                                      
                            }

                            if (numberOfListsOnServerUpdatedRecently > 0) {
                                    if (numberOfListsOnServerUpdatedRecently>0) {
                                            populatePlaceList();
                                    }
                            }

                    }
           }
       }
   }
    
    
   /**
    * Runs after a child activity and before onResume, and keeps the place count from before the
    * child started for the first-place check. The help-screen actions and
    * INTENT_CREATE_PLACE_LAT_LONG reset the activity intent to the places URI and act at once.
    * INTENT_MAP_VIEW reloads the cursors, highlights a returned list, fits the returned point and
    * spans and switches to the map. Every other result reloads the cursors, redraws the pins and
    * turns the my-location layer on. Exceptions are printed.
    */
   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
       try {

		   int numberOfRecordsBeforeCallingActivity = 0;
		   if (listViewCursor!=null){ numberOfRecordsBeforeCallingActivity = listViewCursor.getCount();}
		   if(data!=null) {

			  boolean bGotoMap =false;
	          String action = data.getAction();
	          
		if (resultCode==RESULT_OK || resultCode==Intent_List.RESULT_CODE_PREFERENCES_UPDATES){
	            // nothing to do here; the places are refreshed below
	        } else {
	                   // A new sort order queries the search results again.
	                   if (resultCode==RESULT_CODE_SORT_ORDER_CHANGED) {
	                       boolean forceSearchResultsClear = false;
	                       populateSearchResults(forceSearchResultsClear);
	                   }
	        }
	        if (action.equals(INTENT_MAP_VIEW)) {
	                    bGotoMap=true;
	        } else {
	                   if (action.equals(Intent_List.INTENT_SEARCH_FROM_HELP_SCREEN) || action.equals(Intent_List.INTENT_CREATE_PLACE_SEARCH)) {
	                           // The activity intent is replaced with the places URI, so the next
	                           // handleIntent finds no geo link.
	                           Intent intent = new Intent();
	                           intent.setData(Place.CONTENT_URI);
	                           setIntent(intent);
	                           Bundle extras = data.getExtras();
	                           String searchTerm = extras.getString(Intent_List.INTENT_EXTRA_SEARCH_TERM);  
	                           boolean overrideSearchTerm = true;
	                           performSearch(overrideSearchTerm, searchTerm, "");
	                           return;
	                   } else {
		                   if (action.equals(Intent_List.INTENT_FIND_ME_ON_MAP_FROM_HELP_SCREEN)){
		                           Intent intent = new Intent();
		                           intent.setData(Place.CONTENT_URI);
		                           setIntent(intent);
		                           boolean goToMapTab = true;
		                           gotoCurrentLocation(goToMapTab);
		                           return;
		                   } else {
		                      if (action.equals(Intent_List.INTENT_CREATE_LIST_FROM_HELP_SCREEN)) {
		                           Intent intent = new Intent();
		                           intent.setData(Place.CONTENT_URI);
		                           setIntent(intent);
		                           newList();
		                           return;
		                      } else {
		                            if (action.equals(Intent_List.INTENT_BACKUP_FROM_HELP_SCREEN)) {
		                               Intent intent = new Intent();
		                               intent.setData(Place.CONTENT_URI);
		                               setIntent(intent);
		                               launchbackupRestore();
		                               return;
		                            } else {
		                                if (action.equals(Intent_List.INTENT_PREFERENCES_FROM_HELP_SCREEN)) {
		                                    Intent intent = new Intent();
		                                    intent.setData(Place.CONTENT_URI);
		                                    setIntent(intent);
		                                    launchPreferences();
		                                    return;
		                                } else {
		                                    if (action.equals(Intent_List.INTENT_CREATE_PLACE_LAT_LONG)){
		                                       Intent intent = new Intent();
			                                   intent.setData(Place.CONTENT_URI);
			                                   setIntent(intent);
	                                           Bundle extras = data.getExtras(); 
				                               try {                          
				                                      String newPlaceLatitude = extras.getString("currentLatitude");
				                                      String newPlaceLongitude = extras.getString("currentLongitude");
				                                      createPlaceFromLatitudeLongitude(newPlaceLatitude, newPlaceLongitude);
				                                      return;
				                               } catch (Exception e) {
				                                      return;
				                               }
		                                    }
		                                }
		                            }
		                      }
		                   }
	                   }
	        }
	           
	           setUpMapIfNeeded();
	           getPlaces();
	           getMapPlaces();

	           if (bGotoMap) {
	              Bundle extras = data.getExtras();  
	              int latitude = extras.getInt("latitude");
	              int longitude = extras.getInt("longitude");
	              int latspan = extras.getInt("latspan");
	              int longspan = extras.getInt("longspan");
	              long listId = extras.getLong("list_id"); 
	              GeoPoint point = new GeoPoint(latitude, longitude);
	              if (point!=null) {
	                        int currentZoomLevel = 0;
	                        // A list id of 0 keeps the current highlight.
	                        if (listId!=0) {
	                                highlightedListId = listId;
	                        }
	
	                        // Drawn over the existing pins; onResume clears the map and redraws
	                        // from mapViewCursor right after.
	                        ShowPlacesOnMap(mapViewCursor, highlightedListId);
	                        currentZoomLevel = getCurrentZoomLevelPref(); 
	                        GotoPointOnMap(point, currentZoomLevel, latspan, longspan);
	                        isThisTheFirstSavedPlace(numberOfRecordsBeforeCallingActivity);
	                        showHidePlaceAndSearchTabs(MAP_TAB_TAG);
	
	              }
		          return;
	           }
		} else {
		 // null data
		 Intent intent = new Intent();
		 // Without result data the intent is replaced by an empty one, whose null scheme makes
		 // handleIntent do nothing.
		 setIntent(intent);
		 setUpMapIfNeeded();
		 getPlaces();
		 getMapPlaces();
			      
		} 

		    mMap.clear();
		    ShowPlacesOnMap(mapViewCursor, highlightedListId);
	if (! mCurrentTab.equals(MAP_TAB_TAG) || (! mCurrentTab.equals(SEARCH_TAB_TAG))) {
	    turnOnGPS();
	}
	

	isThisTheFirstSavedPlace(numberOfRecordsBeforeCallingActivity);
       } catch (Exception e) {
               e.printStackTrace();
       }
}
   
   private void askIfUserWantsToRateApp() {
           showDialog(DIALOG_ASK_IF_WANT_TO_RATE_APP);
   }

   // event listeners for dialogs
   private Dialog askToRateApp() {
           // Building the dialog resets the start count. Ok records that the user went to rate and
           // opens the store page through the market scheme, falling back to the web store when no
           // app handles that. Not Now resets the count and clears the preference, so onCreate
           // asks again once the threshold is passed. No stores NEVER_ASK_AGAIN, and onCreate asks
           // only while no preference is set.
           setNumberOfTimesUserStartedApp(0);
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setMessage("Can you rate this app? Thanks!").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
	    setRateAppPreference(LINKED_TO_RATE_APP_ALREADY);
	    final String my_android_app_url = getApplicationContext().getPackageName();
            Uri uri = Uri.parse("market://details?id=" + my_android_app_url );
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch(Exception e) {
                // market app not found -- redirect to google play
                Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + my_android_app_url));
            
                startActivity(i);
            }
        }
           }).setNeutralButton("Not Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setNumberOfTimesUserStartedApp(0);
                setRateAppPreference(NO_PREF_SET);
            }
               }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setRateAppPreference(NEVER_ASK_AGAIN);
                dialog.dismiss();
            }
           });
           AlertDialog alert = builder.create();
           return alert;
        }
   
    /**
     * The dialog cannot be dismissed with Back. Yes moves the camera to the first map-location
     * result two zoom levels out from the preferred zoom and shows a hint about refining the
     * search; No just closes it.
     */
    private Dialog goToNewMapLocation(String address) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Move the map view to: " +address+ "?" )
                   .setCancelable(false)
                   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                         dialog.dismiss();
                         GotoPointOnMap(geoPointToGoToForMapResult, getCurrentZoomLevelPref() - 2, 0, 0);
                       	 String message = "If you don't see your place, adjust the map zoom and run your search again.";
                         Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                   })
                  .setNegativeButton("No", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                                  dialog.cancel();
                          }
                  });
                AlertDialog alert = builder.create();
                return alert;
    }

}
