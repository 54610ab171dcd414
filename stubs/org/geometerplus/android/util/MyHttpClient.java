package org.geometerplus.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Stands in for the app framework's HTTP helper (called members only): a form POST
 * (application/x-www-form-urlencoded, UTF-8) that returns the answer's body. A failed connection,
 * a timeout or an answer outside 2xx throws IOException.
 */
public class MyHttpClient {

	private static final int DEFAULT_TIMEOUT_MS = 10000;

	public static String post(String url, int timeoutMs, List<NameValuePair> infos)
			throws IOException {
		return post(url, timeoutMs, infos, new NameValuePair[0]);
	}

	public static String post(String url, List<NameValuePair> infos, NameValuePair... params)
			throws IOException {
		return post(url, DEFAULT_TIMEOUT_MS, infos, params);
	}

	private static String post(String url, int timeoutMs, List<NameValuePair> infos,
			NameValuePair[] params) throws IOException {
		if (url == null || url.isEmpty()) {
			throw new IOException("no url");
		}
		StringBuilder form = new StringBuilder();
		if (infos != null) {
			for (NameValuePair pair : infos) {
				append(form, pair);
			}
		}
		for (NameValuePair pair : params) {
			append(form, pair);
		}
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void append(StringBuilder form, NameValuePair pair) throws IOException {
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
				.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
	}
}
