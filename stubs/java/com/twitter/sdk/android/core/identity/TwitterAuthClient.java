// Stand-in for the Twitter SDK (not served here): authorize signs in a local user, whose id is the
// setting twitter.user, with a new token and secret, and answers on the main looper. A test may set
// failNext to have the next sign-in fail.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {

    public static TwitterException failNext;

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final TwitterException error = failNext;
        failNext = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.failure(error);
                    return;
                }
                TwitterSession session = new TwitterSession(new TwitterAuthToken(UUID.randomUUID().toString(),
                        UUID.randomUUID().toString()), Long.parseLong(System.getProperty("twitter.user", "200000002")));
                TwitterCore.getInstance().getSessionManager().setActiveSession(session);
                callback.success(new Result<TwitterSession>(session));
            }
        });
    }

    public int getRequestCode() {
        return 140;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
