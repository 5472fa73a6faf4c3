package com.valrivex.placebook.search;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.valrivex.placebook.constants.Search_Constants;
import com.valrivex.placebook.data.model.json.Foursquare_contact;
import com.valrivex.placebook.data.model.json.Foursquare_location;
import com.valrivex.placebook.data.model.json.Foursquare_specials;
import com.valrivex.placebook.data.model.json.Foursquare_stats;
import com.valrivex.placebook.data.model.json.Foursquare_venue;
import com.valrivex.placebook.data.model.json.Foursquare_venue_payload;
import com.valrivex.placebook.location.LevenshteinDistance;
import com.valrivex.placebook.location.LocationUtilities;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Foursquare Search worker engine class.
 * This class has the logic for executing remote search of a nearby place on Foursquare API
 *
 */
public class FoursquareSearchWorker extends SearchWorker {
	/**
	 * Decimal places used when the stored integer coordinates are turned into strings for the "ll"
	 * query parameter.
	 */
	int precision=6;
	String longitude, latitude;

	/**
	 * Create new instance of FoursquareSearchWorker
	 *
	 * @param source_id	-	identifier of search source which is always Foursquare for instance of this class
	 * @param maxResults	-	the maximum max number of results that need to be obtained from remote service for each search
	 */
	public FoursquareSearchWorker(int source_id, int maxResults, int latitude, int longitude) {
		super(source_id, maxResults);
		// The coordinates are converted once, here, so every search from this worker is centred on
		// the point given at construction.
		this.latitude= LocationUtilities.ConvertStoredGeoPointToDoubleString(latitude, precision);
		this.longitude= LocationUtilities.ConvertStoredGeoPointToDoubleString(longitude,precision);
	}

	/**
	 * Not used method since this search provider is a business method specific provider.
	 * For business searches need a refinement phone number and search keyword for matching a business
	 * This will always return null
	 *
	 * @param keyword	-	Parameter not used for Foursquare search
	 *
	 * @return	-	Return value is always null
	 */
	@Override
	public List<ContentValues> search(String keyword, String phone) {
		return null;
	}

	/**
	 * Search workflow for matching a single business location
	 *
	 * Matches a venue by exact phone number first and falls back to fuzzy matching
	 * of the place name with a Levenshtein distance algorithm
	 *
	 * @param pref_name	-	Parameter representing refinement search keyword
	 * @param pref_phone	-	Parameter representing phone number
	 *
	 * @return	-	Return the content values for the place that matches search criteria
	 */
	@Override
	public ContentValues matchPlace(String pref_name, String pref_phone)
	{
		ContentValues value_place=new ContentValues();

		// The default search radius is formatted with one decimal place and sent as the "radius"
		// parameter.
		String distance= LocationUtilities.formatDouble(Search_Constants.SEARCH_DEFAULT_RADIUS_METERS, 1);

		// queries Foursquare "place search" API for results
		List<Foursquare_venue> venues = doFoursquareSearch(pref_name, distance );

		// if Foursquare place search returned results, apply matching logic to found results
		// for matching a place from returned results
		if (venues!=null) {
			// A null list means the request or the JSON parsing failed, so an empty ContentValues
			// is returned; callers must treat an empty result as "no match".
			value_place= getMatchingPlace(venues, pref_name, pref_phone);
		}

		return value_place;
	}

