/*
 * Turns an alarm broadcast into a notification on the "channel_alarm" channel. The intent's text
 * extra becomes the body, and its id extra becomes the notification id. The app's ic_launcher
 * drawable and app_name string supply the icon and title.
 */
package com.ixnevio.push.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnevio.gamecenter.utl.ResourceUtils;

/**
 * Posts the notification an AlarmUtl job scheduled; tapping it opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {

	static final String TEXT = "text";
	static final String ID = "id";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs on every broadcast; creating a channel whose id already exists does not add a
		// second channel.
		manager.createNotificationChannel(new NotificationChannel("channel_alarm", "alarm",
				NotificationManager.IMPORTANCE_DEFAULT));
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Notification.Builder builder = new Notification.Builder(context, "channel_alarm")
				.setSmallIcon(ResourceUtils.getDrawableId(context, "ic_launcher"))
				.setContentTitle(context.getString(ResourceUtils.getStringId(context, "app_name")))
				.setContentText(intent.getStringExtra(TEXT))
				.setAutoCancel(true);
		// An app with no launcher activity still gets the notification, but tapping it opens
		// nothing.
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		}
		// A later alarm with the same id replaces this notification. A missing id extra falls back
		// to 0.
		manager.notify(intent.getIntExtra(ID, 0), builder.build());
	}
}
