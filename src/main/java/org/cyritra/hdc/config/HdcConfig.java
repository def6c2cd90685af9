package org.cyritra.hdc.config;

import android.util.Log;

/**
 * The collector's address and the currency are settings: the system properties hdc.url and
 * hdc.currency.
 */
public class HdcConfig {

	public static final String DEFAULT_URL = "http://127.0.0.1:8701/hdc";

	/** Shows uploaded events in dialogs and reports missing keys. */
	public static boolean debug = false;
	/** Sent as the "token" header in debug mode. */
	public static String token;

	private static String url = DEFAULT_URL;

	public static void init(int gameId, String versionName, String channelId) {
		url = System.getProperty("hdc.url", DEFAULT_URL);
		Log.d("hdc", "game " + gameId + " version " + versionName + " channel " + channelId + " url " + url);
	}

	public static String getUrl() {
		return url;
	}

	public static String getCurrency() {
		return System.getProperty("hdc.currency", "USD");
	}
}
