/*
 * Sends a fixed web-page message (link, title, description and bundled logo thumbnail) to a WeChat
 * chat or to Moments. The target depends on whether the "shareType" extra matches
 * PopupShareProduct.WEIXIN_FRIENDS or WEIXIN_MOMENTS. onCreate shows the popup layout, creates and
 * registers the WeChat API, and fills the share text in initDate before dispatching, because both
 * send methods read those fields. Each send first checks that the WeChat package is installed and
 * finishes right after sendReq. onResp maps a response's error code to a toast.
 */
package com.prilevo.happyreader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.normeren.xxreader.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public static final String APP_ID = "YOUR_WX_APP_ID";
	private IWXAPI weixinAPI;
	private ImageButton mWXFriens;
	private ImageButton mWXMonents;
	private ImageButton mQQZone;
	private ImageButton mSinaWB;
	private SharedPreferences mSharedPreferences;
	private final String WX_PACKAGE_NAME = "com.tencent.mm";
	/**
	 * Filled by getBitMap once its background download completes. It stays null until then, or if
	 * decoding fails.
	 */
	private Bitmap shareImage;
	String goods_url, shareTitle, shareDesc;
	String photoUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_product);
		
		// sharepreference操作
		mSharedPreferences = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		
		initView();

		if (APP_ID != null) {
			weixinAPI = WXAPIFactory.createWXAPI(this, APP_ID);
			weixinAPI.registerApp(APP_ID);
		}

		initDate();
		// A missing extra yields -1, so neither branch runs and the activity stays on the popup
		// layout.
		int share_code = getIntent().getIntExtra("shareType", -1);
		if (share_code == PopupShareProduct.WEIXIN_FRIENDS) {
			sendToFriends();
		} else if (share_code == PopupShareProduct.WEIXIN_MOMENTS) {
			sendToMoments();
		}
	}

	/**
	 * 初始化需要分享的内容
	 */
	private void initDate() {
		goods_url = "http://m.ebookapp.example/";
		shareTitle = "xxReader阅读器，阅读越开心！";
		shareDesc = "xxReader是一款简洁的掌上阅读器，使阅读更亲近，让我们一起开启悦读之旅吧~";
	}

	/**
	 * 初始化控件内容
	 */
	private void initView() {
		mWXFriens = (ImageButton) findViewById(R.id.popup_product_share_weixin_friends);
		mWXMonents = (ImageButton) findViewById(R.id.popup_product_share_weixin_moments);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result;
		// Codes 0, -2 and -4 get the sent, cancelled and failed messages; any other code falls to
		// the generic error text.
		switch (resp.errCode) {
		case 0:
			result = "发送成功";
			break;
		case -2:
			result = "取消";
			break;
		case -4:
			result = "发送失败";
			break;
		default:
			result = "出现异常";
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 判断手机是否安装微信客户端
	 * @param packageName 微信客户端包名
	 * @return 是否已安装
	 */
	public boolean isInstallWx(String packageName) {
		PackageInfo packageInfo = null;
		// Starts as true and becomes false when the lookup returns null or throws. PackageManager
		// throws NameNotFoundException for a package that is not installed, and the catch turns
		// that into false.
		boolean isInstallWX = true;
		try {
			packageInfo = getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			if (null == packageInfo) {
				isInstallWX = false;
			}
		} catch (Exception e) {
			// 抛出找不到的异常，说明该程序未安装
		    e.printStackTrace();
			isInstallWX = false;
		}
		return isInstallWX;
	}

	/**
	 * 从网络加载分享图片
	 * @param imageUrl 分享缩略图地址
	 */
	public void getBitMap(final String imageUrl) {
		// Downloads on a background thread and stores the decoded bitmap on the UI thread in
		// onPostExecute. The URL comes from the captured imageUrl argument, which is why execute()
		// gets no arguments.
		new AsyncTask<String, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				InputStream is = null;
				Bitmap bitmap = null;
				try {
					URL url = new URL(imageUrl);
					URLConnection conn = url.openConnection();
					is = conn.getInputStream();
					is.available();
					// The network stream is wrapped in FlushedInputStream before decoding. A
					// failed connection or decode leaves bitmap null and only prints the trace.
					FlushedInputStream fis = new FlushedInputStream(is);
					bitmap = BitmapFactory.decodeStream(fis);
				} catch (Exception e) {
				    e.printStackTrace();
				} finally {
					try {
						// If the stream was never opened, close is called on null and the empty
						// catch swallows the resulting exception.
						is.close();
					} catch (Exception e) {
					}
				}
				return bitmap;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				WXEntryActivity.this.shareImage = result;
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 构造一个用于请求的唯一标识。
	 * @param type 自定义标识
	 * @return 请求标识
	 */
	private String buildTransaction(final String type) {
		// Appends the current millisecond time to the type; for example, "webpage" at time 12345
		// gives "webpage12345". A null type gives just the time digits.
		return (type == null) ? 
				String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}

	/**
	 * 分享至微信好友
	 */
	private void sendToFriends() {
		boolean isInstallWX = isInstallWx(WX_PACKAGE_NAME);
		if (!isInstallWX) {
			Toast.makeText(WXEntryActivity.this, "未安装微信客户端", Toast.LENGTH_LONG).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = goods_url; // 分享的链接
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareTitle; // 标题
			msg.description = shareDesc; //描述
			Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.xxreader_wx_logo);
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true); // 分享的缩略图
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// WXSceneSession sends to a chat. sendToMoments differs only in using WXSceneTimeline.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			weixinAPI.sendReq(req);
			// The activity finishes right after handing the request over, so it does not stay on
			// screen for the reply. When WeChat is missing it stays open after the toast.
			finish();
		}
	}

	/**
	 * 分享至微信朋友圈
	 */
	private void sendToMoments() {
		boolean isInstallWX = isInstallWx(WX_PACKAGE_NAME);
		if (!isInstallWX) {
			Toast.makeText(WXEntryActivity.this, "未安装微信客户端", Toast.LENGTH_LONG).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = goods_url; // 分享的链接
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareTitle; // 标题
			msg.description = shareDesc; //描述
			Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.xxreader_wx_logo);
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true); // 分享的缩略图
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			weixinAPI.sendReq(req);
			finish();
		}
	}
}
