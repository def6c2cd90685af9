package org.cyritra.hdc.operator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the uploader's process running while events wait; HdcCenter2 starts it and shutdown
 * stops it. A sticky restart brings the uploader back, which first resends EventCache.
 */
public class OperatorService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		HdcCenter2.getInstance(this);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
