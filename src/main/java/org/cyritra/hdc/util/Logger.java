package org.cyritra.hdc.util;

import android.content.Context;
import android.util.Log;

public class Logger {

	private static String tag = "hdc";

	/**
	 * Tags the log with the app's package, so several games' uploads can be told apart.
	 */
	public static void init(Context context) {
		tag = "hdc:" + context.getPackageName();
	}

	public static void log(String message) {
		Log.d(tag, message);
	}
}
