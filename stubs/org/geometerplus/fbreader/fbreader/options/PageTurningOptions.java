// Stands in for FBReader's org.geometerplus.fbreader.fbreader.options.PageTurningOptions (called members only).
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLEnumOption;

public class PageTurningOptions {
	/** The page-turn animations the menu offers; the names are the menu's. */
	public enum Animation {
		none, curl, slide, slideOldStyle, shift
	}

	public final ZLEnumOption<Animation> Animation_2 = new ZLEnumOption<Animation>("Options", "Animation", Animation.slide);
}
