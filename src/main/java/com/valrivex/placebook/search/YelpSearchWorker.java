package com.valrivex.placebook.search;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.valrivex.placebook.data.model.json.Yelp_phone_place;
import com.valrivex.placebook.data.model.json.Yelp_result_businesses;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

/**
 * Yelp phone search: finds the business with a phone number and gives its Yelp id (extref2), page
 * (url2) and rating image (ratingurl2). Empty values when nothing is found or the call fails.
 */
public class YelpSearchWorker extends SearchWorker {

	public YelpSearchWorker(int sourceId, int maxResults) {
		super(sourceId, maxResults);
	}

	/** The phone identifies the business; of several, the first is taken. */
	@Override
	public ContentValues getPlaceDetails(String phone, String name) {
		ContentValues values = new ContentValues();
		try {
			// A null phone makes URLEncoder throw; the catch then returns empty values.
			InputStream source = getRemoteURLResponse("http://api.yelp.com/phone_search?phone=" + URLEncoder.encode(phone, "UTF-8") + "&ywsid=YOUR_YELP_KEY");
			if (source != null) {
				Yelp_phone_place response = new Gson().fromJson(new InputStreamReader(source), Yelp_phone_place.class);
				// An empty body makes Gson return null; the resulting exception lands in the catch
				// and gives empty values.
				if (response.businesses != null && response.businesses.size() > 0) {
					Yelp_result_businesses business = response.businesses.get(0);
					values.put("extref2", business.id);
					values.put("url2", business.url);
					values.put("ratingurl2", business.ratingImgUrl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}
}
