/*
 * Gives subclass activities shared helpers for reading and writing settings, mostly in the default
 * SharedPreferences and, for the search term, a separate named file. Some helpers also cache
 * values in protected fields that later calls read. retrieveDistanceUnits fills the radius and
 * unit strings that retrieveSavedSearchPrefs then converts and formats through
 * getFullSearchParameterText. Most setters return false only when an exception is thrown. The
 * launch methods start other screens for a result, all with the same request code.
 */
package com.valrivex.placebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.valrivex.placebook.adapters.SearchAutoCompleteAdapter;
import com.valrivex.placebook.authenticated.BackupListsAndPlaces;
import com.valrivex.placebook.constants.Tab_Menu_Constants;
import com.valrivex.placebook.location.LocationUtilities;

import java.util.UUID;

/** Base activity holding shared preference helpers and activity launchers. */

public class BaseMinusOneActivity extends Activity {
	/**
	 * Every launcher uses this one request code, so a returning result cannot be told apart by
	 * request code alone.
	 */
	private final static int ACTIVITY_REQUEST_CODE = 0;
    static final int DIALOG_DELETE_PLACE = 100;
    static final int DIALOG_DELETE_LIST = 100;
    /**
     * Fallback zoom level that getCurrentZoomLevelPref stores and returns when the saved value
     * does not parse.
     */
    protected final static int defaultZoomlevel = 17;
    /**
     * Only saveSearchTerm uses this named file; every other helper reads and writes the default
     * preferences.
     */
    protected final static String  PREFS_NAME = "MapPlacesFile";
    protected final static String  SAVED_SEARCH_TERM = "savedsearchterm";
    protected final static String  SAVED_ZOOM_LEVEL = "savedzoomlevel";
    GeoPoint locationToSearchFrom;
	/**
	 * Becomes true once goToCurrentLocationOneTimeOnly finds the stored flag already "no". After
	 * that, the method returns false without reading preferences.
	 */
	protected Boolean ALREADY_DID_ONE_TIME_ZOOM_TO_CURRENT_LOCATION = false;
	protected int ONE_TIME_ZOOM_LEVEL = 15;
	
	protected String searchOptionSelection = "";
	protected String searchUnitPrefSelection = "";
	protected String searchFromPrefSelection = "";
	protected String searchRadiusPrefSelection = "";
	
	/**
	 * Stays at 1000 until retrieveSavedSearchPrefs parses a saved radius.
	 */
	protected Double searchRadiusMeters = 1000.0;
	protected int latitudeForSearch = 0;
	protected int longitudeForSearch = 0;
	/**
	 * Filled only by retrieveSavedSearchPrefs when the option is center_map, and returned as-is by
	 * getFullSearchParameterText for that option.
	 */
	protected String searchFromCenterofMapText = "";
	
	/**
	 * Default returned by getRateAppPreference when no choice has been stored.
	 */
	String NO_PREF_SET = "no pref";
	String LINKED_TO_RATE_APP_ALREADY = "rated app";
	String NEVER_ASK_AGAIN = "never rate";
	int numberOfStartupTimesBeforeAskingToRateApp = 10;

	
	int THRESHOLD_MIN = 3;
	int THRESHOLD_MAX = 30;
	int maxResultsAutoComplete = 10;
	/**
	 * Field initializers run in textual order, so the adapter receives the values as they stand
	 * here: 10 results, 1000.0 m, thresholds 3 and 30, coordinates 0 and 0. Later changes to these
	 * fields are not passed to it.
	 */
	final SearchAutoCompleteAdapter autofillAdapter = new SearchAutoCompleteAdapter(this, maxResultsAutoComplete,
																searchRadiusMeters, THRESHOLD_MIN, THRESHOLD_MAX, latitudeForSearch, longitudeForSearch);


	/**
	 * Builds the search summary label. For example, ("current_location", "N", "1", "my current
	 * location") gives "1 mile from my current location", and ("", "K", "5", "X") gives "5 km from
	 * X". Any unit other than "K" counts as miles, and center_map ignores the other arguments.
	 */
	protected String getFullSearchParameterText(String searchOptionSelection,
			String distanceUnits, String radius, String whereFrom)
	{
		String fullMessage;
		String distance_units = "miles"; //default value
		String distance_units_kilometers = "km";
		
		if (searchOptionSelection.length() == 0)
		{
			// An empty option is treated as current_location, so it gets the radius text rather
			// than the center-of-map text.
			searchOptionSelection="current_location";
		}
		
		if (searchOptionSelection.equalsIgnoreCase("center_map")) 
		{		
				fullMessage = searchFromCenterofMapText;
		}
		else {
			if (distanceUnits.equalsIgnoreCase("K"))
			{
				distance_units = distance_units_kilometers;
			} else {
				// The singular form is used only for miles with the exact text "1"; "1.0" still
				// reads "miles", and kilometers are never changed.
				if (radius.equalsIgnoreCase("1"))
				{
					distance_units = "mile";
				}
			}
			
			fullMessage = radius + " " + distance_units + " from " + whereFrom;
		}
		
		return fullMessage;
	}
	
