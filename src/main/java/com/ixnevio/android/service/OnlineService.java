/*
 * Runs a started Android service that keeps a UDP push client logged in and turns received push
 * messages into notifications. onStartCommand takes the server address, port, user name and target
 * activity from the intent or from the "udp" preferences. It hands them to startServer, which
 * checks them, saves them, sets up PushNoticeClient with handlers for types 1, 4 and 0, and then
 * logs in or logs in again. A handler on the main looper acknowledges and deduplicates messages,
 * checks after a timeout whether login succeeded and retries if not, and stops the service after
 * too many starts. Posted notification ids are kept in the "notifation" preference, so a start
 * with the CANCLE_NOTIFATION command can cancel them all.
 */
package com.ixnevio.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixnevio.gamecenter.utl.ResourceUtils;
import com.ixnevio.android.utl.SharePreferenceUtl;
import com.ixnevio.android.utl.Util;
import com.ixnevio.pushNotice.PushNoticeClient;
import com.ixnevio.service.LoginHandler;
import com.ixnevio.service.MessageHandler;
import com.ixnevio.service.PingHandler;

import java.net.SocketException;
import java.net.UnknownHostException;

public class OnlineService extends Service {

	/**
	 * These keys are used in the private preferences file FILENAME; the port is stored as a
	 * string.
	 */
	private static final String SERVERIP = "serverIp";
	private static final String SERVERPROT = "serverPort";
	private static final String USERNAME = "userName";
	private static final String MESSAGEID = "messageid";
	private static final String FILENAME = "udp";
	private static final String PATHACTIVITY = "path_activity";
	public static final int UDP_LOGIN_TIME_OUT = 300 * 1000;// UDP 登陆超时设置
	public static final int BACK_SERVER_MESSAGE = 0;// 返回服务器收到的消息的状态
	public static final int IS_LOGIN_SUCCESS = 1;// 是否登陆成功
	public static final int SERVICE_OUTTIME = 2;// 重连尝试超时

	private PushNoticeClient client = null;
	/**
	 * Set in onCreate; the notification builders use it as the context for looking up the app_name
	 * string.
	 */
	public static OnlineService onlineService;
	public static boolean islogin = false;
	String serverIp, serverPort, userName, cmd, PATH_ACTIVITY;
	
	/**
	 * Bound to the main looper, so handleMessage runs on the main thread whichever thread sends
	 * the message.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Log.d("udp", "OnlineService handler msg: " + msg.what);
			switch (msg.what) {
			// Expects a bundle carrying "message", "id" and "userid".
			case BACK_SERVER_MESSAGE:
				Bundle bundle = msg.getData();
				String message = bundle.getString("message");
				String id = bundle.getString("id");
				long userid = bundle.getLong("userid");
				try {
					// The acknowledgement is sent before the duplicate check, so a repeated
					// message is still acknowledged but is not shown again.
					PushNoticeClient.getIntence().backMessage(id, userid);
					// 记得 producer 需要进行重复消息认证
					SharedPreferences pref = getSharedPreferences(FILENAME, MODE_PRIVATE);
					// MESSAGEID holds the seen ids joined with "|"; the split escapes the bar
					// because split takes a regular expression.
					String ids = pref.getString(MESSAGEID, "");
					if (!"".equals(ids.trim())) {
						String[] arrays = ids.split("\\|");
						for (int i = 0; i < arrays.length; i++) {
							if (id.equals(arrays[i])) {
								// A known id returns at once, skipping the notification and the
								// store below.
								return;
							}
						}
						// With ten or more ids stored, only the tenth is kept; for example, ten
						// stored ids become "id10", and the new id is then added to give two
						// entries.
						if (arrays.length >= 10) {
							SharedPreferences.Editor editor = pref.edit();
							editor.putString(MESSAGEID, arrays[9]);
							editor.commit();
						}
					}

					// 判断是否有activity处于前方
					Log.d("udp", "OnlineService handler isTopActivity: ");
					// A notification is posted only when Util.isTopActivity returns false.
					if (!Util.isTopActivity(getApplicationContext())) {
						// 发出通知
						Log.d("udp", "OnlineService handler isTopActivity sendNotification ");
						sendNotification(getApplicationContext(), message);
					}
					// Read again because the trimming above may have changed the stored list.
					String ids1 = pref.getString(MESSAGEID, "");
					if (!"".equals(ids1.trim())) {
						ids1 = ids1 + "|" + id;
					} else {
						ids1 = id;
					}
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(MESSAGEID, ids1);
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("udp", "OnlineService handler catch e: "+e.toString());
					Log.d("udp", e.toString());
				}

				break;
			// startServer posts this message with a delay; removeMessages drops any other copies
			// still queued, so one check runs at a time.
			case IS_LOGIN_SUCCESS:
				Log.d("udp", "IS_LOGIN_SUCCESS");
				handler.removeMessages(IS_LOGIN_SUCCESS);
				if (!islogin) {

					SharedPreferences pref = getSharedPreferences(FILENAME, MODE_PRIVATE);
					serverIp = pref.getString(SERVERIP, "");
					serverPort = pref.getString(SERVERPROT, "");
					userName = pref.getString(USERNAME, "");
					cmd = "START";
					// Retries with the saved settings and cmd "START", so startServer calls login
					// rather than reLogin.
					startServer(serverIp, serverPort, userName, cmd);
				} else {
					Log.d("udp", "login success");
					// Resetting the counter gives the next series of starts another twenty tries.
					startCount = 0;
				}
				break;
			// Stops the client's run flag first, then the service; onDestroy then clears the
			// handler's queue.
			case SERVICE_OUTTIME:
				Log.d("udp", "stopSelf  service");
				if (client != null) {
					client.setRun(false);
				}
				stopSelf();
				break;
			default:
				break;
			}
		}
	};

	

	/**
	 * Static, so the count is shared by every instance until onDestroy or a confirmed login resets
	 * it.
	 */
	private static int startCount = 0;

