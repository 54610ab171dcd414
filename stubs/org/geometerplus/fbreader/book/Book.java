// Stands in for FBReader's org.geometerplus.fbreader.book.Book (called members only):
// a book of the shelf, one local file with its id in BookCollection.
package org.geometerplus.fbreader.book;

import com.normeren.xxreader.R;

import org.geometerplus.fbreader.formats.txt.TxtPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class Book {
	public final ZLFile File;
	/** The row id in books.db, -1 until saved. */
	public long myId;
	/** The open text, set by the reader. */
	public TxtPlugin bookcache;

	public Book(long id, ZLFile file) {
		myId = id;
		File = file;
	}

	public long getId() {
		return myId;
	}

	/**
	 * The file name without its extension: "/sdcard/a/Tale.txt" gives "Tale".
	 */
	public String getTitle() {
		String name = new java.io.File(File.getPath()).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public int getIconRes() {
		return R.drawable.file_type_txt;
	}
}
