/*
 * Supplies place autocomplete suggestions to a filterable dropdown. For each typed constraint, the
 * filter first checks a rolling quota kept in the default shared preferences. If that passes and
 * the text length lies within the configured bounds, it asks the search worker for suggestions
 * around the stored latitude and longitude. Each result is a ContentValues row holding a
 * description plus the offset and length of the matched span, and getView draws that span in bold.
 * The filter's publish step replaces the list that getCount, getItem and getView all read.
 */
package com.valrivex.placebook.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valrivex.placebook.R;
import com.valrivex.placebook.search.GooglePlacesSearchWorker;

import java.util.ArrayList;
import java.util.List;

public class SearchAutoCompleteAdapter extends BaseAdapter implements Filterable {
	private List<ContentValues> resultList = new ArrayList<ContentValues>();
	private static final int MAX_RESULTS = 10;
	/**
	 * Passed unchanged to the search worker as its source id; nothing in the adapter changes it.
	 */
	int source_id = 2;
	/**
	 * Inclusive length bounds on the typed text, overwritten by the constructor; outside them
	 * getSearchResults returns null without searching.
	 */
	private int minCharCountForSearch = 4;
	private int maxCharCountForSearch = 15;
	private int maxResults = MAX_RESULTS;
	private Activity mContext;
	/**
	 * Search radius handed to each new search worker.
	 */
	private Double searchRadius = 1000.0;
	/**
	 * Kept as ints and given to the worker as they are; the setters let the caller move the search
	 * centre between filter runs.
	 */
	private int latitude;
	private int longitude;
	private int placeReferenceVersion = 2;
	
	 public int getCount() {
	     return resultList.size();
	 }
	
	public void setLatitude(int lat) { latitude = lat; }
	
	public void setLongitude(int longi) { longitude = longi; }
	
	 public ContentValues getItem(int index) {
	     return resultList.get(index);
	 }
	
	 /**
	  * Ids are list positions, so they only hold until the next result list is published.
	  */
	 public long getItemId(int position) {
	     return position;
	 }
	
	 public SearchAutoCompleteAdapter(Activity context, int maxResults, Double radius, int minCharCountSearch, int maxCharCountSearch, int lat, int longi) {
	    super();
	    this.maxResults = maxResults;
	    this.searchRadius = radius;
	    this.latitude = lat;
	    this.longitude = longi;
	    mContext = context;
	    this.minCharCountForSearch = minCharCountSearch;
	    this.maxCharCountForSearch = maxCharCountSearch;
	}
	
	/**
	 * Inflates a two-line row only when no recycled view is passed in, then fills it from the
	 * ContentValues at that position. If the offset or length is missing, getAsInteger returns
	 * null and unboxing it throws; the catch then blanks the text.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
	    View v = convertView;
	    if (v == null) {
	        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.simple_dropdown_item_2line, parent, false);
	    }
	    try {
	    	ContentValues values = resultList.get(position);	        
	    	String description = values.getAsString("place_autocomplete_description");			    	
	        int offsetToBoldedSequence = values.getAsInteger("place_autocomplete_offset");
			int lengthOfBoldedSequence = values.getAsInteger("place_autocomplete_length");
	        Spanned boldedDescription = setBoldCharacters(description, offsetToBoldedSequence, lengthOfBoldedSequence);
	        ((TextView) v.findViewById(R.id.txt_place_name_suggest)).setText(boldedDescription);
	    	// Only row 0 shows the image; a recycled view hides it again at other positions.
	    	int firstPosition = 0;
	    	if (position == firstPosition) {
	    		v.findViewById(R.id.imagePoweredByGoogleTop).setVisibility(View.VISIBLE);
	    	} else {
	    		v.findViewById(R.id.imagePoweredByGoogleTop).setVisibility(View.GONE);
	    	}
	    } catch (Exception e) {
	    	((TextView) v.findViewById(R.id.txt_place_name_suggest)).setText("");
	    }
	    return v;
	}
	
	
	@Override
	public Filter getFilter() {
	    Filter filter = new Filter() {
	        // A null constraint returns empty FilterResults with count 0, which publishResults
	        // handles as no results.
	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {
	            FilterResults filterResults = new FilterResults();
	            if (constraint != null) {
	            	
	            	// The quota check, which also records the debit, runs before getSearchResults
	            	// applies the length bounds, so an allowed constraint that is too short to
	            	// search still uses up a lookup. Android's Filter runs performFiltering on a
	            	// worker thread, so the lookup stays off the UI thread.
	            	if (determineIfAutofillResultsWillBeCalled() == true) {
	            		List<ContentValues> searchResults = getSearchResults(constraint.toString());
	                // Assign the data to the FilterResults
	            		filterResults.values = searchResults;
		                if (searchResults != null) {
		                    filterResults.count = searchResults.size();
		                } else {
		                	filterResults.count = 0;
		                }
	            	}
	            }
	            return filterResults;
	        }
	
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	            // Only a non-empty result replaces resultList; with zero results the old list
	            // stays in place and observers are told the data is invalid.
	            if (results != null && results.count > 0) {
	                resultList = (List<ContentValues>)results.values;
	                notifyDataSetChanged();
	            }
	            else {
	                notifyDataSetInvalidated();
	            }
	        }};
	    return filter;
	}
	
	/**
	 * Returns null, not an empty list, when the snippet is empty, outside the bounds, or the
	 * worker throws; performFiltering turns null into a count of 0. With bounds 4 and 15, "caf"
	 * returns null while "cafe" starts a lookup.
	 */
	@SuppressWarnings("unchecked")
	private List<ContentValues> getSearchResults(String searchSnippet) {
		List<ContentValues> contentValuesList = null;
		try {
			if (searchSnippet != null && !searchSnippet.equals("") && searchSnippet.length() >= minCharCountForSearch && searchSnippet.length() <= maxCharCountForSearch) {
				// A new worker is built for each lookup from the adapter's current limits, radius
				// and centre, with the fourth argument fixed at false.
				GooglePlacesSearchWorker googlePlacesSearchWorker = new GooglePlacesSearchWorker(source_id, maxResults, searchRadius, false, this.latitude, this.longitude, this.placeReferenceVersion);
			   contentValuesList = googlePlacesSearchWorker.getAutoCompleteSearchResults(searchSnippet);			   
			}
		} catch (Exception e) {
	    	e.printStackTrace();
		}
		return contentValuesList;
	}
	