	/**
	 * Apply refinement logic to result set to find a matching place for refinement paramaters.
	 *
	 *
	 * @param foundLocations	-	All possible long list of locations
	 * @param pref_name	-	Parameter representing user provided refinement search keyword for fuzzy search
	 * @param pref_phone	-	Parameter representing phone number
	 *
	 * @return	-	Return the content values of the matching place, empty if none matches
	 */
	private ContentValues getMatchingPlace(List<Foursquare_venue> foundLocations, String pref_name, String pref_phone){
		ContentValues place = new ContentValues();

		int counter=0;
		int numberOfResults=foundLocations.size();

		// Only the first getMaxResultCount() venues are considered, in both the phone pass and the
		// name pass.
		int limit=getMaxResultCount();
		// checks the result against max search results value set by user
		if (numberOfResults>limit){
			numberOfResults=limit;
		}


		List<ContentValues> phone_match_results= new ArrayList<ContentValues>();

		// First, match by phone number if possible
		int position_where_max_checkins_is_found=0, max_checkins=0;
		for (counter=0; counter< numberOfResults; counter++ ){

			Foursquare_venue venue=foundLocations.get(counter);
			Foursquare_contact foursquare_contact=venue.foursquare_contact;
			// The venue's contact object is dereferenced without a null check, so every venue in
			// the payload needs a contact entry.
			String phone=foursquare_contact.foursquare_phone;
			String foursquare_name=venue.foursquare_name;
			if (phone!=null){
				String foursquare_id=venue.foursquare_id;
				Foursquare_stats foursquare_stats=venue.foursquare_stats;
				String checkins_count=foursquare_stats.foursquare_checkinsCount;
				String users_count=foursquare_stats.foursquare_usersCount;
				Foursquare_specials foursquare_special=venue.foursquare_specials;
				int specials_count=0;
				if (foursquare_special!=null){
					specials_count=foursquare_special.count;
				}
				// Phone numbers are compared as whole strings, ignoring case only, so differently
				// formatted numbers for the same business do not match.
				if (phone.equalsIgnoreCase(pref_phone)){
					ContentValues value_phone_match_place =new ContentValues();
					value_phone_match_place.put("extref3", foursquare_id);
					value_phone_match_place.put("specialcount3", specials_count);
					value_phone_match_place.put("checkins3", checkins_count);
					value_phone_match_place.put("url3", buildFoursquareURL(foursquare_id, foursquare_name));

					phone_match_results.add(value_phone_match_place);
					int current_checkins_count=0;
					try{
						// A missing or non-numeric count falls back to 0, which still takes part
						// in the comparison below.
						current_checkins_count=Integer.parseInt(checkins_count);
					}catch (NumberFormatException e){
						e.printStackTrace();
					}
					// With ">=" the later venue wins a tie, so among equal counts the last phone
					// match in result order is chosen.
					if (current_checkins_count>=max_checkins){
						max_checkins=current_checkins_count;
						// position within the phone match results
						position_where_max_checkins_is_found=phone_match_results.size()-1;
					}
				}
			}
		}

		int size_of_phone_match_set=phone_match_results.size();
		// Name matching only runs when no venue matched by phone; any phone match makes the name
		// irrelevant.
		if (size_of_phone_match_set==0){
			// there are no matches for phone number
			// use fuzzy logic to match by place name

			// only the results within the max result count are compared
			for (counter=0; counter< numberOfResults; counter++ ){
				Foursquare_venue venue=foundLocations.get(counter);
				String foursquare_name=venue.foursquare_name;

				if (pref_name!=null){
					int length1=pref_name.length();
					// An empty keyword is skipped, which also keeps the division below from
					// dividing by zero.
					if (length1>0){
						int distance= LevenshteinDistance.getLevenshteinDistance(foursquare_name,pref_name);
						// The edit distance is divided by the keyword's length; for example, 2
						// edits against a 12-character keyword gives about 0.17, which passes.
						Float match_value=(float)distance/length1;

						// The first venue under the threshold wins, in result order; later venues
						// that match better are never checked.
						if (match_value.floatValue()<0.2){
							String foursquare_id=venue.foursquare_id;
							Foursquare_specials foursquare_special=venue.foursquare_specials;
							int specials_count=0;
							if (foursquare_special!=null){
								specials_count=foursquare_special.count;
							}

							Foursquare_stats foursquare_stats=venue.foursquare_stats;
							String checkins_count=foursquare_stats.foursquare_checkinsCount;
							place.put("extref3", foursquare_id);
							place.put("specialcount3", specials_count);
							place.put("checkins3", checkins_count);
							place.put("url3", buildFoursquareURL(foursquare_id, foursquare_name));
							return place;
						}
					}
				}
			}
		}else if (size_of_phone_match_set==1){
			// With one phone match its check-in count does not matter.
			place= phone_match_results.get(0);
		}else if (size_of_phone_match_set>1){
			place= phone_match_results.get(position_where_max_checkins_is_found);
		}

		return place;
	}

