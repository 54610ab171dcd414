/*
 * Drives MainActivity's shelf screen end to end in one Robolectric test. It seeds the
 * BookCollection with ten small text files through Shelf, builds the activity, and then walks the
 * grid through several steps: opening a book, the two trailing tiles, a book whose file has
 * vanished, edit mode, deleting with and without the file, the menu and the back key. Each step
 * works on the shelf left by the one before it. So the title expected at position 1 moves from
 * book9 to book8 to book7 only if the earlier deletions run in this order.
 */
package books;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.normeren.xxreader.R;
import com.solroria.reader.ui.MainActivity;

import java.io.File;
import java.util.List;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The shelf screen: tiles, opening, a missing file, edit mode and deleting, menu and back. */
@RunWith(RobolectricTestRunner.class)
public class MainShelfTest {
	/**
	 * Set once the controller has run setup; the helpers reach the grid through its gv field.
	 */
	private MainActivity main;

	/**
	 * Builds a fresh tile from the adapter with no recycled view and reads its button text, so it
	 * works whether or not the grid has laid out any children.
	 */
	private String title(int position) {
		View tile = main.gv.getAdapter().getView(position, null, main.gv);
		return ((Button) tile.findViewById(R.id.gv_bt)).getText().toString();
	}

	/**
	 * Fires the grid's item click listener with a freshly built tile, passing the position as both
	 * position and id.
	 */
	private void tap(int position) {
		main.gv.performItemClick(main.gv.getAdapter().getView(position, null, main.gv), position, position);
	}

	@Test
	public void shelfJobs() throws Exception {
		// The collection is opened before any book is added, so Shelf.add finds an instance to
		// save into.
		BookCollection books = Shelf.open();
		// Ten books go in, one more than the nine the shelf shows, so the oldest (book1) is left
		// off the grid.
		for (int i = 1; i <= 10; i++) {
			Shelf.add(Shelf.file("Books/book" + i + ".txt", 1));
		}
		// setup runs the activity through create, start and resume, so the grid's adapter is ready
		// for the assertions below.
		ActivityController<MainActivity> shelf = Robolectric.buildActivity(MainActivity.class).setup();
		main = shelf.get();
		// nine books, newest first, then the introduce and add tiles
		assertEquals(11, main.gv.getAdapter().getCount());
		// The last-added book comes first: book10 at 0, book9 at 1, and so on down to book2 at 8.
		assertEquals("book10", title(0));
		assertEquals("book2", title(8));

		// Tile 0 starts the reader with book10 as the intent book; tiles 9 and 10 are the
		// introduce and add tiles after the nine books.
		tap(0);
		assertEquals("org.geometerplus.android.fbreader.FBReader", Shelf.next(main));
		assertEquals("book10", FBReaderApp.Instance().getIntentBook().getTitle());
		tap(9);
		assertEquals("com.normeren.xxreader.IntroduceActivity", Shelf.next(main));
		tap(10);
		assertEquals("com.solroria.reader.ui.FileActivity", Shelf.next(main));

		// a book whose file is gone is dropped
		Book gone = books.recentlyOpenedBooks(9).get(1);
		// Removes book9's file from disk while its record stays in the collection.
		new File(gone.File.getPath()).delete();
		// Tapping it must show the not-found toast, drop its record and start no activity.
		tap(1);
		assertEquals(main.getString(R.string.book_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(books.getBookByFile(gone.File.getPath()));
		assertNull(shadowOf(main).getNextStartedActivity());

		// long press: edit mode with that tile checked; tapping it again unchecks it
		shelf.pause().resume();
		// After the pause and resume, book8 is asserted at position 1, the slot book9 held.
		assertEquals("book8", title(1));
		// The long press passes a null view; it turns on edit mode and checks the pressed tile.
		main.gv.getOnItemLongClickListener().onItemLongClick(main.gv, null, 1, 1);
		assertTrue(main.GetShelfEditFlag());
		assertTrue(main.gv.isItemChecked(1));
		// Tapping the checked tile unchecks it, so del with nothing checked gives the
		// delete_without_file toast and leaves dialog_delete_confirm null.
		tap(1);
		main.findViewById(R.id.del).performClick();
		assertEquals(main.getString(R.string.delete_without_file), ShadowToast.getTextOfLatestToast());
		assertNull(main.dialog_delete_confirm);

		// delete book8 with its file, then book7 keeping its file
		File f8 = new File(books.recentlyOpenedBooks(9).get(1).File.getPath());
		tap(1);
		// del_file is turned on before del, so confirming removes the record and the file and also
		// leaves edit mode.
		main.findViewById(R.id.del_file).performClick();
		main.findViewById(R.id.del).performClick();
		main.dialog_delete_confirm.getContentView().findViewById(R.id.ok_button).performClick();
		assertFalse(main.GetShelfEditFlag());
		assertFalse(f8.exists());
		assertEquals("book7", title(1));
		// Edit mode is entered again from the menu, and this time book7 is deleted without turning
		// on del_file.
		shadowOf(main).clickMenuItem(R.id.menu_del);
		tap(1);
		main.findViewById(R.id.del).performClick();
		main.dialog_delete_confirm.getContentView().findViewById(R.id.ok_button).performClick();
		List<Book> left = books.recentlyOpenedBooks(9);
		// Seven remain from ten: book10, then book6 down to book1.
		assertEquals(7, left.size());
		assertEquals("book6", left.get(1).getTitle());
		// The record is gone but book7's file is still on disk.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Books/book7.txt").exists());

		// menu set opens the functions, back leaves edit mode, then warns before exit
		shadowOf(main).clickMenuItem(R.id.menu_set);
		assertEquals("com.prilevo.happyreader.FunctionActivity", Shelf.next(main));
		// Edit mode is entered first, so the first back only leaves it instead of warning.
		shadowOf(main).clickMenuItem(R.id.menu_del);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.GetShelfEditFlag());
		// Outside edit mode, back shows a toast with the fixed prefix checked below and does not
		// finish; only menu_exit finishes.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
		assertFalse(main.isFinishing());
		shadowOf(main).clickMenuItem(R.id.menu_exit);
		assertTrue(main.isFinishing());
	}
}
