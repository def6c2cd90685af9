/*
 * Static hub for the reporting session. init stores the application context, a Handler and the
 * calling thread, decides whether device register and active uploads are due, and creates the
 * EventReporter. Identity values (channel, game, server, role, user ids, key) are cached in static
 * fields and reloaded from PrefsHelper when empty. submitEvent and both device uploads run
 * fillEventParams, which stamps the time, a persisted increasing id pair and the cached identity
 * onto the event. init must run before submitEvent or reportActive, because both use the reporter
 * it creates.
 */
package org.cyritra.hdc.operator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Date;

import org.cyritra.hdc.config.HdcConfig;
import org.cyritra.hdc.keys.ParamKeys;
import org.cyritra.hdc.field.PlayerLoginField;
import org.cyritra.hdc.util.AppUtils;
import org.cyritra.hdc.util.DeviceInfo;
import org.cyritra.hdc.util.PrefsHelper;

public class HdcCenter {
	
	private static String thirdUserId;
	private static String gameUserId;
	private static String key;
	private static String channelId;
	/**
	 * Integer.MIN_VALUE marks an int field as unset, so the getters and fillEventParams fall back
	 * to prefs, and skip the param while it stays unset.
	 */
	private static int gameId = Integer.MIN_VALUE;
	private static int gameServerId = Integer.MIN_VALUE;
	private static String roleId;
	private static int roleLevel = Integer.MIN_VALUE;
	private static String roleName;

	private static EventReporter eventReporter;

	public static Context context;
	public static Handler handler;
	public static Thread mainThread;

	public static String getThirdUserId() {
		if (TextUtils.isEmpty(thirdUserId)) {
			thirdUserId = PrefsHelper.getString(context,
					PlayerLoginField.THIRD_USER_ID.getKey());
		}
		return thirdUserId;
	}

	public static void setGameId(int id) {
		gameId = id;
	}

	private static final String EVENT_ID_KEY = "event_id";
	private static final String DEVICE_ID_KEY = "device_id";

	public static void init(Context appContext) {
		HdcCenter.context = appContext;
		// The Handler binds to the looper of the calling thread. mainThread is what AppUtils
		// compares against to decide between running UI work directly and posting it.
		HdcCenter.handler = new Handler();
		HdcCenter.mainThread = Thread.currentThread();

		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			AppUtils.showToast("Need Main Thread.");
		}

		String oldDeviceId = PrefsHelper.getString(appContext, DEVICE_ID_KEY);
		// A missing or changed stored device id re-arms both device flags, so register and active
		// are uploaded again; DEVICE_ID_KEY is written only after a successful register upload.
		if (TextUtils.isEmpty(oldDeviceId)
				|| !TextUtils.equals(oldDeviceId, DeviceInfo.getDeviceId(appContext))) {
			PrefsHelper.putBoolean(appContext, "deviceregister", true);
			PrefsHelper.putBoolean(appContext, "deviceactive", true);
		}

		HdcConfig.init(getGameId(), AppUtils.getVersionName(appContext),
				getChannelId());
		eventReporter = EventReporter.getInstance(appContext);

		// 上报设备信息
		if (PrefsHelper.getBoolean(appContext, "deviceregister", true)) {
			final DeviceRegisterEvent event = DeviceRegisterEvent
					.getInstance(appContext);
			fillEventParams(appContext, event);

			// The upload runs off the calling thread, and the flag is cleared only on success, so
			// a failed upload is tried again on the next init.
			new Thread() {
				@Override
				public void run() {
					if (eventReporter.uploadOperator(event)) {
						PrefsHelper.putString(appContext, DEVICE_ID_KEY,
								DeviceInfo.getDeviceId(appContext));
						PrefsHelper.putBoolean(appContext, "deviceregister", false);
						AppUtils.showEventDialog(HdcCenter.context,
								event.getEventName(), event.params.toString());
					}
				}
			}.start();
		}

