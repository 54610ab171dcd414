/*
 * Holds one Handler bound to the main looper, created when the class loads; a Runnable posted to
 * it runs on the UI thread.
 */
package com.prilevo.happyreader;

import android.os.Handler;
import android.os.Looper;

/**
 * Shared handler of the main (UI) thread, for work posted from other threads.
 */
public class ThreadManager {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static Handler getMainHandler() {
		return mainHandler;
	}
}
