/*
 * Runs place searches through a worker chosen by search-type id, saves result rows under the
 * search-results content URI, and adds distance calculation and proximity filtering around the
 * manager's stored position. The constructors set the integer coordinates and, in the full form,
 * the context, result cap, radius and reference mode that workers and database calls rely on.
 * filterResults edits the rows it keeps as well as selecting them.
 */
package com.valrivex.placebook.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import com.valrivex.placebook.constants.Places;
import com.valrivex.placebook.location.LocationUtilities;

import java.util.ArrayList;
import java.util.List;

public class PlaceSearchManager {

	private boolean deleteSavedResultsFromDB = false;	
	/**
	 * Passed to each worker as its result cap; stays 0 unless the full constructor is used.
	 */
	private int MAX_SEARCH_RESULTS;
	Location source = new Location("");
	Location destination = new Location("");
	private int placeReferenceVersion = 2;
	/**
	 * Stored integer coordinates in the form the LocationUtilities conversions take; filterResults
	 * measures from these.
	 */
	private int latitude, longitude;
	private Double searchRadius;
	/**
	 * Set only by the full constructor, and every database method reads it, so those methods need
	 * that constructor.
	 */
	private Context context;
	
    public PlaceSearchManager() {
    	
    }
    
    public PlaceSearchManager(int latitude, int longitude) {
    	this.latitude = latitude;
    	this.longitude = longitude;
	    source.setLatitude(Double.parseDouble(LocationUtilities.ConvertStoredGeoPointToDoubleString(latitude, 6)));
	    source.setLongitude(Double.parseDouble(LocationUtilities.ConvertStoredGeoPointToDoubleString(longitude, 6)));
    }
    
    
	public PlaceSearchManager(Context context, boolean deleteSavedResultsFromLocalDB, int maxResultCount, Double searchRadius, int latitude, int longitude, int placeReferenceVersion) {
		// Delegates first so the coordinates are set; when requested, existing rows under the
		// search-results URI are cleared at once, before any new search runs.
		this(latitude, longitude);
		this.context = context;
		this.MAX_SEARCH_RESULTS = maxResultCount;
		this.searchRadius = searchRadius;
		this.deleteSavedResultsFromDB = deleteSavedResultsFromLocalDB;
		this.placeReferenceVersion = placeReferenceVersion;
		if (deleteSavedResultsFromLocalDB) {
			deleteLocalDatabaseSearchResults();
		}
	}
	
	/**
	 * Maps id 6 to the geocoder, 3 to map search and 2 to places search. A next-page request with
	 * a blank token returns an empty list without contacting any provider; otherwise the worker's
	 * result, which may be null, is returned as is.
	 */
	public List<ContentValues> search(String query, SearchType searchtype, boolean doRadiusIndependentSearch, boolean executeNextPageSearch, String nextPageToken) {  //called to perform the separate lookups using the API's
		List<ContentValues> searchResults = new ArrayList<ContentValues>();
		SearchWorker searchworker = null;
	    if (searchtype.getId() == 6) {
	    	searchworker = new GeocoderSearchWorker(context, 6, MAX_SEARCH_RESULTS);  
	    } else if (searchtype.getId() == 3) { 
	    	searchworker = new GoogleMapsSearchWorker(3, MAX_SEARCH_RESULTS);
	    } else if (searchtype.getId() == 2) {  
	    	searchworker = new GooglePlacesSearchWorker(2, MAX_SEARCH_RESULTS, searchRadius, doRadiusIndependentSearch, latitude, longitude, placeReferenceVersion);
	    }
	    if (executeNextPageSearch) {
	    	if (nextPageToken !=null && !nextPageToken.equalsIgnoreCase("")) {
	    		searchResults = searchworker.search(query, nextPageToken);  //searches on next page of results provided by search provider
	    	}
	    } else {
	    	searchResults = searchworker.search(query);
	    }
	    return searchResults;
	}

