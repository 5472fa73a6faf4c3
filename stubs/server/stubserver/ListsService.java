package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valrivex.placebook.data.model.json.list.AuthResponse;
import com.valrivex.placebook.data.model.json.list.AuthenticationInputs;
import com.valrivex.placebook.data.model.json.list.ChangePasswordInputs;
import com.valrivex.placebook.data.model.json.list.EventResponse;
import com.valrivex.placebook.data.model.json.list.GroupCustomizations;
import com.valrivex.placebook.data.model.json.list.ListData;
import com.valrivex.placebook.data.model.json.list.ListGroupCustomizationInputs;
import com.valrivex.placebook.data.model.json.list.ListGroupCustomizations;
import com.valrivex.placebook.data.model.json.list.ListSaveInputs;
import com.valrivex.placebook.data.model.json.list.PasswordResetInputs;
import com.valrivex.placebook.data.model.json.list.PasswordResetResponse;
import com.valrivex.placebook.data.model.json.list.PlaceData;
import com.valrivex.placebook.data.model.json.list.ProfileInputs;
import com.valrivex.placebook.data.model.json.list.RegistrationInputs;
import com.valrivex.placebook.data.model.json.list.RemoteGroupSettings;
import com.valrivex.placebook.data.model.json.list.RemoteInstanceSummary;
import com.valrivex.placebook.data.model.json.list.RemoteList;
import com.valrivex.placebook.data.model.json.list.RemoteListGroupSettings;
import com.valrivex.placebook.data.model.json.list.RemoteStorage;
import com.valrivex.placebook.data.model.json.list.RemoteStorageList;
import com.valrivex.placebook.data.model.json.list.RemoteStorageSummary;
import com.valrivex.placebook.data.model.json.list.RemoteSynchSummary;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the cloud lists server (remote-lists.example) that data.access.RemoteStorageManager
 * calls: accounts and log-in tokens, backups of lists and places, lists kept in the cloud and
 * their update times, all held in memory while the server runs; event log calls are accepted.
 * Request and reply bodies are the app's own JSON classes (data.model.json.list). Errors are
 * answered with HTTP 200, status "error" and listerror.errorDescription, as the app reads them.
 *
 * It sends no mail (verification, password reset), so accounts stay unverified. Groups are not
 * kept but computed: users whose email addresses share a domain form a group once there are two of
 * them (see groupOf); "?group=all" adds the group's shareable lists.
 */
class ListsService
{
	private static class User
	{
		long id;
		String name, email, password, token;
		final Map<String, RemoteStorage> backups = new LinkedHashMap<String, RemoteStorage>();
	}

	private final Gson gson = new Gson();
	private final Map<String, User> users = new HashMap<String, User>();	// by lower-case email
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final List<ListData> lists = new ArrayList<ListData>();
	private final Map<String, ListGroupCustomizationInputs> listSettings = new HashMap<String, ListGroupCustomizationInputs>();	// by list_storage_id
	private long backupCount;

