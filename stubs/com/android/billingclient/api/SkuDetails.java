// Stand-in for Play Billing's SkuDetails: a product as the store lists it, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getPrice() {
        return json.optString("price");
    }

    /**
     * This stub reads the key originalPrice, where Play Billing's SkuDetails reads original_price,
     * so store JSON falls back to the price here.
     */
    public String getOriginalPrice() {
        return json.optString("originalPrice", getPrice());
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getDescription() {
        return json.optString("description");
    }
}
