// Stands in for FBReader's org.geometerplus.fbreader.fbreader.options.ViewOptions (called members only).
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class ViewOptions {
	/** First-line indent: TxtPlugin puts two full-width spaces before each paragraph. */
	public final ZLBooleanOption SegmentIndent = new ZLBooleanOption("Options", "SegmentIndent", true);
	private final ZLTextStyleCollection myTextStyleCollection = new ZLTextStyleCollection();

	public ZLTextStyleCollection getTextStyleCollection() {
		return myTextStyleCollection;
	}
}
