// Stands in for FBReader's org.geometerplus.fbreader.formats.FormatPlugin (the members TxtPlugin overrides).
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

public abstract class FormatPlugin {
	/** No type is named: TxtPlugin's type() returns null. */
	public enum Type {
	}

	/**
	 * fileType is dropped here, while FBReader keeps it as the plugin's supported file type.
	 */
	protected FormatPlugin(String fileType) {
	}

	public abstract Type type();

	public abstract void readMetainfo(Book book) throws BookReadingException;

	public abstract void readUids(Book book) throws BookReadingException;

	public abstract void detectLanguageAndEncoding(Book book) throws BookReadingException;

	public abstract ZLImage readCover(ZLFile file);

	public abstract String readAnnotation(ZLFile file);
}
