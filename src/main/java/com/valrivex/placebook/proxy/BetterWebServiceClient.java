package com.valrivex.placebook.proxy;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Web service calls: each sends one request with an optional header (and a JSON body) and returns
 * the reply body as a stream, or null when the call fails.
 *
 * When the system property placebook.server is set (e.g. http://localhost:8089), every request
 * (and the group image, see serverURL) keeps its path and query and goes to that scheme, host and
 * port instead.
 */
public class BetterWebServiceClient
{
	public InputStream retrieveStream(String url, String headerValue, String headerName)
	{
		return send("GET", url, headerValue, headerName, null);
	}

	public InputStream postData(String url, String headerValue, String headerName, String body)
	{
		return send("POST", url, headerValue, headerName, body);
	}

	public InputStream putData(String url, String headerValue, String headerName, String body)
	{
		return send("PUT", url, headerValue, headerName, body);
	}

	public InputStream deleteData(String url, String headerValue, String headerName)
	{
		return send("DELETE", url, headerValue, headerName, null);
	}

	private InputStream send(String method, String url, String headerValue, String headerName, String body)
	{
		try {
			// A malformed url or server makes serverURL throw; the catch turns that into null.
			HttpURLConnection connection = (HttpURLConnection) new URL(serverURL(url)).openConnection();
			connection.setRequestMethod(method);
			if (headerName != null) {
				// A named header with a null value is sent with an empty value.
				connection.setRequestProperty(headerName, headerValue == null ? "" : headerValue);
			}
			// Only a request with a body gets output and a Content-Type.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Status 400 or more gives the error body, so an HTTP error still returns a readable
			// reply.
			return connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String serverURL(String url) throws Exception
	{
		String server = System.getProperty("placebook.server");
		if (server == null || server.isEmpty()) return url;
		URL original = new URL(url);
		String file = original.getFile();
		return server.replaceAll("/+$", "") + (file.isEmpty() ? "/" : file);
	}
}
