/*
 * Turns the system's screen-on, screen-off and user-present broadcasts into calls on one
 * ScreenListener. The constructor registers the receiver at once, so any broadcast that arrives
 * before setListener is dropped by the null check. release clears the listener and then
 * unregisters. Call it once per instance, because unregistering a receiver that is no longer
 * registered throws.
 */
package org.cyritra.hdc.operator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen turns on or off and when the user unlocks it.
 */
public class ScreenMonitor {

	public interface ScreenListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}

	private final Context context;
	private ScreenListener listener;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The listener is null both before setListener and after release.
			if (listener == null) {
				return;
			}
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				listener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				listener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				listener.onUserPresent();
			}
		}
	};

	/**
	 * The receiver is registered on the given context, so release must run on the same instance to
	 * unregister it.
	 */
	public ScreenMonitor(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(receiver, filter);
	}

	public void setListener(ScreenListener listener) {
		this.listener = listener;
	}

	public void release() {
		listener = null;
		context.unregisterReceiver(receiver);
	}
}
