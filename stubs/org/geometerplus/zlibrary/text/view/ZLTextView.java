// Stands in for FBReader's org.geometerplus.zlibrary.text.view.ZLTextView (called members only): the
// page of a plain-text book. The app's own TxtPlugin pages the file; this view lays its strings out in
// rows (a plain stand-in renderer: full-width chars one font size wide, others half) and tells TxtPlugin
// how much of them a page held.
package org.geometerplus.zlibrary.text.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.fbreader.formats.txt.TxtPlugin;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;

public class ZLTextView {
	/** Told after each page the view lays out. */
	public interface PageListener {
		void onPageChanged(ZLTextView view);
	}

	/** The page shown, as TxtPlugin numbers it. */
	public int viewcurrentpageindex;

	private final TxtPlugin myPlugin;
	private final ViewOptions myOptions;
	private final long myTextStart;
	private PageListener myListener;
	private int myWidth = 320;
	private int myHeight = 480;
	private float myDensity = 1;
	/** The strings TxtPlugin gave for the current page, and the rows shown (null: lay out again). */
	private List<String> myContent;
	private List<String> myRows;

	private static final class Fit {
		final List<String> rows = new ArrayList<String>();
		int count;
		int offset;
	}

	/**
	 * @param path the book's file; the view skips its leading line breaks to know where the text starts
	 */
	public ZLTextView(TxtPlugin plugin, ViewOptions options, String path, int page) {
		myPlugin = plugin;
		myOptions = options;
		myTextStart = textStart(path);
		viewcurrentpageindex = page;
	}

