// Stands in for FBReader's org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary (called members
// only): the reader's orientation and brightness settings, applied to the reading Activity.
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Activity;
import android.view.WindowManager;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

public class ZLAndroidLibrary extends ZLibrary {
	/** Brightness of the reading window, 1..100 percent. */
	public final ZLIntegerRangeOption ScreenBrightnessLevelOption = new ZLIntegerRangeOption("LookNFeel", "ScreenBrightnessLevel", 1, 100, 50);
	private final ZLStringOption myOrientationOption = new ZLStringOption("LookNFeel", "Orientation", "sensor");
	private Activity myActivity;

	/** sensor, portrait, landscape, reversePortrait or reverseLandscape. */
	public ZLStringOption getOrientationOption() {
		return myOrientationOption;
	}

	/** The reading Activity, or null when it is gone. */
	public void setActivity(Activity activity) {
		myActivity = activity;
	}

	@Override
	public void setScreenBrightness(int level) {
		ScreenBrightnessLevelOption.setValue(level);
		if (myActivity != null) {
			final WindowManager.LayoutParams attrs = myActivity.getWindow().getAttributes();
			attrs.screenBrightness = ScreenBrightnessLevelOption.getValue() / 100f;
			myActivity.getWindow().setAttributes(attrs);
		}
	}
}
