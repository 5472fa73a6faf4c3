package com.valrivex.placebook.search;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.valrivex.placebook.R;
import com.valrivex.placebook.adapters.GetPlaceUpdateSelectPlaceArrayAdapter;
import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.constants.Search_Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the places near a point (int extras latitude and longitude, E6): the
 * Google Places nearest first, then the addresses of the point. The pick goes back to the caller
 * as a placeupdate result with String extras extref1, latitude, longitude, name and address.
 */
public class SelectPlaceFromNearbyPlaces extends Activity {

	/**
	 * The click listener indexes this list, so it must be the same list the adapter shows.
	 */
	private List<ContentValues> places = new ArrayList<ContentValues>();
	private int latitude;
	private int longitude;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.select_place_from_nearby_places);

		// A missing extra gives 0, so the search centres on 0,0.
		latitude = getIntent().getIntExtra("latitude", 0);
		longitude = getIntent().getIntExtra("longitude", 0);

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selectPlace(places.get(position));
			}
		});

		new AsyncGetNearbyPlaces().execute();
	}

	private void selectPlace(ContentValues place) {
		String name = place.getAsString("name");
		String address = place.getAsString("address");
		// "No selection" closes with no result
		if ((name == null) && (address == null)) {
			finish();
			return;
		}

		// an address row has no reference; the caller then copies name, address and coordinates
		String extref = place.getAsString("extref1");
		if (extref == null) {
			extref = "";
		}
		// Coordinates go out as the E6 numbers in text, for example "45515000".
		Intent intent = new Intent(Intent_List.INTENT_PLACE_UPDATE);
		intent.putExtra("extref1", extref);
		intent.putExtra("latitude", place.getAsString("latitude"));
		intent.putExtra("longitude", place.getAsString("longitude"));
		intent.putExtra("name", name);
		intent.putExtra("address", address);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class AsyncGetNearbyPlaces extends AsyncTask<Void, Void, List<ContentValues>> {

		@Override
		protected void onPreExecute() {
			ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar1);
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<ContentValues> doInBackground(Void... params) {
			List<ContentValues> rows = new ArrayList<ContentValues>();
			// Both workers get the same limit.
			int maxResults = 20;
			boolean rankByDistance = true;
			int placeReferenceVersion = 2;

			try {
				List<ContentValues> found = new ArrayList<ContentValues>();
				// Source 2, an empty query around the point, nearest first.
				GooglePlacesSearchWorker placesWorker = new GooglePlacesSearchWorker(2, maxResults, Search_Constants.SEARCH_DEFAULT_RADIUS_METERS, rankByDistance, latitude, longitude, placeReferenceVersion);
				List<ContentValues> nearbyPlaces = placesWorker.search("");
				if (nearbyPlaces != null) {
					found.addAll(nearbyPlaces);
				}
				GoogleMapsSearchWorker addressWorker = new GoogleMapsSearchWorker(3, maxResults);
				// If this search throws, the filter below never runs, so the place rows gathered
				// above are dropped too.
				found.addAll(addressWorker.search(latitude, longitude));

				// the next-page token row and the rows of places without coordinates carry no source_id
				for (ContentValues row : found) {
					if (row.containsKey("source_id")) {
						rows.add(row);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// a row without name and address is shown as "No selection"
			ContentValues noSelection = new ContentValues();
			// source_id gives it the same key set as the other rows; selectPlace closes without a
			// result for it.
			noSelection.put("source_id", 0);
			rows.add(noSelection);
			return rows;
		}

		@Override
		protected void onPostExecute(List<ContentValues> rows) {
			ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar1);
			progressbar.setVisibility(View.GONE);

			// The adapter and the click listener share this list, so positions match.
			places = rows;
			ListView listView = (ListView) findViewById(R.id.list);
			listView.setAdapter(new GetPlaceUpdateSelectPlaceArrayAdapter(SelectPlaceFromNearbyPlaces.this, places));
		}
	}
}
