/*
 * Helpers shared by the shelf tests. open makes a new FBReaderApp on the Robolectric application
 * and returns the collection. file writes zero-filled files under external storage, and add
 * registers such a file as a saved book. next reads which activity was started last, and await
 * pumps the main looper until a condition holds.
 */
package books;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.robolectric.RuntimeEnvironment;

/** Test inputs: files in external storage and books on the shelf. */
final class Shelf {
	/** A fresh reader application on this test's context, as the start activities make it. */
	static BookCollection open() {
		// The new instance is not kept; only its construction matters before getInstance is read.
		new FBReaderApp(RuntimeEnvironment.getApplication());
		return BookCollection.getInstance();
	}

	/** A text file of kb kilobytes (at least 100 bytes) under external storage. */
	static File file(String path, int kb) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		// Creates the missing folders, so nested paths such as Books/book1.txt can be written.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// kb 1 gives 1024 zero bytes; kb 0 still gives 100.
		out.write(new byte[Math.max(100, kb * 1024)]);
		out.close();
		return f;
	}

	static Book add(File f) {
		// The book is made from a file URL built on the absolute path and saved before it is
		// returned.
		Book book = BookCollection.getInstance().createBookByFile(ZLFile.createFileByUrl("file://" + f.getPath()));
		BookCollection.getInstance().saveBook(book);
		return book;
	}

	static String next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so repeated calls walk through the
		// started activities in order. With none left, this throws NullPointerException.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Runs the main looper (advancing its clock by step) until done, for at most 10 s. */
	static void await(BooleanSupplier done, long stepMs) throws Exception {
		// 200 rounds of a 50 ms sleep give about 10 s. On timeout it returns quietly, so the
		// caller must assert the condition itself.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
		}
	}
}
