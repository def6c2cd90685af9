/*
 * Implements the game-facing SDK calls on top of Unity's player activity. Each public method
 * either answers the game at once or posts a form to the SDK server through request(), whose
 * callback parses the answer and forwards it with sendToGame. Some state is shared between calls:
 * loginAnswer sets userId and account, which later requests and checks use, payBefore stores
 * payInfo for the next order, and checkUpdate stores update or updateZip for the matching
 * download. Calls therefore have an order: log in before user requests, call payBefore before
 * buying, and run a dynamicUpdate check before updateFiles.
 */
package com.ixnevio.gamecenter;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.facebook.login.LoginManager;
import com.ixnevio.android.service.OnlineService;
import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.ixnevio.gamecenter.utl.IxnevioCustomProgressDialog;
import com.ixnevio.gamecenter.utl.UpdateAppUtl;
import com.ixnevio.gamecenter.utl.YLog;
import com.ixnevio.gamecenter.utl.ZipUtl;
import com.ixnevio.push.alarm.AlarmUtl;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.cyritra.hdc.util.DeviceInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The SDK behind GameCenterActivity's wrappers. Requests go to the SDK server, whose address is
 * the setting (system property) ixnevio.sdk.url; every answer reaches the game through
 * UnityPlayer.UnitySendMessage on the object GAME_OBJECT, as a JSON text with "status" "1" for
 * success and "0" with "msg" for failure. The setting ixnevio.debug=true shows the test panel.
 */
public class BaseMainActivity extends UnityPlayerActivity {

    /**
     * The Unity object that every answer is addressed to.
     */
    public static final String GAME_OBJECT = "GameCenter";
    private static final String TAG = "BaseMainActivity";

    /**
     * ctx and baseMainActivity both point at this activity once onCreate has run.
     */
    protected Context ctx;
    protected BaseMainActivity baseMainActivity;
    protected String helpStr1;

