// Stands in for FBReader's org.geometerplus.zlibrary.text.view.ZLTextFixedPosition (called members only).
// In this app a position is a page of TxtPlugin: ParagraphIndex holds the page number, ElementIndex
// the file offset of the page's first line and CharIndex the char where the page starts in that line.
package org.geometerplus.zlibrary.text.view;

public class ZLTextFixedPosition {
	public final int ParagraphIndex;
	/**
	 * A long here so it can hold a file offset, while FBReader's ElementIndex is an int.
	 */
	public final long ElementIndex;
	public final int CharIndex;

	public ZLTextFixedPosition(int page, long offset, int charIndex) {
		ParagraphIndex = page;
		ElementIndex = offset;
		CharIndex = charIndex;
	}

	public int getPageIndex() {
		return ParagraphIndex;
	}

	public long getFileOffset() {
		return ElementIndex;
	}

	public long getElementIndex() {
		return ElementIndex;
	}

	public int getCharIndex() {
		return CharIndex;
	}
}
