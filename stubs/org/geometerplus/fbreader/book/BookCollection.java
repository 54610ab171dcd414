// Stands in for FBReader's org.geometerplus.fbreader.book.BookCollection (called members only):
// the shelf kept in the SQLite database books.db, which also holds the DiskBookFiles table of
// com.solroria.reader.diskfiledetect.ResultStorage_Sqlite.
package org.geometerplus.fbreader.book;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilevo.chapter.builder.ChapterBuilder;
import com.solroria.reader.model.FileKit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;

public class BookCollection implements IBookCollection {
	private static BookCollection ourInstance;

	private final Context myContext;
	private final SQLiteDatabase myDatabase;

	/**
	 * The collection of the context that FBReaderApp holds; it is opened again when that
	 * context belongs to another application object.
	 */
	public static synchronized BookCollection getInstance() {
		final Context context = FBReaderApp.Instance().getContext().getApplicationContext();
		if (ourInstance == null || ourInstance.myContext != context) {
			ourInstance = new BookCollection(context);
		}
		return ourInstance;
	}

	private BookCollection(Context context) {
		myContext = context;
		myDatabase = new SQLiteOpenHelper(context, "books.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// AUTOINCREMENT never hands out an id again, so a new book cannot meet the
				// chapter file of a removed one.
				db.execSQL("CREATE TABLE Books (book_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " file_path TEXT NOT NULL UNIQUE, recent INTEGER NOT NULL DEFAULT 0,"
						+ " chapter_status INTEGER NOT NULL DEFAULT 0,"
						+ " pos_page INTEGER, pos_offset INTEGER, pos_char INTEGER)");
				db.execSQL("CREATE TABLE IF NOT EXISTS DiskBookFiles (dir TEXT NOT NULL, name TEXT NOT NULL)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	@Override
	public synchronized Book createBookByFile(ZLFile file) {
		if (!new File(file.getPath()).isFile()) {
			return null;
		}
		final Book stored = getBookByFile(file.getPath());
		return stored != null ? stored : new Book(-1, file);
	}

	@Override
	public synchronized boolean saveBook(Book book) {
		if (book == null || !new File(book.File.getPath()).isFile()) {
			return false;
		}
		final ContentValues values = new ContentValues();
		values.put("recent", nextRecent());
		final Book stored = getBookByFile(book.File.getPath());
		if (stored != null) {
			book.myId = stored.myId;
			myDatabase.update("Books", values, "book_id = ?", args(stored.myId));
		} else {
			values.put("file_path", book.File.getPath());
			book.myId = myDatabase.insert("Books", null, values);
		}
		return book.myId != -1;
	}

	private long nextRecent() {
		final Cursor cursor = myDatabase.rawQuery("SELECT IFNULL(MAX(recent), 0) + 1 FROM Books", null);
		try {
			cursor.moveToFirst();
			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}

	@Override
	public synchronized void removeBook(Book book, boolean deleteFile) {
		myDatabase.delete("Books", "book_id = ?", args(book.myId));
		ChapterBuilder.removeBook((int)book.myId);
		if (deleteFile) {
			FileKit.deleteFile(book.File.getPath());
		}
	}

	@Override
	public synchronized List<Book> recentlyOpenedBooks(int max) {
		return books("SELECT book_id, file_path FROM Books ORDER BY recent DESC LIMIT ?", String.valueOf(max));
	}

	@Override
	public synchronized Book getBookByFile(String path) {
		final List<Book> found = books("SELECT book_id, file_path FROM Books WHERE file_path = ?", path);
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public synchronized Book getBookById(int id) {
		final List<Book> found = books("SELECT book_id, file_path FROM Books WHERE book_id = ?", String.valueOf(id));
		return found.isEmpty() ? null : found.get(0);
	}

	private List<Book> books(String sql, String arg) {
		final List<Book> list = new ArrayList<Book>();
		final Cursor cursor = myDatabase.rawQuery(sql, new String[] { arg });
		try {
			while (cursor.moveToNext()) {
				list.add(new Book(cursor.getLong(0), ZLFile.createFileByUrl("file://" + cursor.getString(1))));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 0 until ChapterBuilder stores a status, and for unknown books.
	 */
	@Override
	public synchronized int getBookChapterStatus(int bookId) {
		final Cursor cursor = myDatabase.rawQuery("SELECT chapter_status FROM Books WHERE book_id = ?", args(bookId));
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	@Override
	public synchronized void updateBookChapterStatus(int bookId, int status) {
		final ContentValues values = new ContentValues();
		values.put("chapter_status", status);
		myDatabase.update("Books", values, "book_id = ?", args(bookId));
	}

	/** The stored reading position, null when none. */
	public synchronized ZLTextFixedPosition getStoredPosition(long bookId) {
		final Cursor cursor = myDatabase.rawQuery(
				"SELECT pos_page, pos_offset, pos_char FROM Books WHERE book_id = ? AND pos_page IS NOT NULL", args(bookId));
		try {
			return cursor.moveToFirst() ? new ZLTextFixedPosition(cursor.getInt(0), cursor.getLong(1), cursor.getInt(2)) : null;
		} finally {
			cursor.close();
		}
	}

	public synchronized void storePosition(long bookId, ZLTextFixedPosition position) {
		final ContentValues values = new ContentValues();
		values.put("pos_page", position.getPageIndex());
		values.put("pos_offset", position.getFileOffset());
		values.put("pos_char", position.getCharIndex());
		myDatabase.update("Books", values, "book_id = ?", args(bookId));
	}

	private static String[] args(long id) {
		return new String[] { String.valueOf(id) };
	}
}
