package com.ixnevio.android.utl;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Util {

	/**
	 * True while this app's process is in the foreground, that is one of its activities shows.
	 */
	public static boolean isTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.processName.equals(context.getPackageName())) {
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
