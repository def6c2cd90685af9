/*
 * Keeps one shared GoogleFCM that init binds to an Activity, then checks for Google Play services.
 * When they are available, it requests the Firebase Cloud Messaging registration token
 * asynchronously and stores it in FCMToken; otherwise it only asks GoogleApiAvailability to make
 * the services available.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class GoogleFCM {

    protected static final String TAG = "google";
    private static GoogleFCM googleFCM;

    Activity mActivity;
    /**
     * Null until a getToken request completes successfully; a failed request only logs and leaves
     * the previous value.
     */
    public String FCMToken;

    public static GoogleFCM getInstance()
    {
        // Created on the first call; later calls return that same object.
        if(googleFCM == null)
            googleFCM = new GoogleFCM();

        return googleFCM;
    }

    public void init(Activity activity)
    {
        mActivity = activity;

        onCheckGooglePlayServices();

    }

    public void getFCMToken()
    {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // get new FCM registration token
                        FCMToken = task.getResult();
                        Log.d(TAG, "FirebaseMessaging token:"+ FCMToken);
                    }
                });
    }

    private void onCheckGooglePlayServices() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity)
                == ConnectionResult.SUCCESS) {
            getFCMToken();
        } else {
            Log.d(TAG, "onCheckGooglePlayServices false");
            // No token is requested on this path, and nothing in this class retries afterwards;
            // getFCMToken must be called again to obtain one.
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(mActivity);
        }
    }


}