		// Values set before init are persisted here, so later runs can reload them through the
		// lazy getters.
		if (gameId != Integer.MIN_VALUE) {
			PrefsHelper.putInt(context, ParamKeys.GAME_ID.getKey(), gameId);
		}
		if (!TextUtils.isEmpty(key)) {
			PrefsHelper.putString(context, "key", key);
		}
		if (!TextUtils.isEmpty(channelId)) {
			PrefsHelper.putString(context, ParamKeys.CHANNEL_ID.getKey(), channelId);
		}
	}

	public static void submitEvent(Context context, BaseEvent event) {
		fillEventParams(context, event);
		// Throws a RuntimeException when init has not created the reporter; the params have
		// already been filled by then.
		if (eventReporter != null)
			eventReporter.enqueue(event);
		else
			throw new RuntimeException("应用没有初始化。可能是没有调用:HDCCenter.init(this); 或者没有在manifest.xml中配置服务");
	}

	public static void setThirdUserId(String third_user_id) {
		thirdUserId = third_user_id;
		PrefsHelper.putString(context, PlayerLoginField.THIRD_USER_ID.getKey(), thirdUserId);
	}

	public static void setRole(String role_id, String role_name) {
		roleId = role_id;
		roleName = role_name;
		// Only roleId is persisted; roleName, like roleLevel, is kept in memory only.
		PrefsHelper.putString(context, ParamKeys.ROLE_ID.getKey(), roleId);
	}

	public static String getGameUserId() {
		if (TextUtils.isEmpty(gameUserId)) {
			gameUserId = PrefsHelper.getString(context,
					PlayerLoginField.GAME_USER_ID.getKey());
		}
		return gameUserId;
	}
	
	public static void setGameServerId(int server_id) {
		gameServerId = server_id;
		PrefsHelper.putInt(context, ParamKeys.GAME_SERVER_ID.getKey(), gameServerId);
	}

	public static void reportActive(Context appContext) {
		// Uses the reporter directly, so this also requires init to have run.
		eventReporter.stopHeartbeat();

		if (PrefsHelper.getBoolean(appContext, "deviceactive", true)) {
			// Its own event, so a register upload still running keeps its name and params.
			final DeviceRegisterEvent event = new DeviceRegisterEvent(appContext);
			event.setEventName("deviceactive");
			fillEventParams(appContext, event);

			new Thread() {
				@Override
				public void run() {
					if (eventReporter.uploadOperator(event)) {
						PrefsHelper.putBoolean(appContext, "deviceactive", false);
						AppUtils.showEventDialog(HdcCenter.context,
								event.getEventName(), event.params.toString());
					}
				}
			}.start();
		}
	}

	public static void fillEventParams(Context context, BaseEvent event) {

		// 设置操作时间
		event.setOpTime(new Date());

		// 设置事件ID
		long initialActionId = System.currentTimeMillis();
		// Trace: with nothing stored at time 1000, eventId stays 1000, the action id is "1000",
		// the event id is "1001" and 1001 is stored. The next call reads 1001 and increments it to
		// 1002, giving "1002" and "1003" and storing 1003. The increment is skipped only when the
		// stored value equals the current millisecond.
		long eventId = PrefsHelper.getLong(context, EVENT_ID_KEY, initialActionId);
		if (eventId != initialActionId) {
			eventId = eventId + 1;
		}

		event.setActionId(Long.toString(eventId));
		event.setEventId(Long.toString(eventId + 1));// event id must be unique

		// 更新preference中的事件ID
		PrefsHelper.putLong(context, EVENT_ID_KEY, eventId + 1);

		if (TextUtils.isEmpty(HdcCenter.channelId)) {
			channelId = PrefsHelper.getString(HdcCenter.context,
					ParamKeys.CHANNEL_ID.getKey());
		}
		if (!TextUtils.isEmpty(HdcCenter.channelId))
			event.setChannelId(HdcCenter.channelId);

		if (gameId == Integer.MIN_VALUE) {
			gameId = getGameId();
		}
		if (gameId != Integer.MIN_VALUE)
			event.setGameId(gameId);

		if (gameServerId == Integer.MIN_VALUE) {
			gameServerId = PrefsHelper.getInt(HdcCenter.context,
					ParamKeys.GAME_SERVER_ID.getKey(), Integer.MIN_VALUE);
		}
		if (gameServerId != Integer.MIN_VALUE)
			event.setGameServerId(gameServerId);

		if (TextUtils.isEmpty(roleId)) {
			roleId = PrefsHelper.getString(HdcCenter.context, ParamKeys.ROLE_ID.getKey());
		}
		// Only null is skipped, so an empty role id read from prefs is still set on the event.
		if (roleId != null)
			event.setRoleId(roleId);
	}

	public static void setGameUserId(String uid) {
		gameUserId = uid;
		PrefsHelper.putString(context, PlayerLoginField.GAME_USER_ID.getKey(), gameUserId);
	}

	public static String getKey() {
		if (TextUtils.isEmpty(key)) {
			key = PrefsHelper.getString(context, "key");
		}
		return key;
	}

	public static void setRoleLevel(int level) {
		roleLevel = level;
	}

	public static void setKey(String mKey) {
		key = mKey;
	}

	public static String getChannelId() {
		if (TextUtils.isEmpty(channelId)) {
			channelId = PrefsHelper.getString(context, ParamKeys.CHANNEL_ID.getKey());
		}
		return channelId;
	}

	public static void setChannelId(String channel) {
		channelId = channel;
	}

	public static int getGameId() {
		if (gameId == Integer.MIN_VALUE) {
			gameId = PrefsHelper.getInt(context, ParamKeys.GAME_ID.getKey(),
					Integer.MIN_VALUE);
		}

		return gameId;
	}

	public static int getRoleLevel() {
		return roleLevel;
	}

	public static String getRoleName() {
		return roleName;
	}
}
