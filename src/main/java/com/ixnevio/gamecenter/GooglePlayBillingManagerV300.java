/*
 * Wraps a Play Billing client for one-time in-app products. One shared instance is set up by init
 * with an activity and a listener, then used to buy or recover products. Every purchase the client
 * reports goes to sendGameServer, whether it comes from a new checkout or from a query of owned
 * items. sendGameServer asks the listener to deliver the purchase and consumes it only when the
 * listener reports success; the consume outcome goes back to the same listener. init must run
 * before the other public methods, because they depend on the client and listener it stores.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixnevio.gamecenter.utl.YLog;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayBillingManagerV300{

	private static final String TAG = "google";
    /**
     * Stays null until the end of init; while it is null, sendGameServer returns without
     * delivering or consuming anything.
     */
    private GooglePlayBillingListener listener;
    /**
     * Built in init and null until then; both public query methods check it before any other use.
     */
    private BillingClient mBillingClient;
    /**
     * The activity from init: the logging context, the target for UI-thread posting and the host
     * of the checkout screen.
     */
    private Activity mActivity;

    /**
     * Private, so the only way to get an instance is getIntence.
     */
    private GooglePlayBillingManagerV300() {

    }
    private static GooglePlayBillingManagerV300 googlePlayBillingManager;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static GooglePlayBillingManagerV300 getIntence() {
        if (googlePlayBillingManager == null) {
            googlePlayBillingManager = new GooglePlayBillingManagerV300();
        }
        return googlePlayBillingManager;
    }

    public void init(final Activity activity, GooglePlayBillingListener listener) {
        this.mActivity = activity;

        YLog.writeLog(mActivity, TAG, "Creating Billing client.");

        // Each init call builds a new client and replaces any earlier one, so every other method
        // uses the client built most recently.
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases()
                .build();
        YLog.writeLog(mActivity, TAG, "Starting setup.");
        // A freshly built client is not yet connected, so this branch normally starts the
        // connection. Setup results are only logged; the query methods reconnect on their own when
        // they find the client not ready.
        if (!mBillingClient.isReady()) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    YLog.writeLog(mActivity, TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                    YLog.writeLog(mActivity, TAG, " mBillingClient.startConnection: " + mBillingClient.isReady());
                    if (billingResult != null) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            YLog.writeLog(mActivity, TAG, "onBillingSetupFinished==ok");
                        } else {
                            YLog.writeLog(mActivity, TAG, "onBillingSetupFinished--error==" + billingResult.getDebugMessage() + "====" + billingResult.getResponseCode());
                        }
                    } else {
                        YLog.writeLog(mActivity, TAG, "billingResult ==== null");
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    YLog.writeLog(mActivity, TAG, "onBillingServiceDisconnected");
                }
            });
        } else {
            YLog.writeLog(mActivity, TAG, "mBillingClient.isReady()");
        }
        this.listener = listener;
    }

    /**
     * Receives the results of checkouts started by launchBillingFlow. On OK, each purchase is
     * passed to sendGameServer whatever its state, including pending ones. Cancellation and other
     * errors are only logged, so the game receives no callback for them.
     */
    private PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    YLog.writeLog(mActivity, TAG, "purchaseUpdateListener consumeAsync :" + purchase.toString());
                    sendGameServer(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                YLog.writeLog(mActivity, TAG, billingResult.getDebugMessage());
            } else {
                // Handle any other error codes.
                YLog.writeLog(mActivity, TAG, billingResult.getDebugMessage());
            }

        }
    };

    /**
     * Recovers owned in-app purchases so that any not yet delivered get delivered and consumed.
     * With a ready client it hands each owned purchase to sendGameServer, then answers "0".
     * Otherwise it counts the failure, reconnects and answers "1" without querying. When init has
     * not run, it returns without calling the callback at all.
     */
    public void startQueryPurchasesInit(QueryPurchasesInitCallback callback){
        if (mBillingClient == null) {
            YLog.writeLog(mActivity, TAG, "startQueryPurchasesInit please call init");
            return;
        }
        YLog.writeLog(mActivity, TAG, "mBillingClient isReady: " + mBillingClient.isReady());
        if (mBillingClient.isReady()) {
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.SkuType.INAPP)
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult,List<Purchase> purchaseList) {
                            if(purchaseList.size() > 0){
                                for (Purchase purchase :
                                        purchaseList) {
                                    // The delivery call sits inside the product loop, so it runs
                                    // once for each product id the purchase lists.
                                    for (String purchaseId:purchase.getProducts()) {
                                        YLog.writeLog(mActivity, TAG, "startQueryPurchasesInit purchase:" + purchaseId);
                                        sendGameServer(purchase);
                                    }
                                }
                            }
                            // "0" is sent once the query answers, whatever the response code and
                            // whether or not any purchase was found.
                            callback.callback("0");
                        }
                    });
        } else {
            // The increment happens before the comparison, so the message is logged on the first
            // nine failed attempts. Worked example: errorTime 0 becomes 1 and logs; on the tenth
            // attempt it becomes 10 and this and the later messages stay silent.
            if(++errorTime < 10){
                YLog.writeLog(mActivity, TAG, "Google connect error");
            }
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if(errorTime < 10){
                        YLog.writeLog(mActivity, TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                    }
                    if (billingResult != null) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            YLog.writeLog(mActivity, TAG, "onBillingSetupFinished==ok");
                        } else {
                            if(errorTime < 10) {
                                YLog.writeLog(mActivity, TAG, "onBillingSetupFinished--error==" + billingResult.getDebugMessage() + "====" + billingResult.getResponseCode());
                            }
                        }
                    } else {
                        if(errorTime < 10) {
                            YLog.writeLog(mActivity, TAG, "billingResult ==== null");
                        }
                    }
                    // "1" means no query ran during this call, even when the reconnect succeeded;
                    // the caller has to call again to get the purchases.
                    callback.callback("1");
                }

                @Override
                public void onBillingServiceDisconnected() {
                    if(errorTime < 10) {
                        YLog.writeLog(mActivity, TAG, "onBillingServiceDisconnected");
                    }
                    callback.callback("1");
                }
            });
        }
    }

    // Counts failed connection attempts; connection errors are only logged for the first few.
    int errorTime = 0;
    /**
     * Answers "0" after a completed purchase query, or "1" when the call only reconnected the
     * client.
     */
    public interface QueryPurchasesInitCallback{
        public void callback(String result);
    }
    /**
     * Forwards each consume outcome to the listener as a success flag plus the raw result and the
     * purchase token, so the listener can match it to the purchase it delivered.
     */
    private ConsumeResponseListener consumeListener = new ConsumeResponseListener() {

        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                listener.consumeResult(true, billingResult, purchaseToken);
            } else {
                listener.consumeResult(false, billingResult, purchaseToken);
            }
        }

    };

    /**
     * Entry point for buying skuid. It first queries owned in-app purchases; if one lists skuid,
     * that purchase is delivered instead of starting checkout. Otherwise launchBillingFlow starts
     * a checkout that carries orderid and userid. A non-OK query response does nothing. If the
     * client is not ready, it shows a toast and reconnects, and the purchase must be requested
     * again.
     */
    public void startQueryPurchases(final Activity activity, final String skuid, final String orderid, final String userid) {
        if (mBillingClient == null) {
            YLog.writeLog(mActivity, TAG, "please call init");
            // Uses the activity argument for the toast, because mActivity is only set by init and
            // is still null here.
            Toast.makeText(activity, "Please Call init", Toast.LENGTH_LONG).show();
            return;
        }
        YLog.writeLog(mActivity, TAG, " startQueryPurchases isReady: " + mBillingClient.isReady());
        if (mBillingClient.isReady()) {
            YLog.writeLog(mActivity, TAG, "startQueryPurchases :" + skuid);
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.SkuType.INAPP)
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult,List<Purchase> purchaseList) {
                            if (billingResult.getResponseCode() ==
                                    BillingClient.BillingResponseCode.OK) {

                                // Worked example: with owned purchases for ids A and B, a request
                                // for B delivers that purchase and skips checkout, while a request
                                // for C starts checkout. Owned purchases for other ids are left
                                // untouched here.
                                if(purchaseList.size() > 0){
                                    boolean bfind = false;
                                    for (Purchase purchase :
                                            purchaseList) {
                                        for (String purchaseId:purchase.getProducts()) {
                                            Log.d(TAG, "startQueryPurchases purchase:" + purchaseId);
                                            if (skuid.equals(purchaseId)){
                                                bfind = true;
                                                YLog.writeLog(mActivity, TAG, "startQueryPurchases purchase isfind true:" + purchaseId);
                                                sendGameServer(purchase);
                                            }
                                        }
                                    }
                                    // Play refuses a new purchase of an item that is still owned,
                                    // so checkout starts only when no owned purchase matched.
                                    if(!bfind){
                                        YLog.writeLog(mActivity, TAG, "startQueryPurchases purchase isfind false size>0 launchBillingFlow:" + skuid + " " + orderid);
                                        launchBillingFlow(skuid, orderid, userid);
                                    }
                                } else {
                                    YLog.writeLog(mActivity, TAG, "startQueryPurchases purchase isfind false launchBillingFlow:" + skuid + " " + orderid);
                                    launchBillingFlow(skuid, orderid, userid);
                                }
                            }
                        }
                    });
        } else {
            // mActivity is set here, since a non-null client means init has run.
            Toast.makeText(mActivity, "Google connect error", Toast.LENGTH_LONG).show();
            YLog.writeLog(mActivity, TAG, "Google connect error");
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    YLog.writeLog(mActivity, TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                    if (billingResult != null) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            YLog.writeLog(mActivity, TAG, "onBillingSetupFinished==ok");
                        } else {
                            YLog.writeLog(mActivity, TAG, "onBillingSetupFinished--error==" + billingResult.getDebugMessage() + "====" + billingResult.getResponseCode());
                        }
                    } else {
                        YLog.writeLog(mActivity, TAG, "billingResult ==== null");
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    YLog.writeLog(mActivity, TAG, "onBillingServiceDisconnected");
                }
            });
        }

    }

    /**
     * Looks up product details and starts checkout for the entry matching skuid. The request also
     * lists a second fixed id, but results are filtered back to skuid, so that extra entry never
     * opens a checkout. Nothing happens when the client is not ready.
     */
    private void launchBillingFlow(final String skuid,final String orderid,final String userid) {
        if (mBillingClient.isReady()) {
            List<String> skuList = new ArrayList<> ();
            skuList.add(skuid);
            skuList.add("gas");
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && skuDetailsList != null) {
                                // An empty list means Play found none of the requested ids, so the
                                // purchase stops here with a log line only; error responses and
                                // null lists are dropped without any log.
                                if(skuDetailsList.size() <= 0){
                                    YLog.writeLog(mActivity, TAG, "google play not found " + skuid);
                                    return;
                                }
                                for (final SkuDetails skuDetails : skuDetailsList) {
                                    YLog.writeLog(mActivity, TAG, "onSkuDetailsResponse:runOnUiThread ");
                                    // The checkout screen is launched from the UI thread, so each
                                    // detail entry is posted there and the id check runs inside
                                    // the posted task.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (skuid.equals(skuDetails.getSku())) {
                                                YLog.writeLog(mActivity, TAG, "onSkuDetailsResponse:runOnUiThread skuid：" + skuid);
                                                YLog.writeLog(mActivity, TAG, "onSkuDetailsResponse:runOnUiThread skuDetails：" + skuDetails);
                                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                        .setSkuDetails(skuDetails).setObfuscatedProfileId(orderid).setObfuscatedAccountId(userid)
                                                        .build();
                                                YLog.writeLog(mActivity, TAG, "launchBillingFlow:orderid:" + orderid + " userid:" + userid);
                                                // Exceptions from launching are printed and
                                                // swallowed, so the caller gets no signal that
                                                // checkout failed to open.
                                                try {
                                                    mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Consuming the token removes the item from the owned list. That lets the same product be
     * bought again and keeps it out of later owned-purchase queries. The outcome arrives in
     * consumeListener, and the log shows only the first product id.
     */
    private void consumeAsync(Purchase purchase) {
        YLog.writeLog(mActivity, TAG, "consumeAsync:purchase:" + purchase.getProducts().get(0) + " token : " + purchase.getPurchaseToken());
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mBillingClient.consumeAsync(params, consumeListener);
    }

    /**
     * Consumes only when the listener returns true. On false the purchase stays owned, so the next
     * startQueryPurchasesInit, or a startQueryPurchases for the same id, hands it over again.
     */
    public void sendGameServer(Purchase purchase) {
        YLog.writeLog(mActivity, TAG, "sendGameServer log: " + purchase.getProducts());

        if (listener == null) {
            YLog.writeLog(mActivity, TAG, "sendGameServer listener为空 ");
            return;
        }

        if (listener.sendGoolgPlayDetailToGameServer(purchase)) {
            YLog.writeLog(mActivity, TAG, "startQueryPurchases sendGoolgPlayDetailToGameServer success:" + purchase.getProducts());
            consumeAsync(purchase);
        } else {
            YLog.writeLog(mActivity, TAG, "startQueryPurchases sendGoolgPlayDetailToGameServer failed:" + purchase.getProducts());
        }
    }

    /**
     * Callbacks supplied by the game. sendGoolgPlayDetailToGameServer delivers a purchase and its
     * boolean return decides whether it is consumed. consumeResult then reports how that consume
     * ended, together with the purchase token.
     */
    public interface GooglePlayBillingListener {
        void consumeResult(boolean result, BillingResult billingResult, String purchaseToken);

        boolean sendGoolgPlayDetailToGameServer(Purchase purchase);
    }

}
