/*
 * Robolectric tests that drive the analytics SDK through HdcCenter and its operators, then check
 * what reaches a local Collector, which records the bodies it accepts. setUp resets the SDK's
 * static singletons and settings by reflection, starts the collector, points the hdc.url system
 * property at it, and sets the game id, key and channel. tearDown shuts down any EventReporter
 * that exists and stops the collector. Uploads finish off the test thread, so each test commits
 * events and then polls with Wait.until or Wait.settle, which idle the main looper between checks.
 * events and names flatten the recorded bodies in arrival order for the assertions.
 */
package org.cyritra.hdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.widget.FrameLayout;

import com.ixnevio.testing.Wait;

import org.cyritra.hdc.config.HdcConfig;
import org.cyritra.hdc.operator.CustomEvent;
import org.cyritra.hdc.operator.DeviceRegisterEvent;
import org.cyritra.hdc.operator.EventReporter;
import org.cyritra.hdc.operator.HdcCenter;
import org.cyritra.hdc.operator.HeartbeatOperator;
import org.cyritra.hdc.operator.OperatorService;
import org.cyritra.hdc.operator.PlayerLoginOperator;
import org.cyritra.hdc.operator.PlayerOrderOperator;
import org.cyritra.hdc.operator.PlayerRegisterOperator;
import org.cyritra.hdc.operator.PlayerStageOperator;
import org.cyritra.hdc.storage.EventCache;
import org.cyritra.hdc.util.AppUtils;
import org.cyritra.hdc.util.PrefsHelper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.Collector;

