// Stands in for FBReader's org.geometerplus.zlibrary.core.view.ZLViewEnums (called members only).
package org.geometerplus.zlibrary.core.view;

public interface ZLViewEnums {
	/** Which page a request is for; first means the start of the book. */
	enum PageIndex {
		previous, current, next, first
	}
}
