/*
 * Collects analytics events and sends them as signed JSON POSTs to the configured URL from one
 * background thread. enqueue writes each event's params to EventCache and to an in-memory priority
 * queue. UploadThread first resends what the cache held, then loops every 500 ms, sending up to
 * ten queued events per request. On success it removes them from the cache; on failure it requeues
 * them and backs off. When the queue is empty or it is backing off, the same loop tracks
 * foreground time, sends periodic heartbeats while they are enabled, and shuts the reporter down
 * once the app's task is gone.
 */
package org.cyritra.hdc.operator;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.cyritra.hdc.storage.EventCache;
import org.cyritra.hdc.config.HdcConfig;
import org.cyritra.hdc.util.AppUtils;
import org.cyritra.hdc.util.HttpClientFactory;
import org.cyritra.hdc.util.Logger;

/**
 * Process-wide singleton: getInstance builds it on the application context, and shutdown clears it
 * so the next getInstance starts a new thread and service.
 */
public class EventReporter {


    /**
     * Content type for every upload body; the batch path and the single-event path both post JSON
     * text with it.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static EventReporter instance;

    private Context context = null;


    /**
     * Matched against process names in the upload loop to find this app's importance.
     */
    private String packageName;
    /**
     * Stays -1 unless a running task's top activity belongs to this package. The upload thread
     * treats the app as killed once no running task has this id; with no id it counts as alive.
     */
    private int taskId = -1;
    // 是否锁屏
    private boolean screenLocked = false;
    private KeyguardManager keyguardManager = null;
    private ScreenMonitor screenMonitor = null;

    private ActivityManager activityManager;
    private OkHttpClient httpClient;
    /**
     * Shared across requests: gameid is set once in the constructor, while sign (and token in
     * debug) is overwritten before each send, so post's build() snapshots whatever signRequest set
     * last.
     */
    private Headers.Builder headers = null;

    // 心跳计数周期
    private static final int heartbeatCycle = 600;
    // 心跳检测间隔，单位毫秒
    private static final int sleepInterval = 500;
    // 单个心跳周期时长，单位毫秒，5分钟
    private static final int maxReportDelay = 300000;
    private static final int retryDelay = 120000;
    // 每次失败后的等待时间，单位毫秒
    private static int retryBackoff = 30000;

    /**
     * Nulled by shutdown, after which startHeartbeat and stopHeartbeat do nothing.
     */
    private UploadThread uploadThread;

    // 待上传的数据
    private static PriorityBlockingQueue<Object> pendingOperators;

