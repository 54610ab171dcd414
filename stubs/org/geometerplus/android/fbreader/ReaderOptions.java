// Stands in for the reader options of the FBReader-based reader (called members only): the app's
// own settings, each persisted in the SharedPreferences file "reader_options" of the context that
// FBReaderApp holds.
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.content.SharedPreferences;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ReaderOptions {
	public static final ReaderOptions Instance = new ReaderOptions();

	/** Extra folders for the disk scan, "a|b" (relative to external storage). */
	public final Option<String> disk_scan_white_list = new Option<String>("disk_scan_white_list", "");
	/** Minutes between eye-protect prompts while reading; 0 is off. */
	public final Option<Integer> minutes_for_eye_protect = new Option<Integer>("minutes_for_eye_protect", 0);
	/** Minutes the screen stays on while reading; 0 is always on. */
	public final Option<Integer> minutes_for_close_screen = new Option<Integer>("minutes_for_close_screen", 0);
	/** Hides the reader's footer (chapter title and page number). */
	public final Option<Boolean> read_no_footer = new Option<Boolean>("read_no_footer", false);

	private ReaderOptions() {
	}

	private static SharedPreferences preferences() {
		return FBReaderApp.Instance().getContext().getSharedPreferences("reader_options", Context.MODE_PRIVATE);
	}

	public static class Option<T> {
		private final String name;
		private final T defaultValue;

		Option(String name, T defaultValue) {
			this.name = name;
			this.defaultValue = defaultValue;
		}

		@SuppressWarnings("unchecked")
		public T get() {
			SharedPreferences prefs = preferences();
			if (defaultValue instanceof Integer) {
				return (T) Integer.valueOf(prefs.getInt(name, (Integer) defaultValue));
			} else if (defaultValue instanceof Boolean) {
				return (T) Boolean.valueOf(prefs.getBoolean(name, (Boolean) defaultValue));
			}
			return (T) prefs.getString(name, (String) defaultValue);
		}

		public void set(T value) {
			SharedPreferences.Editor editor = preferences().edit();
			if (value instanceof Integer) {
				editor.putInt(name, (Integer) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(name, (Boolean) value);
			} else {
				editor.putString(name, (String) value);
			}
			editor.commit();
		}
	}
}
