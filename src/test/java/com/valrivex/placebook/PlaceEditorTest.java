/*
 * Drives PlaceEditor, the place screen, under Robolectric against a local HTTP server, seeding
 * places and lists through the app's content provider and reading the outcome back from that same
 * provider. Each test opens the screen with an ACTION_PICK intent and presses visible controls by
 * their label through click. When the screen starts another activity, the test builds that child
 * from the started intent and hands its result back with returnResult, so the editor sees the
 * pause, result and resume order Android uses. AsyncTask work runs inline and every click idles
 * the main looper, so each assertion can follow its action directly.
 */
package com.valrivex.placebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.constants.Places;
import com.valrivex.placebook.data.access.RemoteStorageManager;
import com.valrivex.placebook.data.model.json.list.AuthenticationInputs;
import com.valrivex.placebook.data.model.json.list.ListData;
import com.valrivex.placebook.data.model.json.list.ListSaveInputs;
import com.valrivex.placebook.data.model.json.list.PlaceData;
import com.valrivex.placebook.data.model.json.list.RegistrationInputs;
import com.valrivex.placebook.search.PlaceSearchManager;
import com.valrivex.placebook.search.SearchType;
import com.valrivex.placebook.search.SelectPlaceFromNearbyPlaces;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The place jobs, each started with the intent MapPlaces or a list screen sends. */
@RunWith(RobolectricTestRunner.class)
public class PlaceEditorTest
{
	/**
	 * Kept so stopServer can shut down the instance that startServer created for the current test.
	 */
	private HttpServer server;

