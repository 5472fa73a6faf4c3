package com.valrivex.placebook.constants;

import android.net.Uri;

/**
 * Contract of the places content provider (data.access.PlacesProvider): one Uri for each path
 * its matcher handles.
 */
public final class Places
{
	/**
	 * This is a compile-time constant, so it is ready before Place's static Uris are built from
	 * it. The content resolver routes each Uri by this authority, so it must equal the authority
	 * the provider is registered under.
	 */
	public static final String AUTHORITY = "com.valrivex.placebook.provider.places";

	private Places() {}

	public static final class Place
	{
		private Place() {}

		/**
		 * This runs once for each constant when Place is first loaded, so every caller shares the
		 * same immutable Uri objects.
		 */
		private static Uri uri(String path)
		{
			return Uri.parse("content://" + AUTHORITY + "/" + path);
		}

		public static final Uri CONTENT_URI = uri("place");
		public static final Uri CONTENT_LIST_URI = uri("list");
		public static final Uri CONTENT_LIST_GUID_URI = uri("listguid");
		public static final Uri CONTENT_PLACE_GUID_URI = uri("placeguid");
		public static final Uri CONTENT_ORPHANED_PLACES_URI = uri("placeorphans");
		public static final Uri CONTENT_PLACES_FOR_LIST_URI = uri("placesforlist");
		public static final Uri CONTENT_PLACES_FOR_LIST_EDIT_URI = uri("placesforlistedit");
		public static final Uri CONTENT_LIST_DISPLAY_STATUS_URI = uri("listdisplayupdate");
		public static final Uri CONTENT_MEMBER_LISTS_URI = uri("memberlist");
		public static final Uri SEARCH_RESULTS_URI = uri("search");
		public static final Uri SEARCH_RESULT_PLACE_ID_URI = uri("searchplaceid");
		public static final Uri CONTENT_SEARCH_MAP_LOCATIONS_URI = uri("searchmaplocations");
		public static final Uri MAP_LIST_URI = uri("maplist");
		public static final Uri CONTENT_SHOW_PLACE_PIN_URI = uri("mappintoshow");
		public static final Uri CONTENT_HIDE_PLACE_PIN_URI = uri("mappintohide");
		public static final Uri CONTENT_SHOW_LIST_PLACE_PINS_URI = uri("mappinstoshow");
		public static final Uri CONTENT_HIDE_LIST_PLACE_PINS_URI = uri("mappinstohide");
		public static final Uri CONTENT_SEARCH_RESULT_UPDATED_INFO_URI = uri("searchresultupdatedinfo");
		public static final Uri CONTENT_REMOTE_DATA_TEMP_LISTS_URI = uri("remotedatalists");
		public static final Uri CONTENT_REMOTE_DATA_TEMP_PLACES_URI = uri("remotedataplaces");
		public static final Uri CONTENT_REMOTE_DATA_TRANSFER_FROM_TEMP_TO_REAL_URI = uri("remotedatatransfer");
		public static final Uri CONTENT_REMOTE_SUMMARY_TRANSER_TO_TEMP_TABLES = uri("remotesummarydatatransfer");
		public static final Uri CONTENT_PLACES_AND_LISTS_TO_BACKUP_URI = uri("placestobackup");
	}
}
