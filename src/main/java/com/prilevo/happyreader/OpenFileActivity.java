/*
 * Handles ACTION_VIEW intents for a file. It creates the FBReaderApp instance if none exists, adds
 * the file at the intent's path to the book collection, hands the book to that instance and starts
 * FBReader, then finishes. For any other action nothing happens and the activity stays open.
 */
package com.prilevo.happyreader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solroria.reader.BaseActivity;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class OpenFileActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();  
		String action = intent.getAction();  
		if (Intent.ACTION_VIEW.equals(action)) {			
			// The instance must exist before openBook, which casts and uses
			// FBReaderApp.Instance().
			if (FBReaderApp.Instance() == null) {
				new FBReaderApp(this);
		    }

			Uri uri = intent.getData(); 
			String fileName = uri.getPath();
			
			Book currentBook = addBook(fileName);
			openBook(currentBook);
			finish();
		}  
	}
	
	private Book addBook(String path) {
		final IBookCollection myCollection = BookCollection.getInstance();
		Book selectedBook = myCollection.createBookByFile(ZLFile.createFileByUrl("file://" + path));
		// When the collection refuses to save the book, null is returned and passed on to
		// openBook.
		if (!myCollection.saveBook(selectedBook)) {
			selectedBook = null;
		}		
		return selectedBook;
	} 

	private void openBook(Book book) {
		final FBReaderApp myFBReaderApp = (FBReaderApp)FBReaderApp.Instance();
		myFBReaderApp.setIntentBook(book);
		final Intent intent = new Intent(this, FBReader.class);
		startActivity(intent);
	}
}
