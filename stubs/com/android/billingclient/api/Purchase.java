// Stand-in for Play Billing's Purchase: one product bought on the stand-in store.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String sku;
    private final int state;
    private final String token = UUID.randomUUID().toString();
    private final long time = System.currentTimeMillis();

    Purchase(String sku, int state) {
        this.sku = sku;
        this.state = state;
    }

    public int getPurchaseState() {
        return state;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getPurchaseToken() {
        return token;
    }

    public String getOrderId() {
        return "order-" + token.substring(0, 8);
    }

    /** The stand-in store signs nothing. */
    public String getSignature() {
        // Unlike the real Purchase, which returns the store's signature of its JSON, this gives
        // null.
        return null;
    }

    public long getPurchaseTime() {
        return time;
    }
}
