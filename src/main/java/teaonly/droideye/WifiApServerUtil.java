/*
 * getWifiState sorts the phone's Wi-Fi into one state in a fixed order: hotspot first, then the
 * Wi-Fi switch, then whether the Wi-Fi network is connected. isWifiApEnabled answers the hotspot
 * question by reflection.
 */
package teaonly.droideye;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Whether the phone can serve books over Wi-Fi: joined to a Wi-Fi network, or being a hotspot.
 */
public class WifiApServerUtil {
	public enum WifiState {
		/** Wi-Fi is switched off (and no hotspot). */
		Off,
		/** Wi-Fi is on but joined to no network. */
		Disable,
		/** joined to a Wi-Fi network */
		Connected,
		/** the phone is a Wi-Fi hotspot */
		ApOn
	}

	public static WifiState getWifiState(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Because this is checked first, a hotspot reports ApOn whatever the Wi-Fi switch says.
		if (isWifiApEnabled(wm))
			return WifiState.ApOn;
		if (!wm.isWifiEnabled())
			return WifiState.Off;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected() ? WifiState.Connected : WifiState.Disable;
	}

	// isWifiApEnabled is hidden in the SDK; a system that lacks it or refuses it has no hotspot on
	private static boolean isWifiApEnabled(WifiManager wm) {
		try {
			return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wm);
		} catch (Throwable e) {
			// Catching Throwable also turns a null result, which fails on unboxing, into false.
			return false;
		}
	}
}
