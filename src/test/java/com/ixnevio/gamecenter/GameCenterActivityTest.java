/*
 * Robolectric tests of GameCenterActivity's calls for the game. Each test launches the activity
 * from the package's launcher intent, calls its methods as the game would, and reads the JSON text
 * that Wait.game returns for a named callback. Network work goes to a local SdkServer that serves
 * files from stubs/server/res, and its base URL reaches the code through the ixnevio.sdk.url
 * system property. setUp resets singletons, BillingClient's static state, social sessions and the
 * debug flag so that tests stay independent. Answers with a "status" field use "1" for success and
 * "0" for failure.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.ixnevio.android.service.OnlineService;
import com.ixnevio.gamecenter.DB.DatabaseManager;
import com.ixnevio.gamecenter.utl.IxnevioCustomProgressDialog;
import com.ixnevio.gamecenter.utl.YLog;
import com.ixnevio.gamecenter.utl.ZipUtl;
import com.ixnevio.push.alarm.AlarmUtl;
import com.ixnevio.testing.Wait;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GameCenterActivityTest {

    /**
     * The Robolectric application shared with the activity, used to inspect the activities,
     * services and receivers it starts or registers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SdkServer sdk;
    /**
     * Base URL with a trailing slash; tests append paths such as res/GameRes/config.txt or log.
     */
    private String sdkUrl;
    /**
     * Kept so that tests can pause, stop and destroy the launched activity.
     */
    private ActivityController<GameCenterActivity> controller;
    private GameCenterActivity game;

    @Before
    public void setUp() throws Exception {
        // Captures standard output so that Wait.printed() can search it for billing and upload
        // messages.
        Wait.captureOut();
        // Each reset clears a static singleton field, so no login, billing, database or alarm
        // state survives from an earlier test.
        Wait.resetStatics(SDKLoginHelper.class, "sdKloginHelper");
        Wait.resetStatics(GooglePlayBillingManagerV300.class, "googlePlayBillingManager");
        Wait.resetStatics(DatabaseManager.class, "intence");
        Wait.resetStatics(AlarmUtl.class, "alarmUtl");
        // Billing starts unavailable, with no products and no owned purchases; tests that buy set
        // these before launching.
        BillingClient.available = false;
        BillingClient.products.clear();
        BillingClient.owned.clear();
        // With no Facebook token and no Twitter session, social logins start from scratch.
        AccessToken.setCurrentAccessToken(null);
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
        // Debug is off by default; only the test-panel test turns it on, and it does so before
        // launching.
        System.setProperty("ixnevio.debug", "false");
        sdk = new SdkServer(new File("stubs/server/res"));
        // start(0) picks a free port and returns it; the property is set here, before any launch.
        sdkUrl = "http://127.0.0.1:" + sdk.start(0) + "/";
        System.setProperty("ixnevio.sdk.url", sdkUrl);
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    private void launch() {
        // Launching through the launcher intent also checks that the manifest points it at
        // GameCenterActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GameCenterActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(GameCenterActivity.class, launcher).setup();
        game = controller.get();
    }

    private static JSONObject answer(String method) throws Exception {
        // Parses the text that Wait.game returns for the callback name as a JSON object.
        return new JSONObject(Wait.game(method));
    }

    /** Calls as the game does, from its own thread; what they post runs on the main looper later. */
    private static void onGameThread(Runnable calls) throws InterruptedException {
        Thread thread = new Thread(calls);
        thread.start();
        thread.join();
    }

    /** Whether this process still holds the file open. */
    private static boolean isOpen(File file) throws Exception {
        // /proc/self/fd holds one symbolic link per open descriptor, so this check depends on a
        // Linux process file system.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // Comparing against the real path keeps links or relative parts in the file's
                    // path from causing a miss; if the file does not exist, toRealPath throws
                    // inside this try, every descriptor is skipped and the result is false.
                    if (Files.readSymbolicLink(fd).equals(file.toPath().toRealPath())) {
                        return true;
                    }
                } catch (IOException closed) {
                    // closed while listed
                }
            }
        }
        return false;
    }

    private void logIn(String accountAndPassword) throws Exception {
        // The string holds the account and password separated by '|', as the callers pass them.
        game.loginEx(accountAndPassword, 1);
        assertEquals("1", answer("onLogin").getString("status"));
    }

    @Test
    public void launchSetsUpUnityBillingAndFcmAndResendsOwnedPurchases() throws Exception {
        BillingClient.available = true;
        // An owned purchase for an order the SDK server does not know. Launch resends it, the
        // server refuses it, and it must stay owned rather than be consumed.
        BillingClient.owned.add(new Purchase("{\"productId\":\"400000600\",\"obfuscatedProfileId\":\"ORD9\","
                + "\"purchaseToken\":\"t9\"}", "sig"));
        launch();
        // Launch is expected to register the activity with UnityPlayer.
        assertEquals(game, UnityPlayer.currentActivity);
        JSONObject refused = answer("onPay");
        assertEquals("0", refused.getString("status"));
        assertTrue(refused.getString("msg").contains("no such order"));
        assertEquals(1, BillingClient.owned.size());
        // FCM registration finishes asynchronously, so the token is polled for.
        Wait.until("FCM token", () -> GoogleFCM.getInstance().FCMToken != null);
        // The billing setup message is expected in Log.txt under the external files directory.
        String log = new String(Files.readAllBytes(new File(game.getExternalFilesDir(null), "Log.txt").toPath()));
        assertTrue(log.contains("Creating Billing client."));
    }

    @Test
    public void accountLoginKeepsTheAccountAndAWrongPasswordFails() throws Exception {
        launch();
        logIn("alice|pw1");
        // A successful account login keeps the account in the SDK preferences.
        assertEquals("alice", SDKSharedPreferences.getSharePreferencesAccount(game));
        // An argument with no '|' must also log in.
        logIn("13");
        // A wrong password fails with the server's message and leaves the stored password from the
        // earlier login untouched.
        game.loginEx("alice|bad", 1);
        JSONObject wrong = answer("onLogin");
        assertEquals("0", wrong.getString("status"));
        assertEquals("wrong password", wrong.getString("msg"));
        assertEquals("pw1", SDKSharedPreferences.getSharePreferencesPwd(game));
        // A code from getYinJinCode, used after logout, logs in and clears the stored password.
        game.getYinJinCode("0");
        String code = answer("onYinJinCode").getString("code");
        game.loginout();
        game.yingenCodeLogin("10000108", code);
        answer("onLogin");
        assertEquals("", SDKSharedPreferences.getSharePreferencesPwd(game));

        // From the game's thread, an account login followed by loginServer must still end with the
        // new account stored.
        onGameThread(() -> {
            game.loginEx("gina|pw2", 1);
            game.loginServer("10004");
        });
        answer("onLogin");
        assertEquals("gina", SDKSharedPreferences.getSharePreferencesAccount(game));
    }

    @Test
    public void guestLoginKeepsOneAccountPerDevice() throws Exception {
        launch();
        game.login("x");
        String first = answer("onLogin").getString("userid");
        // A second guest login on the same device returns the same user id.
        game.login("x");
        assertEquals(first, answer("onLogin").getString("userid"));
    }

    @Test
    public void facebookLoginAndBindsGoThroughTheSdkServer() throws Exception {
        launch();
        game.facebookLogin();
        String user = answer("onLogin").getString("userid");
        // Binding after a Facebook login is expected to attach to the same user.
        game.bindTwitter();
        JSONObject bound = answer("onBind");
        assertEquals(user, bound.getString("userid"));
        assertEquals("twitter", bound.getString("bound"));

        // cancelNext and failNext are set on the login classes before the calls so that those
        // calls cancel or fail. The cancel must give status "0", and the failure's text must reach
        // the game.
        LoginManager.cancelNext = true;
        game.facebookLogin();
        assertEquals("0", answer("onLogin").getString("status"));
        TwitterAuthClient.failNext = new TwitterException("denied");
        game.bindTwitter();
        assertTrue(answer("onBind").getString("msg").contains("denied"));
    }

    @Test
    public void sessionCallsFollowLoginAndSwitchAccount() throws Exception {
        launch();
        // isLogin reports "0" before any login and again after logout.
        game.isLogin();
        assertEquals("0", answer("onIsLogin").getString("status"));
        logIn("bob|pw");
        game.isLogin();
        String user = answer("onIsLogin").getString("userid");
        game.getPlatformUserId();
        // The platform user id answer carries the account name used to log in.
        assertEquals("bob", answer("onPlatformUserId").getString("account"));
        game.getPlatform();
        assertEquals("googleplay", answer("onPlatform").getString("platform"));
        game.updateInfo();
        assertEquals(user, answer("onUpdateInfo").getString("userid"));
        game.loginout();
        assertEquals("1", answer("onLogout").getString("status"));
        game.isLogin();
        assertEquals("0", answer("onIsLogin").getString("status"));
        // Logging out also clears the stored password.
        assertEquals("", SDKSharedPreferences.getSharePreferencesPwd(game));
    }

    @Test
    public void serversRolesAndReportsReachTheSdkServer() throws Exception {
        launch();
        // Reports made before login are refused with "not logged in".
        game.levelUp("2");
        assertEquals("not logged in", answer("onLevelUp").getString("msg"));
        logIn("carol|pw");
        game.getServerList();
        assertEquals("10004", answer("onServerList").getJSONArray("servers").getJSONObject(0).getString("id"));
        // loginServer and buy are called together from the game thread, and the server-login
        // answer must still come through.
        onGameThread(() -> {
            game.loginServer("10004");
            game.buy("400000600");
        });
        assertEquals("10004", answer("onLoginServer").getString("server_id"));
        // LinkedHashMap keeps the reports in the order they are sent, and each key also serves as
        // the assertion message, so a failure names its callback.
        Map<String, Runnable> reports = new LinkedHashMap<>();
        reports.put("onGameRoleInfo", () -> game.gameRoleInfo("1", "S1", "r1", "Bob", "3", "0", "2026"));
        reports.put("onEnterGame", () -> game.enterGame("r1", "Bob", "3", "1", "S1", "0"));
        reports.put("onCreateRole", () -> game.createRole("r1", "Bob", "1", "1", "S1", "0"));
        reports.put("onLevelUp", () -> game.levelUp("4"));
        reports.put("onPayGameRoleInfo", () -> game.payGameRoleInfo("0.99", "1", "x"));
        reports.put("onGameStepInfo", () -> game.gameStepInfoFlag("3", "1"));
        reports.put("onSubmitEvent", () -> game.submitEvent("af", "Logo"));
        for (Map.Entry<String, Runnable> report : reports.entrySet()) {
            report.getValue().run();
            assertEquals(report.getKey(), "1", answer(report.getKey()).getString("status"));
        }
    }

    @Test
    public void transferCodeMovesTheAccountOnce() throws Exception {
        launch();
        logIn("dave|pw");
        game.getPlatformUserId();
        String user = answer("onPlatformUserId").getString("userid");
        game.getYinJinCode("0");
        String code = answer("onYinJinCode").getString("code");
        // The code checks as valid before use, moves the account to a code login after logout, and
        // checks as invalid afterwards, so each code works only once.
        game.checkUserCode("10000108", code);
        assertTrue(answer("onCheckUserCode").getBoolean("valid"));
        game.loginout();
        game.yingenCodeLogin("10000108", code);
        assertEquals(user, answer("onLogin").getString("userid"));
        game.checkUserCode("10000108", code);
        assertFalse(answer("onCheckUserCode").getBoolean("valid"));
    }

    @Test
    public void shopListsAndAnUnpaidBuy() throws Exception {
        launch();
        game.getGoodsList();
        assertEquals("400000600", answer("onGoodsList").getJSONArray("goods").getJSONObject(0).getString("id"));
        game.getGoodsList_pro();
        assertEquals("USD", answer("onGoodsListPro").getString("currency"));
        // Buying before login is refused. After login and payBefore, with billing unavailable, the
        // buy is expected to show the connection error toast.
        game.buy("400000600");
        assertEquals("not logged in", answer("onPay").getString("msg"));
        logIn("erin|pw");
        game.payBefore("100", "100", "10000", "haha", "3", "1");
        game.buy("400000600");
        Wait.until("the unpaid toast", () -> "Google connect error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPaidPurchaseIsVerifiedConsumedAndToldToTheGame() throws Exception {
        BillingClient.available = true;
        BillingClient.products.add(new SkuDetails("{\"productId\":\"400000600\",\"price\":\"0.99\"}"));
        launch();
        logIn("frank|pw");
        // The flow is polled for in the printed output. payLastFlow then completes the last
        // launched purchase, which must be reported with its token and consumed, leaving nothing
        // owned.
        game.buy_pro("400000600", "extra");
        Wait.until("the purchase flow", () -> Wait.printed().contains("no payment can be made here"));
        Purchase paid = BillingClient.payLastFlow();
        JSONObject result = answer("onPay");
        assertEquals("1", result.getString("status"));
        assertEquals(paid.getPurchaseToken(), result.getString("token"));
        assertTrue(BillingClient.owned.isEmpty());

        BillingClient.products.add(new SkuDetails("{\"productId\":\"400000601\",\"price\":\"4.99\"}"));
        // Two buys in a row from the game thread must each launch a flow of their own.
        onGameThread(() -> {
            game.buy("400000600");
            game.buy("400000601");
        });
        Wait.until("a flow for each product", () -> Wait.printed().contains("flow for 400000600")
                && Wait.printed().contains("flow for 400000601"));
    }

    @Test
    public void dynamicUpdateDownloadsSavesAndClears() throws Exception {
        launch();
        // The first check reports an update. Downloading shows the progress dialog and extracts
        // files under files/update/GameRes, and a second check then reports none.
        game.getDynamicUpdate("GameRes");
        assertTrue(answer("onDynamicUpdate").getBoolean("update"));
        game.downDynamicUpdate();
        assertTrue(ShadowDialog.getLatestDialog() instanceof IxnevioCustomProgressDialog);
        assertEquals("1", answer("onDownDynamicUpdate").getString("status"));
        File dir = new File(game.getFilesDir(), "update/GameRes");
        assertTrue(new File(dir, "data/notes.txt").isFile());
        // The extracted file must not still be held open by this process.
        assertFalse(isOpen(new File(dir, "data/notes.txt")));
        game.getDynamicUpdate("GameRes");
        assertFalse(answer("onDynamicUpdate").getBoolean("update"));

        // Clearing the cache removes the folder; the zip variant must then report an update again
        // and restore both files.
        game.clearUpdateCache();
        answer("onClearUpdateCache");
        assertFalse(dir.exists());
        game.getDynamicUpdateZip("GameRes");
        assertTrue(answer("onDynamicUpdateZip").getBoolean("update"));
        game.downDynamicUpdateZip();
        assertEquals("1", answer("onDownDynamicUpdateZip").getString("status"));
        assertTrue(new File(dir, "config.txt").isFile() && new File(dir, "data/notes.txt").isFile());
        game.getDynamicUpdateZip("GameRes");
        assertFalse(answer("onDynamicUpdateZip").getBoolean("update"));

        // Extracting into a path that is an existing regular file must return false.
        File notAFolder = new File(game.getCacheDir(), "not-a-folder");
        assertTrue(notAFolder.createNewFile());
        assertFalse(ZipUtl.unZip(new File(game.getCacheDir(), "GameRes.zip").getPath(), notAFolder + File.separator));
    }

    @Test
    public void anUnreachableServerShowsTheNetworkError() throws Exception {
        launch();
        // With the server stopped, the check fails with status "0" and shows an alert; its
        // positive button finishes the activity once the looper has run.
        sdk.stop();
        game.getDynamicUpdate("GameRes");
        assertEquals("0", answer("onDynamicUpdate").getString("status"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Network error"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void pagesOpen() throws Exception {
        launch();
        // openURL and OpenDiscordAndLine each start a view activity for the given address.
        game.openURL("https://example.com/page");
        assertEquals("https://example.com/page", shadowOf(app).getNextStartedActivity().getDataString());
        game.OpenDiscordAndLine("https://discord.example/x");
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // enterSocial answers the game and opens the community page.
        game.enterSocial();
        answer("onEnterSocial");
        assertEquals("https://community.example/game", shadowOf(app).getNextStartedActivity().getDataString());
        game.openNoticeURL("https://example.com/notice");
        // The notice opens in an alert whose view is a WebView that loads the address.
        WebView page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("https://example.com/notice", shadowOf(page).getLastLoadedUrl());
        game.getMaintainNotice();
        answer("onMaintainNotice");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Maintenance"));
    }

    /**
     * Shares through Twitter and completes the composer, which must report success to the game.
     */
    private void tweet(GameCenterActivity activity) throws Exception {
        activity.twitterShare("/tmp/share.png", "my tweet", true);
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled for;
        // getNextStartedActivity removes that intent from the queue, so it can be read only once.
        Wait.until("the composer", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent composer = started[0];
        assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
        Robolectric.buildActivity(ComposerActivity.class, composer).setup();
        assertEquals("1", answer("onTwitterShare").getString("status"));
    }

    @Test
    public void sharesReachTheStandInsAndTheirResultsTheGame() throws Exception {
        launch();
        tweet(game);
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());

        // The Facebook share takes a URL served by the SDK server, while sharePlatform with type 3
        // is expected to fail.
        game.sharePlatform_FB(sdkUrl + "res/GameRes/config.txt", "my post", false);
        assertEquals("1", answer("onFacebookShare").getString("status"));
        game.sharePlatform(3, "/tmp/x.png", "hi");
        assertEquals("0", answer("onSharePlatform").getString("status"));

        game.restartApplication();
        ActivityController<GameCenterActivity> restarted =
                Robolectric.buildActivity(GameCenterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        controller.pause().stop().destroy();
        assertEquals(receivers - 1, shadowOf(app).getRegisteredReceivers().size());
        tweet(restarted.get());
        restarted.pause().stop().destroy();
    }

    @Test
    public void deviceCalls() throws Exception {
        launch();
        game.setClipboard("hello");
        answer("onClipboard");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A battery capacity of 80 is expected to be reported unchanged.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        game.getBattery();
        assertEquals(80, answer("onBattery").getInt("battery"));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 × 1024 × 1024 = 536870912 bytes available, which is reported as avail_mb 512.
        memory.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        game.getMemory();
        assertEquals(512, answer("onMemory").getInt("avail_mb"));

        game.restartApplication();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(GameCenterActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent clears the task, and the current activity finishes.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(game.isFinishing());
    }

    @Test
    public void exitAsksThenFinishes() throws Exception {
        launch();
        // Cancelling the exit dialog keeps the activity; confirming showExit tells the game and
        // finishes the activity.
        game.exit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(game.isFinishing());
        game.showExit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer("onExit");
        assertTrue(game.isFinishing());
    }

    @Test
    public void voiceIsRecordedToAFileAndPlayed() throws Exception {
        launch();
        File dir = new File(game.getFilesDir(), "voice");
        // Recording creates the file at once, and stopping reports the same path.
        game.startRecordVedio(dir.getPath(), "amr", "");
        String path = answer("onStartRecord").getString("path");
        assertTrue(new File(path).isFile());
        game.stopRecordVedio();
        assertEquals(path, answer("onStopRecord").getString("path"));
        // Playback needs media info registered for the path, here a 1000 ms clip that prepares
        // with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        game.playVedio(path);
        assertEquals("playing", answer("onPlayVedio").getString("state"));
    }

    @Test
    public void udpPushStartsTheServiceForThisActivity() throws Exception {
        launch();
        // udpPush starts OnlineService with a START command, the given user, and this activity as
        // the one that notifications open.
        game.udpPush("127.0.0.1", "8702", "u1");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OnlineService.class.getName(), started.getComponent().getClassName());
        assertEquals("START", started.getStringExtra("CMD"));
        assertEquals("u1", started.getStringExtra("userName"));
        assertEquals(GameCenterActivity.class.getName(), started.getStringExtra("path_activity"));
    }

    @Test
    public void theLogIsUploadedAndDeletedOnlyWhenAccepted() throws Exception {
        launch();
        File log = new File(game.getExternalFilesDir(null), "Log.txt");
        YLog.writeLog(game, "test", "a line");
        // The upload URL is read from a system property. A path the server refuses must leave the
        // log in place, and settle waits 300 ms for any late deletion.
        System.setProperty("ixnevio.log.url", sdkUrl + "nosuch");
        YLog.uploadLog(game, "u1");
        Wait.until("refused upload", () -> Wait.printed().contains("/nosuch"));
        Wait.settle(300);
        assertTrue(log.exists());
        System.setProperty("ixnevio.log.url", sdkUrl + "log");
        // An accepted upload deletes the log.
        YLog.uploadLog(game, "u1");
        Wait.until("the log deleted", () -> !log.exists());
    }

    @Test
    public void everyTestPanelButtonRunsItsJob() throws Exception {
        // Debug is set before launch; this is the only test that clicks the panel's buttons.
        System.setProperty("ixnevio.debug", "true");
        launch();
        // Each button id maps to the callback that its click must answer, and ids are found by
        // name with getIdentifier.
        Map<String, String> buttons = new LinkedHashMap<>();
        buttons.put("dynamicupdate", "onDynamicUpdate");
        buttons.put("updatedown", "onDownDynamicUpdate");
        buttons.put("fbshare", "onClearUpdateCache");
        buttons.put("dynamicupdatezip", "onDynamicUpdateZip");
        buttons.put("updatedownzip", "onDownDynamicUpdateZip");
        buttons.put("server", "onServerList");
        buttons.put("login", "onLogin");
        buttons.put("fbLogin", "onLogin");
        buttons.put("quickLogin", "onLoginServer");
        buttons.put("payment", "onGameRoleInfo");
        buttons.put("entergame", "onSubmitEvent");
        buttons.put("maintainNotice", "onPlayVedio");
        buttons.put("getCode", "onYinJinCode");
        buttons.put("codeLogin", "onLogin");
        buttons.put("twitterlogin", "onCheckUserCode");
        buttons.put("bindfb", "onBind");
        buttons.put("twitterbind", "onBind");
        for (Map.Entry<String, String> button : buttons.entrySet()) {
            game.findViewById(app.getResources().getIdentifier(button.getKey(), "id", app.getPackageName())).performClick();
            assertNotNull(button.getKey(), answer(button.getValue()));
        }
        // The account center button is expected to create the SDK database.
        game.findViewById(app.getResources().getIdentifier("accountcenter", "id", app.getPackageName())).performClick();
        assertTrue(app.getDatabasePath("ixnevio_sdk.db").exists());
        game.findViewById(app.getResources().getIdentifier("udppush", "id", app.getPackageName())).performClick();
        // Alarms fire as the clock passes them, so idling 121 simulated seconds lets the share
        // button's scheduled notification post; its text must begin with the string checked below.
        ShadowAlarmManager.setAutoSchedule(true);
        game.findViewById(app.getResources().getIdentifier("twittershare", "id", app.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        StatusBarNotification[] posted = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getActiveNotifications();
        assertTrue(posted[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith("PendingIntent11 120"));
    }
}
