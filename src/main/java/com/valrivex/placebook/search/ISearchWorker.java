/*
 * Contract for a search source: text search, source id, place details, integer coordinate
 * conversion and address-and-phone matching.
 */
package com.valrivex.placebook.search;

import android.content.ContentValues;

import java.util.List;

public interface ISearchWorker {
		public List<ContentValues> search(String query);
		public int getSourceId();
		public ContentValues getPlaceDetails(String placeReference);
		public int ConvertCoordinateDoubleToInt(double d);
		public ContentValues matchPlace(String address, String phone);
}
