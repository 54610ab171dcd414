// Stands in for FBReader's org.geometerplus.zlibrary.core.filesystem.ZLFile (called members only):
// a plain local file named by a "file://" URL or a path.
package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;

public class ZLFile {
	private final String myPath;

	private ZLFile(String path) {
		myPath = path;
	}

	/**
	 * Takes "file://" + path (or a bare path); null for null or an empty path.
	 */
	public static ZLFile createFileByUrl(String url) {
		if (url == null) {
			return null;
		}
		String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
		return path.isEmpty() ? null : new ZLFile(path);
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