	/**
	 * Returns only one of two values, whatever is stored.
	 */
	protected String getSortOrderForMyPlaces() {
    	//sort_alpha, sort_manual
    	
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String sortOrderType = prefs.getString("sort_type", "");

        //anything other than sort_manual, including not set, defaults to sort_alpha
        if (sortOrderType.equalsIgnoreCase("sort_manual")){
        	return "sort_manual";
        } else { 
        	return "sort_alpha";
        }
        
	}
	
	/**
	 * Writes to the named file rather than the default preferences. The label is updated only when
	 * the current layout contains it; otherwise findViewById returns null and the label step is
	 * skipped.
	 */
	protected void saveSearchTerm(String search) {
	     // We need an Editor object to make preference changes.
	      // All objects are from android.context.Context
	      SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	      SharedPreferences.Editor editor = settings.edit();
	      editor.putString(SAVED_SEARCH_TERM, search);

	      // Commit the edits!
	      editor.commit();
	      
			TextView txtViewLastSearchedTerm = (TextView) findViewById(R.id.txt_search_results);
			if (txtViewLastSearchedTerm != null)
				txtViewLastSearchedTerm.setText(search);
	   } //end save search term
	
	/**
	 * Returns one of three values; anything unrecognised, including unset, becomes sort_distance.
	 */
	protected String getSortOrderForSearchResults() {
		    	//default sort_distance, or sort_rating or sort_alpha
		    	
		        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		        String sortOrderType = prefs.getString("search_sort_type", "");
		        	
		        //if not set or set to something other than alpha or rating, defaults to sort_distance
		        if (sortOrderType.equalsIgnoreCase("sort_alpha")){
		        	return "sort_alpha";
		        } else if ((sortOrderType.equalsIgnoreCase("sort_rating"))){
		        	return "sort_rating";
		        } else {
		        	return "sort_distance";
		        }
		        
	 }
	
	/**
	 * Stored under the key that retrieveSavedSearchPrefs reads to choose the search origin.
	 */
	protected void saveSearchTypePreference(String searchTypePreference){
	     // We need an Editor object to make preference changes.
	      // All objects are from android.context.Context
	      
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		    SharedPreferences.Editor editor = prefs.edit();
	      
	      String searchSelectionKey = "search_radio_selection";

	      editor.putString(searchSelectionKey, searchTypePreference);

	      // Commit the edits!
	      editor.commit();
	}
	

	/**
	 * A stored value that is missing or not a number is replaced. For example, "" fails to parse,
	 * so 17 is returned and "17" is written back, and the next call parses it directly.
	 */
	protected int getCurrentZoomLevelPref() {
		Integer iZoomlevel;
		
	     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	      String zoomlevel = prefs.getString("map_zoom_level", "");
    	 try {
	         iZoomlevel = Integer.parseInt(zoomlevel);
	      }
	      catch(NumberFormatException nfe)
	      {
	    	// default to 17
	    	  iZoomlevel = defaultZoomlevel;
	    	  SharedPreferences.Editor editor = prefs.edit();
		      editor.putString("map_zoom_level", iZoomlevel.toString());
		      editor.commit();
	      }

      
      return iZoomlevel;
   }
	
	/**
	 * Must run before retrieveSavedSearchPrefs, which parses these two fields. The defaults are
	 * unit "N" and radius "3".
	 */
	protected void retrieveDistanceUnits(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		searchUnitPrefSelection = prefs.getString("search_radius_unit", "N"); //default Miles
		searchRadiusPrefSelection = prefs.getString("search_radius_value", "3"); //default 3 miles
	}
	
