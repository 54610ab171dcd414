package org.geometerplus.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Stands in for the app framework's device-info helper (called members only): settings read from
 * the manifest meta-data of the calling activity, and the common infos every report to the app's
 * own servers carries.
 */
public class AndroidInfoUtils {

	/** The meta-data of the calling activity. */
	private static Bundle metaData(Context context) {
		try {
			Bundle data = context.getPackageManager().getActivityInfo(
					((Activity) context).getComponentName(), PackageManager.GET_META_DATA).metaData;
			return data == null ? Bundle.EMPTY : data;
		} catch (PackageManager.NameNotFoundException e) {
			return Bundle.EMPTY;
		}
	}

	/** The value, null when absent. */
	public static String getActivityMetaData(Context context, String name) {
		return metaData(context).getString(name);
	}

	/** The value, 0 when absent. */
	public static int getActivityMetaDataInt(Context context, String name) {
		return metaData(context).getInt(name);
	}

	/** Package, version, device model and system of this install, as form fields. */
	public static List<NameValuePair> getCommonInfos(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		List<NameValuePair> infos = new ArrayList<NameValuePair>();
		infos.add(new BasicNameValuePair("PKG", context.getPackageName()));
		infos.add(new BasicNameValuePair("VER", version));
		infos.add(new BasicNameValuePair("MODEL", Build.MODEL));
		infos.add(new BasicNameValuePair("OS", String.valueOf(Build.VERSION.SDK_INT)));
		return infos;
	}
}
