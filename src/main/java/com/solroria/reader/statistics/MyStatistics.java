package com.solroria.reader.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's own statistics events, sent through the analytics SDK.
 */
public class MyStatistics {

	/** Event id of the start report (报活: "the app is alive"). */
	public static final String EVENT_BAOHUO = "baohuo";

	/** Reports one start of the app. */
	public static void statBaohuo(Context context) {
		MobclickAgent.onEvent(context.getApplicationContext(), EVENT_BAOHUO);
	}
}
