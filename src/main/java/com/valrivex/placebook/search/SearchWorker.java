package com.valrivex.placebook.search;

import android.content.ContentValues;

import com.valrivex.placebook.proxy.BetterWebServiceClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the search workers: source id, result limit, the web call and the row builder for the
 * search results table. The search forms a worker doesn't serve give no rows.
 */
public abstract class SearchWorker implements ISearchWorker {

	private int sourceId;
	private int maxResults;

	public SearchWorker(int sourceId, int maxResults) {
		this.sourceId = sourceId;
		this.maxResults = maxResults;
	}

	/**
	 * The default forms return empty, never null.
	 */
	public List<ContentValues> search(String query) {
		return new ArrayList<ContentValues>();
	}

	public List<ContentValues> search(String query, String nextPageReference) {
		return new ArrayList<ContentValues>();
	}

	public List<ContentValues> search(int latitude, int longitude) {
		return new ArrayList<ContentValues>();
	}

	public ContentValues getPlaceDetails(String placeReference) {
		return new ContentValues();
	}

	public ContentValues getPlaceDetails(String phone, String name) {
		return new ContentValues();
	}

	public ContentValues matchPlace(String name, String phone) {
		return new ContentValues();
	}

	public int getSourceId() {
		return sourceId;
	}

	public int getMaxResultCount() {
		return maxResults;
	}

	/** Degrees to the stored E6 integer. */
	public int ConvertCoordinateDoubleToInt(double d) {
		// Rounding keeps floating-point error from losing a unit, as a cast alone could; for
		// example, 45.515 gives 45515000.
		return (int) Math.round(d * 1E6);
	}

	protected InputStream getRemoteURLResponse(String url) {
		// Both header arguments are null, so no header is sent.
		return new BetterWebServiceClient().retrieveStream(url, null, null);
	}

	/** Closes a reply stream from getRemoteURLResponse, releasing its connection; null is passed over. */
	protected static void closeRemoteURLResponse(InputStream response) {
		try {
			// Close failures are only logged, so this can run in a finally block.
			if (response != null) response.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** One search results row; the reference goes to extref1, coordinates are stored as E6. */
	protected ContentValues buildContentValues(String name, String description, String address, String city, String state, String zip,
			String country, String phone, int priority, String reference, double latitude, double longitude) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("description", description);
		values.put("address", address);
		values.put("city", city);
		values.put("state", state);
		values.put("zip", zip);
		values.put("country", country);
		values.put("phone", phone);
		values.put("priority", priority);
		// A null reference still stores the key, with a null value; getAsString then gives null.
		values.put("extref1", reference);
		values.put("latitude", ConvertCoordinateDoubleToInt(latitude));
		values.put("longitude", ConvertCoordinateDoubleToInt(longitude));
		// Every built row has source_id; SelectPlaceFromNearbyPlaces keeps only rows that have it.
		values.put("source_id", getSourceId());
		return values;
	}
}
