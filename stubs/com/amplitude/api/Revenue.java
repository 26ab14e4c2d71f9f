// Stand-in for the Amplitude SDK's Revenue: product, price and quantity of one sale.
package com.amplitude.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Revenue {
    private String productId;
    private double price;
    private int quantity = 1;

    /**
     * An empty or null id is stored here, whereas the Amplitude SDK logs a warning and keeps the
     * id it had.
     */
    public Revenue setProductId(String id) {
        productId = id;
        return this;
    }

    public Revenue setPrice(double value) {
        price = value;
        return this;
    }

    public Revenue setQuantity(int count) {
        quantity = count;
        return this;
    }

    JSONObject toJSONObject() {
        try {
            return new JSONObject().put("productId", productId).put("price", price).put("quantity", quantity)
                    .put("revenue", price * quantity);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
