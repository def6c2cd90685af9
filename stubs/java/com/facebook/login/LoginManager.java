// Stand-in for the Facebook SDK (not served here): a login signs in a local user, whose id is the
// setting facebook.user, with a new token, and answers the registered callback on the main looper.
// A test may set failNext or cancelNext to have the next login fail or be cancelled.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    public static FacebookException failNext;
    public static boolean cancelNext;

    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn() {
        final FacebookCallback<LoginResult> target = callback;
        final FacebookException error = failNext;
        final boolean cancel = cancelNext;
        failNext = null;
        cancelNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    target.onError(error);
                } else if (cancel) {
                    target.onCancel();
                } else {
                    AccessToken token = new AccessToken(System.getProperty("facebook.user", "100000001"),
                            UUID.randomUUID().toString());
                    AccessToken.setCurrentAccessToken(token);
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
