/*
 * Drives the MapPlaces activity end to end under Robolectric. Each test seeds places and lists
 * through the content resolver, starts the activity with an intent, and acts on its views, menu
 * items and map callbacks. It then checks row texts, provider rows, saved preferences and the
 * intents the activity starts. An HTTP server from StubServer runs once for the whole class.
 * Before each test a GPS fix is simulated and AsyncTasks run inline, so their results are ready
 * once the main looper is idled. The helpers share the controller and activity fields that start()
 * sets. Screens that MapPlaces launches are built from its started intent with open(), and
 * returnFrom() hands their results back.
 */
package com.valrivex.placebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;
import com.valrivex.placebook.authenticated.BackupListsAndPlaces;
import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.constants.Places.Place;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Native graphics mode makes Robolectric use real Android graphics code, so views are measured and
 * laid out as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPlacesTest
{
	/**
	 * Static because the class-level start and stop hooks that own it are static, so every test in
	 * the class shares one server.
	 */
	private static HttpServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Rows inserted through this resolver show up in MapPlaces and the screens it opens, as the
	 * list and search assertions rely on.
	 */
	private final ContentResolver resolver = context.getContentResolver();
	/**
	 * Set only by start(); most helpers read controller or activity, so they assume start() has
	 * already run in the current test.
	 */
	private ActivityController<MapPlaces> controller;
	private MapPlaces activity;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// The returned server is kept so the class-level teardown can stop it after the last test.
		server = StubServer.startForApp();
	}

	@AfterClass
	public static void stopServer()
	{
		// A delay of zero stops the server without waiting for exchanges still in progress.
		server.stop(0);
		// Removes the placebook.server system property once the server is gone.
		System.clearProperty("placebook.server");
	}

	/** The device's GPS fix, downtown Portland, and AsyncTasks run as they are started. */
	@Before
	public void giveLocationFix()
	{
		// This fix is the origin for every distance below, and the point that Find me moves the
		// camera to (45.519, -122.676 in assertCamera).
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.519);
		fix.setLongitude(-122.676);
		// Simulating the fix also makes it the GPS provider's last known location, which one test
		// reads back and later clears.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// AsyncTasks then run on the thread that executes them. Work posted back to the main
		// looper still waits for idle(), which is why the helpers idle after each action.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void start(Intent intent)
	{
		// setup() takes the activity through create, start, resume and visible. Window focus is
		// also given, because an AutoCompleteTextView only shows its drop-down in a window that
		// has focus.
		controller = Robolectric.buildActivity(MapPlaces.class, intent).setup().windowFocusChanged(true);
		activity = controller.get();
		// Runs whatever the launch posted, such as AsyncTask results, before the test looks at
		// views.
		idle();
	}

	private static void idle()
	{
		// The main looper is paused, so posted work runs only here. idle() runs every task due now
		// but does not move the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Coordinates are whole millionths of a degree. For example, 45515000 and -122671000 put the
	 * place at 45.515, -122.671, where assertCamera later finds it.
	 */
	private long insertPlace(String name, int latitude, int longitude)
	{
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("classification", 0);
		// The new place's id is the number at the end of the URI the insert returns.
		return ContentUris.parseId(resolver.insert(Place.CONTENT_URI, values));
	}

	private long insertList(String name, long... placeIds)
	{
		ContentValues values = new ContentValues();
		values.put("list_name", name);
		// The list's id is read from the second path segment of the returned URI, not from its
		// last segment.
		long listId = Long.parseLong(resolver.insert(Place.CONTENT_LIST_URI, values).getPathSegments().get(1));
		// Each place id becomes one member row tying that place to the list. With no ids the list
		// stays empty and shows as "Someday (0)".
		for (long placeId : placeIds) {
			ContentValues member = new ContentValues();
			member.put("id", placeId);
			member.put("list_id", listId);
			resolver.insert(Place.CONTENT_MEMBER_LISTS_URI, member);
		}
		return listId;
	}

	/** Each row of a list as its visible texts, e.g. "Harbour Cafe 0.4 mi" or "Waterfront (1)". */
	private List<String> rows(int listViewId)
	{
		// Uses only the rows the adapter reports. A null convertView makes the adapter build a
		// fresh row view each time.
		ListView list = activity.findViewById(listViewId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// texts() puts a space before each piece, and trim() drops the first one. For example,
			// " Harbour Cafe" and " 0.4 mi" become "Harbour Cafe 0.4 mi".
			rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
		}
		return rows;
	}

	private static String texts(View view)
	{
		// Hidden or gone views add nothing, and their children are not visited either.
		if (view.getVisibility() != View.VISIBLE) return "";
		// Any TextView, including buttons and edit boxes, adds its own trimmed text with one space
		// before it.
		if (view instanceof TextView) return " " + ((TextView) view).getText().toString().trim();
		String texts = "";
		// A view that is neither a TextView nor a group adds nothing.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts += texts(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}

	/** The place names of search result rows, without the source headers. */
	private static List<String> names(List<String> rows)
	{
		List<String> names = new ArrayList<>();
		for (String row : rows) {
			// Rows with no comma are skipped, such as source headers like "(4) Google Places" and
			// list rows. A result keeps only the text before its first comma, so "Old Town Noodle
			// House, 88 NW 3rd Ave…" gives "Old Town Noodle House".
			if (row.contains(",")) names.add(row.substring(0, row.indexOf(',')));
		}
		return names;
	}

	/** Taps the button that shows this text. */
	private static void tap(Activity screen, String text)
	{
		// The search starts at the decor view. The assertion, labelled with the text, fails if no
		// matching view is found or if no click listener ran.
		assertTrue(text, tap(screen.getWindow().getDecorView(), text));
		idle();
	}

	private static boolean tap(View view, String text)
	{
		// Matches the whole text exactly. performClick returns false when the view has no click
		// listener, so the search goes on to later views instead of stopping at a plain label.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view.performClick();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	private void clickRow(int listViewId, int position)
	{
		ListView list = activity.findViewById(listViewId);
		// With a null view, this still calls the list's item click listener with the position and
		// the adapter's row id.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Types a term into a search box and presses the keyboard's search key. */
	private void search(int boxId, String term)
	{
		TextView box = activity.findViewById(boxId);
		box.setText(term);
		// Calls the box's editor action listener just as a keyboard's search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	private int visibility(int viewId)
	{
		return activity.findViewById(viewId).getVisibility();
	}

	private Intent nextStarted()
	{
		// Removes the oldest started intent from the queue and returns it, or null when none is
		// left. Each intent can be read once, so assertNull(nextStarted()) checks that nothing was
		// started.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens the screen MapPlaces started, as the system would, from the intent it started. */
	private <T extends Activity> T open(Class<T> screen, Intent started)
	{
		// Fails unless the intent targets the expected screen. The screen is then built from that
		// same intent, extras and action included.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		T opened = Robolectric.buildActivity(screen, started).setup().windowFocusChanged(true).get();
		idle();
		return opened;
	}

	/** Hands a finished screen's result to MapPlaces, which is paused while the screen is open. */
	private void returnFrom(Activity screen, Intent started)
	{
		// The screen must have called finish() before its result is read.
		assertTrue(screen.isFinishing());
		controller.pause();
		// Robolectric matches the started intent to its request code and calls onActivityResult
		// between the pause and the resume, in the order a device uses.
		shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		controller.resume();
		idle();
	}

	private Cursor query(Uri uri, String... args)
	{
		// Any argument is passed as the query's selection arguments. For search results, that
		// argument is the term, as in count(Place.SEARCH_RESULTS_URI, "food"); with no arguments,
		// null is passed.
		return resolver.query(uri, null, null, args.length == 0 ? null : args, null);
	}

	private int count(Uri uri, String... args)
	{
		try (Cursor cursor = query(uri, args)) {
			return cursor.getCount();
		}
	}

	private static String pref(String key)
	{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
	}

	/** Types into an autocomplete box and waits for its suggestions (the box waits for a pause in typing). */
	private static int suggest(AutoCompleteTextView box, String typed) throws InterruptedException
	{
		// Focus is needed because the drop-down only opens for a focused box.
		box.requestFocus();
		box.setText(typed);
		// Waits at most 100 rounds, and stops early once the box has suggestions or its text is
		// too short to filter. Each round moves the looper clock 100 ms, so delayed filter
		// messages run. It also sleeps 50 ms of real time so the filter's worker thread can
		// publish its results.
		for (int i = 0; i < 100 && box.enoughToFilter() && box.getAdapter().getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		idle();
		// Suggestions that never reached an open drop-down count as 0.
		return box.isPopupShowing() ? box.getAdapter().getCount() : 0;
	}

	/** Taps a suggestion in the box's drop-down. */
	private static void pick(AutoCompleteTextView box, int position)
	{
		// Takes the most recently shown popup window as this box's drop-down.
		ListView dropDown = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Item id and position are the same here. The row view is built fresh so the click carries
		// a real view, as a user tap would.
		dropDown.performItemClick(dropDown.getAdapter().getView(position, null, dropDown), position, position);
		idle();
	}

	/** An installed app that views links of this scheme. */
	private void installViewer(String packageName, String scheme)
	{
		// A component that is not a real activity, given an intent filter for ACTION_VIEW with the
		// default category and this scheme. It makes intent resolution find a handler for such
		// links, so the app's choice between link schemes can be tested.
		ComponentName viewer = new ComponentName(packageName, packageName + ".View");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	private void assertCamera(double latitude, double longitude, float zoom)
	{
		// Coordinates must match within 1e-9 degree, and zoom must match exactly.
		assertEquals(latitude, activity.mMap.getCameraPosition().target.latitude, 1e-9);
		assertEquals(longitude, activity.mMap.getCameraPosition().target.longitude, 1e-9);
		assertEquals(zoom, activity.mMap.getCameraPosition().zoom, 0f);
	}

	private Marker marker(String snippetSuffix, String namePrefix)
	{
		for (Marker marker : activity.mMap.markers) {
			// A marker with no title is treated as having an empty one, so an empty namePrefix
			// still matches it.
			String title = marker.getTitle() == null ? "" : marker.getTitle();
			// The tests' snippets end in "-0" for saved places, after the place id, and "-1" for
			// search results. The first marker in the map's order that matches wins, and null is
			// returned when none match.
			if (marker.getSnippet().endsWith(snippetSuffix) && title.startsWith(namePrefix)) return marker;
		}
		return null;
	}

	@Test
	public void firstStartShowsTheQuickStartPage()
	{
		// Built without start(), so the shared fields stay unset. With no places in the provider,
		// the empty view and the quick-start overview show.
		MapPlaces activity = Robolectric.buildActivity(MapPlaces.class).setup().get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyPlaces).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.quick_overview).getVisibility());
	}

	@Test
	public void myPlacesListsPlacesUnderTheirListsWithDistances()
	{
		// Relative to the fix, the cafe is 0.004° of latitude and 0.005° of longitude away, and
		// the pier is 0.006° and 0.005°. They show as 0.4 mi and 0.5 mi.
		insertPlace("Harbour Cafe", 45515000, -122671000);
		long pier = insertPlace("Pier 17", 45525000, -122671000);
		long waterfront = insertList("Waterfront", pier);
		long someday = insertList("Someday");
		start(new Intent());

		assertEquals(View.GONE, visibility(R.id.emptyPlaces));
		// Places in no list come first, then each list with its member count, followed by its
		// members when expanded.
		assertEquals(List.of("Harbour Cafe 0.4 mi", "Waterfront (1)", "Pier 17 0.5 mi", "Someday (0)"), rows(R.id.listPlaces));

		// Clicking a list row folds it, hiding its members. The fold is stored as display_status 0
		// on the list's row.
		clickRow(R.id.listPlaces, 1);
		assertEquals(List.of("Harbour Cafe 0.4 mi", "Waterfront (1)", "Someday (0)"), rows(R.id.listPlaces));
		try (Cursor list = query(ContentUris.withAppendedId(Place.CONTENT_LIST_URI, waterfront))) {
			list.moveToFirst();
			assertEquals(0, list.getInt(list.getColumnIndexOrThrow("display_status")));
		}
		// A second click unfolds it, and the member returns under its list.
		clickRow(R.id.listPlaces, 1);
		assertEquals("Pier 17 0.5 mi", rows(R.id.listPlaces).get(2));

		// An empty list has nothing to expand: it opens in the list editor.
		clickRow(R.id.listPlaces, 3);
		Intent started = nextStarted();
		assertEquals(ListEditor.class.getName(), started.getComponent().getClassName());
		assertEquals(ContentUris.withAppendedId(Place.CONTENT_LIST_URI, someday), started.getData());
	}

	@Test
	public void actionBarSwitchesTabsAndTheLastTabComesBack()
	{
		start(new Intent());
		shadowOf(activity).clickMenuItem(R.id.action_map);
		assertEquals(View.VISIBLE, visibility(R.id.map_with_search_box));
		shadowOf(activity).clickMenuItem(R.id.action_search);
		assertEquals(View.GONE, visibility(R.id.map_with_search_box));
		assertEquals(View.GONE, visibility(R.id.mainPlaces));
		assertEquals(View.VISIBLE, visibility(R.id.mainSearch));
		shadowOf(activity).clickMenuItem(R.id.action_my_places);
		assertEquals(View.VISIBLE, visibility(R.id.mainPlaces));
		assertEquals(View.GONE, visibility(R.id.mainSearch));

		// The tab picked before the activity is destroyed is the one a fresh start shows.
		shadowOf(activity).clickMenuItem(R.id.action_search);
		controller.pause().stop().destroy();
		start(new Intent());
		assertEquals(View.VISIBLE, visibility(R.id.mainSearch));
		assertEquals(View.GONE, visibility(R.id.mainPlaces));
	}

	@Test
	public void typedSearchListsResultsBySourceWithDistancesAndMore()
	{
		start(new Intent());
		// An empty box searches nothing.
		search(R.id.txt_my_places_search_term, "");
		assertEquals(List.of(), rows(R.id.searchResults));
		// A blank term leaves no rows in the search results table.
		assertEquals(0, count(Place.SEARCH_RESULTS_URI, ""));

		// The quick-start box searches and shows the Search tab.
		shadowOf(activity).clickMenuItem(R.id.action_my_places);
		search(R.id.txt_my_places_search_term, "food");
		assertEquals(View.VISIBLE, visibility(R.id.mainSearch));
		// With no saved search options, results are centred on the device's location, 3 miles out.
		assertEquals("3 miles from my current location", ((TextView) activity.findViewById(R.id.txt_search_origin)).getText().toString());
		List<String> rows = rows(R.id.searchResults);
		assertEquals("(4) Google Places", rows.get(0));
		assertEquals("Old Town Noodle House, 88 NW 3rd Ave, Portland, OR 97209 0.3 mi, rating: 3.9", rows.get(1));
		assertEquals(1 + 4, count(Place.SEARCH_RESULTS_URI, "food")); // the source's header row and its places
		// The last term is stored under savedsearchterm in the MapPlacesFile preferences.
		assertEquals("food", context.getSharedPreferences("MapPlacesFile", 0).getString("savedsearchterm", null));

		// Loads the next page. The header count goes from 4 to 6, and the link becomes INVISIBLE,
		// keeping its space, when there is no more to load.
		activity.findViewById(R.id.txt_more_search_results).performClick();
		idle();
		assertEquals("(6) Google Places", rows(R.id.searchResults).get(0));
		assertEquals(View.INVISIBLE, visibility(R.id.txt_more_search_results));

		// The Search tab's button, then the map's box, which searches around the map's centre.
		((TextView) activity.findViewById(R.id.txt_search_term)).setText("bakery");
		activity.findViewById(R.id.search).performClick();
		idle();
		assertTrue(rows(R.id.searchResults).get(1).startsWith("Riverside Bakery"));
		shadowOf(activity).clickMenuItem(R.id.action_map);
		search(R.id.txt_requery_current_search, "museum");
		// A search from the map's box also switches the saved search origin to the map's centre.
		assertEquals("center_map", pref("search_radio_selection"));
		assertEquals("the center of the map", ((TextView) activity.findViewById(R.id.txt_search_origin)).getText().toString());
		assertTrue(rows(R.id.searchResults).get(1).startsWith("City History Museum"));
		assertTrue(marker("-1", "City History Museum") != null);
		assertEquals("Expanded the search area.  You may need to zoom out.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sortAndSearchOptionsChangeTheResults()
	{
		// The fix is kept so it can be restored, then the last known location is cleared to
		// simulate no GPS.
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		start(new Intent());
		shadowOf(activity).clickMenuItem(R.id.action_search);
		search(R.id.txt_search_term, "cafe");
		assertEquals("Place searches require your location.  Make sure you enable GPS.", ShadowToast.getTextOfLatestToast());

		shadowOf(locations).simulateLocation(fix);
		search(R.id.txt_search_term, "cafe");
		// With the fix back, results come sorted by distance by default.
		assertEquals(List.of("Harbour Cafe", "Park Blocks Coffee", "Riverside Bakery"), names(rows(R.id.searchResults)));

		activity.findViewById(R.id.txt_change_sort_order).performClick();
		Intent started = nextStarted();
		// SearchSort opens with distance selected. Picking rating and returning makes MapPlaces
		// store sort_rating and sort the same results again, highest rating first.
		SearchSort sort = open(SearchSort.class, started);
		assertTrue(((RadioButton) sort.findViewById(R.id.radio_distance)).isChecked());
		sort.findViewById(R.id.radio_rating).performClick();
		returnFrom(sort, started);
		assertEquals("sort_rating", pref("search_sort_type"));
		assertEquals(List.of("Riverside Bakery", "Park Blocks Coffee", "Harbour Cafe"), names(rows(R.id.searchResults)));

		// Search from a city, 1 km around it.
		activity.findViewById(R.id.txt_search_origin).performClick();
		started = nextStarted();
		SearchOptionsEditor options = open(SearchOptionsEditor.class, started);
		// The search-from field is disabled until the city or ZIP option is chosen.
		assertFalse(options.findViewById(R.id.txt_search_from).isEnabled());
		options.findViewById(R.id.radio_city_zip_search).performClick();
		((EditText) options.findViewById(R.id.txt_search_from)).setText("Hawthorne");
		((EditText) options.findViewById(R.id.txt_search_radius)).setText("1");
		options.findViewById(R.id.radio_kilometers).performClick();
		tap(options, "Save");
		returnFrom(options, started);
		// The origin line now reflects the radius, unit and place saved in the editor.
		assertEquals("1 km from Hawthorne", ((TextView) activity.findViewById(R.id.txt_search_origin)).getText().toString());
		activity.findViewById(R.id.search).performClick();
		idle();
		// Distances now show in kilometres, measured from the chosen origin.
		assertEquals("Riverside Bakery, 310 SE Water Ave, Portland, OR 97214 0.8 km, rating: 4.6", rows(R.id.searchResults).get(1));
	}

	@Test
	public void refreshedListsAndMapCloseTheCursorsTheyReplace()
	{
		long pier = insertPlace("Pier 17", 45525000, -122671000);
		insertList("Waterfront", pier);
		start(new Intent());
		shadowOf(activity).clickMenuItem(R.id.action_search);
		search(R.id.txt_search_term, "cafe");
		// The cursors are captured before anything replaces them.
		Cursor places = shown(R.id.listPlaces), results = shown(R.id.searchResults);
		// The map's cursor is private, so it is read by reflection.
		Cursor map = ReflectionHelpers.getField(activity, "mapViewCursor");

		// A new search replaces both the result list's cursor and the map's cursor.
		search(R.id.txt_search_term, "bakery");
		// Folding the list reloads My Places, so its cursor is replaced too.
		clickRow(R.id.listPlaces, 0);	// folds the list
		assertTrue(results.isClosed());
		assertTrue(map.isClosed());
		assertTrue(places.isClosed());
		assertEquals(List.of("Riverside Bakery"), names(rows(R.id.searchResults)));
		assertEquals(List.of("Waterfront (1)"), rows(R.id.listPlaces));
	}

	private Cursor shown(int listViewId)
	{
		// The list's adapter is a CursorAdapter, and this returns the cursor it currently shows.
		return ((CursorAdapter) ((ListView) activity.findViewById(listViewId)).getAdapter()).getCursor();
	}

	@Test
	public void autocompleteSuggestsPlacesAndPickingOneOpensIt() throws Exception
	{
		start(new Intent());
		shadowOf(activity).clickMenuItem(R.id.action_search);
		AutoCompleteTextView box = activity.findViewById(R.id.txt_search_term);
		// "Ha" gets no suggestions, while "Harb" gets two.
		assertEquals(0, suggest(box, "Ha"));
		assertEquals(2, suggest(box, "Harb"));

		// Picking a suggestion puts only the place's name in the box, runs the search and opens
		// the place.
		pick(box, 0);
		assertEquals("Harbour Cafe", box.getText().toString());
		assertEquals(List.of("Harbour Cafe"), names(rows(R.id.searchResults)));
		Intent started = nextStarted();
		assertEquals(PlaceEditor.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.ACTION_PICK, started.getAction());
		// The picked place is passed as the placeid string extra.
		assertEquals("--v2--harbour-cafe", started.getStringExtra("placeid"));
		// The device's latitude goes along as an int in millionths of a degree, so 45.519 becomes
		// 45519000.
		assertEquals(45519000, started.getIntExtra("currentLatitude", 0));
	}

	@Test
	public void typedLatitudeLongitudeSavesANewPlaceAndOpensIt()
	{
		start(new Intent());
		shadowOf(activity).clickMenuItem(R.id.action_search);
		// A latitude past 90 is no coordinate: the text is searched instead.
		search(R.id.txt_search_term, "95.5,-122.6");
		// The invalid coordinate saved nothing and started nothing.
		assertEquals(0, count(Place.CONTENT_URI));
		assertNull(nextStarted());

		// A space after the comma is accepted. The coordinates are stored as millionths: 45.5231
		// becomes 45523100 and -122.6765 becomes -122676500.
		search(R.id.txt_search_term, "45.5231, -122.6765");
		try (Cursor place = query(Place.CONTENT_URI)) {
			assertTrue(place.moveToFirst());
			assertEquals("New Place", place.getString(place.getColumnIndexOrThrow("name")));
			assertEquals(45523100, place.getInt(place.getColumnIndexOrThrow("latitude")));
			assertEquals(-122676500, place.getInt(place.getColumnIndexOrThrow("longitude")));
			Intent started = nextStarted();
			assertEquals(Intent.ACTION_EDIT, started.getAction());
			assertEquals(ContentUris.withAppendedId(Place.CONTENT_URI, place.getLong(place.getColumnIndexOrThrow("_id"))), started.getData());
		}
		// The new place's pin has no title.
		assertNull(marker("-0", "").getTitle());
	}

	@Test
	public void mapShowsPinsFlyoutsAndMovesToPlaces()
	{
		long cafe = insertPlace("Harbour Cafe", 45515000, -122671000);
		start(new Intent());
		shadowOf(activity).clickMenuItem(R.id.action_search);
		search(R.id.txt_search_term, "noodle");
		shadowOf(activity).clickMenuItem(R.id.action_map);
		assertEquals(View.VISIBLE, visibility(R.id.map_with_search_box));

		// A saved place's red pin and a search result's yellow pin open their flyouts; a tap on the map closes it.
		Marker saved = marker(cafe + "-0", "Harbour Cafe");
		// The map callbacks are called directly, as the map would on a tap.
		activity.onMarkerClick(saved);
		assertEquals(View.VISIBLE, visibility(R.id.pin_flyout));
		assertEquals("Harbour Cafe", ((TextView) activity.findViewById(R.id.txt_pin_place_address)).getText().toString().trim());
		activity.onMapClick(new LatLng(45.52, -122.67));
		assertEquals(View.GONE, visibility(R.id.pin_flyout));
		activity.onMarkerClick(marker("-1", "Old Town Noodle House"));
		assertEquals("Old Town Noodle House, 88 NW 3rd Ave, Portland, OR 97209", ((TextView) activity.findViewById(R.id.txt_pin_place_address)).getText().toString());
		assertEquals("rating: 3.9", ((TextView) activity.findViewById(R.id.txt_pin_place_distance_and_rating)).getText().toString());
		// Tapping a result's flyout opens it for picking. Its URI is the search results URI plus a
		// numeric row id, which replaceAll strips before comparing.
		activity.findViewById(R.id.pin_flyout).performClick();
		Intent started = nextStarted();
		assertEquals(Intent.ACTION_PICK, started.getAction());
		assertEquals(Place.SEARCH_RESULTS_URI.toString(), started.getData().toString().replaceAll("/\\d+$", ""));

		// A long press saves a place at that point and opens it.
		activity.onMapLongClick(new LatLng(45.52, -122.66));
		started = nextStarted();
		assertEquals(Intent.ACTION_EDIT, started.getAction());
		try (Cursor place = query(started.getData())) {
			assertTrue(place.moveToFirst());
			// The long-pressed point is stored in millionths: 45.52 becomes 45520000 and -122.66
			// becomes -122660000.
			assertEquals(45520000, place.getInt(place.getColumnIndexOrThrow("latitude")));
			assertEquals(-122660000, place.getInt(place.getColumnIndexOrThrow("longitude")));
		}

		// A row's map button shows its place on the Map tab; Find Me goes back to the current location.
		shadowOf(activity).clickMenuItem(R.id.action_my_places);
		ListView list = activity.findViewById(R.id.listPlaces);
		// Row 0 is the Harbour Cafe row. This one row view is reused for both directions taps
		// below.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.map_link_button).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.map_with_search_box));
		// The camera moves to the place at zoom 17, the map zoom preference's starting value.
		assertCamera(45.515, -122.671, 17);
		shadowOf(activity).clickMenuItem(R.id.action_find_me);
		assertCamera(45.519, -122.676, 17);

		// Directions go to the navigation app, or with none installed, to a maps app.
		installViewer("com.example.maps", "geo");
		row.findViewById(R.id.nav_link_button).performClick();
		// With only a geo viewer installed, the link falls back to a geo: URI with six decimal
		// places.
		assertEquals("geo:45.515000,-122.671000", nextStarted().getDataString());
		installViewer("com.example.navigation", "google.navigation");
		row.findViewById(R.id.nav_link_button).performClick();
		// Once a google.navigation handler exists, it is chosen over the maps app.
		assertEquals("google.navigation:q=45.515000,-122.671000", nextStarted().getDataString());
	}

	@Test
	public void createPlaceSearchesOrSavesCoordinatesAndCreateListOpensTheEditor()
	{
		start(new Intent());
		// A blank term searches nothing and opens nothing.
		createPlace("");
		assertEquals(0, count(Place.SEARCH_RESULTS_URI, ""));
		assertNull(nextStarted());

		createPlace("bakery");
		assertEquals(List.of("Riverside Bakery"), names(rows(R.id.searchResults)));

		// Coordinates save a place named "New Place" and open it. -122.6655 is stored as
		// -122665500.
		createPlace("45.52,-122.6655");
		try (Cursor place = query(Place.CONTENT_URI)) {
			assertTrue(place.moveToFirst());
			assertEquals("New Place", place.getString(place.getColumnIndexOrThrow("name")));
			assertEquals(-122665500, place.getInt(place.getColumnIndexOrThrow("longitude")));
			assertEquals(ContentUris.withAppendedId(Place.CONTENT_URI, place.getLong(place.getColumnIndexOrThrow("_id"))), nextStarted().getData());
		}

		shadowOf(activity).clickMenuItem(R.id.action_create_list);
		Intent started = nextStarted();
		assertEquals(ListEditor.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent_List.INTENT_CREATE_LIST, started.getAction());
		assertEquals(Place.CONTENT_LIST_URI, started.getData());
	}

	/** Create Place from the menu: FindPlace takes a term or coordinates and hands them back. */
	private void createPlace(String term)
	{
		// Each call consumes one started intent, so the earlier ones must already have been read.
		shadowOf(activity).clickMenuItem(R.id.action_create_place);
		Intent started = nextStarted();
		assertEquals(Intent_List.INTENT_CREATE_PLACE, started.getAction());
		// FindPlace is built from that intent, and the term typed into it decides what MapPlaces
		// does with the result.
		FindPlace find = open(FindPlace.class, started);
		((EditText) find.findViewById(R.id.txt_new_place_search_term)).setText(term);
		tap(find, "Find");
		returnFrom(find, started);
	}

	@Test
	public void helpButtonsRunTheirJobsBackInMapPlaces()
	{
		start(new Intent());
		fromHelp("Search", "");
		assertEquals(0, count(Place.SEARCH_RESULTS_URI, ""));
		fromHelp("Search", "pizza");
		assertEquals(List.of("Pearl Street Pizza"), names(rows(R.id.searchResults)));

		// The camera is moved away first, so Find me's move back to the fix can be observed.
		activity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.5, -122.6), 12));
		fromHelp("Find me on map", null);
		assertEquals(View.VISIBLE, visibility(R.id.map_with_search_box));
		assertCamera(45.519, -122.676, 17);

		// These buttons only make MapPlaces start the matching screen, which the next started
		// intent shows.
		fromHelp("Create List", null);
		assertEquals(Intent_List.INTENT_CREATE_LIST, nextStarted().getAction());
		fromHelp("Preferences", null);
		assertEquals(Preferences.class.getName(), nextStarted().getComponent().getClassName());
		fromHelp("Cloud/Backup", null);
		assertEquals(BackupListsAndPlaces.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Opens Help from the menu, types into its search box (unless term is null), taps a button and returns. */
	private void fromHelp(String button, String term)
	{
		shadowOf(activity).clickMenuItem(R.id.action_help);
		Intent started = nextStarted();
		Help help = open(Help.class, started);
		// With a null term, Help's box keeps whatever it held.
		if (term != null) ((EditText) help.findViewById(R.id.txt_my_places_search_term)).setText(term);
		tap(help, button);
		returnFrom(help, started);
	}

	@Test
	public void termsOpenTheirPagesAndPreferencesAreSavedWithValuesInTitles()
	{
		start(new Intent());
		shadowOf(activity).clickMenuItem(R.id.action_terms);
		Terms terms = open(Terms.class, nextStarted());
		tap(terms, "Terms of use");
		assertEquals(Intent_List.DISCLAIMER_WEB_LINK, nextStarted().getDataString());
		tap(terms, "Privacy policy");
		assertEquals(Intent_List.PRIVACY_WEB_LINK, nextStarted().getDataString());
		tap(terms, "Close");
		// Close finishes the Terms screen.
		assertTrue(terms.isFinishing());

		shadowOf(activity).clickMenuItem(R.id.action_preferences);
		Intent started = nextStarted();
		assertEquals(Intent.ACTION_PICK, started.getAction());
		Preferences preferences = open(Preferences.class, started);
		EditTextPreference zoom = (EditTextPreference) preferences.findPreference("map_zoom_level");
		ListPreference mapType = (ListPreference) preferences.findPreference("map_type");
		assertEquals("Map zoom level: 17", zoom.getTitle().toString());
		assertEquals("Map type: satellite", mapType.getTitle().toString());
		// The starting map type titled satellite shows as the hybrid map type.
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, activity.mMap.mapType);
		// What each preference's dialog sets when the user picks a value.
		zoom.setText("15");
		PreferenceScreen screen = preferences.getPreferenceScreen();
		// Each list preference is set to its last entry value. setValue saves it to the default
		// preferences right away, which the assertion checks key by key.
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if (screen.getPreference(i) instanceof ListPreference) {
				ListPreference list = (ListPreference) screen.getPreference(i);
				CharSequence[] values = list.getEntryValues();
				list.setValue(values[values.length - 1].toString());
				assertEquals(list.getKey(), values[values.length - 1].toString(), pref(list.getKey()));
			}
		}
		idle();
		assertEquals("15", pref("map_zoom_level"));
		assertEquals("Map zoom level: 15", zoom.getTitle().toString());
		// The last map type entry is titled map, and the check after returning shows it is the
		// normal map type.
		assertEquals("Map type: map", mapType.getTitle().toString());

		preferences.onBackPressed();
		returnFrom(preferences, started);
		// MapPlaces applies the changed preferences once the Preferences screen returns.
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, activity.mMap.mapType);
		shadowOf(activity).clickMenuItem(R.id.action_find_me);
		assertEquals(15f, activity.mMap.getCameraPosition().zoom, 0f);
		// A zoom level that is no number falls back to 17.
		shadowOf(activity).clickMenuItem(R.id.action_preferences);
		// started now holds the second Preferences intent, for use with returnFrom.
		preferences = open(Preferences.class, started = nextStarted());
		((EditTextPreference) preferences.findPreference("map_zoom_level")).setText("");
		preferences.onBackPressed();
		returnFrom(preferences, started);
		shadowOf(activity).clickMenuItem(R.id.action_find_me);
		assertEquals(17f, activity.mMap.getCameraPosition().zoom, 0f);
		// The blank value is replaced in the saved preferences by 17, not only in the zoom level
		// used.
		assertEquals("17", pref("map_zoom_level"));
	}

	@Test
	public void geoLinkOpensTheMapAtItsPointOrSearchesItsText()
	{
		// A geo link with a point opens the Map tab centred there at zoom 17.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:45.5235,-122.673")));
		assertEquals(View.VISIBLE, visibility(R.id.map_with_search_box));
		assertCamera(45.5235, -122.673, 17);
		shadowOf(activity).clickMenuItem(R.id.action_search);
		controller.pause().resume();	// back from another screen: the link is not handled again
		assertEquals(View.GONE, visibility(R.id.map_with_search_box));
		controller.pause().stop().destroy();

		// A geo link with an empty query searches nothing.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=")));
		assertEquals(0, count(Place.SEARCH_RESULTS_URI, ""));
		controller.pause().stop().destroy();

		// The query is decoded, so %20 becomes a space. The decoded text fills the map's search
		// box and runs the search.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Harbour%20Cafe")));
		assertEquals("Harbour Cafe", ((TextView) activity.findViewById(R.id.txt_requery_current_search)).getText().toString());
		assertEquals(List.of("Harbour Cafe"), names(rows(R.id.searchResults)));
	}

	@Test
	public void backAsksWhetherToLeaveTheApp()
	{
		start(new Intent());
		// Only a key-down event is sent, and it is enough to open the leave dialog.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Do you want to leave the app", shadowOf(dialog).getMessage().toString());
		// The negative button closes the dialog and keeps the app open. The positive button
		// finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void autofillScreenSuggestsPlaces() throws Exception
	{
		// AutofillSearch has its own suggestion box, with no MapPlaces involved.
		AutofillSearch screen = Robolectric.buildActivity(AutofillSearch.class).setup().windowFocusChanged(true).get();
		AutoCompleteTextView box = screen.findViewById(R.id.txt_search_term);
		assertEquals(0, suggest(box, "Har"));
		assertEquals(2, suggest(box, "Harbour"));
		// Here the box is filled with the whole suggestion, address included, not just the place
		// name.
		pick(box, 1);
		assertEquals("Harbour Cafe, 120 SW Naito Pkwy, Portland, OR 97204", box.getText().toString());
	}
}
