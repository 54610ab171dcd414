package com.prilevo.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtil {
	/**
	 * The body of a GET of url, checked to be JSON. IOException when the server can't be reached or
	 * answers other than 200, JSONException when the body is no JSON.
	 */
	public static String getJsonString(String url) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			String json = out.toString("UTF-8");
			Object value = new JSONTokener(json).nextValue();
			if (!(value instanceof JSONArray) && !(value instanceof JSONObject))
				throw new JSONException("no JSON from " + url);
			return json;
		} finally {
			conn.disconnect();
		}
	}
}