	/**
	 * Resolves the search origin, converts the saved radius to meters and fills two labels. Unlike
	 * saveSearchTerm, both label views are used without a null check, so the current layout must
	 * contain them.
	 */
	protected void retrieveSavedSearchPrefs(){

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		searchOptionSelection = prefs.getString("search_radio_selection", "current_location"); //default my current location
		String searchFromText;

		TextView txtViewSearchFrom = (TextView) findViewById(R.id.txt_search_origin);

		if (searchOptionSelection.equalsIgnoreCase("center_map")) {
			// Also caches the resource text in searchFromCenterofMapText, which
			// getFullSearchParameterText returns for center_map.
			searchFromText = searchFromCenterofMapText = getResources().getString(R.string.searchFromCenterofMapText);
		} else if (searchOptionSelection.equalsIgnoreCase("city_state_zip")) {
			searchFromText = prefs.getString("city_state_zip_value", "");
		} else {
			searchFromText = "my current location";
			// The option is normalised so later code sees only center_map, city_state_zip or
			// current_location.
			searchOptionSelection = "current_location"; //any other value defaults to current_location
		}
		
		// For unit "K" and radius "3", this gives 3 * 1000 = 3000.0 m. Unit "N" goes through the
		// miles conversion, and any other unit is taken as kilometers. A radius that does not
		// parse leaves searchRadiusMeters at its previous value.
		try {
			double searchRadiusSavedValue = Double.parseDouble(searchRadiusPrefSelection);
     	
			if (searchUnitPrefSelection.equalsIgnoreCase("N"))
			{
				searchRadiusMeters = LocationUtilities.convertMilesToMeters(searchRadiusSavedValue);
			} else {
				searchRadiusMeters = searchRadiusSavedValue * 1000;
			}
     	
     	
      } catch (NumberFormatException nfe){
      }
      // Read whichever option was chosen, not only for city_state_zip.
      searchFromPrefSelection = prefs.getString("city_state_zip_value", "");
      
      // The origin label shows the full text; the searched-from label is cleared.
 		String fullSearchParamterText = getFullSearchParameterText(searchOptionSelection, 
      																													searchUnitPrefSelection, searchRadiusPrefSelection, searchFromText);

		txtViewSearchFrom.setText(fullSearchParamterText);
 		
 		String sMessage = "";
 			TextView lblViewSearchResultsLabel = (TextView) findViewById(R.id.lbl_searched_from);
			lblViewSearchResultsLabel.setText(sMessage);
	}
	
	/**
	 * Returns {latitudeSpan, longitudeSpan}; each is 0 if setLastGoodMapSpan has never stored it.
	 */
	protected int[] getLastGoodMapSpan()
	{
	     int latitudeSpan;
	     int longitudeSpan;
	     int[] spans = new int[2];
	     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	     
	      latitudeSpan = prefs.getInt("latitude_span", 0);
	      longitudeSpan = prefs.getInt("longitude_span", 0);
	      
	      spans[0]=latitudeSpan;
	      spans[1]=longitudeSpan;
	      
		return spans;
	}
	
	/**
	 * Stores the two ints that getLastGoodMapSpan reads back.
	 */
	protected void setLastGoodMapSpan(int latitudeSpan  , int longitudeSpan)
	{
	      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
	      SharedPreferences.Editor editor = settings.edit();
	      
	     editor.putInt("latitude_span", latitudeSpan);
	     editor.putInt("longitude_span", longitudeSpan);
	      // Commit the edits

	      editor.commit();
		return;
	}
	
	/**
	 * The time is stored as the decimal string of epoch milliseconds, not as a long preference.
	 */
	protected void setCurrentTimeForSearchTermDisappearance() {
	    Long currentTime = System.currentTimeMillis();
	    String sCurrentTime = currentTime.toString();
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("search_time_millis", sCurrentTime);

		// Commit the edits!
		editor.commit();

	}
	
	protected String getRateAppPreference(){
	    
	     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	      String rateAppPref = prefs.getString("rate_app_selection", NO_PREF_SET);
	      
	      return rateAppPref;
	   }
	
	/**
	 * The return value is false only if an exception is thrown before commit; the boolean that
	 * commit returns is not checked.
	 */
	public boolean setRateAppPreference(String rateAppSetting){
		boolean returnValue = false;
		
		try {
		      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		      SharedPreferences.Editor editor = prefs.edit();
	
		      editor.putString("rate_app_selection", rateAppSetting);
		      editor.commit();
		      returnValue = true;
		} catch (Exception e) {
		}

	      
	      return returnValue;
	   }
	
	public boolean saveTokenLocally(String token) {
		boolean returnValue = false;
		
		try {
		      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		      SharedPreferences.Editor editor = prefs.edit();
	
		      editor.putString("user_token", token);
		      editor.commit();
		      returnValue = true;
		} catch (Exception e) {
		}

	      
	      return returnValue;
	   }
	
	/**
	 * Returns "" when no token has been saved or reading fails.
	 */
	public String getTokenLocally() {
		String token = "";
		
		try {
		      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		      token = prefs.getString("user_token", "");
		} catch (Exception e) {
		}

	      
	      return token;
	   }

