// Stands in for FBReader's org.geometerplus.zlibrary.core.options.ZLOption (called members only):
// a named setting kept in the application's SharedPreferences.
package org.geometerplus.zlibrary.core.options;

import android.content.Context;
import android.content.SharedPreferences;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public abstract class ZLOption {
	private final String myKey;

	protected ZLOption(String group, String name) {
		myKey = group + ":" + name;
	}

	/** The preferences of the Context that FBReaderApp holds. */
	private static SharedPreferences preferences() {
		// Options live in the SharedPreferences file "zloptions" here, while FBReader keeps them
		// in its own config store.
		return FBReaderApp.Instance().getContext().getSharedPreferences("zloptions", Context.MODE_PRIVATE);
	}

	/** True once a value was stored. */
	public boolean isSet() {
		return preferences().contains(myKey);
	}

	protected String getRaw(String defaultValue) {
		return preferences().getString(myKey, defaultValue);
	}

	protected void setRaw(String value) {
		preferences().edit().putString(myKey, value).apply();
	}
}
