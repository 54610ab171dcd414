// Stands in for FBReader's org.geometerplus.zlibrary.text.view.ZLTextWordCursor (called members only):
// here the page, file offset and char that TxtPlugin reports for a page.
package org.geometerplus.zlibrary.text.view;

public class ZLTextWordCursor {
	private int myPage;
	private long myOffset;
	private int myCharIndex;

	/**
	 * Plain fields here, while FBReader's cursor moves over the paragraphs of a text model.
	 */
	public void setValue(int page, long offset, int charIndex) {
		myPage = page;
		myOffset = offset;
		myCharIndex = charIndex;
	}

	public int getParagraphIndex() {
		return myPage;
	}

	public long getElementIndex() {
		return myOffset;
	}

	public int getCharIndex() {
		return myCharIndex;
	}
}
