package com.ixnevio.service;

import android.util.Log;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.pushNotice.PacketHandler;
import com.ixnevio.pushNotice.PushNoticeClient;

/**
 * The answer to a keep-alive ping. A server that no longer knows this user answers "0|relogin",
 * and the client logs in again.
 */
public class PingHandler implements PacketHandler {

	@Override
	public void handle(String[] fields) {
		if (fields.length > 1 && "relogin".equals(fields[1])) {
			Log.d("udp", "ping: session lost, logging in again");
			OnlineService.islogin = false;
			PushNoticeClient.getIntence().reLogin();
		}
	}
}
