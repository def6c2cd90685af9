/*
 * Static helpers for the SDK: a cached app-version lookup, MD5 through Digest, and conversion
 * between Date and yyyyMMddHHmmss text on one shared, lazily created formatter. They also give
 * debug-only dialog and toast output, run on the thread that HdcCenter.init recorded or posted
 * through its Handler when called from another thread.
 */
package org.cyritra.hdc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cyritra.hdc.config.HdcConfig;
import org.cyritra.hdc.operator.HdcCenter;

public class AppUtils {

	private static String cachedVersionName;

	public static String getVersionName(Context context) {
		if (!TextUtils.isEmpty(cachedVersionName)) {
			return cachedVersionName;
		} else {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo;
			// Only a successful lookup is cached; on NameNotFoundException "0.0.0" is returned,
			// and the next call queries the package manager again.
			String versionName = "0.0.0";

			try {
				packageInfo = packageManager.getPackageInfo(
						context.getPackageName(), 0);
				versionName = cachedVersionName = packageInfo.versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			return versionName;
		}
	}

	public static String md5(String content) {
		return Digest.hash("MD5", content);
	}

	private static SimpleDateFormat dateFormat;

	public static String formatDate(Date date) {
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		}
		return dateFormat.format(date);
	}

	/**
	 * Unparseable text yields the current time instead of throwing, so a bad string comes back as
	 * the present moment rather than as an error.
	 */
	public static long parseTime(String dataTime) {
		if(dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		}
		
		try{
			Date date = dateFormat.parse(dataTime);
			return date.getTime();
		}catch (ParseException e) {
			return System.currentTimeMillis();
		}
	}

	private static AlertDialog.Builder dialogBuilder;

	public static void showEventDialog(final Context context,
			final String eventName, final String message) {
		// Does nothing outside debug mode, or before init has set the handler.
		if (!HdcConfig.debug || context == null || HdcCenter.handler == null) {
			return;
		}

		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				// The builder is created once, with the first context passed, and reused; its
				// button is set again on every call.
				if (dialogBuilder == null) {
					dialogBuilder = new AlertDialog.Builder(context);
				}
				dialogBuilder.setNegativeButton("确定", null);

				AlertDialog dialog = dialogBuilder.create();
				dialog.setTitle("上传 " + eventName + " 事件");

				FrameLayout layout = new FrameLayout(context); // root layout of the dialog
				layout.setBackgroundColor(Color.argb(255, 221, 221, 221));
				LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT); // create the layout
															// params
				TextView dialogView = new TextView(context);
				dialogView.setText(message);
				dialogView.setTextColor(Color.WHITE);
				dialogView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				layout.addView(dialogView, lparams); // add the text view to the
														// layout
				dialog.setView(layout);

				// for system alert dialog
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

				dialog.show();
			}
		};

		// Same thread check as showToast: run at once on the init thread, otherwise post to its
		// Handler, as the background uploads do.
		if (Thread.currentThread() == HdcCenter.mainThread) {
			runnable.run();
		} else {
			HdcCenter.handler.post(runnable);
		}
	}

	public static void showToast(final String message) {
		if (!HdcConfig.debug || HdcCenter.context == null || HdcCenter.handler == null) {
			return;
		}

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Toast.makeText(HdcCenter.context, message, Toast.LENGTH_SHORT)
						.show();
			}
		};

		if (Thread.currentThread() == HdcCenter.mainThread) {
			runnable.run();
		} else {
			HdcCenter.handler.post(runnable);
		}
	}

}
