package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.exception.WeiboShareException;

/**
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK. The Weibo client
 * cannot run here: the API answers as when it is not installed, and its environment check throws.
 * Only a test's own {@link #setInstalledForTests} makes a client "installed" with that API level;
 * requests then go to {@link #lastRequest}. No client answers, so there is never a response.
 */
public class WeiboShareSDK {
	public static final String NOT_INSTALLED = "微博客户端未安装";
	private static int sSupportApi = 0;
	/** The last request the client accepted, for tests. */
	public static BaseRequest lastRequest;

	/** For tests only: 0 is "not installed". */
	public static void setInstalledForTests(int supportApi) {
		sSupportApi = supportApi;
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return sSupportApi > 0;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return sSupportApi > 0;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return sSupportApi;
			}

			// The listener is dropped, so onCancel never runs, unlike the Weibo SDK, which keeps
			// it and calls it when its install prompt is cancelled.
			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) throws WeiboShareException {
				if (sSupportApi <= 0)
					throw new WeiboShareException(NOT_INSTALLED);
				return true;
			}

			@Override
			public boolean registerApp() {
				return sSupportApi > 0;
			}

			@Override
			public boolean sendRequest(BaseRequest request) {
				if (sSupportApi <= 0)
					return false;
				lastRequest = request;
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				return false;
			}
		};
	}
}
