/*
 * Serves a fixed list of ready-made views to a ViewPager, one view per page. Each page's key
 * object is the view itself: instantiateItem adds it to the container and returns it,
 * isViewFromObject compares by identity, and destroyItem removes that same view. The list is held
 * as given, so its current size is the page count.
 */
package com.normeren.xxreader;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of prepared views, one view per page (the first-run guide; the file screen's tabs).
 */
public class ADPagerAdapter extends PagerAdapter {

	private final List<View> views;

	/** The context is the hosting activity's; the views are already inflated. */
	public ADPagerAdapter(Context context, List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can have only one parent, so destroyItem must remove it before the pager adds it
		// again for the same position.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
