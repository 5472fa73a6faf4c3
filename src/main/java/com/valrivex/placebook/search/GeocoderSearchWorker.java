package com.valrivex.placebook.search;

import android.content.ContentValues;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * GoogleMaps Geocoding Search worker engine class.
 * This class has the logic for executing remote search of a nearby place on Google Android Geocoding API
 *
 */
public class GeocoderSearchWorker extends SearchWorker {
	/**
	 * The Geocoder is always asked for at most this many addresses, whatever maxResults was passed
	 * to the constructor.
	 */
	private int MAX_SEARCH_RESULTS=10;
	private Context context;

	/**
	 * Create new instance of GeocoderSearchWorker
	 *
	 * @param source_id	-	identifier of search source which is always Google Maps Reverse Geo Coding for instance of this class
	 * @param maxResults	-	the maximum max number of results that need to be obtained from remote service for each search
	 */
	public GeocoderSearchWorker(int source_id, int maxResults) {
		super(source_id, maxResults);
	}
	
	/**
	 * Create new instance of GeocoderSearchWorker
	 *
	 * @param c	-	GeocoderSearch will perform search based on this context app
	 * @param source_id	-	identifier of search source which is always Google Maps Forwar Geo Coding for instance of this class
	 * @param maxResults	-	the maximum max number of results that need to be obtained from remote service for each search
	 */
	public GeocoderSearchWorker(Context c, int source_id, int maxResults) {
		// The context is only set by this constructor; the Geocoder is built from it in
		// doGeoCodedSearch.
		this(source_id, maxResults);
		context=c;
		
	}

	/**
	 * Take the search criteria and have a remote search performed on Google Maps Geocoding service
	 *
	 * @param pref_name	-	Parameter representing usercurrent selection of search category
	 *
	 * @return	-	A list that has the entries matching search result from Google Maps Geo Code API
	 */
	@Override

		public List<ContentValues> search(String pref_name)
	{
		List<Address> foundAdresses = doGeoCodedSearch(pref_name);
		List<ContentValues> searchResults=convertFromGeoCodedResultsToContentValues(foundAdresses);
		
	return searchResults;
		 
	}
	
	/**
	 * Hits Google  Maps forward Geocoding service URL to retrieve nearby search results based on search criteria
	 *
	 * @param queryURL	-	the query that will be sent to Google Maps Geocoding servicr API
	 *
	 * @return A list that has the entries matching search result from Google Maps Geocoding  API
	 */
	protected List<Address>  doGeoCodedSearch(String queryURL) {
		
		  List<Address> foundAdresses = null;
		  Geocoder geocoder = new Geocoder(context);
		
		  try {
		      // The search text is passed to the platform Geocoder as a place name. An IOException
		      // leaves the list null, and the converter then returns an empty list.
		      foundAdresses= geocoder.getFromLocationName(queryURL, MAX_SEARCH_RESULTS);
		
		  } catch (IOException e) {
		         e.printStackTrace();
		  }

	
			
	return foundAdresses;
	}
	

	private List<ContentValues> convertFromGeoCodedResultsToContentValues(List<Address> foundAdresses){

		List<ContentValues> searchResults = new  ArrayList<ContentValues>();

		if(foundAdresses!= null)  {
			for(int i=0; i<foundAdresses.size();i++){
				Address item= foundAdresses.get(i);
				String address = "";
				int MaxAddressLines = item.getMaxAddressLineIndex();
				
				// getMaxAddressLineIndex() is inclusive, hence "<=". It returns -1 when there are
				// no lines, so the loop never runs.
				for(int ii = 0; ii <= MaxAddressLines ;ii++){
					String LineAddress = item.getAddressLine(ii);
					if (LineAddress != null) {
						// If line 0 is null, a later line starts with ", " because it is still
						// joined onto the empty string.
						if (ii == 0){
							address = LineAddress;
						}else{
							address = address + ", " + LineAddress;
						}
					}
				}
					
				ContentValues value1 = new ContentValues();
				// Addresses without both coordinates are still added as empty ContentValues, so
				// list positions stay in step with the Geocoder's results.
				if (item.hasLatitude() && item.hasLongitude()){
					String information = "";
					String place_id = "";
					String city = item.getLocality();
					String state = item.getAdminArea();
					String zip = item.getPostalCode();
					String country = item.getCountryName();
					String phone=item.getPhone();
					
					double latitude =item.getLatitude();
					double longitude= item.getLongitude();				
				
					  value1=super.buildContentValues(item.getFeatureName(), information, address, city, state, zip, country, phone,
						i+1, place_id, latitude, longitude);				
				}
				searchResults.add(value1);	
			}
		}
	return searchResults;
	}

	@Override
	public int getSourceId() {
		return super.getSourceId();
	}

	@Override
	public ContentValues matchPlace(String query, String phone) {
		return super.matchPlace(query, phone);
	}
 
}
