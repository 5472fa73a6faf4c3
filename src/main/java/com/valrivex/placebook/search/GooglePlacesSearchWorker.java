/*
 * Queries a place-search web service for nearby searches, next pages, autocomplete predictions and
 * single-place details, and turns each JSON reply into ContentValues rows. Each entry point builds
 * a URL from the worker's stored coordinates, radius and reference mode, fetches it through the
 * parent class's remote call, and parses it with Gson. It then maps the parsed objects to keyed
 * values. The next-page token from a search reply is kept in a field and read by the result
 * conversion, so a fetch and its conversion must run in that order on the same instance.
 */
package com.valrivex.placebook.search;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.valrivex.placebook.data.model.json.Result_Opening_Hours;
import com.valrivex.placebook.data.model.json.prediction.Result_place_prediction_details;
import com.valrivex.placebook.data.model.json.prediction.SearchResponse_place_prediction;
import com.valrivex.placebook.data.model.json.v2.Result_place_details_v2;
import com.valrivex.placebook.data.model.json.v2.Result_place_v2;
import com.valrivex.placebook.data.model.json.v2.SearchResponse_place_details_v2;
import com.valrivex.placebook.data.model.json.v2.SearchResponse_place_v2;
import com.valrivex.placebook.location.LocationUtilities;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GooglePlacesSearchWorker extends SearchWorker { 

	/**
	 * Decimal places used when turning the stored integer coordinates into strings; field
	 * initialisers run before the constructor body, so this is already 6 when the constructor
	 * reads it.
	 */
	private int precision = 6;
	/**
	 * Overwritten by each successful nearby-search parse with the reply's next_page_token, which
	 * may be null, and read when that reply's results are converted.
	 */
	private String nextPageToken = "";
	/**
	 * Value 2 selects place IDs, prefixed with "--v2--" in outputs and sent as placeid in detail
	 * requests; any other value uses the older reference strings.
	 */
	private int placeReferenceVersion = 2;
	/**
	 * When true, searches rank by distance and send no radius; when false, the radius field bounds
	 * them.
	 */
	private boolean doRadiusIndependentSearch;
	private Double searchRadius;
	private String latitude, longitude;
	
    public GooglePlacesSearchWorker(int source_id, int maxResults, Double searchRadius, boolean doRadiusIndependentSearch, int latitude, int longitude, int placeReferenceVersion) {
	   super(source_id, maxResults);
	   this.latitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(latitude, precision);
	   this.longitude = LocationUtilities.ConvertStoredGeoPointToDoubleString(longitude, precision);
	   this.searchRadius = searchRadius;
	   this.doRadiusIndependentSearch = doRadiusIndependentSearch;
	   this.placeReferenceVersion = placeReferenceVersion;
    }
   
	@Override
	public List<ContentValues> search(String query) {
		List<ContentValues> searchResults = null;
		// An empty token makes formSearchURL leave out the pagetoken parameter, so this fetches
		// the first page.
		String notPartofaPreviousSearch = "";
		List<Result_place_v2> foundLocations = doGooglePlacesSearch(query, notPartofaPreviousSearch);
		// A null from the fetch, meaning no stream or a parse failure, passes through as a null
		// result rather than an empty list.
		if (foundLocations != null) {
			searchResults = convertFromGooglePlacesResultsToContentValues(query, foundLocations);
		}
		return searchResults;		
	}

	@Override
	public List<ContentValues> search(String query, String nextPageReference) {   //This is the method that will go get additional search results for 
		List<ContentValues> searchResults = null;										//the next page of results and return a list of ContentValues
		List<Result_place_v2> foundLocations = doGooglePlacesSearch(query, nextPageReference);
		if (foundLocations != null) {
			searchResults = convertFromGooglePlacesResultsToContentValues(query, foundLocations);
		}
		return searchResults;		
	}

	/**
	 * Returns one row per prediction, up to the maximum result count, or null when the fetch
	 * fails; unlike search, no next-page record is added.
	 */
	public List<ContentValues> getAutoCompleteSearchResults(String query) {
		List<ContentValues> searchResults = null;
		List<Result_place_prediction_details> foundLocations = doGooglePlacesAutoCompleteSearch(query);
		if (foundLocations != null) {
			searchResults = convertFromGooglePlacesAutoCompleteResultsToContentValues(query, foundLocations);
		}
		return searchResults;
	}
	
	@Override
	public ContentValues getPlaceDetails(String placeReference) {
		// Starts empty so a blank reference or a failed lookup returns an empty set rather than
		// null.
		ContentValues placeDetails = new ContentValues();
		if (placeReference != null && !placeReference.equalsIgnoreCase(""))  {
			Result_place_details_v2 foundLocation = doGooglePlacesExtendedDetailSearch(placeReference);
			if (foundLocation != null) {
				placeDetails = convertFromGooglePlacesDetailsToContentValues(foundLocation);
			}
		}
		return placeDetails;
	}

	
	/**
	 * Returns the parsed result list, or null when the remote call gives no stream or any
	 * exception occurs; exceptions are only printed.
	 */
	protected List<Result_place_v2> doGooglePlacesSearch(String query, String nextPageReference) {
		List<Result_place_v2> results = null;
		String serviceURL = formSearchURL(query, nextPageReference);
    	InputStream source = null;
    		try {
    			source = super.getRemoteURLResponse(serviceURL);
    			if (source != null) {
    				Gson gson = new Gson();     
    				Reader reader = new InputStreamReader(source);        
    				SearchResponse_place_v2 response = gson.fromJson(reader, SearchResponse_place_v2.class);
    				results = response.results;
    				nextPageToken = response.next_page_token;
    			}
    		}   catch (JsonSyntaxException e) {
	    			e.printStackTrace();
    		} catch (JsonIOException e) {
    				e.printStackTrace();
    		} 
    		catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			// The reply stream is closed whether the parse worked or not.
    			closeRemoteURLResponse(source);
    		}
		return results;
	}
	
	/**
	 * Same fetch-and-parse steps as the nearby search, but reads the single result object of a
	 * details reply; null on any failure.
	 */
	protected Result_place_details_v2 doGooglePlacesExtendedDetailSearch(String placeReference) {
		Result_place_details_v2 results = null;
		String serviceURL = formPlaceDetailsRequestURL(placeReference);
    	InputStream source = null;
    		try {
    			source = super.getRemoteURLResponse(serviceURL);
    			if (source != null) {
    				Gson gson = new Gson();     
    				Reader reader = new InputStreamReader(source);        
    				SearchResponse_place_details_v2 response = gson.fromJson(reader, SearchResponse_place_details_v2.class);
    				results = response.result;
    			}
    		} catch (JsonSyntaxException e) {
    			e.printStackTrace();
    		} catch (JsonIOException e) {
    				e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			closeRemoteURLResponse(source);
    		}
		return results;
	}

	/**
	 * Same steps again for autocomplete, returning the predictions array or null.
	 */
	protected List<Result_place_prediction_details> doGooglePlacesAutoCompleteSearch(String query) {
		List<Result_place_prediction_details> results = null;
		String serviceURL = formAutoCompleteSearchURL(query);
    	InputStream source = null;
    		try {
    			source = super.getRemoteURLResponse(serviceURL);
    			if (source != null) {
    				Gson gson = new Gson();     
    				Reader reader = new InputStreamReader(source);        
    				SearchResponse_place_prediction response = gson.fromJson(reader, SearchResponse_place_prediction.class);
    				results = response.predictions;
    			}
    		} catch (JsonSyntaxException e) {
    			e.printStackTrace();
    		} catch (JsonIOException e) {
    				e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			closeRemoteURLResponse(source);
    		}
		return results;
	}
	   

	    //format a search URL string to use as part of the Google API
	    private String formSearchURL(String searchTerm, String nextPageReference) {
	        // searchTerm must be non-null because it is trimmed first; URLEncoder turns spaces
	        // into "+", so " pizza place " becomes "pizza+place".
	        String query = URLEncoder.encode(searchTerm.trim());  //ensure that any special characters are properly URL Encoded
	        String prefixURL;
	        // Rank-by-distance mode omits the radius entirely; the other mode adds the radius
	        // formatted to one decimal place. The types parameter is sent empty in both forms.
	        if (doRadiusIndependentSearch) {
	        	prefixURL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + latitude + "," + longitude
						   	  + "&rankby=distance&types=" + "&keyword="; 
	        } else {
	        	prefixURL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + latitude + "," + longitude
						  + "&radius=" + LocationUtilities.formatDouble(searchRadius, 1) + "&types=" + "&keyword=";
	        }
	        String suffixURL = "&sensor=true&key=YOUR_API_KEY";
	        String nextPageURL = "";
	        // Only a non-blank token adds the pagetoken parameter, appended after the key as
	        // received, without encoding.
	        if (nextPageReference != null && !nextPageReference.equalsIgnoreCase("")) {
	        	nextPageURL = "&pagetoken=" + nextPageReference;
	        }
	        return prefixURL + query + suffixURL  + nextPageURL;
	    }

		/**
		 * Uses the same centre and radius with the trimmed, encoded term as input; the
		 * rank-by-distance flag does not apply here, so the radius is always sent.
		 */
		private String formAutoCompleteSearchURL(String searchTerm) {
	        String query = URLEncoder.encode(searchTerm.trim());  //ensure that any special characters are properly URL Encoded
        	String prefixURL = "https://maps.googleapis.com/maps/api/place/autocomplete/json?location=" + latitude + "," + longitude
	        	  			 + "&radius=" + LocationUtilities.formatDouble(searchRadius, 1) + "&types=" + "&input="; 
	        String suffixURL = "&key=YOUR_API_KEY";
	        return prefixURL + query + suffixURL ;
		}

		
		/**
		 * Returns "" for a blank or whitespace-only reference; otherwise it uses placeid when
		 * placeReferenceVersion is 2 and reference for any other value. The reference is trimmed
		 * but not encoded.
		 */
		private String formPlaceDetailsRequestURL(String placeReference) {
	        String prefixURL;
	        String finalURL = "";
	        String trimmedReference = placeReference.trim();
	        if (!trimmedReference.equals("")) {
	        	if (placeReferenceVersion == 2) {
	        		prefixURL = "https://maps.googleapis.com/maps/api/place/details/json?placeid=";
	        		//Note: Place Reference is know as Place ID in the Google API Documentation
	        	} else {
	        		prefixURL = "https://maps.googleapis.com/maps/api/place/details/json?reference=";	
	        	}
		        String suffixURL = "&sensor=true&key=YOUR_API_KEY";
		        finalURL = prefixURL + trimmedReference + suffixURL;
	        }
	        return finalURL;
		}

   /**
    * Caps the rows at the worker's maximum, so with 20 results and a maximum of 10 only the first
    * 10 are mapped, with priorities 1 to 10. A token record is then inserted at index 0, giving
    * resultCount + 1 entries; an empty input yields an empty list with no token record.
    */
   private List<ContentValues> convertFromGooglePlacesResultsToContentValues(String query, List<Result_place_v2> foundLocations) {  
	  		   
	   List<ContentValues> searchResults = new ArrayList<ContentValues>();		  
	   int resultCount = foundLocations.size();
	   int maxResults = getMaxResultCount();
	   
	   if (resultCount > maxResults) {
		   resultCount = maxResults;
	   }
	   
	   query.trim();
	   
	   if (resultCount > 0) {
		   for (int i=0; i<resultCount; i++) {   //insert all the search results that were returned from Places API 
			   Result_place_v2 result = foundLocations.get(i);   
			   String name = result.name;
			   if (name == null) {name = "";}
			   String rating = result.rating;
			   if (rating == null) {rating = "";}
			   String description = "";
			   String address = result.address;
			   String city = "";
			   String state = "";
			   String country = "";
			   String zip = "";
			   String phone = "";
			   String originalReference = result.reference;
			   String placeId = result.place_id;
			   String reference = getPlaceReference(originalReference, placeId);
			   String unique_id = result.unique_id;
			   double latitude = result.geometry.location.latitude;
			   double longitude = result.geometry.location.longitude;
			   int priority = i + 1;
			   ContentValues values = new ContentValues();  //build content values
			   // A result with a zero latitude or longitude still adds an empty ContentValues, so
			   // later rows keep their positions; only non-zero coordinates get the full set of
			   // keys.
			   if (latitude != 0 && longitude != 0) {
				   values = super.buildContentValues(name, description, address, city, state, zip, country, phone, priority, reference, latitude, longitude);
				   values.put("unique_id", unique_id);
				   values.put("ratingurl1", rating);
				   // Source id is written as 2 here, whatever id the constructor was given.
				   values.put("source_id", 2);
			   }
			   searchResults.add(values);
		   } //end of for 
	   }
	   //insert next search page record if found
	   if (resultCount > 0) {
		   // The record is added even when there is no further page, holding "", so a non-empty
		   // list always starts with it.
		   if (nextPageToken == null) {nextPageToken = "";}
		   ContentValues values = new ContentValues();
		   values.put("nextPageToken", nextPageToken);
		   int firstItemInList = 0;
 		   searchResults.add(firstItemInList, values);
	   }	
	   return searchResults;
   }

   
   /**
    * Joins type names with commas and no spaces, so ["cafe", "food"] gives "cafe,food"; a null or
    * empty list gives "".
    */
   private String convertPlaceTypesToFlattenedString(List<String> placeTypes) {
	   String concatenatedPlaceTypes = "";
	   int placeTypesSize = placeTypes != null ? placeTypes.size() : 0;
	   if (placeTypes != null) {
		   for (int currentPlace = 0; currentPlace < placeTypesSize; currentPlace++ ) {
			   String placeType = placeTypes.get(currentPlace);
			   concatenatedPlaceTypes += placeType;
			   if (currentPlace +1 < placeTypesSize) {
				   concatenatedPlaceTypes += ",";  //concatenate the list of place types into a comma separated string 
			   }
		   }
	   }
	   return concatenatedPlaceTypes;
   }
   
   
   /**
    * Serialises the opening-hours object back to a JSON string with Gson.
    */
   private String convertBusinessHoursToFlattenedString(Result_Opening_Hours businessHours) {
	   Gson gson = new Gson();
	   return gson.toJson(businessHours, Result_Opening_Hours.class);
   }
   
  
  /**
   * Coordinates are turned into integers with ConvertCoordinateDoubleToInt, types are flattened to
   * a comma list, and the reference is chosen by getPlaceReference. Null string fields from the
   * reply are stored as null values.
   */
  private ContentValues convertFromGooglePlacesDetailsToContentValues(Result_place_details_v2 place) {
	   String url = place.url;
	   String address = place.address;
	   String phone = place.phone;
	   String internationalphone = place.international_phone;
	   String originalReference = place.reference;
	   String placeId = place.place_id;
	   String reference = getPlaceReference(originalReference, placeId);
	   String rating = place.rating;
	   String name = place.name;
	   String websiteURL = place.website;
	   double latitude = place.geometry.location.latitude;  
	   double longitude = place.geometry.location.longitude;
	   int iLatitude = ConvertCoordinateDoubleToInt(latitude);
	   int iLongitude = ConvertCoordinateDoubleToInt(longitude);
	   String concatenatedPlaceTypes = convertPlaceTypesToFlattenedString(place.types);
	   convertBusinessHoursToFlattenedString(place.opening_hours);
	   
		   ContentValues values = new ContentValues();
		   values.put("url1", url);
		   values.put("address", address);
		   values.put("phone", phone);
		   values.put("internationalphone", internationalphone);
		   values.put("extref1", reference);
		   values.put("ratingurl1", rating);
		   values.put("website", websiteURL);
		   values.put("name", name);
		   values.put("latitude", iLatitude);
		   values.put("longitude", iLongitude);
		   values.put("place_types", concatenatedPlaceTypes);
	   return values;
  }

	@Override
	public int getSourceId() {
		return super.getSourceId();
	}


	@Override
	public int getMaxResultCount() {
		return super.getMaxResultCount();
	}

	

  /**
   * Caps predictions at the maximum result count like the search conversion, and stores each
   * description with the offset and length of its first matched substring. Each prediction must
   * carry at least one matched substring, since the first is read without a check.
   */
  private List<ContentValues> convertFromGooglePlacesAutoCompleteResultsToContentValues(String query, List<Result_place_prediction_details> foundLocations) {		  
	   List<ContentValues> searchResults = new ArrayList<ContentValues>();		  
	   int resultCount = foundLocations.size();
	   int maxResults = getMaxResultCount();
	   
	   if (resultCount > maxResults) {
		   resultCount = maxResults;
	   }
	   query.trim();
	   for (int i=0; i<resultCount; i++) {   //insert all the search results that were returned from Places API 
		   Result_place_prediction_details result = foundLocations.get(i);
		   String description = result.description;
		   Integer matchedSubStringOffset = result.matched_substrings.get(0).offset;
		   Integer matchedSubStringLength = result.matched_substrings.get(0).length;
		   String placeId = result.place_id;
		   String reference = getPlaceReference("", placeId);  //no original reference exists in this result, only placeId
		   ContentValues values = new ContentValues();
		   values.put("extref1", reference);
		   values.put("place_autocomplete_description", description);
		   values.put("place_autocomplete_length", matchedSubStringLength);
		   values.put("place_autocomplete_offset", matchedSubStringOffset);
		   values.put("source_id", 2);
		   searchResults.add(values);
	   } //end of for 
	   return searchResults;
  }

  
  /**
   * With version 2, a non-blank place ID gets the prefix, e.g. "abc" becomes "--v2--abc", while
   * null or "" is returned unchanged. Any other version returns the older reference as given,
   * which is "" for autocomplete rows.
   */
  private String getPlaceReference(String reference, String placeId) {
	  String placeReference;
	  if (placeReferenceVersion == 2) {
		  placeReference = placeId;
		  String explicitPlaceId__prefix = "--v2--";
		  if (placeReference != null && !placeReference.equals("")) {
			  placeReference = explicitPlaceId__prefix + placeReference;
		  }
	  } else {
		  placeReference = reference;	
	  }
	  return placeReference;
  }

}
