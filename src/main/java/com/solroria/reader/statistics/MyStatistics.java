/*
 * Wraps analytics event calls; statBaohuo sends the event id "baohuo" through
 * MobclickAgent.onEvent with the caller's context.
 */
package com.solroria.reader.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's own statistics events, sent through the analytics SDK.
 */
public class MyStatistics {

	/** Reports one start of the app (报活: "the app is alive"). */
	public static void statBaohuo(Context context) {
		MobclickAgent.onEvent(context, "baohuo");
	}
}