    /**
     * Set by a successful login answer and cleared by loginChange; null means no session, and
     * requests then pass null as the user.
     */
    private String userId;
    private String account;
    /**
     * Credentials of an account login in progress; they are saved on the device only if the
     * server's answer names the same account, then cleared.
     */
    private String pendingAccount;
    private String pendingPwd;
    /**
     * Form fields from payBefore, appended to every later order until replaced; empty means
     * nothing is appended.
     */
    private String payInfo = "";
    /**
     * Answer of the last check that found a different version, with "type" added; the matching
     * download uses it and then clears it.
     */
    private JSONObject update;
    private JSONObject updateZip;
    /**
     * Non-null only while a recording runs.
     */
    private MediaRecorder recorder;
    private String recordPath;
    private MediaPlayer player;
    /**
     * Limits the purchase-query retry in purchasesInit to one per activity.
     */
    private boolean purchasesRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the helpers start, because purchasesInit logs through ctx.
        ctx = this;
        baseMainActivity = this;
        SDKLoginHelper.getInstance().onCreate(this);
        // init registers billingListener first; the purchase query that follows reports to
        // purchasesInit.
        GooglePlayBillingManagerV300.getIntence().init(this, billingListener);
        GooglePlayBillingManagerV300.getIntence().startQueryPurchasesInit(purchasesInit);
        GoogleFCM.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the login helper can finish sign-ins it started with this activity,
        // such as facebookLogin.
        SDKLoginHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        SDKLoginHelper.getInstance().onDestory(this);
        // Releases a player left over from ykPlayVedio.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    protected boolean isDebugMode() {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // the host's debug command sets it.
        return Boolean.getBoolean("ixnevio.debug");
    }

    protected void sendToGame(String method, String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
    }

    /**
     * Takes alternating keys and values, with keys cast to String; values keep their type, so
     * json("update", true) yields a JSON boolean, not a string.
     */
    private static String json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }

    private static String fail(String msg) {
        return json("status", "0", "msg", msg);
    }

    /**
     * Each value is URL-encoded as UTF-8 and null becomes empty, so form("type", "a b", "x", null)
     * gives type=a+b&x=; keys are not encoded. The leading & is dropped, and no pairs give an
     * empty string.
     */
    private static String form(String... keysAndValues) {
        StringBuilder body = new StringBuilder();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append('&').append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.length() == 0 ? "" : body.substring(1);
    }

    private static String sdkUrl(String path) {
        // The property is read on every call, so a change takes effect on the next request;
        // without it, a local default is used.
        return System.getProperty("ixnevio.sdk.url", "http://127.0.0.1:8700/") + path;
    }

    /**
     * Returns null for text that is not a JSON object, such as an error page or an exception text;
     * callers turn that into fail(text).
     */
    private static JSONObject parse(String answer) {
        try {
            return new JSONObject(answer);
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean ok(JSONObject answer) {
        // optString also turns a numeric 1 into "1", so both forms count as success.
        return answer != null && "1".equals(answer.optString("status"));
    }

    /** Posts to the SDK server as the logged-in user; callBack gets the answer on this thread. */
    private void request(String path, String content, CallBack callBack) {
        new HttpConnect().okhttpPost(this, sdkUrl(path), userId, content, callBack);
    }

    /** Posts to the SDK server and hands its answer to the game. */
    private void request(String path, String content, final String gameMethod) {
        request(path, content, new CallBack() {
            @Override
            public void callBack(String result) {
                // A JSON answer passes through unchanged, failures included; only non-JSON text is
                // wrapped, so the game always receives JSON.
                sendToGame(gameMethod, parse(result) == null ? fail(result) : result);
            }
        });
    }

    private void report(String kind, String gameMethod, String... keysAndValues) {
        // The body is the kind followed by the pairs; for example, report("levelup", ...,
        // "role_level", "5") posts kind=levelup&role_level=5 to the report path.
        request("report", "kind=" + kind + "&" + form(keysAndValues), gameMethod);
    }

    // ---- account login

    private final SDKLoginHelper.SDKLoginBack loginBack = new SDKLoginHelper.SDKLoginBack() {
        @Override
        public void result(int result, String msg) {
            // On success msg carries the login type, which the server login is asked to use; on
            // failure it is the reason passed to the game.
            if (result != SDKLoginHelper.LOGIN_SUCCESS) {
                sendToGame("onLogin", fail(msg));
                return;
            }
            request("login", "type=" + msg, loginAnswer);
        }

        @Override
        public void bindResult(int result, String msg) {
            // Same pattern as result: msg is the bind type on success and the reason on failure.
            if (result != SDKLoginHelper.BIND_LOGIN_SUCCESS) {
                sendToGame("onBind", fail(msg));
                return;
            }
            request("bind", "type=" + msg, "onBind");
        }
    };

    /** A login answer: on success the session and, for an account login, the account are kept. */
    private final CallBack loginAnswer = new CallBack() {
        @Override
        public void callBack(String result) {
            JSONObject answer = parse(result);
            // pendingAccount is dropped on failure, so these credentials are not saved by a later
            // answer.
            if (!ok(answer)) {
                pendingAccount = null;
                sendToGame("onLogin", answer == null ? fail(result) : result);
                return;
            }
            userId = answer.optString("userid");
            account = answer.optString("account");
            // Credentials are saved only when an account login is pending and the server confirms
            // that same account.
            if (pendingAccount != null && pendingAccount.equals(account)) {
                SDKSharedPreferences.saveSharePreferences(ctx, pendingAccount, pendingPwd);
            }
            pendingAccount = null;
            // The game gets only status, userid and token, not the raw answer.
            sendToGame("onLogin", json("status", "1", "userid", userId, "token", answer.optString("token")));
        }
    };

    /**
     * helpStr1 is "account|password"; without the "|" the account kept on this device is used.
     * The server registers an account it does not know.
     */
    public void accountLogin(String helpStr1) {
        // The limit of 2 keeps any further | in the password, so "a|b|c" gives account a and
        // password b|c; null, or text without |, falls back to the stored credentials.
        String[] parts = helpStr1 == null ? new String[0] : helpStr1.split("\\|", 2);
        pendingAccount = parts.length == 2 ? parts[0] : SDKSharedPreferences.getSharePreferencesAccount(ctx);
        pendingPwd = parts.length == 2 ? parts[1] : SDKSharedPreferences.getSharePreferencesPwd(ctx);
        if (pendingAccount.isEmpty() || pendingPwd.isEmpty()) {
            sendToGame("onLogin", fail("account or password is empty"));
            return;
        }
        try {
            // Checked non-empty before this point, so an empty value fails without a server round
            // trip; both are URL-encoded before reaching the login helper.
            SDKLoginHelper.getInstance().codeLogin(URLEncoder.encode(pendingAccount, "UTF-8"),
                    URLEncoder.encode(pendingPwd, "UTF-8"), loginBack);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Guest login with this device's id. */
    public void quickLogin(String helpStr1) {
        // The argument is not used; the id comes from DeviceInfo.
        SDKLoginHelper.getInstance().deviceLogin(DeviceInfo.getDeviceId(ctx), loginBack);
    }

    public void facebookLogin() {
        try {
            // The boolean is false here and true in bindFacebook and bindTwitter; loginBack
            // receives the outcome in each case.
            SDKLoginHelper.getInstance().facebookLogin(this, false, loginBack);
        } catch (Exception e) {
            // A failure to start the helper reaches the game as a fail answer on onLogin, not as
            // an exception in Unity.
            sendToGame("onLogin", fail(e.toString()));
        }
    }

    public void bindFacebook() {
        try {
            SDKLoginHelper.getInstance().facebookLogin(this, true, loginBack);
        } catch (Exception e) {
            sendToGame("onBind", fail(e.toString()));
        }
    }

    public void bindTwitter() {
        try {
            SDKLoginHelper.getInstance().twitterLogin(this, true, loginBack);
        } catch (Exception e) {
            sendToGame("onBind", fail(e.toString()));
        }
    }

    public void checkLoginStatus() {
        // Before login, userid is empty rather than absent.
        sendToGame("onIsLogin", json("status", userId == null ? "0" : "1", "userid", userId == null ? "" : userId));
    }

    /** Switch account: the session, the Facebook sign-in and the kept password are dropped. */
    public void loginChange() {
        userId = null;
        account = null;
        LoginManager.getInstance().logOut();
        // Only the password is cleared, so accountLogin without a | now fails with an empty
        // password while the stored account stays.
        SDKSharedPreferences.clearSharePreferencesPwd(ctx);
        sendToGame("onLogout", json("status", "1"));
    }

    public void updateInfoBasic() {
        request("userinfo", "", "onUpdateInfo");
    }

    public void platform() {
        sendToGame("onPlatform", json("status", "1", "platform", "googleplay"));
    }

    public void platformUserId() {
        sendToGame("onPlatformUserId", json("status", userId == null ? "0" : "1",
                "userid", userId == null ? "" : userId, "account", account == null ? "" : account));
    }

    public void getYinJinCode(String type) {
        request("getcode", form("type", type), "onYinJinCode");
    }

    public void yingenCodeLogin(String appId, String code) {
        // A code login answer goes through loginAnswer like any other login, so it sets the
        // session; pendingAccount is not set here.
        request("codelogin", form("app_id", appId, "code", code), loginAnswer);
    }

    public void ykCheckUserCode(String appId, String code) {
        request("checkcode", form("app_id", appId, "code", code), "onCheckUserCode");
    }

    // ---- servers and roles

    public void serverList() {
        request("serverlist", "", "onServerList");
    }

    public void accountLoginServer(String serverId) {
        request("loginserver", form("server_id", serverId), "onLoginServer");
    }

    public void ykGameRoleInfo(String serverId, String serverName, String roleId, String roleName,
            String roleLevel, String vipLevel, String roleCreateTime) {
        report("role", "onGameRoleInfo", "server_id", serverId, "server_name", serverName, "role_id", roleId,
                "role_name", roleName, "role_level", roleLevel, "vip_level", vipLevel, "create_time", roleCreateTime);
    }

    public void ykEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName,
            String vipLevel) {
        report("enter", "onEnterGame", "role_id", roleId, "role_name", roleName, "role_level", roleLevel,
                "server_id", serverId, "server_name", serverName, "vip_level", vipLevel);
    }

    public void ykCreateRole(String roleId, String roleName, String roleLevel, String serverId, String serverName,
            String vipLevel) {
        report("create", "onCreateRole", "role_id", roleId, "role_name", roleName, "role_level", roleLevel,
                "server_id", serverId, "server_name", serverName, "vip_level", vipLevel);
    }

    public void ykLevelUp(String level) {
        report("levelup", "onLevelUp", "role_level", level);
    }

    public void ykPayGameRoleInfo(String price, String propline, String extra) {
        report("payrole", "onPayGameRoleInfo", "price", price, "propline", propline, "extra", extra);
    }

    public void stepInfo(String step) {
        report("step", "onGameStepInfo", "step", step);
    }

    public void stepInfo(String step, String isMainStep) {
        report("step", "onGameStepInfo", "step", step, "main", isMainStep);
    }

    public void submitEvent(String type, String name) {
        report("event", "onSubmitEvent", "type", type, "name", name);
    }

    // ---- shop and pay

    public void getShopPropsList() {
        request("goods", "", "onGoodsList");
    }

    public void getShopPropsList_pro() {
        request("goods", form("pro", "1"), "onGoodsListPro");
    }

    /** The role and price of the next order; buy sends them with the product. */
    public void payBefore(String serverId, String roleId, String price, String productName, String roleLevel,
            String count) {
        payInfo = form("server_id", serverId, "role_id", roleId, "price", price, "product_name", productName,
                "role_level", roleLevel, "count", count);
    }

    public void buyCommodityById(String productId) {
        // An empty extra is still sent, as extra=.
        buyCommodityById_pro(productId, "");
    }

    /** An order on the SDK server, then Google Play, which finds an owned purchase or buys. */
    public void buyCommodityById_pro(final String productId, String extra) {
        // payInfo is appended as it is, because form() has already encoded it.
        request("order", form("product_id", productId, "extra", extra) + (payInfo.isEmpty() ? "" : "&" + payInfo),
                new CallBack() {
                    @Override
                    public void callBack(String result) {
                        JSONObject answer = parse(result);
                        if (!ok(answer)) {
                            sendToGame("onPay", answer == null ? fail(result) : result);
                            return;
                        }
                        // Once the order is accepted, Google Play takes over with the server's
                        // order_id and the current user; the outcome reaches the game later
                        // through billingListener.
                        GooglePlayBillingManagerV300.getIntence().startQueryPurchases(BaseMainActivity.this,
                                productId, answer.optString("order_id"), userId);
                    }
                });
    }

    private final GooglePlayBillingManagerV300.QueryPurchasesInitCallback purchasesInit =
            new GooglePlayBillingManagerV300.QueryPurchasesInitCallback() {
                @Override
                public void callback(String result) {
                    YLog.writeLog(ctx, TAG, "startQueryPurchasesInit: " + result);
                    // "1": the client was still connecting; once more, now that it has answered.
                    if ("1".equals(result) && !purchasesRetried) {
                        purchasesRetried = true;
                        GooglePlayBillingManagerV300.getIntence().startQueryPurchasesInit(this);
                    }
                }
            };

    private final GooglePlayBillingManagerV300.GooglePlayBillingListener billingListener =
            new GooglePlayBillingManagerV300.GooglePlayBillingListener() {
                @Override
                public void consumeResult(boolean result, BillingResult billingResult, String purchaseToken) {
                    // status follows result; the token and debug message are sent in both cases.
                    sendToGame("onPay", json("status", result ? "1" : "0", "token", purchaseToken,
                            "msg", billingResult.getDebugMessage()));
                }

                /** Blocks until the SDK server has answered whether it accepts the purchase. */
                @Override
                public boolean sendGoolgPlayDetailToGameServer(final Purchase purchase) {
                    FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
                        @Override
                        public String call() throws IOException {
                            return new HttpConnect().post(sdkUrl("verify"), userId,
                                    form("purchase", purchase.getOriginalJson(), "signature", purchase.getSignature()));
                        }
                    });
                    new Thread(task).start();
                    JSONObject answer;
                    try {
                        // The verify POST runs on its own thread while the caller waits up to 20
                        // s; a timeout, an exception or a non-success answer all refuse the
                        // purchase and tell the game through onPay.
                        answer = parse(task.get(20, TimeUnit.SECONDS));
                    } catch (Exception e) {
                        answer = null;
                    }
                    if (!ok(answer)) {
                        sendToGame("onPay", fail("purchase refused: " + (answer == null ? "no answer" : answer.optString("msg"))));
                        return false;
                    }
                    return true;
                }
            };

    // ---- dynamic update

    private File updateDir(String type) {
        return new File(getFilesDir(), "update" + File.separator + type);
    }

    private String versionFile(String type, boolean zip) {
        // The version file sits beside update/<type>, not inside it: update/maps.ver for plain
        // files and update/maps.zipver for a zip, so the two kinds keep separate versions.
        return new File(getFilesDir(), "update" + File.separator + type + (zip ? ".zipver" : ".ver")).getPath();
    }

    public void dynamicUpdate(String type) {
        checkUpdate(type, false);
    }

    public void dynamicUpdateZip(String type) {
        checkUpdate(type, true);
    }

    /** Tells the game whether the server's resource version differs from the saved one. */
    private void checkUpdate(final String type, final boolean zip) {
        final String method = zip ? "onDynamicUpdateZip" : "onDynamicUpdate";
        request("resversion", form("type", type), new CallBack() {
            @Override
            public void callBack(String result) {
                JSONObject answer = parse(result);
                if (!ok(answer)) {
                    networkError(method, result);
                    return;
                }
                String version = answer.optString("version");
                // Any difference counts as newer, including a lower server version; a saved 7 and
                // a server 6 still give update true.
                boolean newer = !version.equals(UpdateAppUtl.readSaveVer(versionFile(type, zip)));
                try {
                    // type is stored in the answer, so download knows the folder without another
                    // argument.
                    answer.put("type", type);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                if (zip) {
                    // A check that finds the same version clears any earlier pending answer, so a
                    // later download answers no update.
                    updateZip = newer ? answer : null;
                } else {
                    update = newer ? answer : null;
                }
                sendToGame(method, json("status", "1", "update", newer, "version", version));
            }
        });
    }

    private void networkError(String method, String error) {
        // Shows the helper's network-error notice, then answers the game with fail, whose msg is
        // the raw answer or error text.
        UpdateAppUtl.networkError(this, "Network error, please try again later.", null);
        sendToGame(method, fail(error));
    }

    public void updateFiles() {
        download(false);
    }

    public void updateFilesZip() {
        download(true);
    }

    /** Fetches what the last check found, with the progress dialog, then saves the version. */
    private void download(final boolean zip) {
        final String method = zip ? "onDownDynamicUpdateZip" : "onDownDynamicUpdate";
        // Uses the answer of the last check of the same kind; with no check, or after a successful
        // download, there is nothing to fetch.
        final JSONObject pending = zip ? updateZip : update;
        if (pending == null) {
            sendToGame(method, fail("no update"));
            return;
        }
        final String type = pending.optString("type");
        final List<String> files = new ArrayList<String>();
        // A zip update is the single file <type>.zip; a plain update lists its file names in
        // "files", and a missing array means no files, which still succeeds and saves the version.
        if (zip) {
            files.add(type + ".zip");
        } else {
            JSONArray names = pending.optJSONArray("files");
            for (int i = 0; names != null && i < names.length(); i++) {
                files.add(names.optString(i));
            }
        }
        final IxnevioCustomProgressDialog dialog = IxnevioCustomProgressDialog.createDialog(this);
        dialog.setMessage("Updating " + type);
        // Progress counts files, so 3 files go 1, 2, 3.
        dialog.setProgressMax(files.size());
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    File dir = updateDir(type);
                    for (int i = 0; i < files.size(); i++) {
                        // A zip goes to the cache and is unpacked into update/<type>/; plain files
                        // go straight there, each fetched from res/<type>/<name> on the server.
                        String target = zip ? new File(getCacheDir(), files.get(i)).getPath()
                                : new File(dir, files.get(i)).getPath();
                        UpdateAppUtl.downfile(BaseMainActivity.this, sdkUrl("res/" + type + "/" + files.get(i)), target);
                        // A failed unzip stops the loop just like a failed download.
                        if (zip && !ZipUtl.unZip(target, dir.getPath() + File.separator)) {
                            throw new IOException("bad zip " + files.get(i));
                        }
                        dialog.setProgress(i + 1);
                    }
                } catch (Exception e) {
                    // The first failure ends the loop: files already fetched stay, but the version
                    // is not saved and the pending answer is kept, so calling again fetches every
                    // file anew.
                    error = e.toString();
                }
                final String failure = error;
                // Dismissing the dialog, saving the version and answering the game all happen on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (failure != null) {
                            networkError(method, failure);
                            return;
                        }
                        String version = pending.optString("version");
                        // The version is written only after every file has arrived, and the next
                        // check compares against it.
                        UpdateAppUtl.writeSaveVer(versionFile(type, zip), version);
                        if (zip) {
                            updateZip = null;
                        } else {
                            update = null;
                        }
                        sendToGame(method, json("status", "1", "version", version));
                    }
                });
            }
        }).start();
    }

    /** Removes every downloaded file and saved version. */
    public void cleanCache() {
        // Deleting update removes the files and the version files alike, so every later check
        // reports an update.
        deleteAll(new File(getFilesDir(), "update"));
        update = null;
        updateZip = null;
        sendToGame("onClearUpdateCache", json("status", "1"));
    }

    private static void deleteAll(File file) {
        // Children go first, because File.delete does not remove a non-empty directory; listFiles
        // returns null for a plain file or a missing path.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    // ---- pages

    public void openWebView(String url) {
        try {
            // ACTION_VIEW lets another app show the address; when starting it throws, only a toast
            // appears and the game gets no message.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(this, "Cannot open " + url, Toast.LENGTH_SHORT).show();
        }
    }

    public void OpenNoticeWindow(String url) {
        // The page loads inside an alert dialog whose single OK button just closes it.
        WebView webView = new WebView(this);
        webView.loadUrl(url);
        new AlertDialog.Builder(this).setTitle("Notice").setView(webView).setPositiveButton("OK", null).show();
    }

    public void openDiscordAndLine(String url) {
        openWebView(url);
    }

    public void showSocial() {
        request("social", "", new CallBack() {
            @Override
            public void callBack(String result) {
                JSONObject answer = parse(result);
                // The page opens only on success, but the game is told in either case, with the
                // raw answer.
                if (ok(answer)) {
                    openWebView(answer.optString("url"));
                }
                sendToGame("onEnterSocial", answer == null ? fail(result) : result);
            }
        });
    }

    public void maintainNotice() {
        request("maintain", "", new CallBack() {
            @Override
            public void callBack(String result) {
                JSONObject answer = parse(result);
                // A notice dialog appears only when the answer carries non-empty notice text.
                if (ok(answer) && answer.optString("notice").length() > 0) {
                    new AlertDialog.Builder(BaseMainActivity.this).setTitle("Notice")
                            .setMessage(answer.optString("notice")).setPositiveButton("OK", null).show();
                }
                sendToGame("onMaintainNotice", answer == null ? fail(result) : result);
            }
        });
    }

    // ---- share

    private SDKLoginHelper.SDKShareBack shareBack(final String method, final boolean showResult) {
        return new SDKLoginHelper.SDKShareBack() {
            @Override
            public void shareResult(int result, String errors) {
                // A toast shows only when the game asked for one; the game always gets the outcome
                // through method.
                boolean success = result == SDKLoginHelper.SHARE_SUCCESS;
                if (showResult) {
                    Toast.makeText(ctx, success ? "Shared" : "Share failed", Toast.LENGTH_SHORT).show();
                }
                sendToGame(method, success ? json("status", "1") : fail(errors));
            }
        };
    }

    private static boolean isLocalPath(String imageUrl) {
        // Anything not starting with http counts as local, so https addresses are remote too, and
        // null is not local.
        return imageUrl != null && !imageUrl.startsWith("http");
    }

    public void fbShare(String imageUrl, String message, boolean showResult) {
        SDKLoginHelper.getInstance().facebookShare(this, imageUrl, message, isLocalPath(imageUrl),
                shareBack("onFacebookShare", showResult));
    }

    public void twShare(String imageUrl, String message, boolean showResult) {
        SDKLoginHelper.getInstance().twitterShare(this, imageUrl, message, isLocalPath(imageUrl),
                shareBack("onTwitterShare", showResult));
    }

    public void facebookShare(String imageUrl, String message, boolean showResult) {
        fbShare(imageUrl, message, showResult);
    }

    /** shareType 1 shares on Facebook, 2 on Twitter. */
    public void mShare(String image, String message, int shareType) {
        if (shareType == 1) {
            fbShare(image, message, true);
        } else if (shareType == 2) {
            twShare(image, message, true);
        } else {
            sendToGame("onSharePlatform", fail("unknown share type " + shareType));
        }
    }

    // ---- device

    public void clipoboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", content));
        sendToGame("onClipboard", json("status", "1"));
    }

    public void getCurrBattery() {
        BatteryManager battery = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        sendToGame("onBattery", json("status", "1", "battery",
                battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)));
    }

    public void getIxnevioMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Converts bytes to whole MiB by integer division; for example, 1,610,612,736 bytes gives
        // 1536.
        sendToGame("onMemory", json("status", "1", "avail_mb", info.availMem / (1024 * 1024),
                "total_mb", info.totalMem / (1024 * 1024)));
    }

    public void yk_restartApplication() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // NEW_TASK with CLEAR_TASK starts the launcher activity in a fresh task, removing the
        // current one; finish then ends this instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void exitPlatform() {
        showExitGame();
    }

    /** Asks before leaving; on yes the game is told and the activity finishes. */
    public void showExitGame() {
        // Cancel has a null listener, so it only closes the dialog and the game hears nothing.
        new AlertDialog.Builder(this).setTitle("Exit").setMessage("Exit the game?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendToGame("onExit", json("status", "1"));
                        finish();
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    // ---- voice

    /** Records from the microphone into vedioDir (the app's files when empty), as vediotype. */
    public void ykStartVedio(String vedioDir, String vediotype, String downConfigStr) {
        try {
            // A null or empty directory falls back to the app's files directory.
            File dir = vedioDir == null || vedioDir.isEmpty() ? getFilesDir() : new File(vedioDir);
            dir.mkdirs();
            // Each call creates a new file named from the current time in milliseconds, so earlier
            // recordings are kept.
            File file = new File(dir, "record_" + System.currentTimeMillis() + "." + vediotype);
            file.createNewFile();
            recordPath = file.getPath();
            recorder = new MediaRecorder();
            // MediaRecorder takes source, then format, then encoder and output file before prepare
            // and start; "amr" picks AMR narrowband, and any other type picks MPEG-4 with AAC.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat("amr".equals(vediotype) ? MediaRecorder.OutputFormat.AMR_NB
                    : MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder("amr".equals(vediotype) ? MediaRecorder.AudioEncoder.AMR_NB
                    : MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
            sendToGame("onStartRecord", json("status", "1", "path", recordPath));
        } catch (Exception e) {
            // Reset to null on failure, so ykStopVedio answers not recording.
            recorder = null;
            sendToGame("onStartRecord", fail(e.toString()));
        }
    }

    public void ykStopVedio() {
        if (recorder == null) {
            sendToGame("onStopRecord", fail("not recording"));
            return;
        }
        try {
            // stop throws when nothing valid was recorded, and the game then gets a fail; finally
            // releases the recorder in every case.
            recorder.stop();
            sendToGame("onStopRecord", json("status", "1", "path", recordPath));
        } catch (RuntimeException e) {
            sendToGame("onStopRecord", fail(e.toString()));
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    public void ykPlayVedio(String vedioUrl) {
        // Only one player is kept: a new call releases the old one even while it plays.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            // setDataSource throws for a source it cannot open; that and other start-up errors
            // reach the game as a fail.
            player.setDataSource(vedioUrl);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    sendToGame("onPlayVedio", json("status", "1", "state", "playing"));
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    sendToGame("onPlayVedio", json("status", "1", "state", "completed"));
                }
            });
            // Prepares in the background and playback starts from onPrepared, so the game first
            // hears playing and later completed.
            player.prepareAsync();
        } catch (Exception e) {
            sendToGame("onPlayVedio", fail(e.toString()));
        }
    }

    // ---- push

    public void startudppush(String serverip, String serverport, String userid) {
        Intent intent = new Intent(this, OnlineService.class);
        intent.putExtra("CMD", "START");
        intent.putExtra("serverIp", serverip);
        intent.putExtra("serverPort", serverport);
        intent.putExtra("userName", userid);
        // getClass() gives the runtime subclass, not BaseMainActivity, so the service is handed
        // the activity actually running.
        intent.putExtra("path_activity", getClass().getName());
        startService(intent);
    }

    public void pushNotification(String text, int seconds, int id) {
        AlarmUtl.GetAlarmUtl(this).ScheduleJob(text, seconds, id);
    }
}
