/*
 * Each test seeds the places provider through PlaceEditorTest's static helpers. It then starts
 * ListEditor through open, for a saved list, or create, for a new one, and drives it by visible
 * text with click and setText. Results are read back in three ways: column queries on provider
 * Uris, the intents a screen starts, and its result code and intent. Screens that the editor
 * starts, such as PlacesWithinList and HelpSyncList, are built from the captured intent so the
 * flow can continue inside them.
 */
package com.valrivex.placebook;

import static com.valrivex.placebook.PlaceEditorTest.answer;
import static com.valrivex.placebook.PlaceEditorTest.click;
import static com.valrivex.placebook.PlaceEditorTest.column;
import static com.valrivex.placebook.PlaceEditorTest.list;
import static com.valrivex.placebook.PlaceEditorTest.place;
import static com.valrivex.placebook.PlaceEditorTest.resolver;
import static com.valrivex.placebook.PlaceEditorTest.returnResult;
import static com.valrivex.placebook.PlaceEditorTest.setText;
import static com.valrivex.placebook.PlaceEditorTest.text;
import static com.valrivex.placebook.PlaceEditorTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.constants.Places;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The list jobs, logged out (no token), each started with the intent MapPlaces or a place screen sends. */
@RunWith(RobolectricTestRunner.class)
public class ListEditorTest
{
	@Test
	public void newListIsNamedAndShownAndAnEmptyNameCancels()
	{
		// An empty name in the naming dialog finishes the editor and writes no row, so the name
		// column of CONTENT_URI comes back empty.
		ListEditor editor = create("").get();
		assertTrue(editor.isFinishing());
		assertEquals("", column(Places.Place.CONTENT_URI, "name"));

		ActivityController<ListEditor> controller = create("Coffee stops");
		editor = controller.get();
		assertFalse(editor.isFinishing());
		assertEquals("Coffee stops", text(editor, R.id.txt_list_name));
		// A freshly named list shows description None, priority 3 and a disabled share button, and
		// its row already exists before any save.
		assertEquals("None", text(editor, R.id.txt_list_description));
		assertEquals("3", text(editor, R.id.lbl_priority));
		assertFalse(editor.findViewById(R.id.btn_share).isEnabled());
		assertEquals("Coffee stops", column(Places.Place.CONTENT_URI, "name"));

		// a rotation shows the new list again, not the naming dialog, and edit mode stays
		AlertDialog named = ShadowAlertDialog.getLatestAlertDialog();
		click(controller.recreate().get(), "Edit");
		editor = controller.recreate().get();
		// Comparing against the dialog captured before both recreations is how the test sees that
		// no second naming dialog appeared. The editable priority field being present is the
		// edit-mode check.
		assertEquals(named, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Coffee stops", text(editor, R.id.txt_list_name));
		assertNotNull(editor.findViewById(R.id.txt_list_priority));
		// The name still appears once, so the recreations inserted no second list.
		assertEquals("Coffee stops", column(Places.Place.CONTENT_URI, "name"));
	}

	@Test
	public void listShowsItsFirstThirtyPlacesAndOpensAllOfThem()
	{
		long[] cafes = new long[32];
		// %02d pads to two digits: i = 0 gives Cafe 01 and i = 31 gives Cafe 32.
		for (int i = 0; i < cafes.length; i++) cafes[i] = place(String.format("Cafe %02d", i + 1), "", null);
		long coffee = list("Coffee", cafes);
		ListEditor editor = open(coffee).get();

		// There are 61 children for the 30 places shown; this count moves with the cap and with
		// the views each place row adds.
		assertEquals(61, ((ViewGroup) editor.findViewById(R.id.linearlayoutplaces)).getChildCount());
		assertTrue(texts(editor.findViewById(R.id.linearlayoutplaces)).startsWith("Cafe 01 Cafe 02"));
		assertEquals("(showing 30 of 32 places)", text(editor, R.id.lbl_view_all_places));
		assertEquals("Login required", text(editor, R.id.lbl_cloud_option_value_read_only));
		click(editor, "Cafe 02");
		// The place rows open their place by CONTENT_URI plus its id; Cafe 02 is cafes[1].
		assertEquals(uri(Places.Place.CONTENT_URI, cafes[1]), shadowOf(editor).getNextStartedActivity().getData());

		editor.findViewById(R.id.linearlayoutviewallplaces).performClick();
		Intent started = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, started.getAction());
		assertEquals(uri(Places.Place.CONTENT_PLACES_FOR_LIST_URI, coffee), started.getData());
		PlacesWithinList all = Robolectric.buildActivity(PlacesWithinList.class, started).setup().get();
		ListView rows = all.getListView();
		assertEquals("Coffee", text(all, R.id.lbl_list_name));
		// The all-places screen holds every place, not only 30, plus a header row and the footer.
		assertEquals(32 + 2, rows.getCount());
		// Position 0 is the header, so position 3 is the third place, cafes[2].
		rows.performItemClick(rows.getChildAt(3), 3, 0);
		assertEquals(uri(Places.Place.CONTENT_URI, cafes[2]), shadowOf(all).getNextStartedActivity().getData());
		rows.performItemClick(null, rows.getCount() - 1, 0);	// the footer, below the buttons
		assertNull(shadowOf(all).getNextStartedActivity());
	}

