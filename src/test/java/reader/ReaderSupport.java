/*
 * Shared helpers for the reader tests. They write a generated novel into the Books folder of
 * external storage and register it with BookCollection, open FBReader on it, tap the page, read
 * the page's rows from its content description and the footer's texts, and page until the page
 * stops changing. shelve creates the FBReaderApp instance that open reaches through
 * FBReaderApp.Instance(), so a test shelves before it opens. Every UI step ends with idle so that
 * work posted to the main looper has run before the test checks anything.
 */
package reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.normeren.xxreader.R;
import com.prilevo.chapter.builder.ChapterBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A made-up novel on the shelf, the reading screen, its taps and what it shows. */
final class ReaderSupport {
	/**
	 * The numerals for chapters one to five, used both in the titles and in the body sentences, so
	 * each chapter's text differs.
	 */
	static final String[] NUM = { "一", "二", "三", "四", "五" };

	/** Five chapters "第N章 风起之N" of "　　"-indented paragraphs; the last is longest. */
	static String novel(boolean titles) {
		// Chapters 0 to 3 get 6 paragraphs and the last gets 12. Paragraph p has 3 + p%3
		// sentences, so 3, 4, 5, 3, 4, 5. Every line ends in CRLF. With titles false only the
		// title lines are left out.
		StringBuilder b = new StringBuilder();
		for (int c = 0; c < 5; c++) {
			if (titles) b.append("第").append(NUM[c]).append("章 风起之").append(NUM[c]).append("\r\n");
			for (int p = 0; p < (c == 4 ? 12 : 6); p++) {
				b.append("\u3000\u3000");
				// Each sentence names its chapter, paragraph and sentence index, so pages differ
				// and the flattened checks catch text that is lost or repeated.
				for (int s = 0; s < 3 + p % 3; s++) b.append(NUM[c]).append("卷").append(p).append("段").append(s).append("句，山高水长云卷云舒。");
				b.append("\r\n");
			}
		}
		return b.toString();
	}

	static String flat(String s) {
		// Removes CR, LF and U+3000, because page rows carry line breaks and indents in other
		// places than the source.
		return s.replaceAll("[\r\n\u3000]", "");
	}

	static Book shelve(String name, String text, String charset) throws Exception {
		// Creates the app instance before BookCollection is used; each call makes a new one.
		new FBReaderApp(RuntimeEnvironment.getApplication());
		File f = new File(Environment.getExternalStorageDirectory(), "Books/" + name);
		f.getParentFile().mkdirs();
		// Writes the text in the given charset, so the same novel gets different byte offsets in
		// GBK and UTF-8.
		Files.write(f.toPath(), text.getBytes(charset));
		Book book = BookCollection.getInstance().createBookByFile(ZLFile.createFileByUrl("file://" + f.getPath()));
		BookCollection.getInstance().saveBook(book);
		return book;
	}

	static ActivityController<FBReader> open(Book book) {
		FBReaderApp.Instance().setIntentBook(book);
		// setup runs create, start and resume; the idle lets the first page lay out.
		ActivityController<FBReader> c = Robolectric.buildActivity(FBReader.class).setup();
		idle();
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The chapter list once ChapterBuilder has built it (at most 10 s). */
	static List<String> chapters(Book book) throws Exception {
		List<String> list = null;
		// Polls up to 200 times at 50 ms, 10 s in all, and returns null if no list ever appears.
		for (int i = 0; i < 200 && (list = ChapterBuilder.getBookChapters((int) book.myId, null)) == null; i++) Thread.sleep(50);
		return list;
	}

	/** A tap on the page at x (0..1 across). */
	static void tap(Activity a, float x) {
		View w = a.findViewById(R.id.reader_widget);
		long t = SystemClock.uptimeMillis();
		// Down and up share one time and one point at mid-height, so the reader gets a tap, not a
		// drag. The tests use 0.1 to go back, 0.9 to go forward and 0.5 for the menu.
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * w.getWidth(), w.getHeight() / 2f, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x * w.getWidth(), w.getHeight() / 2f, 0));
		idle();
	}

	static PopupWindow popup() {
		// The latest popup the application showed, which need not be showing any more.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The page's text, row by row (the widget's content description). */
	static String page(Activity a) {
		return String.valueOf(a.findViewById(R.id.reader_widget).getContentDescription());
	}

	static String footer(Activity a) {
		return ((TextView) a.findViewById(R.id.reader_footer_title)).getText() + " "
				+ ((TextView) a.findViewById(R.id.reader_footer_page)).getText();
	}

	/** Taps at x until the page stays; returns the pages passed, the first included. */
	static List<String> turnAll(Activity a, float x) {
		List<String> pages = new ArrayList<>();
		pages.add(page(a));
		// Stops at the first tap that leaves the page unchanged, so that repeated last page is not
		// added twice. 60 taps at most.
		for (int i = 0; i < 60; i++) {
			tap(a, x);
			if (page(a).equals(pages.get(pages.size() - 1))) break;
			pages.add(page(a));
		}
		return pages;
	}
}
