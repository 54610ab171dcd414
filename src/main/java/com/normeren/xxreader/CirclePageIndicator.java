/*
 * Draws a row of page dots for a ViewPager and passes its page events on. setViewPager makes this
 * view the pager's listener, records the current page and redraws. onPageSelected updates the page
 * and redraws before forwarding the event. The page count is read from the pager's adapter at
 * every draw, so notifyDataSetChanged only needs to invalidate. setViewPager must run before
 * setCurrentItem, because setCurrentItem goes straight to the pager.
 */
package com.normeren.xxreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of the bound ViewPager, centred in a row; the current page's circle is
 * filled, the others are outlined. Page events are forwarded to the listener set with
 * setmListener (or setOnPageChangeListener).
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager mViewPager;
	private OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4dp in pixels. At density 2 it is 8 px, and the stroke width set below is
		// a third of that, about 2.67 px.
		radius = 4 * getResources().getDisplayMetrics().density;
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(Color.WHITE);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setColor(Color.LTGRAY);
		paintStroke.setStrokeWidth(radius / 3);
	}

	public void setmListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener set earlier on the pager. Events now reach mListener only by
		// being relayed through this view.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// onPageSelected follows when the page changes
		mViewPager.setCurrentItem(item);
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	/**
	 * Returns 0 when there is no pager or no adapter yet, so onDraw draws nothing before
	 * setViewPager.
	 */
	private int getCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0
				: mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Circles are 2*radius wide with 2*radius gaps, the row centred in the view.
		float step = 4 * radius;
		// This is the distance between the first and last centres. With radius 8 (step 32), 5
		// pages and 300 px of padded width, rowWidth is 128 and left is paddingLeft + 86. The
		// centres then fall at 86, 118, 150, 182 and 214 past the padding, and each outer circle
		// reaches radius beyond its centre.
		float rowWidth = (count - 1) * step;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
		// The circles sit on the vertical middle of the area inside the top and bottom padding.
		float cy = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			// If mCurrentPage is outside 0..count-1, no circle is filled.
			canvas.drawCircle(cx, cy, radius, i == mCurrentPage ? paintFill : paintStroke);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
