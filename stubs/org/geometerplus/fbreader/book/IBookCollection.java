// Stands in for FBReader's org.geometerplus.fbreader.book.IBookCollection (called members only).
package org.geometerplus.fbreader.book;

import java.util.List;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public interface IBookCollection {
	/** The stored book of that path, else a new unsaved one; null when the file is missing. */
	Book createBookByFile(ZLFile file);

	/** Stores the book and puts it at the front of the recent list; true when it is stored. */
	boolean saveBook(Book book);

	void removeBook(Book book, boolean deleteFile);

	/** Newest first. */
	List<Book> recentlyOpenedBooks(int max);

	Book getBookByFile(String path);

	Book getBookById(int id);

	int getBookChapterStatus(int bookId);

	void updateBookChapterStatus(int bookId, int status);
}
