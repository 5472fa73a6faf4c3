/*
 * Exercises the account, backup, restore and synched-list screens under Robolectric against a
 * local HTTP server started for each test. Each test reaches BackupListsAndPlaces through
 * MapPlaces' cloud menu item, opens child screens by clicking labelled views and building the
 * started intent, and passes each finished child's result back to its parent with back.
 * Server-side setup such as accounts, backups and cloud lists goes straight through
 * RemoteStorageManager. Signing in is simulated by storing the returned token under user_token,
 * which the screens read. The checks read each screen's header text, the local content provider
 * and the server's own summaries.
 */
package com.valrivex.placebook.authenticated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valrivex.placebook.ListEditor;
import com.valrivex.placebook.MapPlaces;
import com.valrivex.placebook.R;
import com.valrivex.placebook.constants.Places;
import com.valrivex.placebook.data.access.RemoteStorageManager;
import com.valrivex.placebook.data.model.ModelBackupList;
import com.valrivex.placebook.data.model.json.list.AuthResponse;
import com.valrivex.placebook.data.model.json.list.AuthenticationInputs;
import com.valrivex.placebook.data.model.json.list.ListData;
import com.valrivex.placebook.data.model.json.list.ListSaveInputs;
import com.valrivex.placebook.data.model.json.list.PlaceData;
import com.valrivex.placebook.data.model.json.list.RegistrationInputs;
import com.valrivex.placebook.data.model.json.list.RemoteInstanceSummary;
import com.valrivex.placebook.data.model.json.list.RemoteStorage;
import com.valrivex.placebook.data.model.json.list.RemoteStorageSummary;
import com.valrivex.placebook.data.model.json.list.Result_geometry;
import com.valrivex.placebook.data.model.json.list.Result_location;
import com.valrivex.placebook.proxy.BetterWebServiceClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The cloud jobs, each run from MapPlaces' Cloud/Backup menu item (or the list screen) through the
 * screens the app opens, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest
{
	/**
	 * JUnit builds a new instance for each test, so these fields belong to the application of the
	 * test that is running.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final RemoteStorageManager rsm = new RemoteStorageManager(RuntimeEnvironment.getApplication());
	/**
	 * The default preferences the app reads. Writes use commit so they are in place before the
	 * next screen opens.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private HttpServer server;

	@Before
	public void startServer() throws Exception
	{
		server = StubServer.startForApp();
		// Makes AsyncTask work run inline, so idling the main looper after a click leaves every
		// server call and its result handling finished.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	@Test
	public void registerThenLogInShowsServerTextForWrongPassword()
	{
		BackupListsAndPlaces cloud = openCloud();
		// With no stored token, the cloud screen asks for registration.
		assertTrue(header(cloud).startsWith("Registration is required"));
		type(cloud, R.id.txt_email_address, "sam@example.com");
		type(cloud, R.id.txt_password_login, "abc");
		// The email typed on the cloud screen is carried into Register.
		Register register = child(cloud, Register.class, "Register");
		assertEquals("sam@example.com", text(register, R.id.txt_email_address));
		click(register, "Register");
		// Register reports the failed check in its header and stays open.
		assertEquals("The password must have at least 6 characters.", header(register));
		type(register, R.id.txt_password, "secret1");
		type(register, R.id.txt_name, "Sam");
		click(register, "Register");
		// back asserts that the child finished, so this also shows that a successful registration
		// closes Register.
		back(cloud, register);
		assertTrue(header(cloud).startsWith("Check your email for instructions on how to verify your registration."));

		type(cloud, R.id.txt_email_address, "sam@example.com");
		type(cloud, R.id.txt_password_login, "wrong1");
		click(cloud, "Login");
		// The header shows the server's own message for a wrong password.
		assertEquals("Invalid email address or password.", header(cloud));
		type(cloud, R.id.txt_password_login, "secret1");
		click(cloud, "Login");
		assertEquals("Welcome back, Sam.", header(cloud));
		assertEquals("sam@example.com", text(cloud, R.id.txt_emailAddress));
		assertNotNull(find(cloud, "Logout"));
		// The token stored by the login is valid on the server.
		assertTrue(rsm.getLoggedInStatus(token()).credentials.tokenValid);
	}

	@Test
	public void statusShowsTheAccountAndLogOutEndsIt()
	{
		// A token the server does not recognise leads to a log-in prompt instead of the account
		// view.
		prefs.edit().putString("user_token", "stale").commit();
		BackupListsAndPlaces cloud = openCloud();
		assertTrue(header(cloud).startsWith("Please log in."));

		String token = logIn("Sam", "sam@example.com");
		cloud = openCloud();
		assertTrue(header(cloud).startsWith("'Backups' are a one-time saved version"));
		assertEquals("sam@example.com", text(cloud, R.id.txt_emailAddress));
		assertEquals("Sam", text(cloud, R.id.txt_name));
		// Logout leaves an empty token locally and invalidates the old one on the server, which is
		// checked with the token captured before.
		click(cloud, "Logout");
		assertEquals("Logged out. Enter a valid email address and password. ", header(cloud));
		assertEquals("", token());
		assertFalse(rsm.getLoggedInStatus(token).credentials.tokenValid);
	}

	@Test
	public void forgotPasswordAsksServerToMailInstructions()
	{
		account("Sam", "sam@example.com");
		BackupListsAndPlaces cloud = openCloud();
		// A misspelt address that no account uses, so the server refuses the request.
		type(cloud, R.id.txt_email_address, "sam@exampel.com");
		ForgotPassword forgot = child(cloud, ForgotPassword.class, "Forgot password");
		assertEquals("sam@exampel.com", text(forgot, R.id.txt_email_address));
		click(forgot, "Send reset instructions");
		assertEquals("No account uses that email address.", header(forgot));
		type(forgot, R.id.txt_email_address, "sam@example.com");
		click(forgot, "Send reset instructions");
		// On success the screen finishes and the parent shows the reset message and keeps the
		// address in its field.
		back(cloud, forgot);
		assertTrue(header(cloud).startsWith("Check your email for instructions on how to reset your password then return here."));
		assertEquals("sam@example.com", text(cloud, R.id.txt_email_address));
		forgot = child(cloud, ForgotPassword.class, "Forgot password");
		server.stop(0);	// the server can't be reached
		click(forgot, "Send reset instructions");
		// A failed connection shows a retry message and keeps the screen open.
		assertEquals("Could not reach the server. Please try again.", header(forgot));
	}

	@Test
	public void changePasswordAndProfile()
	{
		logIn("Sam", "sam@example.com");
		BackupListsAndPlaces cloud = openCloud();
		ChangePassword change = child(cloud, ChangePassword.class, "Change password");
		type(change, R.id.txt_current_password, "secret1");
		// With no new password typed, the change is refused with a length message.
		click(change, "Change password");
		assertEquals("Please make sure you entered a new password that is at least 6 characters.", header(change));
		type(change, R.id.txt_current_password, "secret9");
		type(change, R.id.txt_new_password, "secret2");
		click(change, "Change password");
		assertEquals("The current password is wrong.", header(change));
		// Only the current password is retyped. The new password typed earlier is still in its
		// field.
		type(change, R.id.txt_current_password, "secret1");
		click(change, "Change password");
		back(cloud, change);
		assertTrue(header(cloud).startsWith("Successful password update."));
		// Logging in with the new password succeeds, so the server stored it.
		assertEquals("OK", login("sam@example.com", "secret2").status);

		Profile profile = child(cloud, Profile.class, "Profile");
		assertEquals("sam@example.com", text(profile, R.id.txt_emailAddress));
		type(profile, R.id.txt_emailAddress, "");
		click(profile, "Update profile");
		// An empty email is rejected with a message and the screen stays open.
		assertEquals("Please make sure you enter a valid email address.", header(profile));
		type(profile, R.id.txt_emailAddress, "sam.lee@example.com");
		type(profile, R.id.txt_name, "Sam Lee");
		click(profile, "Update profile");
		back(cloud, profile);
		assertTrue(header(cloud).startsWith("Successful profile update."));
		// The server's account now carries the new email address.
		assertEquals("sam.lee@example.com", rsm.getLoggedInStatus(token()).credentials.emailAddress);
		// The parent shows the new name after receiving Profile's result.
		assertEquals("Sam Lee", text(cloud, R.id.txt_name));
	}

	@Test
	public void backUpListsAndPlacesThenResendVerification()
	{
		logIn("Sam", "sam@example.com");
		addList("Cafes", "Harbour Cafe", "Pier Cafe");
		addList("Parks", "Central Park");
		ContentValues lighthouse = new ContentValues();
		lighthouse.put("name", "Lighthouse");
		// A place that belongs to no list, which shows up as a row of its own on the backup
		// screen.
		resolver.insert(Places.Place.CONTENT_URI, lighthouse);
		BackupListsAndPlaces cloud = openCloud();
		SelectListPlacesToBackup backup = child(cloud, SelectListPlacesToBackup.class, "Backup");
		ListView rows = (ListView) backup.findViewById(R.id.list);
		// A lone place shows by name, and each list shows with its member count in brackets.
		assertEquals("[Lighthouse, Parks (1), Cafes (2)]", rows(rows).toString());
		// Rows start out selected, so this click on row 0's checkbox deselects the lone place. The
		// backup then holds 2 lists and 2 + 1 = 3 places, as checked below.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.check).performClick();
		type(backup, R.id.txt_backup_name, "");
		click(backup, "Backup");
		// An empty backup name stops the upload, so the server still has no backups.
		assertTrue(rsm.getRemoteInstanceSummaryFromServer(token()).remoteInstanceSummaries.isEmpty());
		type(backup, R.id.txt_backup_name, "Trip");
		click(backup, "Backup");
		back(cloud, backup);
		assertTrue(header(cloud).startsWith("Successful backup!"));
		List<RemoteStorageSummary> backups = rsm.getRemoteInstanceSummaryFromServer(token()).remoteInstanceSummaries;
		assertEquals("Trip", backups.get(0).storage_name);
		assertEquals(2, backups.get(0).listCount);
		assertEquals(3, backups.get(0).placeCount);

		SelectListPlacesToRestore restore = child(cloud, SelectListPlacesToRestore.class, "Restore or delete a backup");
		click(restore, "Send verification email");
		back(cloud, restore);
		assertTrue(header(cloud).startsWith("Check your email for instructions on how to verify your registration."));
	}

	@Test
	public void backupsAreListedShownRestoredAndDeleted()
	{
		logIn("Sam", "sam@example.com");
		long cafes = addList("Cafes", "Harbour Cafe", "Pier Cafe");
		// Old holds Cafes only, while New holds Cafes and Parks.
		storeBackup("Old");
		addList("Parks", "Central Park");
		storeBackup("New");
		// Cafes is removed locally, so the restore below has to bring it back.
		resolver.delete(ContentUris.withAppendedId(Places.Place.CONTENT_LIST_URI, cafes), null, new String[] { "yes" });

		BackupListsAndPlaces cloud = openCloud();
		SelectListPlacesToRestore backups = child(cloud, SelectListPlacesToRestore.class, "Restore or delete a backup");
		ListView rows = (ListView) backups.findViewById(R.id.list);
		// Each row shows name, list count and place count: Old has 1 list and 2 places, New has 2
		// lists and 3 places.
		assertEquals("[Old (1) (2), New (2) (3)]", rows(rows).toString());
		SelectBackupToRestoreOrDelete old = item(backups, rows, 0, SelectBackupToRestoreOrDelete.class);
		assertEquals("Old", text(old, R.id.txt_backup_name));
		assertEquals("Cafes: Harbour Cafe, Pier Cafe;", text(old, R.id.txt_lists_and_places).trim());
		click(old, "Restore");
		back(backups, old);
		back(cloud, backups);
		assertTrue(header(cloud).startsWith("Successful restore!"));
		// After restoring Old, Cafes is back beside Parks, which was never removed.
		assertEquals("Parks: Central Park; Cafes: Harbour Cafe, Pier Cafe; ", localListsAndPlaces());

		backups = child(cloud, SelectListPlacesToRestore.class, "Restore or delete a backup");
		SelectBackupToRestoreOrDelete newer = item(backups, (ListView) backups.findViewById(R.id.list), 1, SelectBackupToRestoreOrDelete.class);
		click(newer, "Delete");
		// The Delete click opened this confirmation dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete this Backup?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		back(backups, newer);
		back(cloud, backups);
		assertTrue(header(cloud).startsWith("Successful delete!"));
		// Only Old remains on the server.
		assertEquals(1, rsm.getRemoteInstanceSummaryFromServer(token()).remoteInstanceSummaries.size());
	}

	@Test
	public void aBackupThatCanNotBeRestoredOrStoredIsToldSo()
	{
		logIn("Sam", "sam@example.com");
		addList("Cafes", "Harbour Cafe");
		RemoteStorage old = new RemoteStorage();	// backed up from another device; its place has no location
		old.storage_name = "Old";
		PlaceData lighthouse = new PlaceData();
		lighthouse.name = "Lighthouse";
		old.placesAndlists.places.add(lighthouse);
		// Posts the backup directly to the server's /s path, with the token under the user_token
		// name, so the app's own backup checks are not involved.
		new BetterWebServiceClient().postData(System.getProperty("placebook.server") + "/s", token(), "user_token", new Gson().toJson(old));

		BackupListsAndPlaces cloud = openCloud();
		SelectListPlacesToRestore backups = child(cloud, SelectListPlacesToRestore.class, "Restore or delete a backup");
		SelectBackupToRestoreOrDelete restore = item(backups, (ListView) backups.findViewById(R.id.list), 0, SelectBackupToRestoreOrDelete.class);
		click(restore, "Restore");
		// A failed restore keeps the screen open with its message and leaves the local lists as
		// they were.
		assertFalse(restore.isFinishing());
		assertEquals("The backup could not be copied to your device.", header(restore));
		assertEquals("Cafes: Harbour Cafe; ", localListsAndPlaces());

		SelectListPlacesToBackup backup = child(cloud, SelectListPlacesToBackup.class, "Backup");
		server.stop(0);	// the server can't be reached
		click(backup, "Backup");
		// When the server can't be reached, the backup screen reports it and stays open.
		assertEquals("The backup did not complete. Please try again.", header(backup));
	}

	@Test
	public void listScreensShowNoRowsWhenTheServerSendsNoList()
	{
		String token = logIn("Sam", "sam@example.com");
		// A well-formed reply with a valid token whose two summary lists are null.
		byte[] reply = ("{\"status\":\"OK\",\"token\":\"" + token + "\",\"credentials\":{\"tokenValid\":true,\"userVerified\":true},"
				+ "\"remoteInstanceSummaries\":null,\"remoteSynchedListsAndPlaces\":null}").getBytes();
		HttpHandler noList = exchange -> {
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		};
		// Both paths answer with this reply.
		server.createContext("/s", noList);
		server.createContext("/summary-list", noList);

		BackupListsAndPlaces cloud = openCloud();
		SelectListPlacesToRestore backups = child(cloud, SelectListPlacesToRestore.class, "Restore or delete a backup");
		// A null list from the server yields an empty list view.
		assertEquals(0, ((ListView) backups.findViewById(R.id.list)).getCount());
		SynchedInstancesToRestore synched = child(cloud, SynchedInstancesToRestore.class, "Synched lists");
		assertEquals(0, ((ListView) synched.findViewById(R.id.list)).getCount());
	}

	@Test
	public void synchedListsAreShownSynchedAndDeleted()
	{
		String token = logIn("Sam", "sam@example.com");
		saveCloudList(token, 0, "Weekend walks", "Riverside path", "Old town loop");
		saveCloudList(token, 0, "Bakeries", "Corner Bakery");

		BackupListsAndPlaces cloud = openCloud();
		SynchedInstancesToRestore synched = child(cloud, SynchedInstancesToRestore.class, "Synched lists");
		ListView rows = (ListView) synched.findViewById(R.id.list);
		// Each row shows the place count before the list name.
		assertEquals("[(2) Weekend walks, (1) Bakeries]", rows(rows).toString());
		SelectSynchedInstanceToRestore walks = item(synched, rows, 0, SelectSynchedInstanceToRestore.class);
		assertEquals("Weekend walks", text(walks, R.id.txt_list_name));
		assertEquals("2", text(walks, R.id.txt_place_count));
		click(walks, "Sync");
		back(synched, walks);
		back(cloud, synched);
		assertTrue(header(cloud).startsWith("Successful sync!"));
		// Sync creates the list locally with both of its places.
		assertEquals("Weekend walks: Old town loop, Riverside path; ", localListsAndPlaces());

		synched = child(cloud, SynchedInstancesToRestore.class, "Synched lists");
		SelectSynchedInstanceToRestore bakeries = item(synched, (ListView) synched.findViewById(R.id.list), 1, SelectSynchedInstanceToRestore.class);
		click(bakeries, "Delete");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		back(synched, bakeries);
		back(cloud, synched);
		assertTrue(header(cloud).startsWith("Successful delete!"));
		// One synched list is left on the server.
		assertEquals(1, rsm.getRemoteSynchedInstanceSummaryFromServer(token(), 0).remoteSynchedListsAndPlaces.size());
	}

	@Test
	public void groupBannerAndGroupListsShowTheColleaguesShareableLists()
	{
		String ana = logIn("Ana", "ana@walkers.example");
		saveCloudList(ana, 1, "River walks", "Mill bridge", "Weir path");
		saveCloudList(ana, 0, "Ana's own", "Quiet bench");
		String sam = logIn("Sam", "sam@walkers.example");
		// The two accounts share a mail domain. The group list should hold the first account's
		// list saved with visibility 1 and the second account's own list, but not the list saved
		// with 0.
		saveCloudList(sam, 0, "Bakeries", "Corner Bakery");

		BackupListsAndPlaces cloud = openCloud();
		// The group banner and its image show because the account has group lists.
		assertEquals(View.VISIBLE, cloud.findViewById(R.id.grouplistlayout).getVisibility());
		assertNotNull(((ImageView) cloud.findViewById(R.id.imageViewGroupLists)).getDrawable());
		SynchedInstancesToRestore group = child(cloud, SynchedInstancesToRestore.class, "Group lists");
		ListView rows = (ListView) group.findViewById(R.id.list);
		assertEquals("[(2) River walks, (1) Bakeries]", rows(rows).toString());
		SelectSynchedInstanceToRestore walks = item(group, rows, 0, SelectSynchedInstanceToRestore.class);
		click(walks, "Delete");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The server refuses to delete another account's list, and the screen stays open with its
		// message.
		assertEquals("No such list of yours.", header(walks));
		// Sync still copies that list down after the refused delete.
		click(walks, "Sync");
		back(group, walks);
		back(cloud, group);
		assertTrue(header(cloud).startsWith("Successful sync!"));
		assertEquals("River walks: Mill bridge, Weir path; ", localListsAndPlaces());
	}

	@Test
	public void listEditorShowsCloudStatusAndSavesTheListToTheCloud()
	{
		long walks = addList("Weekend walks", "Riverside path", "Old town loop");
		ContentValues noFolders = new ContentValues();	// as a list kept from before the cloud columns has them
		noFolders.putNull("list_server_folder");
		noFolders.putNull("list_server_unique_folder");
		resolver.update(ContentUris.withAppendedId(Places.Place.CONTENT_LIST_URI, walks), noFolders, null, null);
		ListEditor editor = openList(walks);
		// With no token, the list screen shows that login is required.
		assertEquals("Login required", text(editor, R.id.lbl_cloud_option_value_read_only));
		click(editor, "Register / Login");
		// Register / Login opens the cloud screen.
		assertEquals(BackupListsAndPlaces.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

		String token = logIn("Sam", "sam@example.com");
		// A fresh list screen is opened after logging in, so it reads the new login state.
		editor = openList(walks);
		assertEquals("Off", text(editor, R.id.lbl_cloud_option_value_read_only));
		click(editor, "Change cloud options");
		click(editor, "Share-able");
		// Save stores the list on the server and finishes the screen.
		click(editor, "Save");
		assertTrue(editor.isFinishing());
		RemoteInstanceSummary saved = rsm.getRemoteSynchedInstanceSummaryFromServer(token, 0).remoteSynchedListsAndPlaces.get(0);
		assertEquals("Weekend walks", saved.name);
		assertEquals(2, saved.count);
		Cursor list = resolver.query(ContentUris.withAppendedId(Places.Place.CONTENT_LIST_URI, walks), null, null, null, null);
		list.moveToFirst();
		// The server's friendly URL extension is written back to the local list.
		assertEquals(saved.friendly_URL_ext, list.getString(list.getColumnIndexOrThrow("list_server_unique_folder")));
		list.close();

		editor = openList(walks);
		// Once the list is synched and share-able, the screen shows that state and a link to view
		// the list in a browser.
		assertEquals("Cloud synched, share-able:", text(editor, R.id.lbl_cloud_option_value_read_only));
		assertTrue(editor.findViewById(R.id.lbl_view_list_in_browser).isShown());
	}

	@Test
	public void mapPlacesPullsUpdatesOfSynchedLists()
	{
		String token = logIn("Sam", "sam@example.com");
		ListData walks = saveCloudList(token, 0, "Weekend walks", "Riverside path");
		ListData bakeries = saveCloudList(token, 0, "Bakeries", "Corner Bakery");
		// These fetches, with the last argument true, happen before the cloud lists change. The
		// assertion below shows both lists on the device with their newer contents.
		rsm.getRemoteListFromServer(walks.friendly_URL, walks.friendly_URL_ext, token, false, true);
		rsm.getRemoteListFromServer(bakeries.friendly_URL, bakeries.friendly_URL_ext, token, false, true);
		addList("Not in the cloud", "Harbour Cafe");
		saveCloudList(token, 0, "Weekend walks", "Riverside path", "Old town loop");	// from another device
		saveCloudList(token, 0, "Bakeries", "Corner Bakery", "Rye House");

		// Starting MapPlaces pulls the updated synched lists. It leaves the local-only list as it
		// is and stores the time of the check as a number string above 0.
		Robolectric.buildActivity(MapPlaces.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Not in the cloud: Harbour Cafe; Bakeries: Corner Bakery, Rye House; Weekend walks: Old town loop, Riverside path; ", localListsAndPlaces());
		assertTrue(Long.parseLong(prefs.getString("server_last_time_check_server_for_updates", "0")) > 0);
	}

	@Test
	public void openingTheCloudScreenLogsAnEventUnlessLoggingIsOff()
	{
		List<String> events = new ArrayList<String>();
		server.createContext("/el", exchange -> {	// takes the stub's event log calls, to read what reaches it
			events.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		// The first open has no token and logs login_page. The second open sends the new token.
		openCloud();
		// logIn talks to RemoteStorageManager directly and adds no event, which is why exactly 2
		// events are counted.
		String token = logIn("Sam", "sam@example.com");
		openCloud();
		assertEquals(2, events.size());
		assertTrue(events.get(0).contains("\"eventDescription\":\"login_page\""));
		assertTrue(events.get(1).contains("\"token\":\"" + token + "\""));
		prefs.edit().putString("enable_logging", "off").commit();
		openCloud();
		// With enable_logging off, opening the cloud screen again adds no event.
		assertEquals(2, events.size());
	}

	// --- helpers

	private BackupListsAndPlaces openCloud()
	{
		MapPlaces map = Robolectric.buildActivity(MapPlaces.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Reaching the cloud screen through MapPlaces' menu gives it the same intent the app
		// builds.
		shadowOf(map).clickMenuItem(R.id.action_cloud);
		BackupListsAndPlaces cloud = Robolectric.buildActivity(BackupListsAndPlaces.class, shadowOf(map).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return cloud;
	}

	/** Clicks the button with the given text and builds the activity it starts. */
	private static <T extends Activity> T child(Activity parent, Class<T> type, String button)
	{
		click(parent, button);
		return started(parent, type);
	}

	/** Taps row i of the list and builds the activity it starts. */
	private static <T extends Activity> T item(Activity parent, ListView list, int i, Class<T> type)
	{
		// Passes a null view and an id equal to the position. The list's item listener is called
		// with these values.
		list.performItemClick(null, i, i);
		return started(parent, type);
	}

	/** Long-presses the list in MapPlaces' list of places and builds the list screen it starts. */
	private ListEditor openList(long listId)
	{
		MapPlaces map = Robolectric.buildActivity(MapPlaces.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView places = (ListView) map.findViewById(R.id.listPlaces);
		for (int i = 0; i < places.getCount(); i++) {
			Cursor row = (Cursor) places.getItemAtPosition(i);
			// Only rows with this list_id and item id 0 are long-pressed. If several match, each
			// starts an activity and started builds the first one.
			if (row.getLong(row.getColumnIndexOrThrow("list_id")) == listId && places.getItemIdAtPosition(i) == 0) {
				places.getOnItemLongClickListener().onItemLongClick(places, null, i, 0);
			}
		}
		return started(map, ListEditor.class);
	}

	private static <T extends Activity> T started(Activity parent, Class<T> type)
	{
		Intent intent = shadowOf(parent).getNextStartedActivity();
		// A wrong screen fails here rather than at a later lookup.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Hands the finished child's result to its parent, as the app does. */
	private static void back(Activity parent, Activity child)
	{
		// A child that has not finished fails the test, so back also checks that the action closed
		// it.
		assertTrue(child.isFinishing());
		// The child's own intent stands in as the request, and the parent gets the result code and
		// data the child set. Unlike a device, the parent is not paused first.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity activity, String text)
	{
		find(activity, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(Activity activity, String text)
	{
		return find(activity.getWindow().getDecorView(), text);
	}

	private static View find(View view, String text)
	{
		// isShown needs the view and every ancestor to be visible. Clickability is not checked, so
		// a plain label with the same text can be returned.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The text of each row of the list, its text views joined by spaces. */
	private static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Each row is inflated fresh with a null convert view, so rows that would be off screen
		// are included.
		for (int i = 0; i < adapter.getCount(); i++) rows.add(texts(adapter.getView(i, null, list)).trim());
		return rows;
	}

	private static String texts(View view)
	{
		// Each non-empty text is followed by a space and empty ones add nothing. For example,
		// "(2)" and "River walks" give "(2) River walks ", which rows then trims.
		if (view instanceof TextView) return ((TextView) view).getText().toString().isEmpty() ? "" : ((TextView) view).getText() + " ";
		String text = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text += texts(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	private static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String header(Activity activity)
	{
		// Every cloud screen reports status and errors in txt_logged_in_user.
		return text(activity, R.id.txt_logged_in_user);
	}

	private String token()
	{
		// Returns "" when no token is stored, which is also what the tests expect after Logout.
		return prefs.getString("user_token", "");
	}

	private void account(String name, String email)
	{
		RegistrationInputs registration = new RegistrationInputs();
		registration.name = name;
		registration.emailAddress = email;
		// Every account gets this password, and logIn and the password tests rely on it.
		registration.password = "secret1";
		assertEquals("OK", rsm.register(registration).status);
	}

	private AuthResponse login(String email, String password)
	{
		AuthenticationInputs inputs = new AuthenticationInputs();
		inputs.emailAddress = email;
		inputs.password = password;
		return rsm.login(inputs);
	}

	/** Registers and logs in as the app would, keeping the token where the app keeps it. */
	private String logIn(String name, String email)
	{
		account(name, email);
		String token = login(email, "secret1").token;
		prefs.edit().putString("user_token", token).commit();
		return token;
	}

	private long addList(String name, String... placeNames)
	{
		ContentValues values = new ContentValues();
		values.put("list_name", name);
		long listId = ContentUris.parseId(resolver.insert(Places.Place.CONTENT_LIST_URI, values));
		for (String placeName : placeNames) {
			values = new ContentValues();
			values.put("name", placeName);
			values.put("address", placeName + " Street");
			// Every place shares one position.
			values.put("latitude", 40712776);
			values.put("longitude", -74005974);
			Uri place = resolver.insert(Places.Place.CONTENT_URI, values);
			values = new ContentValues();
			values.put("id", ContentUris.parseId(place));
			values.put("list_id", listId);
			// These membership rows carry no sort_order, unlike the ones saveCloudList sends to
			// the server.
			resolver.insert(Places.Place.CONTENT_MEMBER_LISTS_URI, values);
		}
		return listId;
	}

	/** Backs up every local list, as the backup screen does with all rows selected. */
	private void storeBackup(String name)
	{
		// Builds one row model per row of the backup query, the rows the backup screen lists, and
		// uploads them all under the given name.
		List<ModelBackupList> rows = new ArrayList<ModelBackupList>();
		Cursor cursor = resolver.query(Places.Place.CONTENT_PLACES_AND_LISTS_TO_BACKUP_URI, null, null, null, null);
		while (cursor.moveToNext()) {
			rows.add(new ModelBackupList(cursor.getInt(cursor.getColumnIndexOrThrow("id")), cursor.getInt(cursor.getColumnIndexOrThrow("list_id")),
					cursor.getString(cursor.getColumnIndexOrThrow("list_name")), cursor.getInt(cursor.getColumnIndexOrThrow("list_count"))));
		}
		cursor.close();
		assertEquals("OK", rsm.storeListsAndPlacesRemotely(name, rows, "2024-01-31 10:00:00", token()).status);
	}

	/** A list kept in the cloud, saved from another device. */
	private ListData saveCloudList(String token, int visibility, String name, String... placeNames)
	{
		ListSaveInputs inputs = new ListSaveInputs();
		inputs.listData = new ListData();
		// Storage ids come from the names, so saving again under the same name targets the same
		// cloud list, as the update test does.
		inputs.listData.list_storage_id = "list-" + name;
		inputs.listData.list_name = name;
		inputs.listData.list_visibility = visibility;
		inputs.listData.places = new ArrayList<PlaceData>();
		for (String placeName : placeNames) {
			PlaceData place = new PlaceData();
			place.name = placeName;
			place.storage_id = "place-" + placeName;
			place.unique_id = "";
			place.address = placeName + " Street";
			place.geometry = new Result_geometry();
			place.geometry.location = new Result_location();
			place.geometry.location.latitude = 40712776;
			place.geometry.location.longitude = -74005974;
			inputs.listData.places.add(place);
		}
		return rsm.saveList(inputs, token).list;
	}

	/** "List: place, place; " for every local list with members, by list name. */
	private String localListsAndPlaces()
	{
		StringBuilder text = new StringBuilder();
		Cursor lists = resolver.query(Places.Place.CONTENT_PLACES_AND_LISTS_TO_BACKUP_URI, null, null, null, null);
		while (lists.moveToNext()) {
			long listId = lists.getLong(lists.getColumnIndexOrThrow("list_id"));
			// Rows with list_id 0 are not lists, such as a place in no list, and are skipped.
			if (listId == 0) continue;
			text.append(lists.getString(lists.getColumnIndexOrThrow("list_name"))).append(":");
			// The first place is preceded by a space and later ones by a comma and a space, giving
			// for example "Cafes: Harbour Cafe, Pier Cafe; ".
			Cursor places = resolver.query(ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_URI, listId), null, null, null, null);
			while (places.moveToNext()) text.append(places.isFirst() ? " " : ", ").append(places.getString(places.getColumnIndexOrThrow("name")));
			text.append("; ");
		}
		return text.toString();
	}
}