	/**
	 * Lists only ids 2 and 3; id 6 is handled by search but not offered here.
	 */
	public List<SearchType> getSearchWorkerTypes() {                       
		List<SearchType> searchTypes = new ArrayList<SearchType>();
		SearchType searchType = new SearchType (2, "Google Places");
		searchTypes.add(searchType);
		searchType = new SearchType (3, "Google Maps");
		searchTypes.add(searchType);
		return searchTypes;
	}

	/**
	 * A null selection deletes every row under the search-results URI; returns the number removed.
	 */
	public int deleteLocalDatabaseSearchResults() {                      //delete prior search results
	    Uri uri = Places.Place.SEARCH_RESULTS_URI;
	    int NumberOfRowsImpacted = context.getContentResolver().delete(uri, null, null);  
	    return NumberOfRowsImpacted;
	}

	/**
	 * Each entry becomes its own insert in list order, including any next-page-token record a
	 * places search put at index 0; null does nothing.
	 */
	public void insertRemoteAPIResultsIntoLocalDatabase(List<ContentValues> searchResults) {   //insert results of separate lookups from the API's 
		if (searchResults != null) {
			for (int i=0; i< searchResults.size(); i++) {
				ContentValues values = searchResults.get(i);
	    		insertPlace(values);
	    	}
		}
	}
	
	/**
	 * Requires a non-null list; an empty list skips the provider, otherwise all rows go in one
	 * bulkInsert call.
	 */
	public void bulkInsertRemoteAPIResultsIntoLocalDatabase(List<ContentValues> searchResults) {
	    int batchSize = searchResults.size();
	    ContentValues[] valuess = new ContentValues[batchSize];
	    List<ContentValues> mValueList = new ArrayList<ContentValues>();
	    for (int i=0; i<batchSize; i++) {
	    	ContentValues values = searchResults.get(i);
	    	mValueList.add(values);
	    }
		// Make sure there are values to insert
		if (batchSize > 0) {
			// Convert list to array
			ContentValues[] mValueArray = new ContentValues[mValueList.size()];
			mValueList.toArray(mValueArray);
			context.getContentResolver().bulkInsert(Places.Place.SEARCH_RESULTS_URI, mValueArray);
	    }
	}
	
	private Uri insertPlace(ContentValues values) {
		return context.getContentResolver().insert(Places.Place.SEARCH_RESULTS_URI, values);
	}
	
        //calculate the distance from the given coordinates to the location held in values
	public Double calculateDistanceFromCurrentLocation(ContentValues values, int source_latitude, int source_longitude, String distance_unit) {   
		   Double distance;
		   // Both keys must hold integers; the given source coordinates and these stored values go
		   // to LocationUtilities.calculateDistance with the unit.
		   int iLatitude = values.getAsInteger("latitude");
		   int iLongitude = values.getAsInteger("longitude");
		   Location destination = new Location("");
		   destination.setLatitude(Double.parseDouble(LocationUtilities.ConvertStoredGeoPointToDoubleString(iLatitude, 6)));
		   destination.setLongitude(Double.parseDouble(LocationUtilities.ConvertStoredGeoPointToDoubleString(iLongitude, 6)));
		   distance = LocationUtilities.calculateDistance(source_latitude, source_longitude, iLatitude, iLongitude, distance_unit);
		   return distance;
	}


	/**
	 * Adds a distance key to each ContentValues in place, so the returned list holds the same
	 * objects as the input; null input gives an empty list.
	 */
	public List<ContentValues> CalculateResultDistance(List<ContentValues> searchResults, int latitude, int longitude, String distance_unit) {
		List<ContentValues> searchResultsWithDistance = new ArrayList<ContentValues>();
		if (searchResults != null) {
			for (int i=0; i < searchResults.size(); i++) {
				ContentValues values = searchResults.get(i);
	   			Double distance = calculateDistanceFromCurrentLocation(values, latitude, longitude, distance_unit);
	   			values.put("distance", distance);
	    		searchResultsWithDistance.add(values);
	   		}
		} 	    		
		return searchResultsWithDistance;
	}

 


