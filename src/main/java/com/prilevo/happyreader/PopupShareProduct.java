/*
 * Shows a full-screen popup of share targets, kept as one window per activity. Each share button
 * starts a share activity with a shareType extra and request code 8080 through the owning
 * activity; the popup stays open. A tap on the product view dismisses the popup.
 */
package com.prilevo.happyreader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.normeren.xxreader.R;
import com.tencent.tauth.Tencent;

public class PopupShareProduct extends PopupWindow implements View.OnClickListener  {
	/**
	 * These values travel as the shareType extra so the receiving activity knows which target was
	 * picked.
	 */
	static final int WEIXIN_FRIENDS = 0;
	static final int WEIXIN_MOMENTS = 1;
	static final int QQ_SHARE = 2;
	static final int QQ_ZONE = 3;
	static final int SINA_WEIBO = 4;
	
	public static Tencent mTencent;
	public static String mAppid = "YOUR_QQ_APP_ID";
	
	private View mContView;
	private Activity mActivity;
	// 保证对象初始化线程安全
	private static PopupShareProduct popup_menu_instance = null;

	public static synchronized PopupShareProduct getInstance(Activity activity, View contentView) {
		// A new window is built when none exists or when the caller is a different activity. The
		// same activity gets the existing window back, and the contentView it passes is ignored.
		if (popup_menu_instance == null || !popup_menu_instance.mActivity.equals(activity)) {
			popup_menu_instance = new PopupShareProduct(activity,contentView);
		}
		return popup_menu_instance;
	}

	private PopupShareProduct(Activity activity, View contentView) {
		// The window fills its parent in both directions and is focusable from the start.
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		
		mActivity = activity;
		mContView = contentView;
		
		mContView.findViewById(R.id.popup_product_share_weixin_friends).setOnClickListener(this);
		mContView.findViewById(R.id.popup_product_share_weixin_moments).setOnClickListener(this);
		mContView.findViewById(R.id.popup_product_share_qq).setOnClickListener(this);
		mContView.findViewById(R.id.popup_product_share_qq_zone).setOnClickListener(this);
		mContView.findViewById(R.id.popup_product_view).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.popup_product_share_weixin_friends) {
			Intent intent_wx_friends=new Intent(mActivity, WXEntryActivity.class);
			intent_wx_friends.putExtra("shareType", WEIXIN_FRIENDS);
			mActivity.startActivityForResult(intent_wx_friends, 8080);
		} else if (id == R.id.popup_product_share_weixin_moments) {
			Intent intent_wx_moments=new Intent(mActivity, WXEntryActivity.class);
			intent_wx_moments.putExtra("shareType", WEIXIN_MOMENTS);
			mActivity.startActivityForResult(intent_wx_moments, 8080);
		} else if (id == R.id.popup_product_share_qq) {
			Intent intent_qq_share=new Intent(mActivity, QQShareActivity.class);
			intent_qq_share.putExtra("shareType", QQ_SHARE);
			mActivity.startActivityForResult(intent_qq_share, 8080);
		} else if (id == R.id.popup_product_share_qq_zone) {
			Intent intent_qzone=new Intent(mActivity, QZoneShareActivity.class);
			intent_qzone.putExtra("shareType", QQ_ZONE);
			mActivity.startActivityForResult(intent_qzone, 8080);
		} else if (id == R.id.popup_product_view) {
			this.dismiss();
			return;
		}
	}
	
	@Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
		// init contentview
		mContView.findViewById(R.id.popup_product).setVisibility(View.VISIBLE);
		super.showAtLocation(parent, gravity, x, y);
    }
}
