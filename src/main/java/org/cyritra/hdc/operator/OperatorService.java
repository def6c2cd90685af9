package org.cyritra.hdc.operator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the uploader's process running while events wait; EventReporter starts it and shutdown
 * stops it. A sticky restart in a new process, before the game's HdcCenter.init, stops again:
 * the uploader that init starts first resends what EventCache holds.
 */
public class OperatorService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (HdcCenter.context == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		EventReporter.getInstance(this);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
