package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. WeChat cannot run here:
 * the API it makes refuses registration and requests as when WeChat is not installed. Only a
 * test's own {@link #setInstalledForTests} makes them go through.
 */
public class WXAPIFactory {
	private static boolean sInstalled = false;

	/** For tests only. */
	public static void setInstalledForTests(boolean installed) {
		sInstalled = installed;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return sInstalled;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return sInstalled;
			}
		};
	}
}
