/*
 * Shows a splash screen with a bundled start image, then either opens MainActivity or first shows
 * an ad page in a WebView. With no network it opens the main screen after 200 ms. Otherwise a
 * background thread posts device info to an address read from activity meta-data and parses the
 * JSON array reply into the shared ADConfigs list. It then messages handlerGetADURL: what 3
 * carries the first entry's uri to load, and what 2 opens the main screen after 200 ms. While a
 * page loads, a 3-second timer sends what 1, which gives up on a page that has not finished; a
 * finished page replaces the image and is followed by the main screen.
 */
package com.normeren.xxreader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.solroria.reader.BaseActivity;
import com.solroria.reader.ui.MainActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.geometerplus.android.util.ADConfig;
import org.geometerplus.android.util.AndroidInfoUtils;
import org.geometerplus.android.util.MyHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import teaonly.droideye.NetworkUtil;

public class AdvertisementActivity extends BaseActivity {

	private WebView webView;
	private ImageView ivLogo;
	/**
	 * Set by gotoMain and by the first onPageFinished; once true, the 3-second timeout no longer
	 * leaves and later page finishes schedule no further exit.
	 */
	private boolean isGoingMain = false;
	/**
	 * Static, so it is shared by every instance; it is refilled from each server answer, and only
	 * its first entry decides whether an ad is shown.
	 */
	public static List<ADConfig> ADConfigs = new ArrayList<ADConfig>();
	private WebViewClient mWebViewClient = new WebViewClient();
	/**
	 * Kept so onDestroy can cancel the 200 ms delayed exit that case 2 posts.
	 */
	private Handler mStartMainHandle = null;
	private Runnable mRunnable = null;
	Bitmap adImage;

	/**
	 * Decodes with RGB_565, which uses 2 bytes per pixel instead of the 4 of ARGB_8888, and closes
	 * the stream after decoding.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		IOUtils.closeQuietly(is);
		return bitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertisement_page);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		// Held in a field so onDestroy can recycle it.
		adImage = readBitMap(AdvertisementActivity.this, R.drawable.start_pic);
		ivLogo.setImageBitmap(adImage);
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(mWebViewClient);
		webView.getSettings().setJavaScriptEnabled(true); // 开启JS
		// Page script reaches JavaScriptObject under the name "androidObj": closeme leaves for the
		// main screen and showURL opens a browser.
		webView.addJavascriptInterface(new JavaScriptObject(this), "androidObj");

		if (!NetworkUtil.isNetworkConnected(this)) {
			Handler l_Handler = new Handler();
			l_Handler.postDelayed(new Runnable() {
				public void run() {
					gotoMain();
				}
			}, 200);

		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String adurl = AndroidInfoUtils
								.getActivityMetaData(AdvertisementActivity.this,
										"get_AD_URL");
						String jsonStr = MyHttpClient
								.post(adurl, 2000,
										AndroidInfoUtils
												.getCommonInfos(AdvertisementActivity.this));
						// Any failure here, such as a network error, a reply that is not an array,
						// or an entry lacking keycode, usefull or uri, ends in the catch and sends
						// what 2.
						JSONArray jsonArray = new JSONArray(jsonStr);
						ADConfigs.clear(); // a new answer replaces the one of an earlier launch
						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject json = jsonArray.getJSONObject(i);
							ADConfigs.add(new ADConfig(json
									.getString("keycode"), json
									.getBoolean("usefull"), json
									.getString("uri")));

						}
						// Only entry 0 counts: a reply like
						// [{"keycode":"a","usefull":false,"uri":"x"}] sends what 2 and the main
						// screen opens after 200 ms.
						if (!ADConfigs.isEmpty()
								&& ADConfigs.get(0).getUsefull()) {
							String url = ADConfigs.get(0).getUri();
							if (url != null && url.length() > 0) {
								// Results go through the handler so that the WebView is touched on
								// the main thread, not on this worker thread.
								handlerGetADURL.obtainMessage(3, url)
										.sendToTarget();
							} else {
								handlerGetADURL.obtainMessage(2, "")
										.sendToTarget();
							}
						} else {
							handlerGetADURL.obtainMessage(2, "").sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						handlerGetADURL.obtainMessage(2).sendToTarget();
					}
				}
			}).start();
		}
	}

	/**
	 * Created as a field on the main thread, so it runs there: what 1 is the load timeout, what 2
	 * a 200 ms delayed exit, and what 3 loads the ad address.
	 */
	Handler handlerGetADURL = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// Progress below 100 means the page did not finish within the 3 seconds.
				if (webView.getProgress() < 100 && !isGoingMain) { // not once the ad shows or the shelf opens
					gotoMain();
				}
				break;
			case 2:
				mStartMainHandle = new Handler();
				mRunnable = new Runnable() {
					public void run() {
						gotoMain();
					}
				};
				mStartMainHandle.postDelayed(mRunnable, 200);
				break;
			case 3:
				String url = (String) msg.obj;
				if (url.length() > 0) {
					webView.getSettings().setJavaScriptEnabled(true);
					// Swapping in webViewClient arms the timeout and the reveal of the page.
					webView.setWebViewClient(webViewClient);
					webView.loadUrl(url);
				}
				break;
			}
		}

	};

	WebViewClient webViewClient = new WebViewClient() {
		Timer timer = new Timer();

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links load in this same WebView, and returning true keeps them from going to another
			// app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d("WebView", description);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					handlerGetADURL.obtainMessage(1).sendToTarget();
				}
			};
			timer.cancel(); // the timer of a page that never finished
			timer = new Timer(); // onPageFinished cancels the timer, so each page start gets its own
			timer.schedule(timerTask, 3000);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// A finished page stops its timeout before it can send what 1.
			timer.cancel();
			timer.purge();
			// Only the first finished page reveals the ad and schedules the exit, so redirects do
			// not add more exits.
			if (!isGoingMain) {
				isGoingMain = true;
				ivLogo.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				// After 2000 ms it sends what 2, which adds another 200 ms, so the ad stays up for
				// about 2.2 s; t.cancel ends this one-shot timer's thread.
				final Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						handlerGetADURL.obtainMessage(2).sendToTarget();
						t.cancel();
					}
				}, 2000);
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first steps through the ad page's history, and leaves only when there is none.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending exit stops a destroyed activity from starting MainActivity through
		// case 2.
		if (mStartMainHandle != null && mRunnable != null) {
			mStartMainHandle.removeCallbacks(mRunnable);
		}
		if (adImage != null && !adImage.isRecycled()) {
			adImage.recycle();
			adImage = null;
			System.gc();
		}
	}

	private void gotoMain() {
		Intent intent = new Intent(AdvertisementActivity.this,
				MainActivity.class);
		// The flag is set before starting so that a pending timeout sees it and does nothing.
		isGoingMain = true;
		startActivity(intent);
		finish();
	}

	public class JavaScriptObject {
		Context mContxt;

		public JavaScriptObject(Context c) {
			mContxt = c;
		}

		@JavascriptInterface
		public void closeme() {
			gotoMain();
		}

		@JavascriptInterface
		public void showURL(String url) {
			// Clearing component and selector leaves the choice of app to the system's resolution
			// of a browsable VIEW intent.
			Uri uriUrl = Uri.parse(url);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			launchBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
			launchBrowser.setComponent(null);
			launchBrowser.setSelector(null);
			AdvertisementActivity.this.startActivity(launchBrowser);
		}
	}
}
