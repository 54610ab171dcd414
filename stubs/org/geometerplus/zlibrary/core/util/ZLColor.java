// Stands in for FBReader's org.geometerplus.zlibrary.core.util.ZLColor (called members only):
// an opaque RGB colour.
package org.geometerplus.zlibrary.core.util;

public final class ZLColor {
	private final int myValue;

	/** Takes an Android colour int; its alpha is dropped. */
	public ZLColor(int argb) {
		myValue = 0xFF000000 | argb;
	}

	/** The Android colour int, fully opaque. */
	public int intValue() {
		// The alpha bits stay set here, while FBReader's intValue gives only the RGB bits.
		return myValue;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ZLColor && ((ZLColor)other).intValue() == intValue();
	}

	@Override
	public int hashCode() {
		return intValue();
	}
}