	/**
	 * 初始化
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		OnlineService.onlineService = this;

	}

	/**
	 * Notification ids start at 10000 for each service instance and go up by one per notification.
	 */
	int jobId = 10000;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences pref = getSharedPreferences(FILENAME, MODE_PRIVATE);
		serverIp = pref.getString(SERVERIP, "");
		serverPort = pref.getString(SERVERPROT, "");
		userName = pref.getString(USERNAME, "");
		PATH_ACTIVITY = pref.getString(PATHACTIVITY, "");
		// A null intent comes when the system restarts the sticky service; the stored settings are
		// used with cmd "START".
		if (intent == null) {
			Log.d("udp", "onStartCommand: null");
			cmd = "START";
		} else {
			// Any cmd other than the two below, null included, keeps the stored settings and leads
			// startServer to call reLogin.
			cmd = intent.getStringExtra("CMD");
			if("CANCLE_NOTIFATION".equals(cmd)) {
				cancelNotifation(getApplicationContext());
				return super.onStartCommand(intent, flags, startId);
			}	
			  else if ("START".equals(cmd)) {
				// Intent extras replace the stored values; a missing extra gives null, and
				// startServer then returns without connecting.
				serverIp = intent.getStringExtra(SERVERIP);
				serverPort = intent.getStringExtra(SERVERPROT);
				userName = intent.getStringExtra(USERNAME);
				PATH_ACTIVITY = intent.getStringExtra(PATHACTIVITY);
			}

		}
		startServer(serverIp, serverPort, userName, cmd);

		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	protected void startServer(String serverIp, String serverPort, String userName, String cmd) {
		
		Log.d("udp", "serverIp:"+serverIp);
		Log.d("udp", "serverPort:"+serverPort);
		Log.d("udp", "userName:"+userName);
		Log.d("udp", "cmd:"+cmd);
		Log.d("udp", "i:"+startCount);
		
		// The twenty-first call since the last confirmed login, or since the service was created,
		// stops the service.
		startCount = startCount + 1;
		if (startCount > 20) {
			handler.sendEmptyMessage(SERVICE_OUTTIME);
			return;
		}
		if (serverIp == null || serverIp.trim().length() == 0 || "".equals(serverIp.trim()) || serverPort == null
				|| serverPort.trim().length() == 0 || "".equals(serverPort.trim()) || userName == null
				|| userName.trim().length() == 0 || "".equals(userName.trim())) {
			Log.d("udp", "serverIp serverPort userName is null");
			return;
		}
		try {
			// The port is parsed before anything is saved, so a value that is not a number is
			// never stored.
			Integer.parseInt(serverPort.trim());
		} catch (Exception e) {
			Log.d("udp", "serverPort  parseInt error:"+serverPort);
			return;
		}
		// Saving here means a later retry or restart without an intent uses these settings.
		SharedPreferences pref = getSharedPreferences(FILENAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SERVERIP, serverIp);
		editor.putString(SERVERPROT, serverPort);
		editor.putString(USERNAME, userName);
		editor.putString(PATHACTIVITY, PATH_ACTIVITY);
		editor.commit();
		
		int port = Integer.parseInt(serverPort.trim());
		
		// After 300 * 1000 ms, which is five minutes, the IS_LOGIN_SUCCESS case retries with the
		// stored settings unless islogin is true by then, also when connecting fails below.
		handler.sendEmptyMessageDelayed(IS_LOGIN_SUCCESS, UDP_LOGIN_TIME_OUT);// 判断 登陆是否超时。
		try {
			// The client is set up and given its handlers for types 1, 4 and 0 before login or
			// reLogin sends anything.
			PushNoticeClient.init(serverIp,port,userName);
			client = PushNoticeClient.getIntence();
			client.setHandler(1, new LoginHandler());
			client.setHandler(4, new MessageHandler());
			client.setHandler(0, new PingHandler());
			if ("START".equals(cmd)) {
				Log.d("udp", "START");
				client.login();
			} else {
				Log.d("udp", "reLogin");
				client.reLogin();
			}
		} catch (SocketException e1) {
			e1.printStackTrace();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// The client and pending retries go with the service; the next one counts starts afresh.
		startCount = 0;
		if (client != null) {
			client.setRun(false);
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	
	/**
	 * The tap intent opens PATH_ACTIVITY in this package as a new task; above API 30 the
	 * PendingIntent is made with FLAG_IMMUTABLE.
	 */
	public void sendNotification(Context context, String message) {
		
		Log.d("udp", "sendNotification12  content: "+message);
		Intent intent = new Intent();
		String packageName = context.getPackageName();
		ComponentName componentName = new ComponentName(packageName, PATH_ACTIVITY);
		intent.setComponent(componentName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		
		
		PendingIntent pendingIntent ;
		
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
			pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		} else {
			pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		}
		
		
		// From API 26 on, a notification must name a channel, so "channel_1" is created at low
		// importance before posting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel, but only on API 26+ because
			// the NotificationChannel class is new and not in the support library
			String description = "123";
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel("channel_1", description, importance);

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
			notificationManager.notify(jobId,
					new Notification.Builder(context, "channel_1").setContentTitle("Title")
					.setSmallIcon(ResourceUtils.getDrawableId(context, "ic_launcher"))
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), ResourceUtils.getDrawableId(context, "ic_launcher")))
							.setContentTitle(context.getString(ResourceUtils.getStringId(onlineService, "app_name")))
							.setContentText(message)
							.setAutoCancel(true)
							.setContentIntent(pendingIntent)
							.build());
			
			
			// Each notification is posted under jobId, which is appended to a comma-separated list
			// that cancelNotifation reads.
			String notifation=SharePreferenceUtl.getValue(context, "notifation");
			if("".equals(notifation)) {
				SharePreferenceUtl.putValue(context, "notifation", jobId+"");
			}else {
				SharePreferenceUtl.putValue(context, "notifation", notifation+","+jobId);
			}
			jobId++;
			System.out.println("getjob:"+SharePreferenceUtl.getValue(context, "notifation"));
			
			
		}else {
			sendNotification_24(context,message,pendingIntent);
		}
		
	}
	
	/**
	 * Path used below API 26: builds the notification with NotificationCompat and no channel, adds
	 * a vibration pattern, and records jobId in the same list.
	 */
	private void sendNotification_24(Context context, String message,  PendingIntent pendingIntent) {

		Notification notfication = new NotificationCompat.Builder(this).setSmallIcon(ResourceUtils.getDrawableId(context, "ic_launcher"))
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), ResourceUtils.getDrawableId(context, "ic_launcher")))
				.setContentTitle(context.getString(ResourceUtils.getStringId(onlineService, "app_name")))
				.setContentText(message)
				.setAutoCancel(true)
				.setVibrate(new long[] { 100, 200, 300, 400 }).setContentIntent(pendingIntent)
				.build();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(jobId, notfication);
		String notifation=SharePreferenceUtl.getValue(context, "notifation");
		if("".equals(notifation)) {
			SharePreferenceUtl.putValue(context, "notifation", jobId+"");
		}else {
			SharePreferenceUtl.putValue(context, "notifation", notifation+","+jobId);
		}
		jobId++;
		System.out.println("getjob:"+SharePreferenceUtl.getValue(context, "notifation"));
		
	}
	
	
	/**
	 * Cancels every id in the comma-separated "notifation" list and then empties it; for example,
	 * "10000,10001" cancels both notifications and stores "".
	 */
	public void cancelNotifation(Context context) {
		 NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 String notification = SharePreferenceUtl.getValue(context, "notifation");
		 System.out.println("onservice notifation:"+notification);
		 if(!"".equals(notification)) {
			 String[] ids=notification.split(",");
			 for(int i=0;i<ids.length;i++) {
				 notificationManager.cancel(Integer.valueOf(ids[i]));
			 }
			 SharePreferenceUtl.putValue(context, "notifation", "");
		 }
	}
}
