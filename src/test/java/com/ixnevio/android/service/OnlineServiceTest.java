/*
 * Robolectric tests that drive OnlineService by calling onStartCommand directly and check the
 * results against a local PushServer: login, the settings kept in the "udp" preferences, the
 * re-login paths, the login timeout, the start limit and notifications for pushed messages. The
 * service and PushNoticeClient keep static state, so setUp resets it before each test, and
 * tearDown calls setRun(false) on any client and closes the server. Asynchronous results are
 * awaited with Wait.until, which polls a condition, while delayed handler work is moved forward by
 * idling the main looper's simulated clock.
 */
package com.ixnevio.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.example.udppushtest2.MainActivity;
import com.ixnevio.pushNotice.PushNoticeClient;
import com.ixnevio.service.PingHandler;
import com.ixnevio.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stubserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private PushServer server;
    private OnlineService service;

    @Before
    public void setUp() throws Exception {
        // startCount is private and static, so reflection sets it back to 0; without this, starts
        // from earlier tests would carry over and the twenty-first-start test would stop the
        // service too early.
        Field starts = OnlineService.class.getDeclaredField("startCount");
        starts.setAccessible(true);
        starts.set(null, 0);
        // islogin is static; a true left over from an earlier test would let the login waits pass
        // before any new login.
        OnlineService.islogin = false;
        // Clearing the client singleton makes getIntence() return null until a command builds one,
        // which the empty-settings test checks and tearDown guards against.
        Wait.resetStatics(PushNoticeClient.class, "intence");
        // Port 0 lets the server bind any free port, which the tests read back with port().
        server = new PushServer(0);
        // create() runs only onCreate; every command is then delivered by calling onStartCommand
        // directly.
        service = Robolectric.buildService(OnlineService.class).create().get();
        // By default the app is reported as cached, not in front, so pushed messages are expected
        // to become notifications.
        inFront(false);
    }

    @After
    public void tearDown() {
        if (PushNoticeClient.getIntence() != null) {
            PushNoticeClient.getIntence().setRun(false);
        }
        server.close();
    }

    private void inFront(boolean front) {
        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        info.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Replaces the process list that the ActivityManager reports with this app's process
        // alone, at the chosen importance.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
    }

    private Intent command(String cmd, String port, String user) {
        // path_activity names the activity a notification should open; the push test checks that
        // the content intent targets it.
        return new Intent(app, OnlineService.class).putExtra("CMD", cmd).putExtra("serverIp", "127.0.0.1")
                .putExtra("serverPort", port).putExtra("userName", user)
                .putExtra("path_activity", "com.ixnevio.gamecenter.GameCenterActivity");
    }

    private void startAndLogIn() throws InterruptedException {
        service.onStartCommand(command("START", String.valueOf(server.port()), "42"), 0, 1);
        // Both sides must agree: the service's flag and the server's own record of user 42.
        Wait.until("login", () -> OnlineService.islogin && server.isLoggedIn("42"));
    }

    @Test
    public void startLogsInAndKeepsTheSettings() throws Exception {
        startAndLogIn();
        // The start settings are expected in the "udp" preferences file, not in the library's own
        // file.
        assertEquals(String.valueOf(server.port()),
                app.getSharedPreferences("udp", Context.MODE_PRIVATE).getString("serverPort", ""));
        assertEquals("42", app.getSharedPreferences("udp", Context.MODE_PRIVATE).getString("userName", ""));
    }

    @Test
    public void stickyRestartAndOtherCommandsLogInAgainWithTheStoredSettings() throws Exception {
        startAndLogIn();
        PushNoticeClient first = PushNoticeClient.getIntence();
        OnlineService.islogin = false;
        // A null intent is what a sticky service receives when it is restarted; with no extras the
        // service must fall back to the stored settings, and assertNotSame shows that a new client
        // was built.
        service.onStartCommand(null, 0, 2);
        Wait.until("login after restart", () -> OnlineService.islogin);
        assertNotSame(first, PushNoticeClient.getIntence());

        PushNoticeClient second = PushNoticeClient.getIntence();
        OnlineService.islogin = false;
        // RELOGIN also replaces the client with a new one.
        service.onStartCommand(command("RELOGIN", String.valueOf(server.port()), "42"), 0, 3);
        Wait.until("relogin", () -> OnlineService.islogin);
        assertNotSame(second, PushNoticeClient.getIntence());
    }

    @Test
    public void emptySettingsOrAPortThatDoesNotParseDoNothing() throws Exception {
        // An empty user name and a non-numeric port are each expected to be ignored: no client is
        // created and serverPort stays at the "" default.
        service.onStartCommand(command("START", String.valueOf(server.port()), ""), 0, 1);
        service.onStartCommand(command("START", "port", "42"), 0, 2);
        assertNull(PushNoticeClient.getIntence());
        assertEquals("", app.getSharedPreferences("udp", Context.MODE_PRIVATE).getString("serverPort", ""));
    }

    @Test
    public void loginTimeOutRetriesWithTheStoredSettings() throws Exception {
        // Port 9 is not the stub server's port, so no login reply arrives; idling the main looper
        // for five simulated minutes runs the delayed login check, which is expected to start over
        // with a new client.
        service.onStartCommand(command("START", "9", "42"), 0, 1);
        PushNoticeClient first = PushNoticeClient.getIntence();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertNotSame(first, PushNoticeClient.getIntence());

        // Clearing pending IS_LOGIN_SUCCESS messages first means hasMessages can only see one
        // queued by the next start, whose host name under .invalid never resolves.
        service.handler.removeMessages(OnlineService.IS_LOGIN_SUCCESS);
        service.onStartCommand(command("START", "9", "42").putExtra("serverIp", "push.invalid"), 0, 2);
        assertTrue(service.handler.hasMessages(OnlineService.IS_LOGIN_SUCCESS));
    }

    @Test
    public void theTwentyFirstStartStopsTheService() throws Exception {
        // Twenty starts with an empty user name do nothing else but are still counted, and the
        // service must not have stopped itself yet.
        for (int i = 0; i < 20; i++) {
            service.onStartCommand(command("START", String.valueOf(server.port()), ""), 0, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!shadowOf(service).isStoppedBySelf());
        // The twenty-first start is expected to stop the service even though its settings are
        // valid.
        service.onStartCommand(command("START", String.valueOf(server.port()), "42"), 0, 21);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A service created after onDestroy must still be able to log in.
        service.onDestroy();
        service = Robolectric.buildService(OnlineService.class).create().get();
        startAndLogIn();
    }

    @Test
    public void aPushedMessageIsAcknowledgedAndShownOnceAndCancelRemovesAll() throws Exception {
        startAndLogIn();
        server.push("42", "m1", "hello");
        Wait.until("notification", () -> notifications.getActiveNotifications().length == 1);
        Notification shown = notifications.getActiveNotifications()[0].getNotification();
        assertEquals("hello", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Game Center", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.ixnevio.gamecenter.GameCenterActivity", opens.getComponent().getClassName());
        // The server records one acknowledgement per received push, as the message id and the user
        // joined by "|".
        assertEquals(List.of("m1|42"), server.acks());

        // Pushing the same id again is acknowledged again but must not add a second notification;
        // settle gives any late notification 300 ms to appear.
        server.push("42", "m1", "hello");
        Wait.until("second ack", () -> server.acks().size() == 2);
        Wait.settle(300);
        assertEquals(1, notifications.getActiveNotifications().length);

        server.push("42", "m2", "again");
        Wait.until("second notification", () -> notifications.getActiveNotifications().length == 2);
        // The cancel command carries no other extras and is expected to clear every notification
        // before onStartCommand returns.
        service.onStartCommand(new Intent().putExtra("CMD", "CANCLE_NOTIFATION"), 0, 9);
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void noNotificationWhileTheAppIsInFront() throws Exception {
        // With the app in front, a push is still acknowledged but must post nothing.
        inFront(true);
        startAndLogIn();
        server.push("42", "m1", "hello");
        Wait.until("ack", () -> server.acks().size() == 1);
        Wait.settle(300);
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void aForgottenSessionLogsInAgainAndAStoppedClientHearsNothing() throws Exception {
        startAndLogIn();
        OnlineService.islogin = false;
        // islogin is cleared first, so the wait proves that the "relogin" ping caused a fresh
        // login.
        new PingHandler().handle(new String[] {"0", "relogin"});
        Wait.until("login again", () -> OnlineService.islogin);

        // Once setRun(false) is called, the client must not acknowledge anything within 500 ms.
        PushNoticeClient.getIntence().setRun(false);
        server.push("42", "m3", "late");
        Wait.settle(500);
        assertTrue(server.acks().isEmpty());
    }

    @Test
    public void theDemoButtonPostsTheTestNotificationAfterTenSeconds() throws Exception {
        // Auto-scheduling makes alarms fire as the looper's clock passes their trigger time.
        ShadowAlarmManager.setAutoSchedule(true);
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        demo.findViewById(com.example.udppushtest2.R.id.demo_start_button).performClick();
        // Nine simulated seconds post nothing and eleven post the notification, so it fires
        // between those two marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, notifications.getActiveNotifications().length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StatusBarNotification posted = notifications.getActiveNotifications()[0];
        assertEquals(1, posted.getId());
        assertEquals("test", posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
