/*
 * Forwards a pushed message to the running OnlineService as a BACK_SERVER_MESSAGE on its handler.
 * It is dropped when no service exists or fields are short.
 */
package com.ixnevio.service;

import android.os.Bundle;
import android.os.Message;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.pushNotice.PacketHandler;

/**
 * A pushed message, "4|id|userid|text", handed to the service's handler.
 */
public class MessageHandler implements PacketHandler {

	@Override
	public void handle(String[] fields) {
		OnlineService service = OnlineService.onlineService;
		if (service == null || fields.length < 4) {
			return;
		}
		Message msg = service.handler.obtainMessage(OnlineService.BACK_SERVER_MESSAGE);
		Bundle bundle = new Bundle();
		bundle.putString("id", fields[1]);
		// A non-numeric userid throws here. The push client's receive loop catches that as a bad
		// datagram.
		bundle.putLong("userid", Long.parseLong(fields[2]));
		bundle.putString("message", fields[3]);
		msg.setData(bundle);
		msg.sendToTarget();
	}
}
