package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent). Nothing is sent
 * anywhere: each call is kept in {@link #calls} as "method ContextClass" so a test can see it.
 */
public class MobclickAgent {
	public static final List<String> calls = new ArrayList<String>();

	public static void onResume(Context context) {
		record("onResume", context, null);
	}

	public static void onPause(Context context) {
		record("onPause", context, null);
	}

	public static void onEvent(Context context, String eventId) {
		record("onEvent", context, eventId);
	}

	private static void record(String method, Context context, String detail) {
		calls.add(method + " " + context.getClass().getSimpleName() + (detail == null ? "" : " " + detail));
	}
}
