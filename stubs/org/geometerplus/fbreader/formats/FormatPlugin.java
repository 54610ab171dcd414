// Stands in for FBReader's org.geometerplus.fbreader.formats.FormatPlugin (the members TxtPlugin overrides).
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

public abstract class FormatPlugin {
	public enum Type {
		ANY, JAVA, NATIVE, EXTERNAL, NONE
	}

	/** The file type named by the plugin, e.g. "plain text". */
	protected final String myFileType;

	protected FormatPlugin(String fileType) {
		myFileType = fileType;
	}

	public abstract Type type();

	public abstract void readMetainfo(Book book) throws BookReadingException;

	public abstract void readUids(Book book) throws BookReadingException;

	public abstract void detectLanguageAndEncoding(Book book) throws BookReadingException;

	public abstract ZLImage readCover(ZLFile file);

	public abstract String readAnnotation(ZLFile file);
}
