// Stand-in for the Play Billing library (not served here). It answers unpaid: the connection comes
// up unavailable, nothing is owned and no purchase flow is paid. Only a test's own call changes
// that: setting available, adding to products or owned, or calling payLastFlow. Answers come on
// the main looper, after the call has returned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static boolean available = false;
    public static final List<SkuDetails> products = new ArrayList<SkuDetails>();
    public static final List<Purchase> owned = new ArrayList<Purchase>();

    private static BillingClient current;
    private static BillingFlowParams lastFlow;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        current = this;
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even when no listener was set; the library's builder throws an
         * IllegalArgumentException then.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup succeeds only if the static available flag is true when the posted task runs, and
     * onBillingServiceDisconnected is never called here.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = available;
                stateListener.onBillingSetupFinished(ready ? new BillingResult(BillingResponseCode.OK, "")
                        : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            }
        });
    }

    /**
     * Ignores the params and the connection state and answers with every owned purchase, while the
     * library filters by product type and answers SERVICE_DISCONNECTED when not connected.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<Purchase>(owned);
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
    }

    /**
     * Matches only by SKU id and answers OK even when not connected, where the library answers
     * SERVICE_DISCONNECTED.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (SkuDetails details : products) {
            if (params.skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * Opens no payment: the flow ends cancelled unless a test pays it with payLastFlow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        lastFlow = params;
        System.out.println("Billing flow for " + params.skuDetails.getSku() + ": no payment can be made here");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Test only: the last launched flow is paid; the purchase is owned and reaches the listener.
     */
    public static Purchase payLastFlow() throws JSONException {
        JSONObject json = new JSONObject().put("productId", lastFlow.skuDetails.getSku())
                .put("obfuscatedProfileId", lastFlow.profileId).put("obfuscatedAccountId", lastFlow.accountId)
                .put("purchaseToken", UUID.randomUUID().toString());
        final Purchase purchase = new Purchase(json.toString(), "local");
        owned.add(purchase);
        final List<Purchase> purchases = new ArrayList<Purchase>();
        purchases.add(purchase);
        current.handler.post(new Runnable() {
            @Override
            public void run() {
                current.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
        return purchase;
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        boolean found = false;
        for (Purchase purchase : new ArrayList<Purchase>(owned)) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(purchase);
                found = true;
            }
        }
        final BillingResult result = found ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
        final String token = params.purchaseToken;
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, token);
            }
        });
    }
}
