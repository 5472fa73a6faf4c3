package com.valrivex.placebook.search;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.valrivex.placebook.data.model.json.Result_map;
import com.valrivex.placebook.data.model.json.SearchResponse_map;
import com.valrivex.placebook.location.LocationUtilities;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * GoogleMaps Search worker engine class.
 * This class has the logic for executing remote search of a nearby place on Google Android Maps API
 *
 */
public class GoogleMapsSearchWorker extends SearchWorker
{

	/**
	 * Create new instance of GoogleMapsSearchWorker
	 *
	 * @param source_id	-	identifier of search source which is always Google Maps for instance of this class
	 * @param maxResults	-	the maximum max number of results that need to be obtained from remote service for each search
	 */
	public GoogleMapsSearchWorker(int source_id, int maxResults) {
		super(source_id, maxResults);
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
		List<ContentValues> searchResults=new ArrayList<ContentValues>();


		// An empty keyword gives an empty list without any request. A null keyword throws here.
		if (!pref_name.equals("")){
			String serviceURL= formGeocodingURL(pref_name);
			List<Result_map> foundLocations = doGoogleMapsSearch(serviceURL);
			if (foundLocations!=null){
				searchResults=convertFromGoogleMapsResultsToContentValues(pref_name, foundLocations);
			}
		}

		return searchResults;

	}


	@Override
	public List<ContentValues> search(int pref_lat, int pref_lon)
	{
		List<ContentValues> searchResults=new ArrayList<ContentValues>();

		// A zero coordinate is treated as "not set", so points exactly on the equator or the prime
		// meridian are never reverse-geocoded.
		if ((pref_lat!=0) && (pref_lon!=0) ){
			String serviceURL= formReverseGeocodeURL(pref_lat, pref_lon);
			List<Result_map> foundLocations = doGoogleMapsSearch(serviceURL);
			if (foundLocations!=null){
				searchResults=convertFromGoogleMapsResultsToContentValues("", foundLocations);
			}
		}

		return searchResults;
	}


	/**
	 * Hits Google  Maps Geocoding service URL to retrieve nearby search results based on search criteria
	 *
	 * @param serviceURL	-	the query that will be sent to Google Maps Geocoding servicr API
	 *
	 * @return A list that has the entries matching search result from Google Maps Geocoding  API
	 */
	protected List<Result_map>  doGoogleMapsSearch(String serviceURL) {

		List<Result_map> withinRadius= null;
		try {
			InputStream is = super.getRemoteURLResponse(serviceURL);

			// get the results by connecting to Google Maps Geocoding service
			if (is!= null) {

				Gson gson=new Gson();
			    Reader reader = new InputStreamReader(is);
				SearchResponse_map nearbySearchResults= gson.fromJson(reader, SearchResponse_map.class);
				// The URL cannot be empty here, because the callers already reject empty input.
				// Any failure leaves the result null.
				withinRadius= nearbySearchResults.results;
			}

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return withinRadius;
	}


	private String formGeocodingURL(String pref_location){
		String finalURL="";
		final String PARAM_ADDRESS="address=";
		final String PARAM_SENSOR="&sensor=true";

		// Next, build the URL for requesting location details from Google Maps
		pref_location=pref_location.trim();
		if (!pref_location.equals("")){
			final String geocodingServiceURL="http://maps.googleapis.com/maps/api/geocode/json";

			// Constructs returns the query using the constants For a So the service URL will look like below
			// http://maps.googleapis.com/maps/api/geocode/json?address=test&sensor=true
			pref_location = URLEncoder.encode( pref_location );
			// The trimmed location text is URL-encoded before it is appended as the "address"
			// parameter.
			finalURL=geocodingServiceURL+"?"+PARAM_ADDRESS+pref_location+PARAM_SENSOR;
		}

		return finalURL;
	}


	private String formReverseGeocodeURL(int pref_lat, int pref_lon){
		String finalURL="";
		final String PARAM_LATITUDE="latlng=";
		final String PARAM_COMMA=",";
		final String PARAM_SENSOR="&sensor=true";
		int precision=6;

		if ((pref_lat!=0) && (pref_lon!=0) ) {

			// The stored integer coordinates are turned into decimal strings with six decimal
			// places.
			String latitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(pref_lat, precision);
			String longitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(pref_lon,precision);
			String values = latitude+PARAM_COMMA+longitude;

			final String geocodingServiceURL="http://maps.googleapis.com/maps/api/geocode/json";

			// Constructs returns the query using the constants For a So the service URL will look like below
			// http://maps.googleapis.com/maps/api/geocode/json?latlng=40.714224,-73.961452&sensor=true
			finalURL=geocodingServiceURL+"?"+PARAM_LATITUDE+values+PARAM_SENSOR;
		}

		return finalURL;
	}


	/**
	 * Converts the results from the service into content values
	 */
	private List<ContentValues> convertFromGoogleMapsResultsToContentValues(String searchKeyword, List<Result_map> foundLocations){

		List<ContentValues> searchResults = new  ArrayList<ContentValues>();

		int counter=0;
		int numberOfResults=foundLocations.size();

		int limit=getMaxResultCount();
		// checks the result against max search results value set by user
		if (numberOfResults>limit){
			numberOfResults=limit;
		}

		String foursquareId="";

		int priority;

		for (counter=0; counter< numberOfResults; counter++ ){
			priority=counter+1;

			Result_map location=foundLocations.get(counter);

			String name="Google Maps search";
			String formatted_address=location.address;
			// The display name is the formatted address up to its first comma; for example, "12
			// Main St, Springfield" gives "12 Main St". Without a comma the whole address is used,
			// and an empty address keeps the default name.
			if (formatted_address.length()>0){
				int keyPosition=formatted_address.indexOf(",");
				if (keyPosition>0){
					name=formatted_address.substring(0, keyPosition);
				}else{
					name= formatted_address;
				}
			}
			String information="";
			String locality="";
			String administrative_area_level_1_long_name="";
			String postal_code="";
			String country_long_name="";
			String phone_number="";

			// geometry and location are dereferenced without null checks, so every result must
			// carry them.
			double latitude=location.geometry.location.latitude;
			double longitude=location.geometry.location.longitude;

			  ContentValues value1;

			// results without coordinates are added as empty values
			value1=new ContentValues();
			// A result with a zero latitude or longitude is added as empty ContentValues, which
			// keeps the 1-based priority aligned with the result position.
			if ((latitude!=0) && (longitude!=0)){
				 value1= super.buildContentValues(name, information, formatted_address, locality, administrative_area_level_1_long_name, postal_code,
							 country_long_name, phone_number, priority, foursquareId, latitude, longitude);

			}


			searchResults.add(value1);
		}

		return searchResults;
	}

	@Override
	public int getSourceId() {
		return super.getSourceId();
	}

	@Override
	public int getMaxResultCount() {
		return super.getMaxResultCount();
	}

}
