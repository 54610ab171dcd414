/*
 * Shows the user_guide_read_page layout as a full-screen, focusable popup over an activity;
 * tapping the on_click view dismisses it.
 */
package com.normeren.xxreader;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class UserGuideReadPage extends PopupWindow {
	
	//==================================================================
	// Attribute Declare
	//==================================================================
	private View mView = null;
	private Activity mActivity = null;

	
	//==================================================================
	// Method Declare
	//==================================================================
	public UserGuideReadPage(Activity activity) {
		mActivity = activity;
		
		mView = LayoutInflater.from(mActivity).inflate(R.layout.user_guide_read_page, null);
		setContentView(mView);
		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		
		View button = mView.findViewById(R.id.on_click);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
	}

	public void show(View parent) {
		// A background drawable is set so that setOutsideTouchable takes effect and a touch
		// outside the content dismisses the popup. The guide is then centred on parent.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