	@Before
	public void startServer() throws Exception
	{
		server = StubServer.startForApp();
		// Runs each AsyncTask's background step inline on the calling thread, so once idle()
		// drains the main looper the task and its onPostExecute are done. Without this, assertions
		// could run before remote lookups and saves finish.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer()
	{
		// A delay of 0 stops the server at once, without waiting for exchanges still open.
		server.stop(0);
	}

	@Test
	public void savedPlaceShowsItsListsAndOpensOne()
	{
		// Without a reference the helper stores latitude 45515000 and longitude -122671000, which
		// the screen shows below as 45.515000, -122.671000, six decimal places.
		long cafe = place("Harbour Cafe", "coffee by the river", null);
		long breakfast = list("Breakfast", cafe);
		list("Coffee", cafe);
		PlaceEditor editor = open(cafe).get();

		assertEquals("Harbour Cafe", text(editor, R.id.txt_name));
		assertEquals("coffee by the river", text(editor, R.id.txt_description));
		assertEquals("45.515000, -122.671000", text(editor, R.id.txt_geopoint));
		// A place saved with no address shows the literal text None.
		assertEquals("None", text(editor, R.id.txt_address));
		// texts joins the list rows in view order, so this checks that both lists appear and that
		// Breakfast comes first.
		assertEquals("Breakfast Coffee", texts(editor.findViewById(R.id.linearlayoutlists)));
		// Tapping a list row opens ListEditor with ACTION_PICK on that list's content URI, as the
		// three assertions below check.
		click(editor, "Breakfast");
		Intent started = shadowOf(editor).getNextStartedActivity();
		assertEquals(ListEditor.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.ACTION_PICK, started.getAction());
		assertEquals(ContentUris.withAppendedId(Places.Place.CONTENT_LIST_URI, breakfast), started.getData());
	}

	@Test
	public void searchResultGetsItsDetailsAndIsSavedToMyPlaces()
	{
		// Runs a real search through PlaceSearchManager against the local server, then stores the
		// rows the way MapPlaces does.
		PlaceSearchManager search = new PlaceSearchManager(RuntimeEnvironment.getApplication(), true, 20, 5000.0, 45515000, -122671000, 2);
		List<ContentValues> found = search.search("harbour", new SearchType(2, "Google Places"), false, false, "");
		found.remove(0);	// the next-page row, as MapPlaces drops it
		// With the first row dropped, the first stored result has search-results id 1 and the
		// second has id 2, which the assertions further down rely on.
		search.bulkInsertRemoteAPIResultsIntoLocalDatabase(found);
		// The search-results URI together with the PLACE_TYPE_KEY extra opens an unsaved search
		// result rather than a row from My Places.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceEditor.class).setAction(Intent.ACTION_PICK)
				.setData(ContentUris.withAppendedId(Places.Place.SEARCH_RESULTS_URI, 1)).putExtra(Intent_List.PLACE_TYPE_KEY, 1);
		PlaceEditor editor = Robolectric.buildActivity(PlaceEditor.class, intent).setup().get();
		// Idles again so the detail lookup started during setup has written the phone, rating and
		// check-in count into the views.
		idle();

		assertEquals("Harbour Cafe", text(editor, R.id.txt_name));
		assertEquals("(503) 555-0101", text(editor, R.id.txt_phone));
		assertEquals("4.4", text(editor, R.id.txt_google_places_rating));
		assertEquals("812+", text(editor, R.id.lblFoursquareCheckins));
		// The lookup also updates the search row itself, storing the reference in extref1 and
		// setting status to 1.
		assertEquals("--v2--harbour-cafe 1", column(ContentUris.withAppendedId(Places.Place.SEARCH_RESULTS_URI, 1), "extref1", "status"));
		click(editor, "Save to My Places");
		// column reads every saved row, so this single name, address and classification triple
		// shows that exactly one place was saved.
		assertEquals("Harbour Cafe 120 SW Naito Pkwy, Portland, OR 97204 0", column(Places.Place.CONTENT_URI, "name", "address", "classification"));
		assertEquals("cafe,food +1 503-555-0101", column(uri(1), "place_types", "internationalphone"));
		// column yields an empty string when the URI returns no rows, so result 1 has left the
		// search results while result 2 is untouched.
		assertEquals("", column(ContentUris.withAppendedId(Places.Place.SEARCH_RESULTS_URI, 1), "name"));
		assertEquals("Harbour Books", column(ContentUris.withAppendedId(Places.Place.SEARCH_RESULTS_URI, 2), "name"));
		// Once the result is saved, the lists area becomes visible, as it is for a stored place.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.linearlayoutlists).getVisibility());
	}

	@Test
	public void editIsSavedOrCancelledAndANamelessPlaceIsOfferedForDeletion()
	{
		long cafe = place("Harbour Cafe", "coffee", null);
		list("Breakfast", cafe);
		PlaceEditor editor = open(cafe).get();
		click(editor, "Edit");
		setText(editor, R.id.txt_phone, "503 555 0101");
		setText(editor, R.id.txt_website, "harbourcafe.example.com");
		click(editor, "Save");
		assertEquals("503 555 0101", text(editor, R.id.txt_phone));
		assertEquals("Harbour Cafe 503 555 0101 http://harbourcafe.example.com", column(uri(cafe), "name", "phone", "website"));

		click(editor, "Edit");
		setText(editor, R.id.txt_name, "Renamed");
		// Cancel discards the typed name and leaves the provider unchanged, and the lists and the
		// pin label are visible again afterwards.
		click(editor, "Cancel");
		assertEquals("Harbour Cafe", text(editor, R.id.txt_name));
		assertEquals("Breakfast", texts(editor.findViewById(R.id.linearlayoutlists)));
		assertEquals("hide pin on map", text(editor, R.id.lbl_show_hide_map_pin));
		assertEquals("Harbour Cafe", column(uri(cafe), "name"));

		click(editor, "Edit");
		// Save accepts an empty name. Close then shows a dialog offering deletion instead of
		// finishing the activity.
		setText(editor, R.id.txt_name, "");
		click(editor, "Save");
		click(editor, "Close");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void placeUpdatesComeFromItsReferenceOrFromANearbyPlace()
	{
		// A place with a reference gets the second coordinate pair, and Update fetches details by
		// that reference without opening any other screen.
		long books = place("Books", "", "--v2--harbour-books");
		PlaceEditor editor = open(books).get();
		click(editor, "Update");
		assertEquals("Details updated", ShadowToast.getTextOfLatestToast());
		assertEquals("Harbour Books", text(editor, R.id.txt_name));
		// The lookup writes the name, phone, two more external references and a check-in count
		// into the stored row, not only into the views.
		assertEquals("Harbour Books (503) 555-0102 harbour-books harbour-books 230", column(uri(books), "name", "phone", "extref2", "extref3", "checkins3"));

		long unknown = place("Somewhere", "", null);
		list("Breakfast", unknown);
		// With no reference, Update starts SelectPlaceFromNearbyPlaces at the place's position,
		// passing latitude in the same scaled integer form.
		ActivityController<PlaceEditor> controller = open(unknown);
		click(controller.get(), "Update");
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(45515000, started.getIntExtra("latitude", 0));
		Activity nearby = Robolectric.buildActivity(SelectPlaceFromNearbyPlaces.class, started).setup().get();
		idle();
		ListView rows = (ListView) nearby.findViewById(R.id.list);
		assertEquals("Harbour Cafe, 120 SW Naito Pkwy, Portland, OR 97204", texts(rows.getChildAt(0)));
		// The nearby list always ends with a No selection row after the found places.
		assertEquals("No selection", texts(rows.getChildAt(rows.getCount() - 1)));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// Returning the chosen place gives the stored place that place's name and reference while
		// keeping its Breakfast membership, which the list_name column shows.
		returnResult(controller, started, nearby);
		assertEquals("Harbour Cafe", text(controller.get(), R.id.txt_name));
		assertEquals("Harbour Cafe --v2--harbour-cafe Breakfast", column(uri(unknown), "name", "extref1", "list_name"));
		assertEquals("Breakfast", texts(controller.get().findViewById(R.id.linearlayoutlists)));
		// After the returned result the pin label is still clickable and flips to its opposite
		// text.
		click(controller.get(), "hide pin on map");
		assertEquals("show pin on map", text(controller.get(), R.id.lbl_show_hide_map_pin));

		long other = place("Other", "", null);
		controller = open(other);
		click(controller.get(), "Update");
		started = shadowOf(controller.get()).getNextStartedActivity();
		nearby = Robolectric.buildActivity(SelectPlaceFromNearbyPlaces.class, started).setup().get();
		idle();
		rows = (ListView) nearby.findViewById(R.id.list);
		// Picking No selection sets no result intent, so returning it leaves the stored name as it
		// was.
		rows.performItemClick(rows.getChildAt(rows.getCount() - 1), rows.getCount() - 1, 0);
		assertNull(shadowOf(nearby).getResultIntent());
		returnResult(controller, started, nearby);
		assertEquals("Other", column(uri(other), "name"));
	}

	@Test
	public void placeIsAssignedToListsAndANewOne()
	{
		long cafe = place("Harbour Cafe", "coffee", null);
		list("Breakfast", cafe);
		// Called with no place ids, list creates an empty list.
		long coffee = list("Coffee");
		list("Zoo");
		ActivityController<PlaceEditor> controller = open(cafe);
		click(controller.get(), "Edit");
		// The description is typed in edit mode and not saved before assigning. The description
		// column below shows it was stored all the same.
		setText(controller.get(), R.id.txt_description, "espresso");
		click(controller.get(), "Assign to lists");
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		// The chooser gets the place's member-lists URI, and Breakfast starts out checked as a
		// current membership.
		assertEquals(ContentUris.withAppendedId(Places.Place.CONTENT_MEMBER_LISTS_URI, cafe), started.getData());
		Activity select = Robolectric.buildActivity(SelectListForPlace.class, started).setup().get();
		assertEquals("Assign Harbour Cafe to:", text(select, R.id.lbl_assign));
		// Tapping Breakfast unchecks it and tapping Coffee checks it, which is why the result
		// holds Coffee and the new list but not Breakfast.
		click(select, "Breakfast");
		click(select, "Coffee");
		// A typed new list name creates that list on Save and adds the place to it.
		setText(select, R.id.txt_new_list_name, "Favourites");
		click(select, "Save");
		returnResult(controller, started, select);

		assertEquals("Coffee Favourites", texts(controller.get().findViewById(R.id.linearlayoutlists)));
		// column yields one row per membership, so the description appears once for each of the
		// two lists.
		assertEquals("espresso Coffee espresso Favourites", column(uri(cafe), "description", "list_name"));
		assertEquals("Harbour Cafe 3", column(ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_URI, coffee), "name", "sort_order"));
	}

	@Test
	public void placeIsSharedByEmailOrTextMessage()
	{
		ActivityController<PlaceEditor> controller = open(place("Harbour Cafe", "", null));
		// Both share methods send the place name followed by a maps link built from its
		// coordinates.
		String link = "Harbour Cafe http://maps.google.com/maps?q=45.515000,-122.671000&hl=en&t=h&z=16";

		// Email goes through a system chooser, so the actual send intent is read from its
		// EXTRA_INTENT.
		Intent email = share(controller, "Email");
		assertEquals(Intent.ACTION_CHOOSER, email.getAction());
		Intent send = email.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Harbour Cafe", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
		Intent sms = share(controller, "Text message");
		// Text message is identified by its SMS MIME type and carries the link in sms_body.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(link, sms.getStringExtra("sms_body"));
		// Cancel in the method picker leads the place screen to start nothing, which
		// getNextStartedActivity reports as null.
		assertNull(share(controller, "Cancel"));
	}

	@Test
	public void deleteAsksFirstAndRemovesThePlaceFromItsList()
	{
		long cafe = place("Harbour Cafe", "", null);
		long books = place("Harbour Books", "", null);
		long breakfast = list("Breakfast", cafe, books);
		PlaceEditor editor = open(cafe).get();
		click(editor, "Delete");
		// Declining closes the screen but keeps the place row.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(editor.isFinishing());
		assertEquals("Harbour Cafe", column(uri(cafe), "name"));

		editor = open(cafe).get();
		click(editor, "Delete");
		answer(AlertDialog.BUTTON_POSITIVE);
		// Confirming sets RESULT_OK with an ACTION_DELETE intent as the screen's result.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertEquals(Intent.ACTION_DELETE, shadowOf(editor).getResultIntent().getAction());
		assertEquals("Place removed from 'My Places'", ShadowToast.getTextOfLatestToast());
		// An empty string means the place URI returns no rows any more.
		assertEquals("", column(uri(cafe), "name"));
		// The other member is still in Breakfast, so deletion removes only this place's membership
		// and not the list.
		assertEquals("Harbour Books", column(ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_URI, breakfast), "name"));
	}

