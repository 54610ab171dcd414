package com.prilevo.happyreader;

import android.os.Handler;
import android.os.Looper;

/**
 * Shared handler of the main (UI) thread, for work posted from other threads.
 */
public class ThreadManager {

	private static Handler mainHandler;

	public static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
