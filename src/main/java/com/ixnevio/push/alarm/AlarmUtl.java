package com.ixnevio.push.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Local notifications: ScheduleJob sets an alarm that AlarmReceiver turns into a notification.
 */
public class AlarmUtl {

	private static AlarmUtl alarmUtl;
	private final Context context;

	private AlarmUtl(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AlarmUtl GetAlarmUtl(Context context) {
		if (alarmUtl == null) {
			alarmUtl = new AlarmUtl(context);
		}
		return alarmUtl;
	}

	/**
	 * Posts text as notification id after the given seconds; the same id replaces an earlier job.
	 */
	public void ScheduleJob(String text, int seconds, int id) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(AlarmReceiver.TEXT, text);
		intent.putExtra(AlarmReceiver.ID, id);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L,
				pendingIntent);
	}
}
