package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the web services the app calls, which can't be reached from here: it answers on
 * localhost, computing every reply from the request and its data. Point the app at it with the
 * system property placebook.server=http://localhost:PORT.
 *
 * Start: see README.md ("stubs/").
 */
public class StubServer
{
	/** The image paths handed out in replies; each is served stubs/server/image.png, any other gets 404. */
	private static final Set<String> images = ConcurrentHashMap.newKeySet();

	/** Records an image path a reply hands out, and returns it. */
	static String image(String path)
	{
		images.add(path);
		return path;
	}

	/** Starts the server on the given port (0 = a free one); getAddress().getPort() tells which. */
	public static HttpServer start(int port) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		SearchService.register(server);
		ListsService.register(server);
		HttpHandler image = e -> {
			boolean handedOut = images.contains(e.getRequestURI().getPath());
			byte[] png = handedOut ? Files.readAllBytes(Path.of("stubs/server/image.png")) : new byte[0];
			e.sendResponseHeaders(handedOut ? 200 : 404, handedOut ? png.length : -1);
			e.getResponseBody().write(png);
			e.close();
		};
		server.createContext("/images/", image);
		server.createContext("/yelp/", image);
		server.start();
		return server;
	}

	/** Starts the server on a free port and points the app in this JVM at it (placebook.server). */
	public static HttpServer startForApp() throws Exception
	{
		HttpServer server = start(0);
		System.setProperty("placebook.server", "http://localhost:" + server.getAddress().getPort());
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stub server on http://localhost:" + server.getAddress().getPort());
	}
}
