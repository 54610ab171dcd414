// Stands in for FBReader's org.geometerplus.fbreader.fbreader.options.PageTurningOptions (called members only).
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLEnumOption;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public class PageTurningOptions {
	public final ZLEnumOption<ZLViewEnums.Animation> Animation = new ZLEnumOption<ZLViewEnums.Animation>("Options", "Animation", ZLViewEnums.Animation.slide);
}
