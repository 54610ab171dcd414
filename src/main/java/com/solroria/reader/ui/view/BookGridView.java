/*
 * A GridView with only the two-argument constructor that layout inflation uses, so it can be
 * declared in XML.
 */
package com.solroria.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The shelf's grid of book tiles.
 */
public class BookGridView extends GridView {
	public BookGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
