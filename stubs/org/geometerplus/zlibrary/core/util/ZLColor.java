// Stands in for FBReader's org.geometerplus.zlibrary.core.util.ZLColor (called members only):
// an opaque RGB colour.
package org.geometerplus.zlibrary.core.util;

public final class ZLColor {
	public final short Red;
	public final short Green;
	public final short Blue;

	/** Takes an Android colour int; its alpha is dropped. */
	public ZLColor(int argb) {
		Red = (short)((argb >> 16) & 0xFF);
		Green = (short)((argb >> 8) & 0xFF);
		Blue = (short)(argb & 0xFF);
	}

	/** The Android colour int, fully opaque. */
	public int intValue() {
		return 0xFF000000 | (Red << 16) | (Green << 8) | Blue;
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
