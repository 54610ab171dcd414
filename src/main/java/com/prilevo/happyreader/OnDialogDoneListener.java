package com.prilevo.happyreader;

/**
 * Implemented by activities that host InputDialog4TimeSpan. id is the callback id and result the
 * entered text, which may be empty.
 */
public interface OnDialogDoneListener {
	void onDialogDone(int id, String result);
}
