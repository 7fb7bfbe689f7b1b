// Stand-in for Google Play Billing (not served by a reachable registry): a product of the old
// query call, read from its JSON like the real class; only bean/SkuInfo reads one (the old query
// call's callers are kept out, so nothing makes one).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() { return json.optString("productId"); }

    public String getPrice() { return json.optString("price"); }

    public long getPriceAmountMicros() { return json.optLong("price_amount_micros"); }

    public String getPriceCurrencyCode() { return json.optString("price_currency_code"); }

    @Override
    public String toString() { return "SkuDetails: " + originalJson; }
}
