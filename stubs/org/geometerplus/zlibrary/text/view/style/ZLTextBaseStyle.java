// Stands in for FBReader's org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle (called members only).
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

public class ZLTextBaseStyle {
	/** The text size in sp. */
	public final ZLIntegerRangeOption FontSizeOption = new ZLIntegerRangeOption("Style", "Base:fontSize", 10, 40, 20);
	/** Line spacing in tenths: PopupMenu offers 10, 15 and 20. */
	public final ZLIntegerRangeOption LineSpaceOption = new ZLIntegerRangeOption("Style", "Base:lineSpacing", 5, 30, 15);
}