	/** Answers every path no more specific context of the server takes. */
	static void register(HttpServer server)
	{
		server.createContext("/", new ListsService()::handle);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Object reply;
		synchronized (this) {
			reply = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring(1).split("/"),
					exchange.getRequestHeaders().getFirst("user_token"), body, "group=all".equals(exchange.getRequestURI().getQuery()));
		}
		byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private Object answer(String method, String[] p, String token, String body, boolean withGroup)
	{
		String call = method + " " + p[0];
		switch (call) {
		case "POST r":
			RegistrationInputs registration = gson.fromJson(body, RegistrationInputs.class);
			if (!registration.emailAddress.contains("@")) return error("Please enter a valid email address.");
			if (registration.password.length() < 6) return error("The password must have at least 6 characters.");
			if (users.containsKey(registration.emailAddress.toLowerCase())) return error("That email address is already registered.");
			User created = new User();
			created.id = users.size() + 1;
			created.name = registration.name;
			created.email = registration.emailAddress;
			created.password = registration.password;
			users.put(created.email.toLowerCase(), created);
			return new AuthResponse();	// no token yet: the user logs in next
		case "POST a":
			AuthenticationInputs login = gson.fromJson(body, AuthenticationInputs.class);
			User known = users.get(login.emailAddress.toLowerCase());
			if (known == null || !known.password.equals(login.password)) return error("Invalid email address or password.");
			if (known.token == null) {
				known.token = UUID.randomUUID().toString();
				tokens.put(known.token, known);
			}
			return signedIn(new AuthResponse(), known);
		case "POST pr":
			User forgetful = users.get(gson.fromJson(body, PasswordResetInputs.class).emailAddress.toLowerCase());
			if (forgetful == null) return error("No account uses that email address.");
			return new PasswordResetResponse();
		case "GET lo":
			User leaving = tokens.remove(token);
			if (leaving != null) leaving.token = null;
			return new AuthResponse();	// token ""
		case "POST el":
			return new EventResponse();
		}
		User user = tokens.get(token);
		if (user == null) return error("Please log in.");
		switch (call) {
		case "GET a":
			return signedIn(new AuthResponse(), user);
		case "POST pwu":
			ChangePasswordInputs change = gson.fromJson(body, ChangePasswordInputs.class);
			if (!user.password.equals(change.oldPassword)) return error("The current password is wrong.");
			if (change.newPassword.length() < 6) return error("The password must have at least 6 characters.");
			user.password = change.newPassword;
			return signedIn(new AuthResponse(), user);
		case "POST pu":
			ProfileInputs profile = gson.fromJson(body, ProfileInputs.class);
			User holder = users.get(profile.emailAddress.toLowerCase());
			if (holder != null && holder != user) return error("That email address is already registered.");
			users.remove(user.email.toLowerCase());
			user.email = profile.emailAddress;
			user.name = profile.name;
			users.put(user.email.toLowerCase(), user);
			return signedIn(new AuthResponse(), user);
		case "POST v":
			return signedIn(new AuthResponse(), user);
		case "POST s":
			RemoteStorage backup = gson.fromJson(body, RemoteStorage.class);
			backup.storage_ident = ++backupCount;
			backup.storage_instance_id = UUID.randomUUID().toString();
			backup.date_created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			backup.listCount = backup.placesAndlists.lists.size();
			backup.placeCount = backup.placesAndlists.places.size();
			for (ListData backedUp : backup.placesAndlists.lists) backup.placeCount += backedUp.places.size();
			user.backups.put(backup.storage_instance_id, backup);
			RemoteStorage stored = signedIn(new RemoteStorage(), user);
			stored.storage_instance_id = backup.storage_instance_id;
			stored.listCount = backup.listCount;
			stored.placeCount = backup.placeCount;
			return stored;
		case "GET s":
			if (p.length > 1) {
				return user.backups.containsKey(p[1]) ? signedIn(user.backups.get(p[1]), user) : error("No such backup.");
			}
			RemoteStorageList backups = signedIn(new RemoteStorageList(), user);
			for (RemoteStorage b : user.backups.values()) {
				RemoteStorageSummary summary = new RemoteStorageSummary();
				summary.storage_ident = b.storage_ident;
				summary.storage_name = b.storage_name;
				summary.storage_instance_id = b.storage_instance_id;
				summary.date_created = b.date_created;
				summary.listCount = b.listCount;
				summary.placeCount = b.placeCount;
				backups.remoteInstanceSummaries.add(summary);
			}
			return backups;
		case "GET d":
			return user.backups.remove(p[1]) != null ? signedIn(new RemoteStorage(), user) : error("No such backup.");
		case "POST raw-list-v2":
			return saveList(gson.fromJson(body, ListSaveInputs.class), user);
		case "GET summary-list":
			if (p.length == 1) return synchedLists(user, -1, withGroup);
			// fall through: one list, without its places
		case "GET raw-list":
			ListData list = find(p, user, false);
			return list == null ? error("No such list, or it is private.") : listReply(list, user, call.equals("GET raw-list"));
		case "DELETE raw-list":
			ListData owned = find(p, user, true);
			if (owned == null) return error("No such list of yours.");
			lists.remove(owned);
			return signedIn(new RemoteList(), user);
		case "GET list-updates":
			return synchedLists(user, Long.parseLong(p[1]), false);
		case "GET group":
			if (!p[1].equals("0") && !p[1].equals(Integer.toString(groupOf(user)))) return error("No such group.");
			RemoteGroupSettings group = signedIn(new RemoteGroupSettings(), user);
			group.groupCustomizations = new GroupCustomizations();
			if (!p[1].equals("0")) {
				group.groupCustomizations.groupThumbnail = domain(user) + ".png";
				StubServer.image("/images/" + group.groupCustomizations.groupThumbnail);	// served by StubServer
			}
			return group;
		case "GET group-list":
			ListData grouped = find(p, user, false);
			if (grouped == null) return error("No such list, or it is private.");
			RemoteListGroupSettings settings = signedIn(new RemoteListGroupSettings(), user);
			settings.listName = grouped.list_name;
			settings.friendlyURLext = grouped.friendly_URL_ext;
			ListGroupCustomizationInputs saved = listSettings.get(grouped.list_storage_id);
			if (saved != null) {
				settings.listArticleURL = saved.listArticleURL;
				settings.listGroupCustomizations = new ListGroupCustomizations();
				settings.listGroupCustomizations.defaultPlacesPerPage = saved.placesPerPage;
				settings.listGroupCustomizations.defaultSortType = saved.sortType;
				settings.listGroupCustomizations.defaultSortDirection = saved.sortDirection;
			}
			return settings;
		}
		return error("Unknown call " + call);
	}