    @SuppressWarnings("deprecation")
    private EventReporter(Context context) {
        if (!HdcConfig.debug) {
            Logger.init(context);
        }

        Logger.log("初始化 HDCCenterImpl ");
        Logger.log("url: " + HdcConfig.getUrl());

        if (screenMonitor != null) {
            screenMonitor.release();
        }

        if (uploadThread != null) {
            uploadThread.requestStop();
        }

        this.packageName = context.getPackageName();
        this.context = context;
        // The static queue is replaced on each construction, so events queued by an earlier
        // instance remain only in EventCache, which the new thread reloads when it starts.
        pendingOperators = new PriorityBlockingQueue<Object>();
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.keyguardManager = (KeyguardManager)this.context.getSystemService(Context.KEYGUARD_SERVICE);

        // The last of up to ten returned tasks whose top activity is in this package sets taskId;
        // with no match it stays -1.
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(10);
        if (taskInfoList != null) {
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.topActivity != null) {
                    if (context.getPackageName().equals(taskInfo.topActivity.getPackageName())) {
                        taskId = taskInfo.id;
                    }
                }
            }
        }

        this.httpClient = HttpClientFactory.create();
        // Started here and stopped again in shutdown.
        context.startService(new Intent(context, OperatorService.class));

        if (headers == null) {
            headers = new Headers.Builder();
        }

        // append gameid to headers
        headers.set("gameid", String.valueOf(HdcCenter.getGameId()));

        this.uploadThread = new UploadThread();
        this.uploadThread.start();

        // screenLocked keeps its initial false until this listener first fires.
        screenMonitor = new ScreenMonitor(context);
        screenMonitor.setListener(new ScreenMonitor.ScreenListener() {
            @Override
            public void onScreenOn() {
                screenLocked = false;
            }

            @Override
            public void onUserPresent() {
                // Takes the lock state from KeyguardManager instead of assuming the screen is
                // unlocked.
                screenLocked = keyguardManager.inKeyguardRestrictedInputMode();
            }

            @Override
            public void onScreenOff() {
                screenLocked = true;
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls build one instance; storing the application
     * context keeps the reporter from holding an Activity.
     */
    public synchronized static EventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new EventReporter(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Sets the sign header to the MD5 of "HDC" + contents + key, so callers must pass the exact
     * string they then post. In debug builds a non-empty HdcConfig.token is added as well.
     * Exceptions are printed and do not stop the caller from posting.
     */
    private void signRequest(String contents) {
        String key = HdcCenter.getKey();
        try {
            if (TextUtils.isEmpty(key)) {
                AppUtils.showToast("key is NULL");
                throw new RuntimeException("key is NULL");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            headers.set("sign", AppUtils.md5("HDC" + contents + key));

            if (HdcConfig.debug) {
                if (!TextUtils.isEmpty(HdcConfig.token)) {
                    headers.set("token", HdcConfig.token);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the thread after its current pass, stops the service and clears the singleton. The
     * upload thread itself also calls this when the app's task is gone.
     */
    public synchronized void shutdown() {
        screenMonitor.release();

        if (uploadThread != null) {
            uploadThread.requestStop();
        }

        context.stopService(new Intent(context, OperatorService.class));

        instance = null;
        uploadThread = null;
        context = null;
    }

    /**
     * The params string goes to EventCache first, so the event outlives the process; the cache
     * entry is removed by that same string only after a successful batch upload. With no
     * comparator given, the queue orders events by BaseEvent's natural ordering.
     */
    public void enqueue(BaseEvent baseEvent) {
        EventCache.getInstance(this.context).add(baseEvent.params.toString());
        pendingOperators.add(baseEvent);
    }


    /**
     * Executes the call synchronously on the calling thread. It returns true only for a 2xx
     * response, and any exception yields false. Reading the body for the log consumes it.
     */
    public boolean post(RequestBody requestBody) {
        try {
            Request request = new Request.Builder()
                    .post(requestBody)
                    .headers(headers.build())
                    .url(HdcConfig.getUrl())
                    .build();

            Response response = httpClient.newCall(request).execute();
            Logger.log("网络返回code: " + response.code() + " body: " + response.body().string());

            return response.isSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 上传数据
     */
    public boolean upload(JSONArray jsonArray) {
        // Must precede post, because post builds its headers from the shared builder at call time.
        signRequest(jsonArray.toString());

        RequestBody postData = RequestBody.create(JSON_MEDIA_TYPE, jsonArray.toString());
        return post(postData);
    }

    /**
     * Only flips the thread's flag; heartbeatCounter keeps its position, so after a stop and
     * restart the next beat comes when the count reaches heartbeatCycle.
     */
    public synchronized void startHeartbeat() {
        if (uploadThread != null) {
            uploadThread.setHeartbeatEnabled(true);
        }
    }

    /**
     * 立即上传单条记录
     */
    public boolean uploadOperator(BaseEvent operator) {
        // Bypasses the queue and EventCache, so nothing here retries a failed send; the caller
        // handles false.
        signRequest(operator.params.toString());

        RequestBody postData = RequestBody.create(JSON_MEDIA_TYPE, operator.params.toString());
        return post(postData);
    }

    public synchronized void stopHeartbeat() {
        if (uploadThread != null) {
            uploadThread.setHeartbeatEnabled(false);
        }
    }

    /**
     * 上报数据
     */
    class UploadThread extends Thread {

        /**
         * Volatile because requestStop runs on other threads; the loop reads it only at the top of
         * each pass, so a stop waits for the current upload or sleep.
         */
        private volatile boolean stopped = false;

        private boolean heartbeatEnabled = false;

        /**
         * Starts true while lastActiveTime is -1, so the first switch to background adds nothing
         * to totalPlayTime.
         */
        private boolean inForeground = true;

        // 最近一次开始计时的时间戳
        private long lastActiveTime = -1;

        /**
         * Milliseconds of foreground time not yet covered by a successful heartbeat.
         */
        private long totalPlayTime = 0;

        // 心跳周期倍数
        private int heartbeatMultiplier = 1;

        /**
         * Counts eligible passes; starting at heartbeatCycle makes the first heartbeat immediate.
         * At 500 ms of sleep per pass, 600 passes come to about 300000 ms, the maxReportDelay a
         * heartbeat period stands for.
         */
        private int heartbeatCounter = EventReporter.heartbeatCycle;

        // 任务栈检测计数：每三次循环检测一次
        private int pollCount = 0;

        /**
         * Consecutive failed batches or heartbeats; the backoff wait is retryBackoff times this,
         * and any success resets it to zero.
         */
        private int failCount = 0;

        /**
         * Drives the backoff wait; reset only on a successful send.
         */
        private int sleepCounter = 0;

        // 是否等待一段时间再上传
        private boolean backingOff = false;

        /**
         * Events taken for the current request, kept so they can be removed from the cache or
         * requeued; cleared after each attempt.
         */
        private List<BaseEvent> batch = new ArrayList<BaseEvent>();

        public void requestStop() {
            stopped = true;
        }

        public void setHeartbeatEnabled(boolean heartbeatEnabled) {
            this.heartbeatEnabled = heartbeatEnabled;
        }

        @Override
        public void run() {
            try {
                JSONArray jsonArray = new JSONArray();

                // Resends everything cached, including events from earlier processes that never
                // had a successful upload, as one request. Entries that fail to parse are skipped
                // but stay cached. The cache is cleared only if this request succeeds; otherwise
                // the entries wait for the next start.
                List<String> pendingEvents = EventCache.getInstance(EventReporter.this.context).loadAll();

                if (pendingEvents != null && pendingEvents.size() > 0) {
                    for (String s : pendingEvents) {
                        try {
                            jsonArray.put(new JSONObject(s));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (jsonArray.length() > 0) {
                    if (EventReporter.getInstance(EventReporter.this.context).upload(jsonArray)) {
                        EventCache.getInstance(EventReporter.this.context).clear();
                    }
                }

                while (!stopped) {
                    // Each backing-off pass sleeps one extra sleepInterval. Backing off ends once
                    // sleepCounter * sleepInterval is no longer below retryBackoff * failCount, a
                    // bound of 30000 ms after one failure and 60000 after two.
                    if (backingOff) {
                        backingOff = sleepCounter++ * sleepInterval < retryBackoff * failCount;
                        SystemClock.sleep(sleepInterval);
                        sleepCounter++;
                    }

                    JSONArray params = new JSONArray();
                    // This branch also runs while backing off, so foreground tracking continues,
                    // but neither a batch nor a heartbeat is sent.
                    if (backingOff || pendingOperators.size() <= 0) {
                        // 定期检测游戏任务是否还在
                        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
                        boolean alive = true;
                        // pollCount runs 0, 1, 2, so the task list is checked on every third idle
                        // pass; on the other passes, and for a null or empty list, alive stays
                        // true.
                        if (pollCount++ == 2) {
                            if (taskList != null && taskList.size() > 0) {
                                alive = taskId == -1;
                                for (ActivityManager.RunningTaskInfo info : taskList) {
                                    if (info.id == taskId) {
                                        alive = true;
                                        break;
                                    }
                                }
                            }
                            pollCount = 0;
                        }

                        // 任务已不在任务栈中，视为应用被杀死
                        if (!alive) {
                            // Ends the thread by returning, without waiting for stopped to be set.
                            shutdown();
                            Logger.log("应用被杀死");
                            return;
                        }

                        boolean inbackground = false;
                        // Any importance other than FOREGROUND or VISIBLE counts as background; if
                        // no process matches the package name, the app counts as in front.
                        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
                        if (appProcessInfoList != null && appProcessInfoList.size() > 0) {
                            for (ActivityManager.RunningAppProcessInfo info : appProcessInfoList) {
                                if (info.processName.equals(packageName)) {
                                    // 以最后一个同名进程的状态为准
                                    inbackground = (info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                                            && (info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
                                }
                            }
                        }

                        // Play time accrues only while the app is in front and the screen is
                        // unlocked. Going to background banks the elapsed stretch, and coming back
                        // restarts the clock.
                        if (inbackground || screenLocked) {
                            if (inForeground) {
                                long now = System.currentTimeMillis();
                                totalPlayTime += lastActiveTime == -1 ? 0 : (now - lastActiveTime);
                                inForeground = false;
                            }
                        } else {
                            if (!inForeground) {
                                lastActiveTime = System.currentTimeMillis();
                                inForeground = true;
                            }

                            if (!backingOff) {
                                if (heartbeatEnabled) {
                                    // 计数满一个周期时上报心跳
                                    if (EventReporter.heartbeatCycle == heartbeatCounter) {
                                        long now = System.currentTimeMillis();
                                        HeartbeatOperator heartbeatOperator;
                                        // lastActiveTime is still -1 only before the first return
                                        // to front or the first heartbeat, so this beat reports 0
                                        // and starts the clock.
                                        if (lastActiveTime == -1) {
                                            heartbeatOperator = HeartbeatOperator.obtainWithPlayTime(EventReporter.this.context, 0);
                                        } else {
                                            // Adds the stretch since the last heartbeat or the
                                            // last return to front.
                                            totalPlayTime += (now - lastActiveTime);
                                            // 大于3(解决时间误差)分钟，小于7(解决时间误差)分钟
                                            if (totalPlayTime > 180 * 1000 * heartbeatMultiplier && totalPlayTime < 420 * 1000 * heartbeatMultiplier) {
                                                // With multiplier 1, a total of 305000 ms reports
                                                // 305 s, while 500000 ms falls outside the
                                                // 180000–420000 window and reports 300 s. After one
                                                // failed beat the multiplier is 2, so the window
                                                // becomes 360000–840000 and the fallback becomes 600
                                                // s.
                                                heartbeatOperator = HeartbeatOperator.obtainWithPlayTime(EventReporter.this.context, totalPlayTime / 1000);
                                            } else {
                                                heartbeatOperator = HeartbeatOperator.obtainWithPlayTime(EventReporter.this.context,
                                                        heartbeatMultiplier * EventReporter.maxReportDelay / 1000);
                                            }
                                        }

                                        // The same shared HeartbeatOperator object is refilled and
                                        // reused for every beat.
                                        HdcCenter.fillEventParams(EventReporter.this.context, heartbeatOperator);

                                        // The clock restarts whether or not the send succeeds. On
                                        // failure totalPlayTime is kept, so the next beat covers
                                        // both periods, which matches the raised multiplier.
                                        lastActiveTime = now;
                                        // Heartbeats skip the queue and the cache: a failed beat
                                        // is not resent; its time is only counted in the next
                                        // beat.
                                        if (EventReporter.this.uploadOperator(heartbeatOperator)) {
                                            totalPlayTime = 0;
                                            heartbeatMultiplier = 1;
                                            failCount = 0;
                                            sleepCounter = 0;
                                            backingOff = false;
                                        } else {
                                            heartbeatMultiplier++;
                                            failCount++;
                                            backingOff = true;
                                        }
                                        // Restarting at 1 makes the next beat fire on the 600th
                                        // eligible pass after this one.
                                        heartbeatCounter = 1;
                                    } else {
                                        heartbeatCounter++;
                                    }
                                }
                            }
                        }
                    } else {

                        // Sends at most ten events per request; for example, 23 queued events go
                        // out as 10, 10 and 3 on successive passes.
                        int count = 0;
                        int batchCounts = 10;
                        int queueSize = pendingOperators.size();
                        if (queueSize < batchCounts) {
                            count = queueSize;
                        } else {
                            count = batchCounts;
                        }

                        for (int  i= 0; i < count; i++) {
                            try {
                                // take cannot block here, because count never exceeds the size
                                // read above and this loop is the only place that removes from the
                                // private queue.
                                BaseEvent baseEvent = (BaseEvent) pendingOperators.take();
                                // 一次batchCounts条数据
                                batch.add(baseEvent);
                                params.put(baseEvent.params);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (EventReporter.this.upload(params)) {
                            Logger.log(count + " 条数据上传成功");
                            failCount = 0;
                            backingOff = false;
                            sleepCounter = 0;
                            for (BaseEvent e : batch) {
                                // 删除已上传数据
                                EventCache.getInstance(EventReporter.this.context).remove(e.params.toString());

                                AppUtils.showEventDialog(EventReporter.this.context, e.getEventName(), e.params.toString());
                            }
                        } else {
                            Logger.log(count + " 条数据上传失败");
                            for (BaseEvent e : batch) {
                                // 重新加入队列
                                pendingOperators.add(e);
                            }
                            // Batch failures raise failCount for backoff but leave
                            // heartbeatMultiplier unchanged.
                            failCount++;
                            backingOff = true;
                        }

                        batch.clear();
                    }

                    // 执行一次就休眠 500ms，免除对CPU的占用
                    SystemClock.sleep(sleepInterval);
                }
            } catch (Throwable e) {
                // An exception that escapes ends the thread after being printed, and only the
                // constructor starts another.
                e.printStackTrace();
            }

        }
    }

}
