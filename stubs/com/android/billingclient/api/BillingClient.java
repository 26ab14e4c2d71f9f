// Stand-in for Play Billing's BillingClient: a store on this device. It lists no product and answers
// unpaid (USER_CANCELED) unless a test's own call lists a product or makes the next purchase paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<SkuDetails> listed = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static int nextPurchaseCode = BillingResponseCode.USER_CANCELED;
    private static int nextPurchaseState;
    private static int nextConsumeCode = BillingResponseCode.OK;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** A test's own call: the store lists this product. */
    public static void storeLists(SkuDetails details) {
        listed.add(details);
    }

    /** A test's own call: the next purchase answers with this code, and with OK is in this state. */
    public static void nextPurchase(int responseCode, int purchaseState) {
        nextPurchaseCode = responseCode;
        nextPurchaseState = purchaseState;
    }

    /** A test's own call: the next consume answers with this code. */
    public static void nextConsume(int responseCode) {
        nextConsumeCode = responseCode;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Answers OK at once on the calling thread; the real client binds to the Google Play billing
     * service and reports setup later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "connected"));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : listed) {
            if (params.skus.contains(details.getSku()) && params.type.equals(SkuType.INAPP)) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned));
    }

    /**
     * The listener hears the result before this returns, and no purchase screen opens; the real
     * client shows that screen and reports after the user acts.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = nextPurchaseCode;
        nextPurchaseCode = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = null;
        if (code == BillingResponseCode.OK) {
            Purchase purchase = new Purchase(params.skuDetails.getSku(), nextPurchaseState);
            owned.add(purchase);
            purchases = Collections.singletonList(purchase);
        }
        listener.onPurchasesUpdated(new BillingResult(code, "purchase answered " + code), purchases);
        return new BillingResult(BillingResponseCode.OK, "flow launched");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code = nextConsumeCode;
        nextConsumeCode = BillingResponseCode.OK;
        if (code == BillingResponseCode.OK) {
            owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        }
        responseListener.onConsumeResponse(new BillingResult(code, "consume answered " + code), params.purchaseToken);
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
         * No checks here; the real builder throws when no listener was set or pending purchases
         * were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
