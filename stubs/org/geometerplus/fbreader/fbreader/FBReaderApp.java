// Stands in for FBReader's org.geometerplus.fbreader.fbreader.FBReaderApp (called members only): the
// process-wide reader application. It holds the Context of the shelf and the options, the book the
// reading screen opens, that screen's text view and widget, and the day/night action.
package org.geometerplus.fbreader.fbreader;

import android.content.Context;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class FBReaderApp {
	private static FBReaderApp ourInstance;

	public static FBReaderApp Instance() {
		return ourInstance;
	}

	private Context myContext;
	/** The book the next reading screen opens. */
	public Book only4intent;
	/** The reading screen's text view, null until a book is opened. */
	public ZLTextView BookTextView;
	private ZLAndroidWidget myWidget;
	private final ZLBooleanOption myNightModeOption = new ZLBooleanOption("Colors", "NightMode", false);

	public FBReaderApp(Context context) {
		ourInstance = this;
		setContext(context);
		if (ZLibrary.Instance() == null) {
			new ZLAndroidLibrary();
		}
	}

	public void setContext(Context context) {
		myContext = context;
	}

	public Context getContext() {
		return myContext;
	}

	public Book getIntentBook() {
		return only4intent;
	}

	public void setIntentBook(Book book) {
		only4intent = book;
	}

	public ZLTextView getTextView() {
		return BookTextView;
	}

	public ZLAndroidWidget getViewWidget() {
		return myWidget;
	}

	public void setViewWidget(ZLAndroidWidget widget) {
		myWidget = widget;
	}

	/** Stores the current page of the open book as its reading position. */
	public void storePosition() {
		final ZLTextFixedPosition position = BookTextView.getPosition();
		if (position != null) {
			BookCollection.getInstance().storePosition(only4intent.getId(), position);
		}
	}

	public void clearTextCaches() {
		BookTextView.clearCaches();
	}

	/** The colours the page is painted with. */
	public ColorProfile getColorProfile() {
		// Night mode is a boolean option here, while FBReader keeps the colour profile's name in
		// ViewOptions.
		return ColorProfile.get(myNightModeOption.getValue() ? ColorProfile.NIGHT : ColorProfile.DAY);
	}

	/** "night" and "day" switch the page's colours. */
	public void runAction(String action) {
		// Only these two ids do anything here, and every other id is ignored, while FBReader runs
		// whatever action is registered under the id.
		if ("night".equals(action) || "day".equals(action)) {
			myNightModeOption.setValue("night".equals(action));
			clearTextCaches();
			myWidget.repaint();
		}
	}

	/** "day" is offered in night mode, "night" in day mode. */
	public boolean isActionVisible(String action) {
		return ("day".equals(action) && myNightModeOption.getValue())
				|| ("night".equals(action) && !myNightModeOption.getValue());
	}

	public boolean isActionEnabled(String action) {
		return isActionVisible(action);
	}
}