	@Test
	public void editIsSavedWithBlanksOrCancelledOrLeftByBack()
	{
		long coffee = list("Coffee", place("Harbour Cafe", "", null));
		ListEditor editor = open(coffee).get();
		click(editor, "Edit");
		setText(editor, R.id.txt_list_name, "Renamed");
		// Cancel restores the saved name, and the back key below does the same.
		click(editor, "Cancel");
		assertEquals("Coffee", text(editor, R.id.txt_list_name));
		click(editor, "Edit");
		setText(editor, R.id.txt_list_name, "Renamed");
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Coffee", text(editor, R.id.txt_list_name));

		click(editor, "Edit");
		setText(editor, R.id.txt_list_name, "Morning coffee");
		setText(editor, R.id.txt_list_description, "");
		setText(editor, R.id.txt_list_priority, "");
		click(editor, "Save");
		// Saving blanks is allowed and still returns RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// Only the name appears in the joined columns, so the blanked description and priority are
		// stored with no value.
		assertEquals("Morning coffee", column(uri(Places.Place.CONTENT_LIST_URI, coffee), "list_name", "list_description", "priority"));
		editor = open(coffee).get();
		// Blank fields read back as None, the same text a new list shows.
		assertEquals("None", text(editor, R.id.txt_list_description));
		assertEquals("None", text(editor, R.id.lbl_priority));
	}

	@Test
	public void listIsDeletedAloneOrWithItsPlaces()
	{
		long coffee = list("Coffee", place("Harbour Cafe", "", null));
		long tea = list("Tea", place("Tea House", "", null), place("Tea Shop", "", null));
		ListEditor editor = open(coffee).get();
		shadowOf(editor).clickMenuItem(50);
		// The positive answer removes only the list. Harbour Cafe stays among the rows while
		// Coffee is gone, and the result intent's action is ACTION_DELETE.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_DELETE, shadowOf(editor).getResultIntent().getAction());
		assertEquals("Harbour Cafe Tea Tea House Tea Shop", column(Places.Place.CONTENT_URI, "name"));	// My Places rows: places and lists

		editor = open(tea).get();
		shadowOf(editor).clickMenuItem(50);
		// The neutral answer removes the list and both of its places, which leaves Harbour Cafe
		// alone.
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(editor.isFinishing());
		assertEquals("Harbour Cafe", column(Places.Place.CONTENT_URI, "name"));
	}

