// Stand-in for the Play Billing library (not served here): a product as its JSON describes it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String originalJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        try {
            return new JSONObject(originalJson).optString("productId");
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
