/*
 * Deletes a path with File.delete, which also removes an empty directory.
 */
package com.solroria.reader.model;

import java.io.File;

public class FileKit {
	/**
	 * Deletes one file; false when there is none or it cannot be deleted.
	 */
	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
