// Stands in for FBReader's org.geometerplus.zlibrary.core.view.ZLViewEnums (called members only).
package org.geometerplus.zlibrary.core.view;

public interface ZLViewEnums {
	/** Which page a request is for; first means the start of the book. */
	enum PageIndex {
		/**
		 * first exists only in this stub; FBReader's PageIndex has previous, current and next.
		 */
		previous, current, next, first
	}

	/** The page-turn animations the menu offers; the names are the menu's. */
	enum Animation {
		none, curl, slide, slideOldStyle, shift
	}
}
