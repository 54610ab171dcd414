// Stands in for FBReader's org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection (called members only).
package org.geometerplus.zlibrary.text.view.style;

public class ZLTextStyleCollection {
	private final ZLTextBaseStyle myBaseStyle = new ZLTextBaseStyle();

	public ZLTextBaseStyle getBaseStyle() {
		return myBaseStyle;
	}
}
