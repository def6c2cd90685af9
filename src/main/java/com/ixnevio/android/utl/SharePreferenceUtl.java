/*
 * Stores string settings in one private shared-preferences file, udp_push, read with getValue and
 * written with putValue.
 */
package com.ixnevio.android.utl;

import android.content.Context;

public class SharePreferenceUtl {

	private static final String FILENAME = "udp_push";

	/**
	 * "" when the key is absent.
	 */
	public static String getValue(Context context, String key) {
		return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putValue(Context context, String key, String value) {
		// commit writes the file before returning, unlike apply.
		context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