@RunWith(RobolectricTestRunner.class)
public class HdcCenterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Collector collector;

    @Before
    public void setUp() throws Exception {
        // Static fields keep their values from one test method to the next, so each singleton and
        // setting is reset here. References become null, int fields Integer.MIN_VALUE and booleans
        // false, so no test sees state another one left behind.
        Wait.resetStatics(HdcCenter.class, "thirdUserId", "gameUserId", "key", "channelId", "gameId", "gameServerId",
                "roleId", "roleLevel", "roleName", "eventReporter", "context", "handler", "mainThread");
        Wait.resetStatics(EventReporter.class, "instance");
        Wait.resetStatics(EventCache.class, "instance");
        Wait.resetStatics(DeviceRegisterEvent.class, "instance");
        Wait.resetStatics(PlayerStageOperator.class, "instance");
        Wait.resetStatics(PlayerOrderOperator.class, "lastInstance");
        Wait.resetStatics(PlayerLoginOperator.class, "instance");
        Wait.resetStatics(HeartbeatOperator.class, "instance");
        Wait.resetStatics(AppUtils.class, "dialogBuilder");
        // The collector is built with the same key that setKey gives the SDK below;
        // refusedEventsStayCached swaps in another key to get its upload refused.
        collector = new Collector("test-key");
        // The port returned by start goes into hdc.url, so every upload in these tests reaches
        // this collector.
        System.setProperty("hdc.url", "http://127.0.0.1:" + collector.start(0) + "/hdc");
        // These values are set before any init; the first test reads them back from the register
        // event and from the prefs.
        HdcCenter.setGameId(7);
        HdcCenter.setKey("test-key");
        HdcCenter.setChannelId("ch1");
    }

    @After
    public void tearDown() throws Exception {
        // The instance is read by reflection rather than through getInstance, so tearDown never
        // calls getInstance and shuts down only a reporter that a test created.
        Field instance = EventReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((EventReporter) instance.get(null)).shutdown();
        }
        // debug is static and one test turns it on, so it is turned off again here.
        HdcConfig.debug = false;
        collector.stop();
    }

    /** Every event the collector accepted, batches unpacked. */
    private List<JSONObject> events() throws Exception {
        // A body starting with "[" is a batch and is unpacked in order; any other body is one
        // event. Example: the bodies {deviceregister} and [custom, playerlogin, playerregister]
        // give four events, at indexes 0 to 3.
        List<JSONObject> events = new ArrayList<>();
        for (String body : collector.received()) {
            if (body.startsWith("[")) {
                JSONArray array = new JSONArray(body);
                for (int i = 0; i < array.length(); i++) {
                    events.add(array.getJSONObject(i));
                }
            } else {
                events.add(new JSONObject(body));
            }
        }
        return events;
    }

    private List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events()) {
            names.add(event.getString("event_name"));
        }
        return names;
    }

    /**
     * The deviceregister pref reads as the default true until registration is done, so the wait
     * ends once it reads false.
     */
    private void initAndRegister() throws Exception {
        HdcCenter.init(app);
        Wait.until("deviceregister", () -> !PrefsHelper.getBoolean(app, "deviceregister", true));
    }

    @Test
    public void initRegistersTheDeviceOnceAndAgainForANewDeviceId() throws Exception {
        initAndRegister();
        JSONObject register = events().get(0);
        assertEquals("deviceregister", register.getString("event_name"));
        assertEquals(7, register.getInt("game_id"));
        assertEquals("ch1", register.getString("channel_id"));
        assertEquals(7, PrefsHelper.getInt(app, "game_id", 0));
        assertEquals("test-key", PrefsHelper.getString(app, "key"));
        assertEquals("ch1", PrefsHelper.getString(app, "channel_id"));

        // A second init with the same device id must send nothing: a second of idling still leaves
        // one recorded body.
        HdcCenter.init(app);
        Wait.settle(1000);
        assertEquals(1, collector.received().size());

        // A new ANDROID_ID makes the saved device_id stale, so the next init registers again and
        // saves the new id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        HdcCenter.init(app);
        Wait.until("second register", () -> collector.received().size() == 2);
        Wait.until("the new id saved", () -> "another-device".equals(PrefsHelper.getString(app, "device_id")));
    }

    @Test
    public void reportActiveSendsDeviceActiveOnce() throws Exception {
        initAndRegister();
        HdcCenter.reportActive(app);
        // Like deviceregister, the deviceactive pref reads true until the event has gone out.
        Wait.until("deviceactive", () -> !PrefsHelper.getBoolean(app, "deviceactive", true));
        HdcCenter.reportActive(app);
        Wait.settle(1000);
        assertEquals(List.of("deviceregister", "deviceactive"), names());

        // After the id change only init runs, so the list gains a second deviceregister and no
        // second deviceactive.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        initAndRegister();
        assertEquals(List.of("deviceregister", "deviceactive", "deviceregister"), names());
    }

    @Test
    public void committedEventsGoOutSignedAndLeaveTheCache() throws Exception {
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.id = 5;
        launcher.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(launcher));
        initAndRegister();
        Wait.settle(2000);
        // Three quick commits go up together: the wait expects exactly two bodies, the register
        // and one batch, and names shows the batch in reverse commit order (custom, playerlogin,
        // playerregister).
        PlayerRegisterOperator.create(app).setGameUserId("u1").setRole("r1", "Archer").commit(app);
        PlayerLoginOperator.getInstance(app).setLevel(3).commit(app);
        CustomEvent.create(app).setEventType("shop").setEventSubType("open").setEventState("ok")
                .setEventProperty("gems", 60).commit(app);
        Wait.until("the batch", () -> collector.received().size() == 2);
        assertTrue(collector.received().get(1).startsWith("["));
        assertEquals(List.of("deviceregister", "custom", "playerlogin", "playerregister"), names());
        // Index 2 is playerlogin. That operator never got u1 or the role directly, so the values
        // set through PlayerRegisterOperator carry over to it.
        JSONObject login = events().get(2);
        assertEquals("u1", login.getString("game_user_id"));
        assertEquals("Archer", login.getString("role_name"));
        assertEquals("r1", login.getString("role_id"));
        assertEquals(7, login.getInt("game_id"));
        assertTrue(login.has("event_id") && login.has("op_time") && login.has("action_id"));
        // A custom property such as gems lands as a top-level field of the custom event.
        assertEquals(60, events().get(1).getInt("gems"));
        // The cache is emptied only after the upload is accepted, so this is polled rather than
        // checked at once.
        Wait.until("the cache emptied", () -> EventCache.getInstance(app).loadAll().isEmpty());
    }

    @Test
    public void refusedEventsStayCachedAndGoFirstAtTheNextStart() throws Exception {
        initAndRegister();
        // The collector refuses an upload signed with a key it was not built with and does not
        // record it. The count stays at one and the event stays cached.
        HdcCenter.setKey("wrong-key");
        CustomEvent.create(app).setEventType("a").commit(app);
        Wait.settle(1500);
        assertEquals(1, collector.received().size());
        assertEquals(1, EventCache.getInstance(app).loadAll().size());

        // Shutting down and getting the reporter again acts as a new start. With the right key
        // back, the cached event goes up as a batch array even though it is a single event.
        EventReporter.getInstance(app).shutdown();
        HdcCenter.setKey("test-key");
        EventReporter.getInstance(app);
        Wait.until("the resend", () -> collector.received().size() == 2);
        assertEquals("custom", events().get(1).getString("event_name"));
        assertTrue(collector.received().get(1).startsWith("["));
        assertTrue(EventCache.getInstance(app).loadAll().isEmpty());
    }

    @Test
    public void aServiceRestartBeforeInitWaitsAndInitResendsTheCache() throws Exception {
        // An event is cached and gameId reset before the service's start command, so the service
        // starts as if init had not run. The test then expects init to send the cached event.
        EventCache.getInstance(app).add("{\"event_name\":\"custom\"}");
        Wait.resetStatics(HdcCenter.class, "gameId");
        Robolectric.buildService(OperatorService.class).create().startCommand(0, 1);
        HdcCenter.setGameId(7);
        initAndRegister();
        Wait.until("the resend", () -> EventCache.getInstance(app).loadAll().isEmpty());
        assertTrue(names().contains("custom"));
    }

    @Test
    public void heartbeatWaitsForAnUnlockedScreenAndCarriesThePlayTime() throws Exception {
        initAndRegister();
        // Play time starts at 0 and a user id is set before the screen goes off. A heartbeat
        // started while the screen is off sends nothing for 1.5 s, so only the register body is
        // recorded.
        HeartbeatOperator.obtainWithPlayTime(app, 0);
        HdcCenter.setGameUserId("u1");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Wait.settle(100);
        EventReporter.getInstance(app).startHeartbeat();
        Wait.settle(1500);
        assertEquals(1, collector.received().size());

        // Once the screen is on the heartbeat goes out, carrying play_time and the user id set
        // earlier.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Wait.until("heartbeat", () -> collector.received().size() == 2);
        JSONObject heartbeat = events().get(1);
        assertEquals("heartbeat", heartbeat.getString("event_name"));
        assertTrue(heartbeat.has("play_time"));
        assertEquals("u1", heartbeat.getString("game_user_id"));
    }

    @Test
    public void stoppedHeartbeatSendsNothing() throws Exception {
        initAndRegister();
        EventReporter.getInstance(app).startHeartbeat();
        // Stopping right after starting must keep every heartbeat from being sent, so only
        // deviceregister is recorded.
        EventReporter.getInstance(app).stopHeartbeat();
        Wait.settle(1500);
        assertEquals(List.of("deviceregister"), names());
    }

    @Test
    public void debugShowsUploadedEventsOnAnOpaqueDialogAndReportsMissingKeys() throws Exception {
        HdcConfig.debug = true;
        initAndRegister();
        Wait.until("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("上传 deviceregister 事件", shadowOf(dialog).getTitle().toString());
        FrameLayout layout = (FrameLayout) shadowOf(dialog).getView();
        // An alpha of 255 means the dialog's background is fully opaque.
        assertEquals(255, ((ColorDrawable) layout.getBackground()).getAlpha());

        // This login lacks vip_level, so a toast lists the missing keys. level was set, so it must
        // not be listed; the test looks for it quoted or as " level," because "vip_level" itself
        // contains "level".
        PlayerLoginOperator.getInstance(app).setLevel(3).commit(app);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("playerlogin missing") && toast.contains("vip_level")
                && !toast.contains("\"level\"") && !toast.contains(" level,"));
    }

    @Test
    public void orderIsSentOnlyOnceItHasAState() throws Exception {
        initAndRegister();
        // An order with an amount but no state is held back, so only the register body is
        // recorded.
        PlayerOrderOperator.create(app, "O1").setOrderAmount(99).commit(app);
        Wait.settle(1000);
        assertEquals(1, collector.received().size());

        // Looking up O1 with state 2 sends it, keeping the amount 99 from the first operator and
        // filling order_time, deal_time and currency USD.
        PlayerOrderOperator.getOrCreate(app, "O1", 2).commit(app);
        Wait.until("the order", () -> collector.received().size() == 2);
        JSONObject order = events().get(1);
        assertEquals(2, order.getInt("state"));
        assertEquals(99, order.getInt("order_amount"));
        assertTrue(order.has("order_time") && order.has("deal_time"));
        assertEquals("USD", order.getString("currency"));
    }

    @Test
    public void stageIsSavedThenReloadedWithItsPlayTime() throws Exception {
        initAndRegister();
        // Committing a stage without a result saves it under the playerstage pref instead of
        // sending it. Resetting the instance then acts like a restart.
        PlayerStageOperator.renew(app).setStageId("1-1").commit(app);
        assertTrue(PrefsHelper.getString(app, "playerstage").contains("1-1"));
        Wait.resetStatics(PlayerStageOperator.class, "instance");

        // getInstance reloads the saved stage, so the sent event keeps stage 1-1 and its times,
        // and the pref is then cleared to "".
        PlayerStageOperator.getInstance(app).setResultType(1).commit(app);
        Wait.until("the stage", () -> collector.received().size() == 2);
        JSONObject stage = events().get(1);
        assertEquals("1-1", stage.getString("stage_id"));
        assertTrue(stage.has("start_time") && stage.has("end_time") && stage.has("play_time"));
        assertEquals("", PrefsHelper.getString(app, "playerstage"));
    }

    @Test
    public void stageWithNothingSavedKeepsItsOwnParams() throws Exception {
        initAndRegister();
        // With nothing saved, getInstance builds a stage with its own params such as platform_id
        // 1, device_id and v_code.
        PlayerStageOperator.getInstance(app).setStageId("2-1").commit(app);
        Wait.until("the stage", () -> collector.received().size() == 2);
        JSONObject stage = events().get(1);
        assertEquals("playerstage", stage.getString("event_name"));
        assertEquals(1, stage.getInt("platform_id"));
        assertTrue(stage.has("device_id") && stage.has("v_code") && stage.has("start_time"));
    }

    @Test
    public void shutdownStopsTheUploaderTheScreenMonitorAndTheService() throws Exception {
        initAndRegister();
        // init has started OperatorService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OperatorService.class.getName(), started.getComponent().getClassName());
        // Shutdown should unregister exactly one receiver, the screen monitor, so the count before
        // it is kept.
        int receivers = shadowOf(app).getRegisteredReceivers().size();

        EventReporter.getInstance(app).shutdown();
        assertEquals(OperatorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(receivers - 1, shadowOf(app).getRegisteredReceivers().size());
        // After shutdown a commit is only cached: nothing more reaches the collector and the cache
        // is not empty.
        CustomEvent.create(app).setEventType("late").commit(app);
        Wait.settle(1500);
        assertEquals(1, collector.received().size());
        assertFalse(EventCache.getInstance(app).loadAll().isEmpty());
    }
}
