/*
 * Provides one shared prompt popup built from a layout resource, with a title, a message and
 * positive and negative buttons looked up by view id. getInstance keeps a single static instance
 * and rebuilds it, with a newly inflated content view, whenever the activity or the layout
 * resource differs from the cached ones. The setters write into that shared content view, and
 * show() then centres the popup over the activity's content. Texts and listeners set on a cached
 * instance stay in place for its next show unless they are set again.
 */
package com.zbar.lib;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupDialog extends PopupWindow {
	/**
	 * Cached popup, plus the activity and layout it was built for. Every instance method reads
	 * these static fields, so it acts on whatever the most recent getInstance call built.
	 */
	private static PopupDialog mInstance = null;
	private static View mContentView = null;
	private static Activity mActivity = null;
	private static int mResourceId = 0; 
	private PopupDialog(Activity activity, View contentView) {
		// The popup is full screen and focusable. The background and outside-touch settings let a
		// touch outside the content dismiss it.
		super(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
	}
	
	public static PopupDialog getInstance(Activity activity, int resource) {
		// The instance is reused only for the same activity object and the same resource id.
		// Asking for another layout replaces the cached popup, and an older reference's setters
		// then act on the new content view.
		if (mInstance == null || mActivity != activity || resource != mResourceId) {
			mActivity = activity;
			mResourceId = resource;
			mContentView = LayoutInflater.from(mActivity).inflate(resource, null);
			mInstance = new PopupDialog(mActivity, mContentView);
		}
		
		return mInstance;
		
	}
	
	public void setDetail(String title, String msg) {
		// Makes the title view visible and sets the message at 16 sp instead of the default 18.
		TextView titleView = (TextView) mContentView.findViewById(R.id.popupprompt_title);
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		setMessage(msg, 16.0F);
	}

	public void setMessage(String msg) {
		setMessage(msg, R.id.popupprompt_text);
	}
	
	public void setMessage(String msg, float textSize) {
		setMessage(msg, R.id.popupprompt_text, textSize);
	}
	
	public void setMessage(String msg, int messageXmlId) {
		setMessage(msg, messageXmlId, 18);
	}
	
	/**
	 * Every setMessage overload ends here; the defaults are the popupprompt_text view and size 18.
	 */
	public void setMessage(String msg, int messageXmlId, float textSize) {
		TextView messageView = (TextView) mContentView.findViewById(messageXmlId);
		messageView.setText(msg);
		messageView.setTextSize(textSize);
	}
	
	public void setPositiveButton(OnClickListener listener) {
		setPositiveButton(listener, R.id.popupprompt_delete, "");
	}
	
	public void setPositiveButton(final OnClickListener listener, String btnText) {
		setPositiveButton(listener, R.id.popupprompt_delete, btnText);
	}

	public void setPositiveButton(OnClickListener listener, int buttonXmlId) {
		setPositiveButton(listener, buttonXmlId, "");
	}
	
	/**
	 * An empty btnText falls back to the ok string. The wrapper calls listener first and then
	 * dismisses, so the listener runs while the popup is still showing.
	 */
	public void setPositiveButton(final OnClickListener listener, int buttonXmlId, String btnText){
		Button button = (Button) mContentView.findViewById(buttonXmlId);
		if (btnText.isEmpty()) {
			button.setText(R.string.ok);
		} else {
			button.setText(btnText);
		}
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dismiss();
			}
		});
	}
	
	public void setNegativeButton(OnClickListener listener) {
		setNegativeButton(listener, R.id.popupprompt_cancel, "");
	}
	
	public void setNegativeButton(OnClickListener listener, int buttonXmlId) {
		setNegativeButton(listener, buttonXmlId, "");
	}
	
	public void setNegativeButton(final OnClickListener listener, String btnText) {
		setNegativeButton(listener, R.id.popupprompt_cancel, btnText);
	}
	
	/**
	 * Mirrors setPositiveButton: an empty btnText falls back to the cancle string, and dismissal
	 * follows the listener call.
	 */
	public void setNegativeButton(final OnClickListener listener, int buttonXmlId, String btnText){
		Button button = (Button) mContentView.findViewById(buttonXmlId);
		if (btnText.isEmpty()) {
			button.setText(R.string.cancle);
		} else {
			button.setText(btnText);
		}
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dismiss();
			}
		});
	}
	
	/**
	 * Anchors on the first child of the activity's content frame and centres the popup there, so
	 * the activity must already have its content view set.
	 */
	public void show(){
		ViewGroup content = (ViewGroup)mActivity.findViewById(android.R.id.content);
		View view = content.getChildAt(0);
		
		showAtLocation(view,	Gravity.CENTER, 0, 0);
	}
	
	@Override  
	public void showAtLocation(View parent, int gravity, int x,  
	            int y){
		// Forces the popupprompt container visible on every show, including direct showAtLocation
		// calls.
		mContentView.findViewById(R.id.popupprompt).setVisibility(View.VISIBLE);
		super.showAtLocation(parent, gravity, x, y);
	}
}
