package com.valrivex.placebook.data.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.valrivex.placebook.constants.Places;
import com.valrivex.placebook.data.model.ModelBackupList;
import com.valrivex.placebook.data.model.json.list.AuthResponse;
import com.valrivex.placebook.data.model.json.list.AuthenticationInputs;
import com.valrivex.placebook.data.model.json.list.ListData;
import com.valrivex.placebook.data.model.json.list.ListSaveInputs;
import com.valrivex.placebook.data.model.json.list.PlaceData;
import com.valrivex.placebook.data.model.json.list.RegistrationInputs;
import com.valrivex.placebook.data.model.json.list.RemoteInstanceSummary;
import com.valrivex.placebook.data.model.json.list.RemoteStorageSummary;
import com.valrivex.placebook.data.model.json.list.Result_geometry;
import com.valrivex.placebook.data.model.json.list.Result_location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteStorageManagerTest
{
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final RemoteStorageManager rsm = new RemoteStorageManager(RuntimeEnvironment.getApplication());
	private HttpServer server;

	@Before
	public void startServer() throws Exception
	{
		server = StubServer.startForApp();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	@Test
	public void registerThenLogInGivesTokenAndValidStatusUntilLogOut()
	{
		String token = signIn();
		AuthResponse status = rsm.getLoggedInStatus(token);
		assertTrue(status.credentials.tokenValid);
		assertEquals("sam@example.com", status.credentials.emailAddress);
		assertEquals("", rsm.logout(token).token);
		assertFalse(rsm.getLoggedInStatus(token).credentials.tokenValid);
	}

	@Test
	public void wrongPasswordGivesServerError()
	{
		signIn();
		AuthenticationInputs inputs = new AuthenticationInputs();
		inputs.emailAddress = "sam@example.com";
		inputs.password = "wrong1";
		AuthResponse reply = rsm.login(inputs);
		assertNotEquals("OK", reply.status);
		assertEquals("Invalid email address or password.", reply.listerror.errorDescription);
	}

	@Test
	public void backupIsListedRestoredAndDeleted()
	{
		String token = signIn();
		long cafes = addList("Cafes", "Harbour Cafe", "Pier Cafe");
		long parks = addList("Parks", "Central Park");

		// as SelectListPlacesToBackup builds its rows
		List<ModelBackupList> rows = new ArrayList<ModelBackupList>();
		Cursor cursor = resolver.query(Places.Place.CONTENT_PLACES_AND_LISTS_TO_BACKUP_URI, null, null, null, null);
		while (cursor.moveToNext()) {
			rows.add(new ModelBackupList(cursor.getInt(cursor.getColumnIndexOrThrow("id")), cursor.getInt(cursor.getColumnIndexOrThrow("list_id")),
					cursor.getString(cursor.getColumnIndexOrThrow("list_name")), cursor.getInt(cursor.getColumnIndexOrThrow("list_count"))));
		}
		assertEquals("OK", rsm.storeListsAndPlacesRemotely("places backup", rows, "2024-01-31 10:00:00", token).status);
		List<RemoteStorageSummary> backups = rsm.getRemoteInstanceSummaryFromServer(token).remoteInstanceSummaries;
		assertEquals(1, backups.size());
		assertEquals(2, backups.get(0).listCount);
		assertEquals(3, backups.get(0).placeCount);

		resolver.delete(ContentUris.withAppendedId(Places.Place.CONTENT_LIST_URI, cafes), null, new String[] { "yes" });
		resolver.delete(ContentUris.withAppendedId(Places.Place.CONTENT_LIST_URI, parks), null, new String[] { "yes" });
		assertEquals("", localListsAndPlaces());
		String id = backups.get(0).storage_instance_id;
		rsm.getRemoteInstanceFromServer(id, token, true);
		assertEquals("Parks: Central Park; Cafes: Harbour Cafe, Pier Cafe; ", localListsAndPlaces());

		assertEquals("OK", rsm.deleteRemoteInstanceFromServer(id, token).status);
		assertEquals(0, rsm.getRemoteInstanceSummaryFromServer(token).remoteInstanceSummaries.size());
	}

	@Test
	public void cloudListIsInSynchedSummaryAndSyncsIntoLocalTables()
	{
		String token = signIn();
		PlaceData place = new PlaceData();
		place.name = "Riverside path";
		place.storage_id = "place-1";
		place.unique_id = "";
		place.address = "1 River Rd";
		place.geometry = new Result_geometry();
		place.geometry.location = new Result_location();
		place.geometry.location.latitude = 40712776;
		place.geometry.location.longitude = -74005974;
		ListSaveInputs inputs = new ListSaveInputs();
		inputs.listData = new ListData();
		inputs.listData.list_storage_id = "list-1";
		inputs.listData.list_name = "Weekend walks";
		inputs.listData.places = new ArrayList<PlaceData>();
		inputs.listData.places.add(place);
		assertFalse(rsm.saveList(inputs, token).list.friendly_URL_ext.isEmpty());

		List<RemoteInstanceSummary> synched = rsm.getRemoteSynchedInstanceSummaryFromServer(token, 0).remoteSynchedListsAndPlaces;
		assertEquals(1, synched.size());
		assertEquals("Weekend walks", synched.get(0).name);
		// as SelectSynchedInstanceToRestore syncs it
		rsm.getRemoteListFromServer(synched.get(0).friendly_URL, synched.get(0).friendly_URL_ext, token, false, true);
		assertEquals("Weekend walks: Riverside path; ", localListsAndPlaces());
		Cursor list = resolver.query(Places.Place.CONTENT_LIST_URI, null, null, new String[] { "1" }, null);
		list.moveToFirst();
		assertEquals(synched.get(0).friendly_URL_ext, list.getString(list.getColumnIndexOrThrow("list_server_unique_folder")));
	}

	private String signIn()
	{
		RegistrationInputs registration = new RegistrationInputs();
		registration.name = "Sam";
		registration.emailAddress = "sam@example.com";
		registration.password = "secret1";
		assertEquals("OK", rsm.register(registration).status);
		AuthenticationInputs inputs = new AuthenticationInputs();
		inputs.emailAddress = registration.emailAddress;
		inputs.password = registration.password;
		AuthResponse reply = rsm.login(inputs);
		assertTrue(reply.credentials.tokenValid);
		assertFalse(reply.token.isEmpty());
		return reply.token;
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
			values.put("latitude", 40712776);
			values.put("longitude", -74005974);
			Uri place = resolver.insert(Places.Place.CONTENT_URI, values);
			values = new ContentValues();
			values.put("id", ContentUris.parseId(place));
			values.put("list_id", listId);
			resolver.insert(Places.Place.CONTENT_MEMBER_LISTS_URI, values);
		}
		return listId;
	}

	/** "List: place, place; " for every local list with members, by list name. */
	private String localListsAndPlaces()
	{
		StringBuilder text = new StringBuilder();
		Cursor lists = resolver.query(Places.Place.CONTENT_PLACES_AND_LISTS_TO_BACKUP_URI, null, null, null, null);
		while (lists.moveToNext()) {
			long listId = lists.getLong(lists.getColumnIndexOrThrow("list_id"));
			if (listId == 0) continue;
			text.append(lists.getString(lists.getColumnIndexOrThrow("list_name"))).append(":");
			Cursor places = resolver.query(ContentUris.withAppendedId(Places.Place.CONTENT_PLACES_FOR_LIST_URI, listId), null, null, null, null);
			while (places.moveToNext()) text.append(places.isFirst() ? " " : ", ").append(places.getString(places.getColumnIndexOrThrow("name")));
			text.append("; ");
		}
		return text.toString();
	}
}
