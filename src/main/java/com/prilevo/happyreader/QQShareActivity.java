/*
 * Starts a QQ share of a fixed title, summary, link and image as soon as it is created, if the
 * intent's "shareType" extra equals PopupShareProduct.QQ_SHARE. QQShare builds the parameter
 * bundle, and doShareToQQ posts the share call to the main handler using the static
 * PopupShareProduct.mTencent that onCreate sets. The SDK reports to qqShareListener, either
 * directly or through onActivityResult.
 */
package com.prilevo.happyreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareActivity extends Activity {
	private int shareType = 6;
	/**
	 * Every outcome shows a toast and finishes the activity.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Toast.makeText(QQShareActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(QQShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(QQShareActivity.this, "分享完成", Toast.LENGTH_SHORT)
					.show();

			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the shared static instance on every launch, so doShareToQQ uses one bound to
		// mAppid and the application context.
		PopupShareProduct.mTencent = Tencent.createInstance(
				PopupShareProduct.mAppid, QQShareActivity.this
						.getApplicationContext());
		// A missing extra gives -1, so no share starts and the activity stays open.
		int share_code = getIntent().getIntExtra("shareType", -1);
		if (share_code == PopupShareProduct.QQ_SHARE) {
			QQShare();
		}
	}

	private void QQShare() {
		final Bundle params = new Bundle();

		String xxreaderTitle = "xxReader";
		String descString = "xxReader是一款简洁的掌上阅读器，使阅读更亲近，让我们一起开启悦读之旅吧~";
		String targetString = "http://soft.ebookapp.example/";
		String imageUrl = "http://m.ebookapp.example/img/100_logo.png";

		params.putString("title", xxreaderTitle);// 标题
		params.putString("targetUrl", targetString);// 点击后的跳转页面
		params.putString("summary", descString);// 摘要
		params.putInt("req_type", shareType);
		params.putString("imageUrl", imageUrl);
		doShareToQQ(params);
	}

	private void doShareToQQ(final Bundle params) {
		// The posted runnable calls shareToQQ on the main thread after onCreate returns. The null
		// check skips the share if the static field holds no instance by then.
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				if (null != PopupShareProduct.mTencent) {
					PopupShareProduct.mTencent.shareToQQ(QQShareActivity.this,
							params, qqShareListener);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10104 with RESULT_OK reaches the SDK, which then calls the listener.
		// Any other result is ignored.
		if (requestCode == 10104) {
			if (resultCode == RESULT_OK) {
				Tencent.handleResultData(data, qqShareListener);
			}
		}
	}
}
