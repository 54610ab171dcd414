package com.prilevo.chapter.builder;

/**
 * Told when ChapterBuilder has finished a book's chapter list.
 */
public interface BuilderCallback {
	/**
	 * @param success whether chapters were found
	 * @param fileType the encoding that found them ("gbk" or "utf-8"), null when none
	 */
	void callback(boolean success, String fileType);
}