	@Test
	public void listOnlyDeleteLeavesItsPlacesInTheirOtherLists()
	{
		long cafe = place("Harbour Cafe", "", null);
		long coffee = list("Coffee", cafe);
		long breakfast = list("Breakfast", cafe);
		ListEditor editor = open(coffee).get();
		shadowOf(editor).clickMenuItem(50);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		// The shared place must still show in Breakfast, so deleting a list drops only that list's
		// memberships.
		assertEquals("Harbour Cafe", texts(open(breakfast).get().findViewById(R.id.linearlayoutplaces)));
	}

	@Test
	public void placesInListAreTickedAndReorderedAndBlankFieldsStayBlank()
	{
		long first = place("Cafe A", "", null), second = place("Cafe B", "", null), third = place("Cafe C", "", null);
		long coffee = list("Coffee", first, second);
		// Blank description and priority are written straight to the row, so the check at the end
		// can show that the places screen leaves them blank.
		ContentValues blanks = new ContentValues();
		blanks.put("list_description", "");
		blanks.put("priority", "");
		resolver().update(uri(Places.Place.CONTENT_LIST_URI, coffee), blanks, null, null);
		ActivityController<ListEditor> controller = open(coffee);
		click(controller.get(), "Edit places");
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(uri(Places.Place.CONTENT_PLACES_FOR_LIST_EDIT_URI, coffee), started.getData());
		PlacesWithinList places = Robolectric.buildActivity(PlacesWithinList.class, started).setup().get();
		ListView rows = places.getListView();
		// The edit screen lists every place, not only members. Cafe A and Cafe B are in Coffee and
		// Cafe C is not; each has an order number and a Change button, between the header and the
		// Done and Cancel buttons.
		assertEquals("Coffee Cafe A 1 Change Cafe B 2 Change Cafe C 3 Change Done Cancel", texts(rows));
		// Child 1 is Cafe A and child 3 is Cafe C, so these clicks take A out of the list and put
		// C in. The query in the loop shows the change is written at once, before Done.
		rows.getChildAt(1).findViewById(R.id.check_keepList).performClick();
		rows.getChildAt(3).findViewById(R.id.check_keepList).performClick();
		// A non-numeric order such as soon leaves Cafe B at 2; 9 is saved, which gives Cafe B 9
		// Cafe C 3.
		for (String order : new String[] {"soon", "9"}) {
			rows.getChildAt(2).findViewById(R.id.btnChange).performClick();
			((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_sort_order)).setText(order);
			answer(AlertDialog.BUTTON_POSITIVE);
			assertEquals(order.equals("9") ? "Cafe B 9 Cafe C 3" : "Cafe B 2 Cafe C 3",
					column(uri(Places.Place.CONTENT_PLACES_FOR_LIST_URI, coffee), "name", "sort_order"));
		}
		click(places, "Done");
		assertEquals(Intent_List.RESULT_CODE_PLACES_WITHIN_LISTS_CHANGED, shadowOf(places).getResultCode());
		returnResult(controller, started, places);

		// Once the places screen's result is back, the editor finishes, and the list row still
		// holds only its name, with description and priority blank.
		assertTrue(controller.get().isFinishing());
		assertEquals("Coffee", column(uri(Places.Place.CONTENT_LIST_URI, coffee), "list_name", "list_description", "priority"));
	}