	/**
	 * Splits the description into the text before, inside and after the range from offset to
	 * offset plus length, escapes each piece, and wraps only the middle piece in <b>. For "Main
	 * Street, Springfield" with offset 0 and length 4, it builds "<b>Main</b> Street,
	 * Springfield". If the offset or length runs past the string, the substring call throws inside
	 * the try and the method returns null.
	 */
	private Spanned setBoldCharacters(String originalUnboldedString, int offsetToBoldedSequence, int lengthOfBoldedSequence) {
		Spanned boldAndNonBoldCharacters = null;
		String nonBoldedPreString;
		String boldedString;
		String nonBoldedPostString;
		try {
			// the description's own text is escaped, so only the <b> tags are read as markup
			nonBoldedPreString = TextUtils.htmlEncode(originalUnboldedString.substring(0,(offsetToBoldedSequence)));
			boldedString = ("<b>" + TextUtils.htmlEncode(originalUnboldedString.substring(offsetToBoldedSequence, (offsetToBoldedSequence + lengthOfBoldedSequence))) + "</b>");
			nonBoldedPostString = TextUtils.htmlEncode(originalUnboldedString.substring((offsetToBoldedSequence + lengthOfBoldedSequence)));
			String modifiedOriginalString = nonBoldedPreString + boldedString + nonBoldedPostString;
			boldAndNonBoldCharacters = Html.fromHtml(modifiedOriginalString);
		} catch (Exception e){
			e.printStackTrace();
		}
		return boldAndNonBoldCharacters;
	}
	
	/**
	 * Stores the new debit count together with the current time, so the saved time is always that
	 * of the last allowed lookup; commit writes synchronously.
	 */
	protected void setAutofillDebitPreferences(long debitCounter) {
		Long currentTime = System.currentTimeMillis();
		String sCurrentTime = currentTime.toString();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("autofill_lookup_time_millis", sCurrentTime);
		editor.putLong("autofill_debit_count", debitCounter);
		editor.commit();
	}

	/**
	 * Keeps a debit counter that rises by one per lookup up to 300. Past that point, the count
	 * only comes down with elapsed time, at 300 credits per 1440 minutes counted from the last
	 * allowed lookup. The method returns true and saves the new count only when a lookup is
	 * allowed; a refusal writes nothing, so credit keeps building.
	 */
	private boolean determineIfAutofillResultsWillBeCalled() {
		boolean canWeUseAutofill = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		String lastAutoFillSearchTime = prefs.getString("autofill_lookup_time_millis", "0");
		Long lLastAutoFillSearchTime = 0L;
		long debitCounter = prefs.getLong("autofill_debit_count", 0);
		// Starting from 0, every count from 0 through 300 passes here, so 301 lookups run before
		// the time-based branch takes over.
		if (debitCounter <= 300L) {
			debitCounter = debitCounter + 1;	// debit by one.
			setAutofillDebitPreferences(debitCounter);
			canWeUseAutofill = true;
		} else {
			try {
				// If the stored time cannot be parsed, it is rewritten as "0".
				// lLastAutoFillSearchTime also stays 0, so the elapsed time is huge and the count
				// drops to 0 below.
				lLastAutoFillSearchTime = Long.parseLong(lastAutoFillSearchTime);
			} catch (Exception e){
				e.printStackTrace();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("autofill_lookup_time_millis", lLastAutoFillSearchTime.toString());
				editor.commit();
			}
			Long currentTime = System.currentTimeMillis();
			double minutesElapsed = (currentTime - lLastAutoFillSearchTime) / 60000L;
			// Example: with a count of 301 and the last allowed lookup 144 minutes ago, credits
			// are 300*144/1440 = 30, so 271 is stored and the lookup runs.
			long credits = (long)((300.0 * minutesElapsed) / 1440.0);
			if ((debitCounter - credits) <= 300L) {
				long newDebitAmount = debitCounter - credits;
				// After a long idle spell the credit can exceed the count, so the stored count is
				// floored at 0.
				if(newDebitAmount < 0) {
					newDebitAmount = 0;
				}
				setAutofillDebitPreferences(newDebitAmount);
				canWeUseAutofill = true;
			}
		}
		return canWeUseAutofill;
	}
	
}
