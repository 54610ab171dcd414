/*
 * Fetches a URL's body as a string with a 3 s connect timeout and a 5 s read timeout. The stream
 * is closed when reading ends or fails.
 */
package com.prilevo.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;

public class JSONUtil {
	/**
	 * The body of a GET of url. IOException when the server can't be reached or answers an error;
	 * JSONException is declared for DownloadActivity, which parses the body itself.
	 */
	public static String getJsonString(String url) throws IOException, JSONException {
		// openConnection does not connect yet; getInputStream below opens the connection and
		// throws on failure.
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(3000);
		conn.setReadTimeout(5000);
		try (InputStream in = conn.getInputStream()) {
			// The body is decoded as UTF-8 whatever charset the server names.
			return IOUtils.toString(in, "UTF-8");
		}
	}
}
