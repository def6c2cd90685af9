/*
 * Static readers of device facts: the device id, model, screen size and density, OS release,
 * active network type, IMEI and Wi-Fi MAC. Each reads from a Context, from Build or from system
 * services. The telephony and Wi-Fi readers turn any exception into null.
 */
package org.cyritra.hdc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceInfo {

	/**
	 * ANDROID_ID, or where the system has none a random id kept in the library's preferences.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// If ANDROID_ID is null or empty, the stored "uuid" is used instead. The first such call
		// creates a random UUID and stores it, so later calls return the same value.
		if (TextUtils.isEmpty(id)) {
			id = PrefsHelper.getString(context, "uuid");
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
				PrefsHelper.putString(context, "uuid", id);
			}
		}
		return id;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static int getScreenWidth(Context context) {
		// Pixels of the current display metrics, so width and height swap when the screen rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getDensity(Context context) {
		// Scale factor from dp to px, for example 2.0 where 1 dp covers 2 px.
		return context.getResources().getDisplayMetrics().density;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * "WIFI", "MOBILE" and so on, or "NONE" without a connection.
	 */
	public static String getNetMode(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A network that exists but is not connected also yields "NONE".
		return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
	}

	/**
	 * Null where the app may not read it.
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without phone-state permission this throws SecurityException, which the catch turns
			// into null.
			return manager.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getMac(Context context) {
		try {
			WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// A null manager or null connection info makes this throw, and the catch returns null.
			return manager.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
