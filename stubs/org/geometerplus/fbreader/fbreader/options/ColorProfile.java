// Stands in for FBReader's org.geometerplus.fbreader.fbreader.options.ColorProfile (called members only):
// "defaultLight" is the day profile the menu edits, "defaultDark" the night one.
package org.geometerplus.fbreader.fbreader.options;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

public class ColorProfile {
	public static final String DAY = "defaultLight";
	public static final String NIGHT = "defaultDark";
	private static final Map<String, ColorProfile> ourProfiles = new HashMap<String, ColorProfile>();

	public static synchronized ColorProfile get(String name) {
		ColorProfile profile = ourProfiles.get(name);
		if (profile == null) {
			profile = new ColorProfile(name);
			ourProfiles.put(name, profile);
		}
		return profile;
	}

	public final ZLColorOption BackgroundOption;
	public final ZLColorOption RegularTextOption;

	private ColorProfile(String name) {
		final boolean night = NIGHT.equals(name);
		BackgroundOption = new ZLColorOption("Colors", name + ":Background", new ZLColor(night ? 0xFF000000 : 0xFFF6ECD4));
		RegularTextOption = new ZLColorOption("Colors", name + ":Text", new ZLColor(night ? 0xFF8C8C8C : 0xFF3B2F1E));
	}
}
