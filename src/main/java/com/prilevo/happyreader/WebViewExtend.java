/*
 * Extends WebView to pass scroll changes to a ScrollInterface and, when a finger lifts, hides or
 * shows a separate view given through setView. The direction comes from the two values the
 * listener's getT returns, and the listener also stores whether that view is showing. The listener
 * and the view must be set before the first scroll or touch.
 */
package com.prilevo.happyreader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class WebViewExtend extends WebView {

	// 滚动接口
	public interface ScrollInterface {
		public void onSChanged(int l, int t, int oldl, int oldt);

		public int[] getT();

		public void setTopToolsVisible(boolean b);

		public boolean getTopToolsVisible();
	}// end interface

	public WebViewExtend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewExtend(Context context) {
		super(context);
	}

	// 滚动监听
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		mScrollInterface.onSChanged(l, t, oldl, oldt);
	}

	public ScrollInterface mScrollInterface;

	/** 设置滚动监听器方法 */
	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.mScrollInterface = scrollInterface;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// A negative value in either place resets both to 0. With t = {120, 80} the range is
			// 40, which hides a showing view; a range of zero or less shows a hidden one. The
			// event still goes to super, so the page keeps scrolling.
			int t[] = mScrollInterface.getT();
			if (t[0] < 0 || t[1] < 0) {
				t[0] = (t[1] = 0);
			}
			int range = t[0] - t[1];
			// 向下隐藏
			if (range > 0 && mScrollInterface.getTopToolsVisible()) {
				hideTopTools();
				Log.i("隐藏", "" + range);
				mScrollInterface.setTopToolsVisible(false);
				break;
			}
			if (range <= 0 && (!mScrollInterface.getTopToolsVisible())) {
				// 向上显示
				showTopTools();
				Log.i("显示", "" + range);
				mScrollInterface.setTopToolsVisible(true);
				break;
			}			
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 向上滑动时显示视图
	 */
	public void showTopTools() {
		view.setVisibility(VISIBLE);
	}

	/**
	 * 向下滑动时隐藏视图
	 */
	public void hideTopTools() {
		view.setVisibility(GONE);
	}

	private View view;

	public void setView(View view) {
		this.view = view;
	}
}// end WebView
