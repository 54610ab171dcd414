// Stands in for FBReader's org.geometerplus.fbreader.bookmodel.BookReadingException.
package org.geometerplus.fbreader.bookmodel;

/**
 * Only the default constructor here, while FBReader's constructors take a message key and the
 * book's file.
 */
public class BookReadingException extends Exception {
}
