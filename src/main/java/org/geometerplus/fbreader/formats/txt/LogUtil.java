/*
 * Sends TxtPlugin's debug and warning messages to logcat and measures named intervals.
 * startTimeMillis records a start time per tag in one shared map, and endTimeMillis takes it out
 * and logs the elapsed milliseconds; startTime and endTime do the same.
 */
package org.geometerplus.fbreader.formats.txt;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * TxtPlugin's debug log: paging steps and timings go to logcat under "TxtPlugin".
 */
public class LogUtil {
	private static final String TAG = "TxtPlugin";
	private static final Map<String, Long> startMillis = new HashMap<String, Long>();

	public static void writefile(String message) {
		Log.d(TAG, message.trim());
	}

	public static synchronized void startTimeMillis(String tag) {
		startMillis.put(tag, System.currentTimeMillis());
	}

	public static synchronized void endTimeMillis(String tag) {
		// Removing the entry means that an end with no matching start, or a second end, logs
		// nothing.
		final Long start = startMillis.remove(tag);
		if (start != null) {
			Log.d(TAG, tag + " took " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	public static void startTime(String tag) {
		startTimeMillis(tag);
	}

	public static void endTime(String tag) {
		endTimeMillis(tag);
	}

	/** A case the paging code does not expect. */
	public static void tomodify(String message) {
		Log.w(TAG, "unexpected: " + message);
	}

	public static void warning(String message) {
		Log.w(TAG, message);
	}
}
