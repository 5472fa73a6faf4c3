package com.valrivex.placebook.data.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.valrivex.placebook.constants.Places.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacesProviderTest
{
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private long insertPlace(String name)
	{
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("latitude", 40712776);
		values.put("longitude", -74005974);
		values.put("classification", 0);
		return ContentUris.parseId(resolver.insert(Place.CONTENT_URI, values));
	}

	private long insertList(String name)
	{
		ContentValues values = new ContentValues();
		values.put("list_name", name);
		return Long.parseLong(resolver.insert(Place.CONTENT_LIST_URI, values).getPathSegments().get(1));
	}

	private void addToList(long placeId, long listId)
	{
		ContentValues values = new ContentValues();
		values.put("id", placeId);
		values.put("list_id", listId);
		resolver.insert(Place.CONTENT_MEMBER_LISTS_URI, values);
	}

	private static List<String> names(Cursor cursor)
	{
		List<String> names = new ArrayList<String>();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		}
		cursor.close();
		return names;
	}

	@Test
	public void savedPlaceComesBackInMyPlacesUnderItsList()
	{
		insertPlace("Harbour Cafe");
		long pier = insertPlace("Pier 17");
		long listId = insertList("Waterfront");
		addToList(pier, listId);

		List<String> myPlaces = names(resolver.query(Place.CONTENT_URI, null, null, null, null));
		assertTrue(myPlaces.containsAll(List.of("Harbour Cafe", "Pier 17", "Waterfront")));
		assertEquals(List.of("Pier 17"), names(resolver.query(
				ContentUris.withAppendedId(Place.CONTENT_PLACES_FOR_LIST_URI, listId), null, null, null, null)));
	}

	@Test
	public void deletingAPlaceRemovesItsMemberships()
	{
		long pier = insertPlace("Pier 17");
		long listId = insertList("Waterfront");
		addToList(pier, listId);

		resolver.delete(ContentUris.withAppendedId(Place.CONTENT_URI, pier), null, null);

		assertEquals(List.of(), names(resolver.query(
				ContentUris.withAppendedId(Place.CONTENT_PLACES_FOR_LIST_URI, listId), null, null, null, null)));
	}

	@Test
	public void bulkInsertedSearchResultsComeBackForTheirTerm()
	{
		ContentValues[] rows = new ContentValues[2];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new ContentValues();
			rows[i].put("name", "Bakery " + i);
			rows[i].put("latitude", 40712776 + i);
			rows[i].put("longitude", -74005974);
			rows[i].put("source_id", 2);
		}
		resolver.bulkInsert(Place.SEARCH_RESULTS_URI, rows);

		List<String> found = names(resolver.query(Place.SEARCH_RESULTS_URI, null, null, new String[] {"bakery"}, null));
		assertTrue(found.containsAll(List.of("Bakery 0", "Bakery 1")));
	}
}