	/**
	 * Stores the current epoch milliseconds as a string. The matching getter returns "0" until
	 * this has been called.
	 */
	public boolean setLocalLastDateTimeCheckForServerSynchedListUpdates(){
		boolean returnValue = false;
		
		try {
			    Long now = System.currentTimeMillis();
			
			      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			      SharedPreferences.Editor editor = prefs.edit();
		
			      editor.putString("local_last_time_check_server_for_updates", now.toString());
			      editor.commit();
			      returnValue = true;
		} catch (Exception e) {
		}

	      
	      return returnValue;
	   }
	
	
	/**
	 * The server's text is stored unchanged; nothing parses or checks it.
	 */
	public boolean setServerLastDateTimeCheckForServerSynchedListUpdates(String serverTimeLastCheckedForSynchedListUpdates){
		boolean returnValue = false;
		
		try {
			      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			      SharedPreferences.Editor editor = prefs.edit();
		
			      editor.putString("server_last_time_check_server_for_updates", serverTimeLastCheckedForSynchedListUpdates);
			      editor.commit();
			      returnValue = true;
		} catch (Exception e) {
		}

	      
	      return returnValue;
	   }
	
	/**
	 * Logging stays on unless the preference is "off", in any letter case. An exception while
	 * reading also leaves it on.
	 */
	public boolean getServerSideLoggingPref() {
		boolean enableLogging = true;
		
		try {
			String loggingPref = PreferenceManager.getDefaultSharedPreferences(this).getString("enable_logging", "on");
			if (loggingPref.equalsIgnoreCase("off")) {
				enableLogging = false;
			}
		} catch (Exception e) {
		}

	      
	      return enableLogging;
	   }
	
	/**
	 * On first use there is no stored id, so a random UUID is created and saved, and later calls
	 * return that same string. If an exception occurs, the value read so far is returned, which
	 * can be "".
	 */
	public String getSessionId() {
		String sessionId = "";
		
		String SESSION_KEY = "session_id";
		
		try {
		      sessionId = PreferenceManager.getDefaultSharedPreferences(this).getString(SESSION_KEY, "");
		      if (sessionId.equalsIgnoreCase("")) { //create session id save it for session
		    	  UUID uuid = UUID.randomUUID();  
		    	  sessionId = uuid.toString();
		    	  saveSessionId(sessionId);
		      }
		} catch (Exception e) {
		}

	      
	      return sessionId;
	   }
	
	protected boolean saveSessionId(String sessionId) {
		boolean returnValue = false;
		
		String SESSION_KEY = "session_id";
		
		try {
		      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		      SharedPreferences.Editor editor = prefs.edit();
	
		      editor.putString(SESSION_KEY, sessionId);
		      editor.commit();
		      returnValue = true;
		} catch (Exception e) {
		}

	      
	      return returnValue;
	   }
	
	/**
	 * Satellite view is the default; only "map", in any case, turns it off.
	 */
	protected boolean isSatelliteViewPref(){
		boolean isSatelliteView = true;
		String satelliteTypeString = PreferenceManager.getDefaultSharedPreferences(this).getString("map_type", "satellite");
		
		if (satelliteTypeString.equalsIgnoreCase("map")) {
			isSatelliteView = false;
		} 
		return isSatelliteView;
		
	}
	
	/**
	 * True only for "google_nav"; unset or any other value returns false.
	 */
	protected boolean useGoogleNavigationPref(){
		boolean useGoogleNavInsteadOfGoogleMaps = false;
		String sharetype = PreferenceManager.getDefaultSharedPreferences(this).getString("nav_type", "");
		
		if (sharetype.equalsIgnoreCase("google_nav")) {
			useGoogleNavInsteadOfGoogleMaps = true;
		}
		return useGoogleNavInsteadOfGoogleMaps;
		
	}
	
   /**
    * Returns the raw stored string, or "" when unset.
    */
   protected String howToSharePref(){
		String sharetype = PreferenceManager.getDefaultSharedPreferences(this).getString("share_type", "");
		return sharetype;
   }
   
   protected boolean saveLastSavedTab(String lastSavedTab) {
	   
			boolean returnValue = false;
			
			try {
			      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			      SharedPreferences.Editor editor = prefs.edit();
		
			      editor.putString("tab_state", lastSavedTab);
			      editor.commit();
			      returnValue = true;
			} catch (Exception e) {
			}

		      
		      return returnValue;
		  }
   
   /**
    * Falls back to the places tab when no tab has been saved.
    */
   protected String loadLastSavedTab() {
	   
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String lastSavedTab = prefs.getString("tab_state", Tab_Menu_Constants.PLACES_TAB_TAG);

		return lastSavedTab;
	  }

