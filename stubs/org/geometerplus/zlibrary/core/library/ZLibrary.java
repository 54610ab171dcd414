// Stands in for FBReader's org.geometerplus.zlibrary.core.library.ZLibrary (called members only).
package org.geometerplus.zlibrary.core.library;

public abstract class ZLibrary {
	private static ZLibrary ourImplementation;

	public static ZLibrary Instance() {
		return ourImplementation;
	}

	protected ZLibrary() {
		ourImplementation = this;
	}

	/** level is 0..100 of the reading window's brightness. */
	public abstract void setScreenBrightness(int level);
}
