/*
 * Extends ADPagerAdapter and passes it no context; the given views become the pages, one per tab,
 * in list order.
 */
package com.solroria.reader.ui.adapter.itemview;

import android.view.View;

import com.normeren.xxreader.ADPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of fixed views, one per tab.
 */
public class TabPageAdapter extends ADPagerAdapter {

	public TabPageAdapter(ArrayList<View> views) {
		super(null, views);
	}
}