	/**
	 * Stores a list by its list_storage_id. A list new to the server is kept only when saved with
	 * list_status 0 (cloud) from the radio buttons; it then gets its folder (from its name) and a
	 * unique folder. Without the radio buttons the stored visibility and status stay.
	 */
	private Object saveList(ListSaveInputs inputs, User user)
	{
		ListData sent = inputs.listData;
		ListData kept = null;
		for (ListData list : lists) {
			if (list.list_storage_id.equals(sent.list_storage_id)) kept = list;
		}
		if (kept != null && kept.user_id != user.id) return error("That list belongs to another user.");
		if (kept == null && (!sent.updateVisibilityAndCloudSyncStatusBasedOnRadioButtons || sent.list_status != 0)) {
			return listReply(sent, user, true);	// not kept: no folders
		}
		sent.user_id = user.id;
		if (kept == null) {
			sent.friendly_URL = sent.list_name.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
			if (sent.friendly_URL.isEmpty()) sent.friendly_URL = "list";
			sent.friendly_URL_ext = UUID.randomUUID().toString().substring(0, 8);
		} else {
			sent.friendly_URL = kept.friendly_URL;
			sent.friendly_URL_ext = kept.friendly_URL_ext;
			if (!sent.updateVisibilityAndCloudSyncStatusBasedOnRadioButtons) {
				sent.list_visibility = kept.list_visibility;
				sent.list_status = kept.list_status;
			}
			lists.remove(kept);
		}
		sent.date_updated = System.currentTimeMillis();
		lists.add(sent);
		if (inputs.listGroupCustomizationInputs != null) listSettings.put(sent.list_storage_id, inputs.listGroupCustomizationInputs);
		return listReply(sent, user, true);
	}

	/** The user's cloud lists (and the group's shareable ones) updated after the given time (server milliseconds). */
	private RemoteSynchSummary synchedLists(User user, long since, boolean withGroup)
	{
		RemoteSynchSummary reply = signedIn(new RemoteSynchSummary(), user);
		reply.serverDateTimeStamp = System.currentTimeMillis();
		for (ListData list : lists) {
			boolean shown = list.user_id == user.id || (withGroup && list.list_visibility == 1 && groupOf(user) > 0 && groupOf(owner(list)) == groupOf(user));
			if (shown && list.list_status == 0 && list.date_updated > since) {
				RemoteInstanceSummary summary = new RemoteInstanceSummary();
				summary.storage_id = list.list_storage_id;
				summary.friendly_URL = list.friendly_URL;
				summary.friendly_URL_ext = list.friendly_URL_ext;
				summary.type = 1;
				summary.count = list.places.size();
				summary.name = list.list_name;
				summary.date_updated = list.date_updated;
				reply.remoteSynchedListsAndPlaces.add(summary);
			}
		}
		return reply;
	}

	/** The list at path p[1]/p[2], if the user owns it or (unless ownedOnly) it is shareable. */
	private ListData find(String[] p, User user, boolean ownedOnly)
	{
		for (ListData list : lists) {
			if (p.length == 3 && list.friendly_URL.equals(p[1]) && list.friendly_URL_ext.equals(p[2])
					&& (list.user_id == user.id || (!ownedOnly && list.list_visibility == 1))) return list;
		}
		return null;
	}

	private RemoteList listReply(ListData list, User user, boolean withPlaces)
	{
		RemoteList reply = signedIn(new RemoteList(), user);
		reply.list = gson.fromJson(gson.toJson(list), ListData.class);
		reply.list.isOwner = list.user_id == user.id;
		if (!withPlaces || reply.list.places == null) reply.list.places = new ArrayList<PlaceData>();
		return reply;
	}

	/** The group of users sharing the user's email domain, named by the first one's id; 0 when the user is alone. */
	private int groupOf(User user)
	{
		long first = user.id;
		boolean shared = false;
		for (User other : users.values()) {
			if (other != user && domain(other).equals(domain(user))) {
				shared = true;
				first = Math.min(first, other.id);
			}
		}
		return shared ? (int) first : 0;
	}

	private static String domain(User user)
	{
		return user.email.substring(user.email.indexOf('@') + 1).toLowerCase();
	}

	private User owner(ListData list)
	{
		for (User user : users.values()) {
			if (user.id == list.user_id) return user;
		}
		return null;
	}

	private <T extends AuthResponse> T signedIn(T reply, User user)
	{
		reply.token = user.token;
		reply.name = user.name;
		reply.group_ident = groupOf(user);
		reply.credentials.tokenValid = true;
		reply.credentials.emailAddress = user.email;
		return reply;
	}

	private static AuthResponse error(String text)
	{
		AuthResponse reply = new AuthResponse();
		reply.status = "error";
		reply.listerror.errorCode = 1;
		reply.listerror.errorDescription = text;
		return reply;
	}
}