   /**
    * The first call with the stored flag not "no" writes "no" and returns true. The next call sees
    * "no", sets the field and returns false. Calls after that skip preferences entirely. So the
    * method returns true at most once while the stored flag stays "no".
    */
   protected boolean goToCurrentLocationOneTimeOnly() {
	   
		boolean gotoLocation = false;
		
		if (!ALREADY_DID_ONE_TIME_ZOOM_TO_CURRENT_LOCATION) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				String zoomToLocationSet = prefs.getString("key_zoom_to_current_location", "");

				if (!zoomToLocationSet.equalsIgnoreCase("no")) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("key_zoom_to_current_location", "no");
					editor.commit();
				
					gotoLocation = true;
				} else {
					ALREADY_DID_ONE_TIME_ZOOM_TO_CURRENT_LOCATION = true;
				}
		}
		return gotoLocation;
 }
   
   /**
    * The count is stored as a string. A value that does not parse is reset to "0", written back,
    * and 0 is returned.
    */
   public int getNumberOfTimesUserStartedApp() {
	    String KEY_COUNT_NUMBER_OF_TIMES_APP_STARTED = "number_of_times_started_app";
	   
		Integer iNumberOfTimesStarted;
		
	      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	      String numberOfTimesStarted = prefs.getString(KEY_COUNT_NUMBER_OF_TIMES_APP_STARTED, "0");
     try {
	         iNumberOfTimesStarted = Integer.parseInt(numberOfTimesStarted);
      }
      catch(Exception e){
         //default to 0
    	  iNumberOfTimesStarted = 0;
         e.printStackTrace();

    	  SharedPreferences.Editor editor = prefs.edit();
	      editor.putString(KEY_COUNT_NUMBER_OF_TIMES_APP_STARTED, iNumberOfTimesStarted.toString());
	      editor.commit();
      }

      
      return iNumberOfTimesStarted;
   }

   /**
    * Stores the count as a decimal string, the form getNumberOfTimesUserStartedApp parses.
    */
   public boolean setNumberOfTimesUserStartedApp(int iNumberOfTimesUserStartedApp	) {
	    String KEY_COUNT_NUMBER_OF_TIMES_APP_STARTED = "number_of_times_started_app";
		boolean returnValue = false;
		
		try {
		      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		      SharedPreferences.Editor editor = prefs.edit();
	
		      String numberOfTimesStarted = Integer.toString(iNumberOfTimesUserStartedApp);
		      editor.putString(KEY_COUNT_NUMBER_OF_TIMES_APP_STARTED, numberOfTimesStarted);
		      editor.commit();
		      returnValue = true;
		} catch (Exception e) {
		}

	      
	      return returnValue;
	   }
   
   
    private void askDeleteList() {
    	showDialog(DIALOG_DELETE_LIST);
	}

	private void askDeletePlace(){
    	showDialog(DIALOG_DELETE_PLACE);
    }
	
	protected void launchbackupRestore() {
		Intent intent = new Intent(getApplicationContext(), BackupListsAndPlaces.class);

		startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}

	
	protected void launchPreferences() {
		Intent intent = new Intent(getApplicationContext(), com.valrivex.placebook.Preferences.class);

		String action = Intent.ACTION_PICK;
		// Unlike the other launchers, this one also sets ACTION_PICK on the intent.
		intent.setAction(action);
		startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}
	
	
	
	protected void launchHelp() {
		Intent intent = new Intent(getApplicationContext(), com.valrivex.placebook.Help.class);
		
		startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}
	
	protected void launchTerms() {
		Intent intent = new Intent(getApplicationContext(), com.valrivex.placebook.Terms.class);

		startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}
	
	protected void launchAutofill() {

		Intent intent = new Intent(getApplicationContext(), com.valrivex.placebook.AutofillSearch.class);

		startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}
	
	 protected String getLocalLastDateTimeCheckForServerSynchedListUpdates(){
		    String lastTimeCheck;
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		    // "0" is returned until setLocalLastDateTimeCheckForServerSynchedListUpdates has run.
		    lastTimeCheck = prefs.getString("local_last_time_check_server_for_updates", "0"); //if does not exist, default value 0
		      
		      return lastTimeCheck;
		   } //end get
	   
	 protected String getServerLastDateTimeCheckForServerSynchedListUpdates(){
		    String lastTimeCheck;
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		    // "0" is returned until a server time has been stored.
		    lastTimeCheck = prefs.getString("server_last_time_check_server_for_updates", "0"); //if does not exist, default value 0
		      
		      return lastTimeCheck;
		   } //end get  
}