	private static long textStart(String path) {
		long offset = 0;
		try {
			final InputStream in = new java.io.FileInputStream(path);
			try {
				for (int b = in.read(); b == 0x0d || b == 0x0a; b = in.read()) {
					offset++;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
		}
		return offset;
	}

	public void setListener(PageListener listener) {
		myListener = listener;
	}

	/** A size that changes the rows drops every page but the current one, which is laid out again. */
	public void setSize(int width, int height, float density) {
		final int rows = rowsPerPage();
		final float rowWidth = rowWidth();
		myWidth = width;
		myHeight = height;
		myDensity = density;
		if (rows == rowsPerPage() && rowWidth == rowWidth()) {
			return;
		}
		if (myContent != null) {
			myPlugin.DeleteAllPageExceptCurrent(viewcurrentpageindex, TxtPlugin.pagerefreshreason.configechanged);
		}
		myRows = null;
	}

	/** The current page is laid out again when next needed (options changed). */
	public void clearCaches() {
		myRows = null;
	}

	public void preparePage() {
		if (myRows == null && !show(viewcurrentpageindex, ZLViewEnums.PageIndex.current, -1, 0)) {
			myContent = null;
			myRows = Collections.emptyList();
		}
	}

	/** The text of the page shown, row by row. */
	public String getPageText() {
		preparePage();
		final StringBuilder text = new StringBuilder();
		for (String row : myRows) {
			text.append(row).append('\n');
		}
		return text.toString();
	}

	/** The current page as BookCollection stores it, or null. */
	public ZLTextFixedPosition getPosition() {
		final ZLTextWordCursor cursor = myPlugin.getCurrentPosition4Save(viewcurrentpageindex);
		return cursor == null ? null
				: new ZLTextFixedPosition(cursor.getParagraphIndex(), cursor.getElementIndex(), cursor.getCharIndex());
	}

	/** Makes page the current one, starting at the line at or after file offset. */
	public void gotoProgress(int page, long offset) {
		// TxtPlugin keeps every cached page with the jump's number, so all of them go first.
		myPlugin.DeleteAllPageExceptCurrent(Integer.MIN_VALUE, TxtPlugin.pagerefreshreason.createpage);
		myPlugin.initRandomPage(page, offset, rowsPerPage(), charsPerRow());
		viewcurrentpageindex = page;
		myContent = null;
		myRows = null;
		preparePage();
	}

	/** Turns one page; false when there is none that way. */
	public boolean turnPage(boolean forward) {
		preparePage();
		if (myContent == null) {
			return false;
		}
		final int page = viewcurrentpageindex;
		if (forward) {
			return myPlugin.maxpagecount != page && show(page + 1, ZLViewEnums.PageIndex.current, -1, 0);
		}
		final ZLTextWordCursor start = myPlugin.getCurrentPosition4Save(page);
		if (start != null && start.getElementIndex() <= myTextStart) {
			if (start.getCharIndex() <= 0) {
				return false;
			}
			// The page starts inside the first line: page 0 is that line up to here.
			return show(0, ZLViewEnums.PageIndex.first, 0, -myContent.get(0).length());
		}
		if (!show(page - 1, ZLViewEnums.PageIndex.current, -1, 0)) {
			return false;
		}
		if (viewcurrentpageindex < 0) {
			show(0, ZLViewEnums.PageIndex.first, -1, 0);
		}
		return true;
	}

	/**
	 * Asks TxtPlugin for a page and fits it. limitIndex/limitChars end the page early at that string
	 * (a negative limitChars counts from the string's end); -1 means no limit.
	 */
	private boolean show(int page, ZLViewEnums.PageIndex how, int limitIndex, int limitChars) {
		final List<ZLViewEnums.PageIndex> mode = new ArrayList<ZLViewEnums.PageIndex>();
		mode.add(how);
		final List<String> content = myPlugin.getBookContent(page, rowsPerPage(), charsPerRow(), mode);
		if (content.isEmpty()) {
			return false;
		}
		final String leftFirst = myContent != null && !myContent.isEmpty() ? myContent.get(0) : null;
		final Fit fit;
		final boolean backward = mode.get(0) == ZLViewEnums.PageIndex.previous;
		if (backward) {
			fit = fitBackward(content, leftFirst);
			// TxtPlugin renumbers all pages when a page built back at number 1 has text before it;
			// page 0 (or -1) is asked as 1 so that text stays reachable.
			final int asked = Math.max(page, 1);
			page += myPlugin.modifylastPage(page, fit.count, fit.offset, asked) - asked;
		} else {
			if (limitIndex >= 0 && limitChars < 0 && limitIndex < content.size()) {
				limitChars = Math.max(0, content.get(limitIndex).length() + limitChars);
			}
			fit = fitForward(content, limitIndex, limitChars);
			myPlugin.modifynextPage(page, fit.count, fit.offset, fit.rows.size() >= rowsPerPage());
		}
		viewcurrentpageindex = page;
		myContent = content;
		myRows = fit.rows;
		final ZLTextWordCursor start = myPlugin.getCurrentPosition4Save(page);
		if (page != 0 && start != null && start.getElementIndex() <= myTextStart && start.getCharIndex() <= 0) {
			// The book's first page: number it 0, keeping what a page built back held.
			final String last = content.get(content.size() - 1);
			final boolean lastShown = fit.rows.size() > 0 && !isBlank(last) && !last.equals(leftFirst);
			return backward
					? show(0, ZLViewEnums.PageIndex.first, content.size() - 1, lastShown ? last.length() : 0)
					: show(0, ZLViewEnums.PageIndex.first, -1, 0);
		}
		if (myListener != null) {
			myListener.onPageChanged(this);
		}
		return true;
	}

	/**
	 * From the top: count is the strings shown (a string not shown at all follows a full page with
	 * offset 0), offset the display chars shown of the last of them.
	 */
	private Fit fitForward(List<String> content, int limitIndex, int limitChars) {
		final Fit fit = new Fit();
		int left = rowsPerPage();
		for (int i = 0; i < content.size(); i++) {
			String string = content.get(i);
			final boolean limit = i == limitIndex;
			if (limit) {
				string = string.substring(0, Math.min(limitChars, string.length()));
			}
			fit.count = i + 1;
			fit.offset = 0;
			if (left == 0 || (limit && string.length() == 0)) {
				return fit;
			}
			final List<String> rows = wrap(string);
			if (rows.size() <= left) {
				fit.rows.addAll(rows);
				left -= rows.size();
				fit.offset = string.length();
				if (limit) {
					return fit;
				}
			} else {
				for (int r = 0; r < left; r++) {
					fit.rows.add(rows.get(r));
					fit.offset += rows.get(r).length();
				}
				return fit;
			}
		}
		return fit;
	}

	/**
	 * From the bottom: the last string is the cut start of the page left (blank when that page began
	 * a line, or that page's whole first line); offset is the display chars of the top string not shown.
	 */
	private Fit fitBackward(List<String> content, String leftFirst) {
		final Fit fit = new Fit();
		int left = rowsPerPage();
		final int last = content.size() - 1;
		for (int i = last; i >= 0 && left > 0; i--) {
			final String string = content.get(i);
			final List<String> rows = i == last && last > 0 && (isBlank(string) || string.equals(leftFirst))
					? Collections.<String>emptyList() : wrap(string);
			fit.count = last - i + 1;
			fit.offset = 0;
			if (rows.size() <= left) {
				fit.rows.addAll(0, rows);
				left -= rows.size();
			} else {
				final int skip = rows.size() - left;
				for (int r = 0; r < skip; r++) {
					fit.offset += rows.get(r).length();
				}
				fit.rows.addAll(0, rows.subList(skip, rows.size()));
				left = 0;
			}
		}
		return fit;
	}

	private static boolean isBlank(String string) {
		return string.replace('\u3000', ' ').trim().length() == 0;
	}

	private ZLTextBaseStyle style() {
		return myOptions.getTextStyleCollection().getBaseStyle();
	}

	private float fontSize() {
		return style().FontSizeOption.getValue() * myDensity;
	}

	private float lineHeight() {
		return fontSize() * (1 + style().LineSpaceOption.getValue() / 20f);
	}

	private float margin() {
		return 12 * myDensity;
	}

	private int rowsPerPage() {
		return Math.max(1, (int)((myHeight - 2 * margin()) / lineHeight()));
	}

	private float rowWidth() {
		return Math.max(fontSize(), myWidth - 2 * margin());
	}

	private int charsPerRow() {
		return (int)(rowWidth() / fontSize());
	}

	private float advance(char c) {
		// Two fixed advances stand in for font metrics, while FBReader measures each word through
		// its paint context.
		return c >= 0x2E80 ? fontSize() : fontSize() / 2;
	}

	/** Greedy rows of at most rowWidth; an empty string is one empty row. */
	private List<String> wrap(String string) {
		final List<String> rows = new ArrayList<String>();
		final float width = rowWidth();
		int start = 0;
		float used = 0;
		for (int i = 0; i < string.length(); i++) {
			final float a = advance(string.charAt(i));
			if (i > start && used + a > width) {
				rows.add(string.substring(start, i));
				start = i;
				used = 0;
			}
			used += a;
		}
		rows.add(string.substring(start));
		return rows;
	}

	/**
	 * FBReader paints through a ZLPaintContext for a given PageIndex; here the caller passes a
	 * Canvas and both colours, and each char is drawn alone at its fixed advance.
	 */
	public void paint(Canvas canvas, int background, int foreground) {
		preparePage();
		canvas.drawColor(background);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(foreground);
		paint.setTextSize(fontSize());
		final float lineHeight = lineHeight();
		float y = margin() + (lineHeight + fontSize()) / 2 - paint.descent();
		for (String row : myRows) {
			float x = margin();
			final char[] chars = row.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				canvas.drawText(chars, i, 1, x, y, paint);
				x += advance(chars[i]);
			}
			y += lineHeight;
		}
	}
}