	/**
	 * Keeps rows within 0.04 distance units of the manager's position; only if none qualify does a
	 * second pass retry with 0.12. For example, a row 0.1 away is dropped in pass one but kept in
	 * pass two when nothing was closer. Kept rows gain a distance key and may have a blank name
	 * filled from the address.
	 */
	public List<ContentValues> filterResults(List<ContentValues> searchResults, String distance_unit) {
		double acceptable_range_to_be_same_place = 0.04;
		double  secondpassacceptablerange = acceptable_range_to_be_same_place * 3;
		List<ContentValues> filteredSearchResults = new ArrayList<ContentValues>();
		int number_of_commas_to_be_a_real_place = 0;
		int pass, priority;
    	if (searchResults != null && searchResults.size() > 0) {   //if we have any results from search then limit and format them
    		for (pass = 1; pass <= 2; pass += 1) {
					for (int i=0; i<searchResults.size(); i++) {
			            ContentValues values = searchResults.get(i);   	
			            if (pass == 2) {number_of_commas_to_be_a_real_place = 0;}
			            boolean validLocation = isThisaValidLocation(values, number_of_commas_to_be_a_real_place);
			            if (validLocation) {
				            	Double distance = calculateDistanceFromCurrentLocation(values, latitude, longitude, distance_unit);
				            	// Once widened, the range stays at 0.12 for the rest of the second
				            	// pass.
				            	if (pass == 2) {acceptable_range_to_be_same_place = secondpassacceptablerange;}
				            	if (distance <= acceptable_range_to_be_same_place) {
				            		values.put("distance", distance);
				            			cleanupAttributes(values);
				            			// A true answer puts the row at the front; otherwise rows
				            			// keep their input order.
				            			if (isThisTheMostAccurateResultSoFar(values)) {
				            				priority = 0;
				            				filteredSearchResults.add(priority, values);
				            			} else {
				            				filteredSearchResults.add(values);
				            			}
				            	}
			            }
					}
					// Returning here stops after the first pass that keeps anything.
					if (filteredSearchResults.size() > 0) { return filteredSearchResults; }
    		}
    	}	
    	return filteredSearchResults;
	}
	   
	   
	/**
	 * Needs a non-null name; a non-blank name passes alone, while a blank one passes when the
	 * address holds at least the given number of commas, counted as the length lost by removing
	 * them, e.g. "1 Main St, Town, ST" has 2. Rows without a name, such as the next-page-token
	 * record, are rejected.
	 */
	private boolean isThisaValidLocation(ContentValues values, int number_of_commas_to_be_a_real_place) {
		boolean returnValue = false;
    	if (values != null) {
	        	String name = values.getAsString("name");
	        	String address = values.getAsString("address");
	        	int AddressCommaCount = 0;
	        	if (address != null) {
	        		String AddressWithNoCommas = address.replaceAll(",", "");
	        		int AddressNoCommasLength = AddressWithNoCommas.length();
	        		AddressCommaCount = address.length() - AddressNoCommasLength;
	        	}
	        	if (name != null) {
		        	if (!name.equals("") || AddressCommaCount >=  number_of_commas_to_be_a_real_place) {
		        		returnValue = true;
		        	}
	        	}
    	}
		return returnValue;
	}	   
	   
	private boolean isThisTheMostAccurateResultSoFar(ContentValues values) {
		return false;	
	}
	   
	
	public Cursor getCachedSearchResults() {   //hook so that it is possible to get the cached search results quickly without searching
		Cursor locationResults = null;
		
		return locationResults;
	}

	/**
	 * A blank name is replaced by the address text before the first comma, e.g. "Main St, Town"
	 * gives "Main St". A comma at index 0, no comma or no address leaves the name blank.
	 */
	private void cleanupAttributes(ContentValues values) {
		String name = values.getAsString("name");
		String address = values.getAsString("address");
		// Only reached after isThisaValidLocation has confirmed a non-null name, so the equals
		// call has a value to test.
		if (name.equals("") && address != null) {   //if name blank, then extract it from the address
			int indexOfComma = address.indexOf(",");
			if (indexOfComma > 0) {
				String cleanedUpName = address.substring(0,indexOfComma);
				values.remove("name");
				values.put("name", cleanedUpName);
			}
		}
	}

}