	private String buildFoursquareURL(String foursquare_id, String name) {
		String post_URL;
		// Spaces are replaced by hyphens before encoding, but the encoded name does not end up in
		// the returned link; only the id is used.
		String place_name_in_URL=name.trim().replace(" ", "-");
		try {
			place_name_in_URL= URLEncoder.encode( place_name_in_URL, "utf-8" )+"/";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		post_URL="http://foursquare.com/touch/v/" +foursquare_id;

		return post_URL;
	}

	/**
	 * Take the search criteria and have a remote search performed on Foursquare
	 *
	 * @param pref_name	-	Parameter representing search keyword for search by Foursquare
	 * @param distance	-	Represents distance within which search has to be confined
	 *
	 * @return	-	A list that has the entries matching search result from Foursquare API
	 */
	protected List<Foursquare_venue>  doFoursquareSearch(String pref_name, String distance ) {

		List<Foursquare_venue> venues = null;

		String serviceURL= formSearchURL(pref_name, distance);
		InputStream is = null;

		try {
			is = super.getRemoteURLResponse(serviceURL);

			// get the results by connecting to Foursquare venue search service
			if (is!= null) {
				Gson gson=new Gson();
			    Reader reader = new InputStreamReader(is);
			    // The whole body is parsed into the payload class, and the venue list is read from
			    // its response object.
			    Foursquare_venue_payload fourquareResults= gson.fromJson(reader, Foursquare_venue_payload.class);

			    venues= fourquareResults.response.venues;
			}

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Every failure is logged and swallowed, so callers get null instead of an exception.
			e.printStackTrace();
		} finally {
			// The reply stream is closed whether the parse worked or not.
			closeRemoteURLResponse(is);
		}

		return venues;
	}

	/**
	 * Not used for present implementation of FoursquareSearchWorker
	 *
	 * @param venue_ID	-	Parameter not used for FoursquareSearchWorker
	 *
	 * @return	-	Return value is always null
	 */
	protected List<Foursquare_venue> doFoursquareExtendedDetailSearch(String venue_ID) {
		return null;
	}

	private String formSearchURL(String nameKeyword, String distance) {
		final String PARAM_CLIENT_ID ="&client_id=YOUR_FOURSQUARE_CLIENT_ID";
		final String PARAM_CLIENT_SECRET ="&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET";
		final String PARAM_QUERY="&query=";
		final String apiKey= "&sensor=true&key=YOUR_GOOGLE_API_KEY";

		// Foursquare search API expects YYYYMMDD formatted date string as parameter value
		String date= getFormattedDate(false);

		// A null keyword fails here with a NullPointerException, which the caller's catch-all then
		// logs.
		nameKeyword = URLEncoder.encode( nameKeyword.trim());

		// The latitude and longitude fields fix the search centre; the trimmed, URL-encoded
		// keyword goes into "query".
		String metadata = "https://api.foursquare.com/v2/venues/search?ll="+latitude+","+longitude+
		"&radius="+ distance+"&intent=browse"+PARAM_CLIENT_ID+PARAM_CLIENT_SECRET+"&v="+date+PARAM_QUERY+nameKeyword+apiKey;

		return metadata;
	}

	private String getFormattedDate(boolean getCurrentDate){
		String date="";
		String defaultDate="20140716";
		if (getCurrentDate){
			String dateFormat="yyyyMMdd";
			SimpleDateFormat dateFor=new SimpleDateFormat(dateFormat, Locale.US);
			Date currentDate=new Date();
			date=dateFor.format(currentDate);
		}else{
			date=defaultDate;
		}
		return date;
	}


	private String formPlaceDetailsRequestURL(String reference){
		String finalURL="";
		final String PARAM_REFERENCE="?reference=";
		final String PARAM_FS_SENSOR="&sensor=true";
		final String PARAM_APIKEY="&key=";

		// Next, build the URL for requesting location details from Google Maps
		reference=reference.trim();
		// A reference that is empty after trimming gives an empty URL rather than a request.
		if (!reference.equals("")){
			final String geocodingServiceURL="https://maps.googleapis.com/maps/api/place/details/json";
			final String apiKey="YOUR_GOOGLE_API_KEY";

			finalURL=geocodingServiceURL+PARAM_REFERENCE+reference+PARAM_FS_SENSOR+PARAM_APIKEY+apiKey;
		}
		return finalURL;
	}

	/**
	 * Reads the fields of the found venues; no content values are built yet
	 */
	private List<ContentValues> convertFromFoursquareResultsToContentValues(String searchKeyword, List<Foursquare_venue> foundLocations){

		List<ContentValues> searchResults = new  ArrayList<ContentValues>();

		int counter=0;
		int numberOfResults=foundLocations.size();

		int limit=getMaxResultCount();
		// checks the result against max search results value set by user
		if (numberOfResults>limit){
			numberOfResults=limit;
		}

		for (counter=0; counter< numberOfResults; counter++ ){
			Foursquare_venue venue=foundLocations.get(counter);

			String foursquare_id=venue.foursquare_id;
			String foursquare_name=venue.foursquare_name;
			Foursquare_contact foursquare_contact=venue.foursquare_contact;
			Foursquare_location foursquare_location=venue.foursquare_location;
			Foursquare_stats foursquare_stats=venue.foursquare_stats;
			Foursquare_specials foursquare_special=venue.foursquare_specials;
			// Unlike getMatchingPlace, the specials object is not null-checked here.
			int specials_count=foursquare_special.count;

			String foursquare_phone=foursquare_contact.foursquare_phone;
			String foursquare_distance=foursquare_location.foursquare_distance;
			String checkins_count=foursquare_stats.foursquare_checkinsCount;
			String users_count=foursquare_stats.foursquare_usersCount;
		}


		return searchResults;
	}

	/**
	 * Reads the fields of a venue; the returned content values stay empty
	 */
	private ContentValues convertFromFoursquareDetailsToContentValues(Foursquare_venue venue){

		ContentValues value = new  ContentValues();
		String foursquare_id=venue.foursquare_id;
		String foursquare_name=venue.foursquare_name;
		Foursquare_contact foursquare_contact=venue.foursquare_contact;
		Foursquare_location foursquare_location=venue.foursquare_location;
		Foursquare_stats foursquare_stats=venue.foursquare_stats;

		String foursquare_phone=foursquare_contact.foursquare_phone;
		String foursquare_distance=foursquare_location.foursquare_distance;
		String checkins_count=foursquare_stats.foursquare_checkinsCount;
		String users_count=foursquare_stats.foursquare_usersCount;

		return value;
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
