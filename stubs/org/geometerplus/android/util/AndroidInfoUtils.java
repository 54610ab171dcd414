package org.geometerplus.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Stands in for the app framework's device-info helper (called members only): settings read from
 * the manifest meta-data of the calling activity, and the common infos every report to the app's
 * own servers carries.
 */
public class AndroidInfoUtils {

	/** The meta-data of the calling activity (of the application when the context is not one). */
	private static Bundle metaData(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			Bundle data = context instanceof Activity
					? pm.getActivityInfo(((Activity) context).getComponentName(),
							PackageManager.GET_META_DATA).metaData
					: pm.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA).metaData;
			return data == null ? Bundle.EMPTY : data;
		} catch (PackageManager.NameNotFoundException e) {
			return Bundle.EMPTY;
		}
	}

	/** The value as text (aapt stores a number-like value as an integer), null when absent. */
	public static String getActivityMetaData(Context context, String name) {
		Object value = metaData(context).get(name);
		return value == null ? null : String.valueOf(value);
	}

	/** The value as an integer, 0 when absent or not a number. */
	public static int getActivityMetaDataInt(Context context, String name) {
		Object value = metaData(context).get(name);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? 0 : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Package, version, device and system of this install, as form fields. */
	public static List<NameValuePair> getCommonInfos(Context context) {
		List<NameValuePair> infos = new ArrayList<NameValuePair>();
		String version = "";
		int versionCode = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = info.versionName == null ? "" : info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		infos.add(new BasicNameValuePair("PKG", context.getPackageName()));
		infos.add(new BasicNameValuePair("VER", version));
		infos.add(new BasicNameValuePair("VERCODE", String.valueOf(versionCode)));
		infos.add(new BasicNameValuePair("DEVID", androidId == null ? "" : androidId));
		infos.add(new BasicNameValuePair("MODEL", Build.MODEL == null ? "" : Build.MODEL));
		infos.add(new BasicNameValuePair("OS", String.valueOf(Build.VERSION.SDK_INT)));
		infos.add(new BasicNameValuePair("SCREEN", dm.widthPixels + "x" + dm.heightPixels));
		infos.add(new BasicNameValuePair("LANG", Locale.getDefault().toString()));
		return infos;
	}
}
