package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the place search web services the app's search workers call, at the paths and
 * parameters they send: the Places web service (nearby search, next page, details, autocomplete),
 * the geocoding web service (address and reverse), Foursquare venue search and Yelp phone search.
 * Every answer is computed from the request and the places in stubs/server/places.json.
 */
class SearchService
{
	/** The real Places service gives 20 results a page; this small data set gets pages of 4. */
	static final int PAGE_SIZE = 4;

	static class Place
	{
		String id, name, address, phone, international_phone, website;
		double lat, lng, rating;
		List<String> types;
		int checkins;
	}

	static List<Place> places;

	static void register(HttpServer server) throws IOException
	{
		places = new Gson().fromJson(Files.readString(Path.of("stubs/server/places.json")), new TypeToken<List<Place>>() {}.getType());
		server.createContext("/maps/api/place/nearbysearch/", e -> reply(e, nearby(query(e))));
		server.createContext("/maps/api/place/details/", e -> reply(e, details(query(e))));
		server.createContext("/maps/api/place/autocomplete/", e -> reply(e, autocomplete(query(e))));
		server.createContext("/maps/api/geocode/", e -> reply(e, geocode(query(e))));
		server.createContext("/v2/venues/search", e -> reply(e, venues(query(e))));
		server.createContext("/phone_search", e -> reply(e, yelp(query(e), e.getRequestHeaders().getFirst("Host"))));
	}

	/** Places whose name or type holds the keyword, within radius (or any distance with rankby), nearest first, a page at a time. */
	static Object nearby(Map<String, String> q)
	{
		double[] at = point(q.get("location"));
		// The real nearby search treats keyword as optional and matches it against more than name
		// and type; here a request without keyword fails, and only a name substring or an exact
		// type matches.
		String keyword = q.get("keyword").toLowerCase();
		List<Place> found = new ArrayList<>();
		for (Place p : byDistance(at)) {
			boolean named = p.name.toLowerCase().contains(keyword) || p.types.contains(keyword);
			// Any rankby value drops the radius here, while the real service does so only for
			// rankby=distance and keeps the radius with rankby=prominence.
			if (named && (q.containsKey("rankby") || meters(p, at) <= Double.parseDouble(q.get("radius")))) found.add(p);
		}
		int from = q.containsKey("pagetoken") ? Integer.parseInt(q.get("pagetoken")) : 0;
		List<Object> results = new ArrayList<>();
		for (Place p : found.subList(Math.min(from, found.size()), Math.min(from + PAGE_SIZE, found.size()))) {
			results.add(json("name", p.name, "rating", p.rating, "vicinity", p.address, "reference", p.id, "place_id", p.id,
					"id", p.id, "types", p.types, "geometry", geometry(p)));
		}
		Map<String, Object> answer = json("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
		// The token is just the next offset and works at once, while the real next_page_token is
		// an opaque string that becomes valid only after a short delay, and the real search stops
		// at 60 results.
		if (from + PAGE_SIZE < found.size()) answer.put("next_page_token", String.valueOf(from + PAGE_SIZE));
		return answer;
	}

	static Object details(Map<String, String> q)
	{
		String id = q.containsKey("placeid") ? q.get("placeid") : q.get("reference");
		for (Place p : places) {
			if (p.id.equals(id)) {
				return json("status", "OK", "result", json("name", p.name, "formatted_address", p.address, "formatted_phone_number", p.phone,
						"international_phone_number", p.international_phone, "reference", p.id, "place_id", p.id, "rating", p.rating,
						"url", "https://maps.google.com/?q=place_id:" + p.id, "website", p.website, "types", p.types, "geometry", geometry(p)));
			}
		}
		return json("status", "NOT_FOUND");
	}

	/** Up to 5 places whose "name, address" holds the input, nearest first. */
	static Object autocomplete(Map<String, String> q)
	{
		String input = q.get("input");
		List<Object> predictions = new ArrayList<>();
		for (Place p : byDistance(point(q.get("location")))) {
			String description = p.name + ", " + p.address;
			int offset = description.toLowerCase().indexOf(input.toLowerCase());
			if (offset >= 0 && predictions.size() < 5) {
				predictions.add(json("description", description, "place_id", p.id,
						"matched_substrings", List.of(json("offset", offset, "length", input.length()))));
			}
		}
		return json("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
	}

	/** latlng: the nearest place's address; address: every place whose address holds the text. */
	static Object geocode(Map<String, String> q)
	{
		List<Place> found = new ArrayList<>();
		if (q.containsKey("latlng")) {
			// Reverse geocoding here gives one result: the address and location of the nearest
			// place, not the address of the point asked for as the real service gives.
			found.add(byDistance(point(q.get("latlng"))).get(0));
		} else {
			for (Place p : places) {
				if (p.address.toLowerCase().contains(q.get("address").toLowerCase())) found.add(p);
			}
		}
		List<Object> results = new ArrayList<>();
		for (Place p : found) results.add(json("formatted_address", p.address, "geometry", geometry(p)));
		return json("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
	}

	/** Venues within radius of ll whose name holds the query, nearest first; the phone is given as digits. */
	static Object venues(Map<String, String> q)
	{
		double[] at = point(q.get("ll"));
		List<Object> venues = new ArrayList<>();
		for (Place p : byDistance(at)) {
			long meters = Math.round(meters(p, at));
			if (meters <= Double.parseDouble(q.get("radius")) && p.name.toLowerCase().contains(q.get("query").toLowerCase())) {
				venues.add(json("id", p.id, "name", p.name, "contact", json("phone", p.phone.replaceAll("\\D", ""), "formattedPhone", p.phone),
						"location", json("address", p.address, "lat", p.lat, "lng", p.lng, "distance", meters),
						"stats", json("checkinsCount", p.checkins)));
			}
		}
		return json("meta", json("code", 200), "response", json("venues", venues));
	}

	/** Businesses whose international phone has the digits asked for. */
	static Object yelp(Map<String, String> q, String host)
	{
		String phone = q.get("phone").replaceAll("\\D", "");
		List<Object> businesses = new ArrayList<>();
		for (Place p : places) {
			if (p.international_phone.replaceAll("\\D", "").equals(phone)) {
				businesses.add(json("id", p.id, "name", p.name, "mobile_url", "http://m.yelp.com/biz/" + p.id,
						"rating_img_url_small", "http://" + host + StubServer.image("/yelp/stars_small_" + p.rating + ".png")));
			}
		}
		return json("message", json("code", "0", "text", "OK", "version", "1.1.1"), "businesses", businesses);
	}

	static Map<String, Object> geometry(Place p)
	{
		return json("location", json("lat", p.lat, "lng", p.lng));
	}

	static List<Place> byDistance(double[] at)
	{
		List<Place> sorted = new ArrayList<>(places);
		sorted.sort(Comparator.comparingDouble(p -> meters(p, at)));
		return sorted;
	}

	/** Great-circle distance in metres. */
	static double meters(Place p, double[] at)
	{
		double dLat = Math.toRadians(p.lat - at[0]), dLng = Math.toRadians(p.lng - at[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(at[0])) * Math.cos(Math.toRadians(p.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	static double[] point(String latLng)
	{
		String[] parts = latLng.split(",");
		return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
	}

	static Map<String, String> query(HttpExchange e)
	{
		Map<String, String> q = new HashMap<>();
		for (String pair : e.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	static Map<String, Object> json(Object... pairs)
	{
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
		return map;
	}

	static void reply(HttpExchange e, Object answer) throws IOException
	{
		byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		e.sendResponseHeaders(200, body.length);
		e.getResponseBody().write(body);
		e.close();
	}
}
