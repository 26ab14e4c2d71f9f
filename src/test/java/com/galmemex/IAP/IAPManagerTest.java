/*
 * Exercises IAPManager's purchase flow against a scripted BillingClient and reads what reached the
 * game from Game.calls. Store details are stored once per JVM. Before each test, three products
 * are registered, one of which the store does not know, and owned purchases are queried. Each
 * purchase is scripted with nextPurchase and nextConsume before launchPurchase, and its outcome is
 * parsed as JSON from the last recorded call. The tests cover listing, consuming a paid
 * consumable, re-reporting an owned non-consumable, and failed, pending and unknown-product
 * purchases.
 */
package com.galmemex.IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.SkuDetails;
import com.galmemex.game.Game;
import com.singular.sdk.Singular;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPManagerTest {
    /**
     * Static, so the two SkuDetails are stored only by the first setup in this JVM, not again for
     * every test.
     */
    private static boolean listed;

    @Before
    public void start() throws Exception {
        Game.launch();
        if (!listed) {
            listed = true;
            // gems has a title and description, vip has neither, and ghost gets no store details
            // at all.
            BillingClient.storeLists(new SkuDetails("{\"productId\":\"gems\",\"title\":\"Gems\",\"price\":\"2,50 €\","
                    + "\"price_amount_micros\":2500000,\"price_currency_code\":\"EUR\",\"description\":\"A pile\"}"));
            BillingClient.storeLists(new SkuDetails("{\"productId\":\"vip\",\"price\":\"9,99 €\","
                    + "\"price_amount_micros\":9990000,\"price_currency_code\":\"EUR\"}"));
        }
        IAPManager.init();
        // The later consumable assertions show gems as consumable and vip as not.
        IAPManager.addProduct("gems", "YES");
        IAPManager.addProduct("vip", "no");
        IAPManager.addProduct("ghost", "YES");
        // Queries owned purchases before each test, then clears the calls this caused, so each
        // test sees only its own calls.
        IAPManager.listAndroidProducts();
        Game.calls.clear();
    }

    /**
     * Checks that the newest recorded call has the form name(...) and parses the text between the
     * parentheses: for "purchaseFailed({...})" the substring starts after "purchaseFailed(" and
     * drops the final ")".
     */
    private JSONObject lastCall(String name) throws Exception {
        String call = Game.calls.get(Game.calls.size() - 1);
        assertTrue(call, call.startsWith(name + "("));
        return new JSONObject(call.substring(name.length() + 1, call.length() - 1));
    }

    @Test
    public void listsTheStoresDetailsOfRegisteredProducts() throws Exception {
        List<String> products = IAPManager.listIAPs();
        // Only two entries are listed, because ghost was registered but has no store details.
        assertEquals(2, products.size());
        JSONObject gems = new JSONObject(products.get(0));
        assertEquals("Gems", gems.getString("name"));
        assertEquals("gems", gems.getString("id"));
        assertEquals("2,50 €", gems.getString("price"));
        // The SkuDetails carry no discount, so originalPrice equals price.
        assertEquals("2,50 €", gems.getString("originalPrice"));
        assertEquals("EUR", gems.getString("currency"));
        assertEquals("A pile", gems.getString("description"));
        assertEquals("vip", new JSONObject(products.get(1)).getString("id"));
    }

    @Test
    public void paidConsumableIsConsumedThenReportedWithRevenue() throws Exception {
        BillingClient.nextPurchase(BillingResponseCode.OK, PurchaseState.PURCHASED);
        IAPManager.launchPurchase("gems");
        JSONObject result = lastCall("purchaseResult");
        assertEquals("OK", result.getString("status"));
        assertTrue(result.getBoolean("consumable"));
        JSONObject purchase = result.getJSONObject("purchase");
        assertEquals("gems", purchase.getString("id"));
        assertEquals("com.galmemex.hosnobeol", purchase.getString("app"));
        assertEquals("android", purchase.getString("os"));
        // Revenue is recorded as currency plus the price from price_amount_micros: 2500000 /
        // 1,000,000 = 2.5, giving "EUR 2.5".
        assertEquals(Singular.revenues.get(Singular.revenues.size() - 1), "EUR 2.5");

        Game.calls.clear();
        // A consumed purchase is no longer owned, so querying again must not report its token.
        IAPManager.listAndroidProducts();
        assertFalse(Game.calls.toString().contains(purchase.getString("token")));
    }

    @Test
    public void ownedNonConsumableIsReportedAgainOnTheNextQuery() throws Exception {
        BillingClient.nextPurchase(BillingResponseCode.OK, PurchaseState.PURCHASED);
        IAPManager.launchPurchase("vip");
        assertEquals(false, lastCall("purchaseResult").getBoolean("consumable"));
        String token = lastCall("purchaseResult").getJSONObject("purchase").getString("token");

        // A non-consumable stays owned, so the query reports the same token again as the last
        // purchaseResult.
        IAPManager.listAndroidProducts();
        assertEquals(token, lastCall("purchaseResult").getJSONObject("purchase").getString("token"));
    }

    @Test
    public void failedAndUnfinishedPurchases() throws Exception {
        // With no purchase scripted by nextPurchase, the launch is expected to fail with reason
        // user_cancelled.
        IAPManager.launchPurchase("gems");
        assertEquals("user_cancelled", lastCall("purchaseFailed").getString("reason"));
        BillingClient.nextPurchase(BillingResponseCode.ERROR, 0);
        IAPManager.launchPurchase("gems");
        assertEquals("other_issue", lastCall("purchaseFailed").getString("reason"));

        BillingClient.nextPurchase(BillingResponseCode.OK, PurchaseState.PURCHASED);
        // The purchase succeeds but consumption fails. The game gets consume_failed with the
        // product id, and the purchase stays owned, so the next query reports it as a consumable
        // purchaseResult.
        BillingClient.nextConsume(BillingResponseCode.ERROR);
        IAPManager.launchPurchase("gems");
        JSONObject failed = lastCall("purchaseFailed");
        assertEquals("consume_failed", failed.getString("reason"));
        assertEquals("gems", failed.getString("id"));
        IAPManager.listAndroidProducts();
        assertTrue(lastCall("purchaseResult").getBoolean("consumable"));

        Game.calls.clear();
        // A PENDING purchase and a purchase of ghost, which has no store details, both leave
        // Game.calls empty.
        BillingClient.nextPurchase(BillingResponseCode.OK, PurchaseState.PENDING);
        IAPManager.launchPurchase("gems");
        IAPManager.launchPurchase("ghost");
        assertEquals("[]", Game.calls.toString());
    }
}
