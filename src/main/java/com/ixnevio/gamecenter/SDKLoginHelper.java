/*
 * Singleton that turns guest, account, Facebook and Twitter sign-ins into query-style parameter
 * strings and reports them through SDKLoginBack, and that shares an image and message to Facebook
 * or Twitter, reporting through SDKShareBack. The host activity must call onCreate before a
 * Facebook share, because the ShareDialog is created there. It must forward onActivityResult so
 * the Facebook callback manager and the Twitter auth client get their results, and it must call
 * onDestory to unregister the Twitter broadcast receiver. A share that finds no active session
 * logs in first and then calls the share method again. Remote Twitter images are downloaded to app
 * storage before sharing, and the sharing flag turns away a second share while one is starting.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.ixnevio.gamecenter.utl.DialogManager;
import com.ixnevio.gamecenter.utl.ResourceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

public class SDKLoginHelper {

    public static final String CODE_ACC = "codeacc";
    public static final String CODE_PWD = "codepwd";
    // 0 游客登录 1 账号登录 2:faceBook 3:Twitter
    public static final String LOGIN_TYPE = "logintype";

    /**
     * Result codes form one block: LOGIN_SUCCESS is 0x1000 (4096), LOGIN_FAILED 4097, BIND success
     * and failed 4098 and 4099, SHARE success and failed 4100 and 4101; a new code must not reuse
     * one of these offsets.
     */
    public static final int LOGIN_SUCCESS = 0x1000;
    public static final int LOGIN_FAILED = LOGIN_SUCCESS + 1;

    public static final int SHARE_SUCCESS = LOGIN_SUCCESS + 4;
    public static final int SHARE_FAILED = LOGIN_SUCCESS + 5;

    public static final int BIND_LOGIN_SUCCESS = LOGIN_SUCCESS + 2;
    public static final int BIND_LOGIN_FAILED = LOGIN_SUCCESS + 3;

    // 0 游客登录 1 账号登录 2:faceBook 3:Twitter
    public static String[] loginType;

    /**
     * Read permission requested by facebookLogin; facebookShare asks for publish permission
     * instead.
     */
    private static final String PERMISSION = "public_profile";

    /**
     * Created only by getInstance; until then every login and share method that checks it returns
     * without calling back.
     */
    private static SDKLoginHelper sdKloginHelper;

    /**
     * Facebook callback manager shared by login and share; it only gets results when
     * onActivityResult forwards them. The login and share methods create it lazily, and onCreate
     * replaces it.
     */
    private CallbackManager fbCManager;

    /**
     * Created only in onCreate and used by facebookShare once a Facebook token exists.
     */
    private ShareDialog shareDialog;

    /**
     * Twitter auth client, created lazily; onActivityResult passes it only results carrying its
     * own request code.
     */
    private TwitterAuthClient authClient;

    /**
     * Becomes true once the Twitter share receiver is registered, so startTwitterShare registers
     * it at most once until onDestory resets it.
     */
    private boolean isInitReciever = false;

    /**
     * Broadcast actions sent by the tweet composer; TiwtterShareReciever maps each of them to a
     * share result code.
     */
    private String TW_SHARE_SUCCESS_ACTION = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    private String TW_SHARE_FAILED_ACTION = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
    private String TW_SHARE_CANCEL_ACTION = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";

    /**
     * The single registered receiver; its shareBack is swapped to the latest caller on every
     * Twitter share.
     */
    private TiwtterShareReciever twitterReciever;
    
    /**
     * Set when a share starts. It is cleared when the composer or dialog is launched, when a login
     * detour starts, or when a failure is reported; while it is set, further share calls return
     * with no callback.
     */
    private boolean sharing = false;

    /**
     * Throws if an instance already exists, so only getInstance creates one; it also fills the
     * static loginType array, so loginType stays null until getInstance is first called.
     */
    private SDKLoginHelper() {

        if (sdKloginHelper != null) {
            throw new IllegalArgumentException("illegalArgumentException,  sdKloginHelper is not null");
        }
        loginType = new String[] { "guest", "code", "facebook", "twitter" };
    }

    /**
     * Lazy creation with double-checked locking on the class object; the second null check inside
     * the lock stops two threads from both constructing, which would make the second constructor
     * throw.
     */
    public static SDKLoginHelper getInstance() {
        if (sdKloginHelper == null) {
            synchronized (SDKLoginHelper.class) {
                if (sdKloginHelper == null) {
                    sdKloginHelper = new SDKLoginHelper();
                }
            }
        }
        return sdKloginHelper;
    }

    /**
     * result serves plain logins with LOGIN_SUCCESS or LOGIN_FAILED, and bindResult serves
     * bindAction logins with the BIND_LOGIN codes; msg holds the parameter string on success and
     * the error text on failure.
     */
    public interface SDKLoginBack {
        /**
         * 登录结果回调
         */
        public void result(int result, String msg);
        /*
         * 如果 绑定操作成功或者失败 都回调该结果 
         */
        public void bindResult(int result,String msg);
    }

    /**
     * 游客登录反馈游戏设置个 deviceid 游客登录使用 此方法登录
     * 
     * @param deviceId
     * @param sdkLoginBack
     */
    public void deviceLogin(final String deviceId, final SDKLoginBack sdkLoginBack) {

        // If getInstance was never called the singleton is null, and the method returns without
        // invoking the callback.
        if (sdKloginHelper == null)
            return;

        if (TextUtils.isEmpty(deviceId)) {
            sdkLoginBack.result(LOGIN_FAILED, " deviceid is  empty!!!");
            return;
        }
        // Example: deviceId "abc" gives "guest&device_id=abc"; the value is not URL-encoded.
        sdkLoginBack.result(LOGIN_SUCCESS, loginType[0] + "&device_id=" + deviceId);
    }

    public void codeLogin(String account, String passwd, final SDKLoginBack loginBack) {
        if (sdKloginHelper == null)
            return;

        // Success is reported only when both fields are non-empty, and there is no callback
        // otherwise. Example: "bob" and "pw" give "code&user_name=bob&pwd=pw".
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(passwd)) {
            loginBack.result(LOGIN_SUCCESS, loginType[1] + "&user_name=" + account + "&pwd=" + passwd);
        }
    }

    /**
     * Starts Twitter OAuth through the shared auth client; the outcome arrives only after the
     * activity forwards onActivityResult, and bindAction routes both outcomes to bindResult
     * instead of result.
     */
    public void twitterLogin(final Activity context, final boolean bindAction, final SDKLoginBack loginBack)
            throws Exception {
        if (sdKloginHelper == null)
            return;

        // A null activity fails the instanceof test and throws here.
        if (!(context instanceof Activity)) {
            throw new Exception("context param need Activity!");
        }

        if (authClient == null) {
            authClient = getTwitterAuthClient();
        }

        authClient.authorize(context, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {

                TwitterSession session = result.data;
                TwitterAuthToken authToken = session.getAuthToken();
                String token = authToken.token;
                String secret = authToken.secret;
                long userId = session.getUserId();

                // Example: token t, secret s and id 42 give
                // "twitter&token=t&secret=s&twitter_id=42"; unlike the Facebook path, these values
                // are not URL-encoded.
                String loginParams =
                        loginType[3] + "&token=" + token + "&secret=" + secret + "&twitter_id=" + userId;

                if (bindAction) {
                    loginBack.bindResult(BIND_LOGIN_SUCCESS,loginParams);
                    return;
                }

                loginBack.result(LOGIN_SUCCESS, loginParams);

            }

            @Override
            public void failure(TwitterException ex) {
                if (bindAction) {
                    // 固定为failed
                    loginBack.bindResult(BIND_LOGIN_FAILED,ex.toString());
                    return;
                }
                System.out.println("twitter login failed...ex=" + ex.toString());
                loginBack.result(LOGIN_FAILED, ex.toString());
            }
        });

    }

    /**
     * Downloads the share image from the URL passed to execute into a fixed file under the app's
     * files directory, with a progress dialog shown meanwhile. It then either reports SHARE_FAILED
     * or hands the saved file to startTwitterShare; imgSavePath doubles as the success flag and
     * becomes null on any download error.
     */
    class ImageDownload extends AsyncTask<String, Void, Void> {

        private String imgSavePath;

        private Activity act;
        private String message;

        private SDKShareBack shareBack;

        public ImageDownload(Activity act, String message, SDKShareBack shareBack) {
            this.act = act;
            this.message = message;
            this.shareBack = shareBack;
            // Every download writes to the same share/share.png, so each one replaces the previous
            // image.
            imgSavePath = act.getFilesDir().getAbsolutePath() + "/share/share.png";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showProgress(act, "", true, false);
                }
            });

        }

        @Override
        protected Void doInBackground(String... params) {
            System.out.println("doInBackground..................");
            FileOutputStream fos = null;
            InputStream is = null;

            File imgFile = new File(imgSavePath);

            File dirFile = imgFile.getParentFile();
            // Creates the share directory on first use.
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            if (imgFile.exists()) {
                imgFile.delete();
            }

            String imgPath = params[0];

            try {
                URL url = new URL(imgPath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Only the connect timeout is set (10 000 ms); reading the body has no timeout
                // here.
                conn.setConnectTimeout(10 * 1000);
                is = conn.getInputStream();
                fos = new FileOutputStream(imgFile);
                byte[] buffer = new byte[1024];
                int length = 0;
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("网络错误下载图片失败.....");
                // Null marks failure for onPostExecute; any exception lands here, including a
                // malformed URL or an HTTP error status that makes getInputStream throw.
                imgSavePath = null;
            } finally {
                // Each stream is closed in its own try, so an error closing one still lets the
                // other close.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogManager.dismiss();
                    System.out.println("onPostExecute..................threadId:" + Thread.currentThread());
                    // Clears sharing on failure so later shares are accepted; on success
                    // startTwitterShare takes over and clears it.
                    if (imgSavePath == null) {
                        sharing = false;
                        shareBack.shareResult(SHARE_FAILED, "image download failed");
                        return;
                    }
                    System.out.println("下载的文件写入本地了....开始分享方法");

                    startTwitterShare(act, imgSavePath, message, shareBack);
                }
            });

        }
    }

    /**
     * Registers a fresh login callback on the shared callback manager and starts a read-permission
     * login; results arrive through onActivityResult. Success builds
     * "facebook&facebook_id=<id>&token=<token>" with both values URL-encoded as UTF-8.
     */
    public void facebookLogin(final Activity act, final boolean bindAction, final SDKLoginBack loginBack)
            throws Exception {

        if (sdKloginHelper == null)
            return;

        if (!(act instanceof Activity)) {
            throw new Exception("context param need Activity!");
        }

        if (fbCManager == null)
            fbCManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(fbCManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                System.out.println("fb  登陆成功.....");

                AccessToken accessToken = loginResult.getAccessToken();
                String userId = accessToken.getUserId();
                String token = accessToken.getToken();

                // UTF-8 support is guaranteed by Java, so the encoding catch is not reached and
                // loginParams is always filled.
                String loginParams = "";
                try {
                    loginParams = loginType[2] + "&facebook_id=" + URLEncoder.encode(userId, "UTF-8") + "&token="
                            + URLEncoder.encode(token, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (bindAction) {
                    loginBack.bindResult(BIND_LOGIN_SUCCESS,loginParams);
                    return;
                }
                loginBack.result(LOGIN_SUCCESS, loginParams);
            }

            @Override
            public void onError(FacebookException error) {
                System.out.println("fb 登陆 失败 FacebookException  arg0=" + error);
                // An authorization error while a token is cached is treated as a stale session. It
                // logs out and retries the whole login on the UI thread without calling back;
                // after logOut the current token is null, so a second such error falls through to
                // a failure report instead of looping.
                if (error instanceof FacebookAuthorizationException) {

                    if (AccessToken.getCurrentAccessToken() != null) {
                        // 清理缓存重新登陆
                        LoginManager.getInstance().logOut();

                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    facebookLogin(act, bindAction, loginBack);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        System.out.println("fb 登陆 失败 FacebookException 客户端无法切换账号....");

                        return;
                    }
                }

                if (bindAction) {
                    loginBack.bindResult(BIND_LOGIN_FAILED,"bind fb 登录出错 arg0=" + error.toString());
                    return;
                }

                loginBack.result(LOGIN_FAILED, "FB 登录出错 arg0=" + error.toString());
            }

            // Cancelling counts as a failure for both plain and bind logins.
            @Override
            public void onCancel() {
                System.out.println("fb 登陆  取消");

                if (bindAction) {
                    loginBack.bindResult(BIND_LOGIN_FAILED,"bind FB 取消登录 ");
                    return;
                }
                loginBack.result(LOGIN_FAILED, "FB 取消登录。。。");
            }
        });

        // The login starts only after the callback is registered, so its result can find the
        // callback.
        LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList(PERMISSION));
    }

    /**
     * result is SHARE_SUCCESS or SHARE_FAILED, and errors may be an empty string.
     */
    public interface SDKShareBack {
        public void shareResult(int result, String errors);

    }

    /**
     * With no current Facebook token, it logs in with publish permission and, on success, calls
     * itself again with the same arguments. Otherwise it builds either a photo share from a local
     * file or a link share, and shows it in the dialog created by onCreate. An empty URL or a
     * share already in progress returns without any callback.
     */
    public void facebookShare(final Activity act, final String imgUrl, final String message, final Boolean isLocalPath,
            final SDKShareBack shareBack) {

        // 如果分享图地址为空 直接中断方法不执行
        if (TextUtils.isEmpty(imgUrl)) {
            System.out.println("分享图片的地址不能为空....");
            return;
        }
        
        if (sharing) {
            return;
        }
        
        sharing = true;
        if (fbCManager == null)
            fbCManager = CallbackManager.Factory.create();

        // sharing is cleared before the login detour so the call made again after login is not
        // rejected.
        if (AccessToken.getCurrentAccessToken() == null) {
            sharing = false;
            System.out.println("Facebooksharesdk login begin..........");
            LoginManager.getInstance().registerCallback(fbCManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    System.out.println("分享登录 Facebook 成功........");
                    facebookShare(act, imgUrl, message, isLocalPath, shareBack);
                }

                @Override
                public void onError(FacebookException error) {
                    System.out.println("分享登录 Facebook onError........" + error.toString());
                    shareBack.shareResult(SHARE_FAILED, error.toString());
                }

                @Override
                public void onCancel() {
                    System.out.println("分享登录 Facebook onCancel........");
                    shareBack.shareResult(SHARE_FAILED, "");
                }
            });
            LoginManager.getInstance().logInWithPublishPermissions(act,
                    Arrays.asList("publish_actions"));

        } else {
            System.out.println("Facebooksharesdk begin....");
            System.out.println(message);
            System.out.println(imgUrl);
            System.out.println("isLocalPath :" + isLocalPath);

            SharePhotoContent photoContent = null;
            ShareLinkContent shareLinkContent = null;

            // A decode that yields null is turned into an exception, so a missing file and an
            // undecodable image both report SHARE_FAILED.
            if (isLocalPath) {

                Bitmap bmp = null;
                try {
                    bmp = BitmapFactory.decodeFile(imgUrl);
                    if (bmp == null) {
                        throw new FileNotFoundException(imgUrl);
                    }
                } catch (Exception ex) {
                    System.out.println("分享： " + ex.toString());
                    sharing = false;
                    shareBack.shareResult(SHARE_FAILED, imgUrl + " pic not found");
                    return;
                }

                SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bmp).build();
                photoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
            } else {
                // For remote shares imgUrl becomes the link's content URL; the message goes in as
                // the quote and the app name as the hashtag.
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

                ShareHashtag.Builder hashBuilder = new ShareHashtag.Builder();
                hashBuilder
                        .setHashtag("#" + act.getResources().getString(ResourceUtils.getStringId(act, "app_name")));

                builder.setShareHashtag(hashBuilder.build());
                builder.setQuote(message);

                if (!imgUrl.equals("")) {
                    builder.setContentUrl(Uri.parse(imgUrl));
                }
                shareLinkContent = builder.build();
            }

            // Registered before show, so the dialog result forwarded through onActivityResult
            // reaches this callback.
            shareDialog.registerCallback(fbCManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    shareBack.shareResult(SHARE_SUCCESS, "");
                }

                @Override
                public void onCancel() {
                    shareBack.shareResult(SHARE_FAILED, "");
                }

                @Override
                public void onError(FacebookException error) {
                    shareBack.shareResult(SHARE_FAILED, "");
                }
            });

            System.out.println("begin shares.....");

            if (isLocalPath)
                shareDialog.show(photoContent);
            else
                shareDialog.show(shareLinkContent);
            
            // Cleared right after the dialog is shown, not when its result arrives, so the flag
            // guards only the launch.
            sharing = false;
        }
    }

    // 本地图片直接分享, 网络图片先下载到应用目录再分享
    public void twitterShare(final Activity act, final String imgUrl, final String message, boolean isLocalPath,
            final SDKShareBack shareBack) {

        // Same guards as facebookShare: a missing instance, an empty URL or a share in progress
        // returns with no callback.
        if (sdKloginHelper == null)
            return;

        if (TextUtils.isEmpty(imgUrl)) {
            System.out.println("分享图片的地址不能为空....");
            return;
        }

        if (sharing) {
            return;
        }

        sharing = true;

        if (isLocalPath) {
            startTwitterShare(act, imgUrl, message, shareBack);
        } else {
            // Remote images go through ImageDownload, which calls startTwitterShare on the UI
            // thread once the file is saved; sharing stays set for the whole download.
            new ImageDownload(act, message, shareBack).execute(imgUrl);
        }
    }

    /**
     * Registers one receiver for the composer's three result broadcasts on the given activity; it
     * stays registered until onDestory unregisters it.
     */
    private void initTwitterShare(Activity act, SDKShareBack shareBack) {
        isInitReciever = true;
        twitterReciever = new TiwtterShareReciever(shareBack);
        IntentFilter filter = new IntentFilter();
        filter.addAction(TW_SHARE_SUCCESS_ACTION); // 发布成功广播
        filter.addAction(TW_SHARE_FAILED_ACTION); // 发布失败广播
        filter.addAction(TW_SHARE_CANCEL_ACTION); // 用户取消发布广播

        act.registerReceiver(twitterReciever, filter);

    }

    /**
     * Upload success becomes SHARE_SUCCESS, while upload failure and user cancel become
     * SHARE_FAILED; other actions are ignored.
     */
    class TiwtterShareReciever extends BroadcastReceiver {

        private SDKShareBack shareBack;

        public TiwtterShareReciever(SDKShareBack shareBack) {
            this.shareBack = shareBack;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TW_SHARE_SUCCESS_ACTION.equals(intent.getAction())) {
                System.out.println("Twitter分享  UPLOAD_SUCCESS....");

                shareBack.shareResult(SHARE_SUCCESS, "");
            } else if (TW_SHARE_FAILED_ACTION.equals(intent.getAction())) {
                System.out.println("Twitter分享  UPLOAD_FAILURE....");
                if (intent != null) {
                    // The retry intent from the failure broadcast is only logged, not resent.
                    Intent i = intent.getParcelableExtra("EXTRA_RETRY_INTENT");
                    Log.e("TweetFailureReceiver", i.toString());
                }

                shareBack.shareResult(SHARE_FAILED, "");
            } else if (TW_SHARE_CANCEL_ACTION.equals(intent.getAction())) {
                System.out.println("Twitter取消 TWEET_COMPOSE_CANCEL....");
                shareBack.shareResult(SHARE_FAILED, "");
            }
        }
    }

    /**
     * Shares a local image file. Without an active Twitter session it authorizes and then calls
     * itself again on the UI thread; with one, it ensures the result receiver is registered,
     * points it at this caller's callback, and launches the tweet composer with the message, the
     * app-name hashtag and the image.
     */
    public void startTwitterShare(final Activity act, final String imgUrl, final String message,
            final SDKShareBack shareBack) {

        // The existence check only logs; a missing file still goes on to the composer.
        boolean exists = (new File(imgUrl)).exists();
        if (exists) {
            System.out.println("图片已经下载到应用目录内：路径为：" + imgUrl);
        }

        Uri imgUri = Uri.fromFile((new File(imgUrl)));

        System.out.println("图片的uri：" + imgUri);

        if (TwitterCore.getInstance()
                .getSessionManager().getActiveSession() == null) {
            System.out.println("分享功能登录twitter............");
            // Cleared before authorizing so the call made again after login is not rejected.
            sharing = false;
            if (authClient == null) {
                authClient = getTwitterAuthClient();
            }
            authClient.authorize(act, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> twitterSessionResult) {
                    System.out.println("分享登录 twitter success......");
                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            startTwitterShare(act, imgUrl, message, shareBack);
                        }
                    });
                }

                @Override
                public void failure(TwitterException e) {
                    System.out.println("分享功能登录 Twitter失败...");
                    shareBack.shareResult(SHARE_FAILED, e.toString());
                }
            });
        } else {
            System.out.println("开始Twitter分享............");
            if (!isInitReciever)
            this.initTwitterShare(act, shareBack);
            // Reassigning the callback on the one receiver makes broadcasts report to the most
            // recent caller rather than the first.
            twitterReciever.shareBack = shareBack;

            TwitterSession activeSession = TwitterCore.getInstance()
                    .getSessionManager().getActiveSession();
            
            ComposerActivity.Builder builder = new ComposerActivity.Builder(act);
            builder.session(activeSession);

            builder.text(message);
            builder.hashtags(act.getResources().getString(ResourceUtils.getStringId(act, "app_name")));
            builder.image(imgUri);
            act.startActivity(builder.createIntent());
            
            // As with Facebook, the flag is cleared once the composer starts, not when its
            // broadcast arrives.
            sharing = false;
        }
    }

    /**
     * Must run before a Facebook share with a token, since shareDialog is only created here; it
     * also replaces the callback manager, so callbacks registered on the old one no longer receive
     * results.
     */
    public void onCreate(Activity activity) {
        if (!(activity instanceof Activity)) {
            System.out.println("应该传入Activity instance");
            return;
        }

        fbCManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
    }

    /**
     * Every result goes to the Facebook manager, but only results with the Twitter client's own
     * request code go to the Twitter client.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (fbCManager != null)
            fbCManager.onActivityResult(requestCode, resultCode, data);

        if (authClient != null) {
            if (requestCode == authClient.getRequestCode()) {
                authClient.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Unregisters with the given activity, which must be the one used for registration; resetting
     * isInitReciever lets the next Twitter share register again.
     */
    public void onDestory(Activity act) {
        if (twitterReciever != null) {
            act.unregisterReceiver(twitterReciever);
            twitterReciever = null;
            isInitReciever = false;
        }
    }

    /**
     * Creates the client lazily under the class lock; twitterLogin and startTwitterShare call it
     * only when authClient is null.
     */
    private TwitterAuthClient getTwitterAuthClient() {
        if (authClient == null) {
            synchronized (SDKLoginHelper.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }

        return authClient;
    }

}
