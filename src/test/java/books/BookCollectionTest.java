/*
 * Robolectric tests of BookCollection that use Shelf for the collection and test files. One test
 * shows that a file deleted after its Book was made is neither saved nor made again. The other
 * shows that position and chapter status are stored per book id and do not survive removal.
 */
package books;

import static org.junit.Assert.*;

import java.io.File;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The collection's rules for missing files, positions, chapter status and removal. */
@RunWith(RobolectricTestRunner.class)
public class BookCollectionTest {
	@Test
	public void missingFileIsNotABook() throws Exception {
		BookCollection books = Shelf.open();
		File f = Shelf.file("Books/gone.txt", 1);
		Book book = books.createBookByFile(ZLFile.createFileByUrl("file://" + f.getPath()));
		f.delete();
		// With the file gone, saving fails and nothing is stored, so the recent list stays empty.
		assertFalse(books.saveBook(book));
		assertNull(books.createBookByFile(ZLFile.createFileByUrl("file://" + f.getPath())));
		assertFalse(books.saveBook(null));
		assertTrue(books.recentlyOpenedBooks(9).isEmpty());
	}

	@Test
	public void removedBookComesBackFresh() throws Exception {
		BookCollection books = Shelf.open();
		Book book = Shelf.add(Shelf.file("Books/a.txt", 1));
		assertNull(books.getStoredPosition(book.getId()));
		assertEquals(0, books.getBookChapterStatus((int) book.getId()));
		// Stored as page 3, file offset 4096 and char 7, then read back field by field.
		books.storePosition(book.getId(), new ZLTextFixedPosition(3, 4096L, 7));
		books.updateBookChapterStatus((int) book.getId(), 1);
		ZLTextFixedPosition stored = books.getStoredPosition(book.getId());
		assertEquals(3, stored.getPageIndex());
		assertEquals(4096L, stored.getFileOffset());
		assertEquals(7, stored.getCharIndex());
		assertEquals(1, books.getBookChapterStatus((int) book.getId()));

		// After removeBook(book, false) the old id no longer resolves to a book.
		books.removeBook(book, false);
		assertNull(books.getBookById((int) book.getId()));
		// added again: a new id, so no old position or chapter file applies
		Book again = Shelf.add(new File(book.File.getPath()));
		assertNotEquals(book.getId(), again.getId());
		assertNull(books.getStoredPosition(again.getId()));
		assertEquals(0, books.getBookChapterStatus((int) again.getId()));
	}
}
