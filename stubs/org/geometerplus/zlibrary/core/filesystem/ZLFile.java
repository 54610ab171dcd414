// Stands in for FBReader's org.geometerplus.zlibrary.core.filesystem.ZLFile (called members only):
// a plain local file named by a "file://" URL.
package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;

public class ZLFile {
	private final String myPath;

	private ZLFile(String path) {
		myPath = path;
	}

	/** Takes "file://" + path. */
	public static ZLFile createFileByUrl(String url) {
		return new ZLFile(url.substring("file://".length()));
	}

	public String getPath() {
		return myPath;
	}

	/**
	 * Length in bytes, 0 when the file is missing.
	 */
	public long size() {
		return new File(myPath).length();
	}
}
