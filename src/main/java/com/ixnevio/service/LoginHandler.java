package com.ixnevio.service;

import android.util.Log;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.pushNotice.PacketHandler;

/**
 * The push server's answer to a login: "1|ok" or "1|fail".
 */
public class LoginHandler implements PacketHandler {

	@Override
	public void handle(String[] fields) {
		OnlineService.islogin = fields.length > 1 && "ok".equals(fields[1]);
		Log.d("udp", "login: " + OnlineService.islogin);
	}
}
