package org.geometerplus.android.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;

/**
 * Stands in for the app framework's HTTP helper (called members only): a form POST
 * (application/x-www-form-urlencoded, UTF-8) that returns the answer's body. A failed connection,
 * a timeout or an error answer throws IOException.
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
		StringBuilder form = new StringBuilder();
		if (infos != null) {
			for (NameValuePair pair : infos) {
				append(form, pair);
			}
		}
		for (NameValuePair pair : params) {
			append(form, pair);
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return IOUtils.toString(conn.getInputStream(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void append(StringBuilder form, NameValuePair pair) throws IOException {
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
				.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
	}
}
