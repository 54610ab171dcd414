/*
 * Builds the saved form of a chapter entry from a Cpt's index and chapter text. toString writes
 * the title after the only tab.
 */
package com.prilevo.chapter.builder;

/**
 * One entry of a chapter list: where the chapter line starts in the file and its title. The saved
 * form is "offset\ttitle", which TxtPlugin and ChaptersActivity split on the tab.
 */
public class Chapter {
	private final long offset;
	private final String title;

	private Chapter(long offset, String title) {
		this.offset = offset;
		this.title = title;
	}

	public static Chapter valueof(Cpt cpt) {
		// A tab inside the title would split the entry wrongly.
		return new Chapter(cpt.index, cpt.chapter.replace('\t', ' '));
	}

	@Override
	public String toString() {
		return offset + "\t" + title;
	}
}