	@Test
	public void placesScreenOfAListWithNoPlacesSavedShowsItsHeaderOnly()
	{
		ListEditor editor = open(list("Nothing yet")).get();
		click(editor, "Edit places");
		PlacesWithinList places = Robolectric.buildActivity(PlacesWithinList.class, shadowOf(editor).getNextStartedActivity()).setup().get();
		// With no place saved, the screen shows only the Select Places: header and the two
		// buttons, not the list name.
		assertEquals("Select Places: Done Cancel", texts(places.getListView()));
		click(places, "Cancel");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(places).getResultCode());
	}

	@Test
	public void listIsSharedShownOnTheMapAndItsPinsHiddenOrShown()
	{
		long coffee = list("Coffee", place("Cafe A", "", null), place("Cafe B", "", "--v2--harbour-books"));
		ListEditor editor = open(coffee).get();
		click(editor, "Share");
		// The started intent carries the actual send intent in EXTRA_INTENT, so the test unwraps
		// it before checking the type and subject.
		Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/html", send.getType());
		assertEquals("Coffee", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// Each place gives one line of its name and a maps link, with its coordinates printed to
		// six decimals.
		assertTrue(body.contains("Cafe A: http://maps.google.com/maps?q=45.515000,-122.671000&hl=en&t=h&z=16"));
		assertTrue(body.contains("Cafe B: http://maps.google.com/maps?q=45.514200,-122.671800&hl=en&t=h&z=16"));
		click(editor, "Hide pins");
		assertEquals("Places are hidden on map now.", ShadowToast.getTextOfLatestToast());
		// Hide pins empties the map query and Show pins brings both places back.
		assertEquals("", column(Places.Place.MAP_LIST_URI, "name"));
		click(editor, "Show pins");
		assertEquals("Cafe A Cafe B", column(Places.Place.MAP_LIST_URI, "name"));

		click(editor, "Map");
		assertEquals(Intent_List.INTENT_RETURN_CODE_GO_TO_MAP, shadowOf(editor).getResultCode());
		Intent result = shadowOf(editor).getResultIntent();
		// The map centre is the midpoint of the two places: (45515000 + 45514200) / 2 = 45514600,
		// and (-122671000 + -122671800) / 2 = -122671400.
		assertEquals(45514600, result.getIntExtra("latitude", 0));
		assertEquals(-122671400, result.getIntExtra("longitude", 0));
		// The latitude span is the spread of the places: 45515000 - 45514200 = 800.
		assertEquals(800, result.getIntExtra("latspan", 0));
		assertEquals(coffee, result.getLongExtra("list_id", 0));
	}

	@Test
	public void cloudOptionsHelpOpensWhenLoggedOutAndCloseReturns()
	{
		ListEditor editor = open(list("Coffee")).get();
		click(editor, "Edit");
		// With no token, edit mode offers the register link in place of the cloud choices.
		assertEquals("Register / Login to keep this list in the cloud", text(editor, R.id.lbl_register_login_link));
		click(editor, "What do the cloud options mean?");
		Intent started = shadowOf(editor).getNextStartedActivity();
		assertEquals(HelpSyncList.class.getName(), started.getComponent().getClassName());
		Activity help = Robolectric.buildActivity(HelpSyncList.class, started).setup().get();
		assertTrue(texts(help.getWindow().getDecorView()).contains("Share-able: anyone with the web link"));

		click(editor, "Cancel");
		click(editor, "Close");
		// Cancel ends the edit, and Close then finishes with RESULT_OK even though nothing was
		// saved.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
	}

	private static ActivityController<ListEditor> open(long listId)
	{
		// An existing list is opened with ACTION_PICK on CONTENT_LIST_URI plus its id. setup runs
		// the screen through create, start and resume, so its views are ready to query.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListEditor.class).setAction(Intent.ACTION_PICK)
				.setData(uri(Places.Place.CONTENT_LIST_URI, listId));
		return Robolectric.buildActivity(ListEditor.class, intent).setup();
	}

	/** Starts the list screen as MapPlaces.newList does and saves the name in its dialog. */
	private static ActivityController<ListEditor> create(String name)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListEditor.class).setAction(Intent_List.INTENT_CREATE_LIST)
				.setData(Places.Place.CONTENT_LIST_URI);
		ActivityController<ListEditor> controller = Robolectric.buildActivity(ListEditor.class, intent).setup();
		((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_list_name)).setText(name);
		answer(AlertDialog.BUTTON_POSITIVE);
		return controller;
	}

	private static Uri uri(Uri base, long id)
	{
		return ContentUris.withAppendedId(base, id);
	}
}
