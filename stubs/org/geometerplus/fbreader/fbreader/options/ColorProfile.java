// Stands in for FBReader's org.geometerplus.fbreader.fbreader.options.ColorProfile (called members only):
// "defaultLight" is the day profile the menu edits, "defaultDark" the night one.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

public class ColorProfile {
	public static final String DAY = "defaultLight";
	public static final String NIGHT = "defaultDark";

	/** The options live in the preferences, so a new profile reads the stored colours. */
	public static ColorProfile get(String name) {
		// A new profile is made on every call here, while FBReader caches one profile per name.
		return new ColorProfile(name);
	}

	public final ZLColorOption BackgroundOption;
	public final ZLColorOption RegularTextOption;

	private ColorProfile(String name) {
		final boolean night = NIGHT.equals(name);
		BackgroundOption = new ZLColorOption("Colors", name + ":Background", new ZLColor(night ? 0xFF000000 : 0xFFF6ECD4));
		RegularTextOption = new ZLColorOption("Colors", name + ":Text", new ZLColor(night ? 0xFF8C8C8C : 0xFF3B2F1E));
	}
}
