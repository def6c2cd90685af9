/*
 * Builds a new OkHttp client on each call, with connect, read and write timeouts of ten seconds
 * each.
 */
package org.cyritra.hdc.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

	public static OkHttpClient create() {
		return new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.build();
	}
}
