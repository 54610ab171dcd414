/*
 * Shares a fixed title, summary, link and one-image list to Qzone right after creation, if the
 * intent's "shareType" extra equals PopupShareProduct.QQ_ZONE. Like the QQ share screen, onCreate
 * replaces the static PopupShareProduct.mTencent and QZoneShare fills a bundle. doShareToQzone
 * then posts shareToQzone on the main handler, and qZoneShareListener reports the outcome.
 */
package com.prilevo.happyreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QZoneShareActivity extends Activity {
	private int shareType = 1;
	/**
	 * Each callback shows a toast and then finishes the activity. Results that come back through
	 * onActivityResult reach it via Tencent.handleResultData.
	 */
	IUiListener qZoneShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Toast.makeText(QZoneShareActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(QZoneShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(QZoneShareActivity.this, "分享成功", Toast.LENGTH_SHORT)
					.show();

			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PopupShareProduct.mTencent = Tencent.createInstance(
				PopupShareProduct.mAppid, QZoneShareActivity.this
						.getApplicationContext());
		int share_code = getIntent().getIntExtra("shareType", -1);
		if (share_code == PopupShareProduct.QQ_ZONE) {
			QZoneShare();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10104 with RESULT_OK is forwarded; other results leave the activity
		// open.
		if (requestCode == 10104) {
			if (resultCode == RESULT_OK) {
				Tencent.handleResultData(data, qZoneShareListener);
			}
		}
	}

	private void doShareToQzone(final Bundle params) {
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				if (null != PopupShareProduct.mTencent) {
					PopupShareProduct.mTencent.shareToQzone(
							QZoneShareActivity.this, params, qZoneShareListener);
				}
			}
		});
	}

	private void QZoneShare() {
		final Bundle params = new Bundle();

		String xxreaderTitle = "xxReader";
		String descString = "xxReader是一款简洁的掌上阅读器，使阅读更亲近，让我们一起开启悦读之旅吧~";
		String targetString = "http://soft.ebookapp.example/";
		params.putInt("req_type", shareType);
		params.putString("title", xxreaderTitle);
		params.putString("summary", descString);
		params.putInt("cflag", 1);
		// shareType is fixed at 1, so this test always passes and targetUrl is always put in the
		// bundle.
		if(shareType!=6){
			params.putString("targetUrl", targetString);
		}
		ArrayList<String> imageUrls = new ArrayList<String>();
		String imageUrl = "http://m.ebookapp.example/img/100_logo.png";
		imageUrls.add(imageUrl);
		// Unlike the QQ share, the image goes in as a string list under imageUrl, here holding a
		// single entry.
		params.putStringArrayList("imageUrl", imageUrls);
		doShareToQzone(params);
	}
}