	@Test
	public void pinIsHiddenOrShownAndMapGoesToThePlace()
	{
		long cafe = place("Harbour Cafe", "", null);
		place("Harbour Books", "", null);
		PlaceEditor editor = open(cafe).get();
		click(editor, "hide pin on map");
		assertEquals("show pin on map", text(editor, R.id.lbl_show_hide_map_pin));
		// MAP_LIST_URI returns only places whose pin is shown, so hiding the cafe leaves just the
		// other place.
		assertEquals("Harbour Books", column(Places.Place.MAP_LIST_URI, "name"));
		click(editor, "show pin on map");
		assertEquals("Harbour Cafe Harbour Books", column(Places.Place.MAP_LIST_URI, "name"));

		// Map finishes the screen with INTENT_RETURN_CODE_GO_TO_MAP and passes the place's scaled
		// coordinates to the map.
		click(editor, "Map");
		assertEquals(Intent_List.INTENT_RETURN_CODE_GO_TO_MAP, shadowOf(editor).getResultCode());
		Intent result = shadowOf(editor).getResultIntent();
		assertEquals(Intent_List.INTENT_MAP_VIEW, result.getAction());
		assertEquals(45515000, result.getIntExtra("latitude", 0));
		assertEquals(-122671000, result.getIntExtra("longitude", 0));
		assertTrue(editor.isFinishing());

		// Map on a search result whose search row id is the cafe's id leaves the cafe's pin hidden.
		click(open(cafe).get(), "hide pin on map");
		ContentValues found = new ContentValues();
		found.put("name", "Harbour Cafe");
		found.put("source_id", 2);
		// The search row is inserted without an id. The intent below opens the search-results id
		// equal to the cafe's id.
		resolver().bulkInsert(Places.Place.SEARCH_RESULTS_URI, new ContentValues[] { found });
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceEditor.class).setAction(Intent.ACTION_PICK)
				.setData(ContentUris.withAppendedId(Places.Place.SEARCH_RESULTS_URI, cafe)).putExtra(Intent_List.PLACE_TYPE_KEY, 1);
		PlaceEditor searchResult = Robolectric.buildActivity(PlaceEditor.class, intent).setup().get();
		click(searchResult, "Map");
		assertEquals("1", column(uri(cafe), "map_show"));
	}

	@Test
	public void directionsWebsiteAndLinksOpenTheirApps()
	{
		// the host's maps and Yelp apps
		app("maps", "http", "google.navigation");
		app("yelp", "yelp4");
		PlaceEditor editor = open(place("Books", "", "--v2--harbour-books")).get();
		// Update fills in the references and the position that the link rows below use, 45.514200,
		// -122.671800.
		click(editor, "Update");

		// With a handler for the navigation scheme present, Directions uses that scheme at the
		// place's coordinates.
		assertEquals("google.navigation:q=45.514200,-122.671800", link(editor, "Directions"));
		String map = "http://maps.google.com/maps?q=45.514200,-122.671800&hl=en&t=h&z=16";
		assertEquals(map, link(editor, R.id.linearLayout_MapApp));
		assertEquals("https://maps.google.com/?q=place_id:harbour-books", link(editor, R.id.linearLayout_GooglePlaces));
		assertEquals("yelp4:///biz/harbour-books", link(editor, R.id.linearLayout_Yelp));
		assertEquals("http://m.foursquare.com/venue/harbour-books", link(editor, R.id.linearLayout_Foursquare));
		assertEquals("http://harbourbooks.example.com/", link(editor, R.id.linearLayout_Website));
		// commit writes the preferences before the next tap. The screen is not reopened, so the
		// changed links show that it reads these preferences on each tap.
		PreferenceManager.getDefaultSharedPreferences(editor).edit().putString("nav_type", "map")
				.putString("key_link_external_yelp", "link_type_browser").commit();
		assertEquals(map, link(editor, "Directions"));
		assertEquals("http://m.yelp.com/biz/harbour-books", link(editor, R.id.linearLayout_Yelp));
	}

	@Test
	public void savingOrDeletingAPlaceUpdatesItsSyncedListOnTheServer()
	{
		RemoteStorageManager rsm = new RemoteStorageManager(RuntimeEnvironment.getApplication());
		RegistrationInputs registration = new RegistrationInputs();
		registration.name = "Sam";
		registration.emailAddress = "sam@example.com";
		registration.password = "secret1";
		rsm.register(registration);
		AuthenticationInputs login = new AuthenticationInputs();
		login.emailAddress = registration.emailAddress;
		login.password = registration.password;
		// The token goes under user_token, the preference the app reads to find its signed-in
		// user.
		String token = rsm.login(login).token;
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("user_token", token).commit();
		long cafe = place("Harbour Cafe", "", null);
		long weekend = list("Weekend", cafe);
		// the list as kept in the cloud
		ListSaveInputs inputs = new ListSaveInputs();
		inputs.listData = new ListData();
		// The cloud copy reuses the local list's list_storage_id, which ties the server entry to
		// the local list.
		inputs.listData.list_storage_id = column(ContentUris.withAppendedId(Places.Place.CONTENT_LIST_URI, weekend), "list_storage_id");
		inputs.listData.list_name = "Weekend";
		inputs.listData.places = new ArrayList<PlaceData>();
		ListData cloud = rsm.saveList(inputs, token).list;
		ContentValues folders = new ContentValues();
		folders.put("list_server_folder", cloud.friendly_URL);
		folders.put("list_server_unique_folder", cloud.friendly_URL_ext);
		// Storing the friendly URL pair on the local list marks it as synced to that server entry.
		resolver().update(ContentUris.withAppendedId(Places.Place.CONTENT_LIST_URI, weekend), folders, null, null);

		PlaceEditor editor = open(cafe).get();
		click(editor, "Edit");
		setText(editor, R.id.txt_name, "Harbour Cafe & Bar");
		click(editor, "Save");
		// After Save the server's copy of the list holds exactly one place, carrying the new name.
		List<PlaceData> onServer = rsm.getRemoteListFromServer(cloud.friendly_URL, cloud.friendly_URL_ext, token, false, false).list.places;
		assertEquals(1, onServer.size());
		assertEquals("Harbour Cafe & Bar", onServer.get(0).name);
		click(editor, "Delete");
		answer(AlertDialog.BUTTON_POSITIVE);
		// Deleting the place also empties the server's copy of the list.
		assertTrue(rsm.getRemoteListFromServer(cloud.friendly_URL, cloud.friendly_URL_ext, token, false, false).list.places.isEmpty());
	}

	/** A saved place at 45.515, -122.671 with an optional Google reference. */
	static long place(String name, String description, String reference)
	{
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("description", description);
		// Places without a reference get one position and places with a reference get another, the
		// one the directions test expects.
		values.put("latitude", reference == null ? 45515000 : 45514200);
		values.put("longitude", reference == null ? -122671000 : -122671800);
		if (reference != null) values.put("extref1", reference);
		// parseId reads the trailing id of the row URI that the provider returns.
		return ContentUris.parseId(resolver().insert(Places.Place.CONTENT_URI, values));
	}

	/** A list holding the places in the given order. */
	static long list(String name, long... placeIds)
	{
		ContentValues values = new ContentValues();
		values.put("list_name", name);
		// The list id is read as the second path segment of the returned URI.
		long listId = Long.parseLong(resolver().insert(Places.Place.CONTENT_LIST_URI, values).getPathSegments().get(1));
		for (int i = 0; i < placeIds.length; i++) {
			ContentValues member = new ContentValues();
			member.put("list_id", listId);
			member.put("id", placeIds[i]);
			// sort_order follows argument order starting at 1, so list("A", 7, 9) gives place 7
			// order 1 and place 9 order 2.
			member.put("sort_order", i + 1);
			resolver().insert(Places.Place.CONTENT_MEMBER_LISTS_URI, member);
		}
		return listId;
	}

	/** The given columns of every row, space-separated. */
	static String column(Uri uri, String... names)
	{
		StringBuilder out = new StringBuilder();
		Cursor cursor = resolver().query(uri, null, null, null, null);
		while (cursor.moveToNext()) {
			// Values are appended row by row, each followed by a space, so two rows named A and B
			// build "A B " and trim gives "A B". No rows gives "".
			for (String name : names) out.append(cursor.getString(cursor.getColumnIndexOrThrow(name))).append(' ');
		}
		cursor.close();
		return out.toString().trim();
	}

	static ContentResolver resolver()
	{
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the visible text views in a view, space-separated. */
	static String texts(View view)
	{
		// A hidden view contributes nothing, and neither does any of its children.
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		StringBuilder out = new StringBuilder();
		// The ViewGroup test sits in the loop condition, so a view that is neither text nor group
		// yields "".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(' ').append(texts(((ViewGroup) view).getChildAt(i)));
		}
		// Empty children leave runs of spaces that the replace collapses. For example, children A,
		// empty and B build " A  B", which ends as "A B".
		return out.toString().trim().replaceAll(" +", " ");
	}

	static void setText(Activity activity, int id, String text)
	{
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks the visible clickable view that shows the label, as a user would. */
	static void click(Activity activity, String label)
	{
		// Searches the whole window from the decor view depth first, and the first match wins, so
		// a label must be unique among visible clickable text views.
		View view = find(activity.getWindow().getDecorView(), label);
		if (view == null) throw new AssertionError("nothing to click shows " + label);
		view.performClick();
		// Idling lets handlers posted by the click, and inline AsyncTask results, run before the
		// caller asserts.
		idle();
	}

	private static View find(View view, String label)
	{
		if (view.getVisibility() != View.VISIBLE) return null;
		// Buttons are TextView subclasses, so both buttons and clickable labels match, while
		// non-clickable text with the same label is skipped.
		if (view instanceof TextView && view.isClickable() && ((TextView) view).getText().toString().equals(label)) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null) return found;
		}
		return null;
	}

	/** Presses a button of the dialog on screen. */
	static void answer(int button)
	{
		// Acts on the most recently created dialog only.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	static void idle()
	{
		// Runs every task queued on the paused main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the child's result back as Android does: the caller is paused, gets the result, then resumes. */
	static void returnResult(ActivityController<?> caller, Intent started, Activity child)
	{
		// The caller is paused and stopped before the result arrives and restarted and resumed
		// after it. Without this, onActivityResult would reach a screen that is still resumed, an
		// order a device never produces.
		caller.pause().stop();
		shadowOf(caller.get()).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		caller.restart().resume();
		idle();
	}

	private static ActivityController<PlaceEditor> open(long placeId)
	{
		// ACTION_PICK with a saved-place URI opens the screen on that stored place.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceEditor.class).setAction(Intent.ACTION_PICK).setData(uri(placeId));
		// setup moves the activity through create, start, post-create, resume and visible.
		ActivityController<PlaceEditor> controller = Robolectric.buildActivity(PlaceEditor.class, intent).setup();
		idle();
		return controller;
	}

	private static Uri uri(long placeId)
	{
		return ContentUris.withAppendedId(Places.Place.CONTENT_URI, placeId);
	}

	/** Picks a share method in SelectMethodToShare and returns what the place screen then starts. */
	private static Intent share(ActivityController<PlaceEditor> controller, String method)
	{
		click(controller.get(), "Share");
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		Activity select = Robolectric.buildActivity(SelectMethodToShare.class, started).setup().get();
		click(select, method);
		returnResult(controller, started, select);
		// After the picker's result the place screen starts the share intent, which is returned
		// here. Null means it started nothing.
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	private static String link(Activity activity, Object what)
	{
		// A String is a label for click, which idles afterwards. Anything else is a view id whose
		// view is clicked directly, without idling.
		if (what instanceof String) click(activity, (String) what);
		else activity.findViewById((Integer) what).performClick();
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	private static void app(String name, String... schemes)
	{
		// The component and filter are added to the shadow package manager so that view intents
		// using these schemes resolve to an activity.
		ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String scheme : schemes) filter.addDataScheme(scheme);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
	}
}
