package com.valrivex.placebook.data.access;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.valrivex.placebook.constants.Places;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlacesProviderTest
{
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void savedPlaceComesBackInMyPlaces()
	{
		ContentValues values = new ContentValues();
		values.put("name", "Harbour Cafe");
		values.put("latitude", 40712776);
		values.put("longitude", -74005974);
		values.put("classification", 0);
		Uri uri = resolver.insert(Places.Place.CONTENT_URI, values);
		Cursor cursor = resolver.query(Places.Place.CONTENT_URI, null, null, null, null);
		boolean found = false;
		while (cursor.moveToNext()) {
			found |= "Harbour Cafe".equals(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		}
		assertEquals(true, found);
	}
}
