package com.valrivex.placebook.search;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sun.net.httpserver.HttpServer;
import com.valrivex.placebook.constants.Places;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest
{
	private static final int LAT = 45519000, LNG = -122676000;
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = StubServer.startForApp();
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop(0);
		System.clearProperty("placebook.server");
	}

	/** One search as MapPlaces.DoAsyncSearch runs it; gives the Places next page token. */
	private String search(String term, boolean nextPage, String token)
	{
		PlaceSearchManager manager = new PlaceSearchManager(RuntimeEnvironment.getApplication(), !nextPage, 60, 3000.0, LAT, LNG, 2);
		List<SearchType> types = nextPage ? List.of(new SearchType(2, "Google Places")) : manager.getSearchWorkerTypes();
		for (SearchType type : types) {
			List<ContentValues> rows = manager.search(term, type, false, nextPage, token);
			if (rows.size() > 0) {
				if (type.getId() == 2) token = rows.remove(0).getAsString("nextPageToken");
				manager.bulkInsertRemoteAPIResultsIntoLocalDatabase(manager.CalculateResultDistance(rows, LAT, LNG, "K"));
			}
		}
		return token;
	}

	/** The result rows the Search tab lists, without the per-source count rows. */
	private List<ContentValues> storedResults(String term)
	{
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Places.Place.SEARCH_RESULTS_URI, null, null, new String[] {term}, null);
		List<ContentValues> rows = new ArrayList<>();
		while (cursor.moveToNext()) {
			ContentValues row = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cursor, row);
			if (row.get("_id") != null) rows.add(row);
		}
		return rows;
	}

	@Test
	public void placesSearchStoresRowsAndNextPageAddsTheRest()
	{
		String token = search("food", false, "");
		List<ContentValues> rows = storedResults("food");
		assertEquals(4, rows.size());
		ContentValues nearest = rows.get(0);
		assertEquals("Old Town Noodle House", nearest.getAsString("name"));
		assertEquals(Integer.valueOf(45523500), nearest.getAsInteger("latitude"));
		assertEquals(Integer.valueOf(-122673000), nearest.getAsInteger("longitude"));
		assertEquals(Integer.valueOf(2), nearest.getAsInteger("source_id"));
		assertEquals(0.55, nearest.getAsDouble("distance"), 0.01);

		search("food", true, token);
		assertEquals(6, storedResults("food").size());
	}

	@Test
	public void termNothingMatchesStoresNothing()
	{
		search("zebra", false, "");
		assertEquals(0, storedResults("zebra").size());
	}

	@Test
	public void placeDetailsAndYelpGiveWhatPlaceEditorReads()
	{
		ContentValues details = new GooglePlacesSearchWorker(10, 20, 1000.0, false, LAT, LNG, 2).getPlaceDetails("riverside-bakery");
		assertEquals("Riverside Bakery", details.getAsString("name"));
		assertEquals("(503) 555-0104", details.getAsString("phone"));
		assertEquals("--v2--riverside-bakery", details.getAsString("extref1"));
		assertEquals(Integer.valueOf(45520000), details.getAsInteger("latitude"));
		assertEquals("bakery,cafe,food", details.getAsString("place_types"));

		ContentValues yelp = new YelpSearchWorker(0, 1).getPlaceDetails("+15035550104", "Riverside Bakery");
		assertEquals("riverside-bakery", yelp.getAsString("extref2"));
		assertEquals("http://m.yelp.com/biz/riverside-bakery", yelp.getAsString("url2"));
	}

	@Test
	public void foursquareMatchesVenueByPhone()
	{
		// "Harbour" names two venues and is too short a match for either name; the phone picks one.
		ContentValues venue = new FoursquareSearchWorker(0, 10, 45514200, -122671800).matchPlace("Harbour", "5035550102");
		assertEquals("harbour-books", venue.getAsString("extref3"));
		assertEquals("230", venue.getAsString("checkins3"));
	}
}
