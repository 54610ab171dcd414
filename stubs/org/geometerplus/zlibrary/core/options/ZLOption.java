// Stands in for FBReader's org.geometerplus.zlibrary.core.options.ZLOption (called members only):
// a named setting kept in the application's SharedPreferences.
package org.geometerplus.zlibrary.core.options;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class ZLOption {
	private static Context ourContext;
	protected final String myKey;

	/** FBReaderApp hands its Context here; without one, options keep their defaults. */
	public static void setContext(Context context) {
		ourContext = context != null && context.getApplicationContext() != null
				? context.getApplicationContext() : context;
	}

	protected ZLOption(String group, String name) {
		myKey = group + ":" + name;
	}

	protected static SharedPreferences preferences() {
		return ourContext == null ? null : ourContext.getSharedPreferences("zloptions", Context.MODE_PRIVATE);
	}

	/** True once a value was stored. */
	public boolean isSet() {
		final SharedPreferences prefs = preferences();
		return prefs != null && prefs.contains(myKey);
	}

	protected String getRaw(String defaultValue) {
		final SharedPreferences prefs = preferences();
		return prefs == null ? defaultValue : prefs.getString(myKey, defaultValue);
	}

	protected void setRaw(String value) {
		final SharedPreferences prefs = preferences();
		if (prefs != null) {
			prefs.edit().putString(myKey, value).apply();
		}
	}
}
