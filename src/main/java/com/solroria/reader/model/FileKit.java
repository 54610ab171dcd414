package com.solroria.reader.model;

import java.io.File;

public class FileKit {
	/**
	 * Deletes one file; false when there is none or it cannot be deleted.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		final File file = new File(path);
		return file.isFile() && file.delete();
	}
}
