/*
 * Connects the game's native code to Google Play Billing through one lazily created instance; the
 * static entry points all delegate to it. The calls have to come in order: init builds the billing
 * client and starts its connection, addProduct registers each SKU with its consumable flag, and
 * listAndroidProducts queries details for the registered SKUs, stores them and then queries owned
 * in-app purchases. launchPurchase needs those stored details. Purchases from the billing flow and
 * from the owned-purchase query go through consumePurchase and consumeSku, which report outcomes
 * to native code as JSON strings through purchaseResult or purchaseFailed.
 */
package com.galmemex.IAP;

import android.app.Activity;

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
import com.galmemex.DCApplication;
import com.galmemex.dcfirebase.DCFirebase;
import com.galmemex.dcnative.DCNatives;
import com.singular.sdk.Singular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IAPManager implements PurchasesUpdatedListener {

   /**
    * Registered products keyed by SKU id. Each holds its consumable flag, plus the currency and
    * price that purchase() records for revenue reporting.
    */
   private Map<String, IAPProduct> productids;
   /**
    * Created on the first getInstance call and shared by every static entry point.
    */
   private static IAPManager theInstance;

   /**
    * Null until the first SKU details response arrives, then replaced by each response's list,
    * which may itself be null.
    */
   private List<SkuDetails> products;
   /**
    * Set by init; used to launch the billing flow and to read the package name for purchase JSON.
    */
   private Activity act;
   private BillingClient billingClient;

   public IAPManager() {
      productids = new HashMap<>();
   }

   public static IAPManager getInstance() {
      if(theInstance == null) {
         theInstance = new IAPManager();
      }
      return theInstance;
   }

   /**
    * Requires DCApplication.getContext() to return an Activity; any other context makes the cast
    * throw ClassCastException.
    */
   public static void init() {
      Activity act = (Activity) DCApplication.getContext();
      getInstance().init(act);
   }
   /**
    * Registers this object as the purchase listener, so billing flow outcomes arrive in
    * onPurchasesUpdated. The setup result is only logged, and the other methods use billingClient
    * whatever that result was.
    */
   public void init(Activity act) {
      this.act = act;
      billingClient = BillingClient.newBuilder(act)
              .setListener(this)
              .enablePendingPurchases()
              .build();
      
      billingClient.startConnection(new BillingClientStateListener() {
         @Override
         public void onBillingSetupFinished(BillingResult billingResult) {
            if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
               DCNatives.dcLog("IAP", "onBillingSetupFinished_OK");
            }
         }
         @Override
         public void onBillingServiceDisconnected() {
            DCNatives.dcLog("IAP", "onBillingServiceDisconnected");
         }
      });
   }

   public static void addProduct(String id, String consumable) {
      getInstance().addIAPProduct(id, consumable);
   }
   public void addIAPProduct(String id, String consumable) {
      IAPProduct prod = new IAPProduct();
      prod.setId(id);
      // Only "YES", in any letter case, marks a product consumable; any other text, such as "no"
      // or "true", makes it non-consumable.
      prod.setConsumable(consumable.equalsIgnoreCase("YES"));
      // Registering the same id again replaces the earlier entry.
      productids.put(id, prod);
   }

   public static void listAndroidProducts() {
      getInstance().listProducts();
   }
   public static void launchPurchase(String productid) {
      getInstance().purchase(productid);
   }
   public static List<String> listIAPs () {
      return getInstance().listProductJsons();
   }

   /**
    * Linear search over the last queried details; returns null and logs when the SKU is absent or
    * no query has answered yet.
    */
   public SkuDetails getProduct(String sku) {
      // products stays null until the SKU details query has answered
      if(products != null) {
         for(SkuDetails p : products) {
            if(p.getSku().equals(sku)) {
               return p;
            }
         }
      }
      DCNatives.dcLog("IAP", "product not found for " + sku);
      return null;
   }
   public void purchase(String sku) {
      SkuDetails prod = getProduct(sku);
      IAPProduct iapProduct = productids.get(sku);

      // The SKU must be both returned by the details query and registered through addProduct;
      // otherwise nothing happens and no failure is reported to native code.
      if(prod != null && iapProduct != null) {

         iapProduct.setCurrency(prod.getPriceCurrencyCode());
         // Prices come in micros, so for example 1990000 micros becomes 1.99.
         iapProduct.setPriceNum(prod.getPriceAmountMicros() / 1000000.0f);

         BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                 .setSkuDetails(getProduct(sku))
                 .build();

         // This only opens the purchase UI; the outcome arrives later in onPurchasesUpdated.
         BillingResult responseCode = billingClient.launchBillingFlow(act, billingFlowParams);

         DCNatives.dcLog("IAP", "purchase: " + responseCode.getDebugMessage() + " -" + responseCode.getResponseCode() +
                 " currency " + iapProduct.getCurrency() + " price " + iapProduct.getPriceNum());
      }
   }
   /**
    * One JSON string per queried SKU; the list is empty before details arrive.
    */
   public List<String> listProductJsons() {
      List<String> ret = new ArrayList<>();
      if(products != null) {
         for(SkuDetails p : products) {
            ret.add(singleJSON(p).toString());
         }
      }
      return ret;
   }

   /**
    * Both the purchase and the SKU are optional: a null SKU leaves out "id" and "product", and a
    * null purchase leaves out "transaction".
    */
   public JSONObject errorJSON(Purchase p, String sku, String reason) {
      JSONObject productret = new JSONObject();
      try {
         if(sku != null) {
            productret.put("id", sku);
            productret.put("product", sku);
         }
         if(p != null)
            productret.put("transaction", p.getPurchaseToken());

         productret.put("reason", reason);
         productret.put("status", "FAILED");

         productret.put("os", "Android");
      } catch (Exception e) {
         DCNatives.dcLog("IAP", "ERROR: " + DCNatives.exceptionToString(e));

         DCFirebase.logException(e);
      }

      return productret;
   }
   /**
    * If a put throws, the partly filled object is still returned.
    */
   public JSONObject singleJSON (SkuDetails p) {
      JSONObject productret = new JSONObject();
      try {
         productret.put("name", p.getTitle());
         productret.put("id", p.getSku());
         productret.put("price", p.getPrice());
         productret.put("originalPrice", p.getOriginalPrice());
         productret.put("currency", p.getPriceCurrencyCode());
         productret.put("description", p.getDescription());
         return productret;
      } catch (Exception e) {
         DCNatives.dcLog("IAP", "ERROR: " + DCNatives.exceptionToString(e));

         DCFirebase.logException(e);
      }
      return productret;
   }
   /**
    * The purchase token is written under both "token" and "transaction".
    */
   public JSONObject purchaseToJSON(String sku, Purchase purchase) {
      JSONObject productret = new JSONObject();
      try {
         productret.put("id", sku);
         productret.put("product", sku);
         productret.put("signature", purchase.getSignature());
         productret.put("orderid", purchase.getOrderId());
         productret.put("token", purchase.getPurchaseToken());
         productret.put("transaction", purchase.getPurchaseToken());
         productret.put("time", purchase.getPurchaseTime());
         productret.put("os", "android");
         productret.put("app", act.getPackageName());
      } catch (Exception e) {
         DCNatives.dcLog("IAP", "ERROR: " + DCNatives.exceptionToString(e));

         DCFirebase.logException(e);
      }

      return productret;
   }

   /**
    * Only PURCHASED purchases are handled; any other state, such as pending, is logged and
    * skipped. A purchase that lists several SKUs is passed to consumeSku once per SKU, with the
    * same purchase token each time.
    */
   public void consumePurchase(Purchase purchase) {
      if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
         DCNatives.dcLog("IAP", "purchase not completed, state " + purchase.getPurchaseState());
         return;
      }
      ArrayList<String> skus = purchase.getSkus();
      for(String sku : skus) {
         consumeSku(sku, purchase);
      }
   }
   /**
    * Builds the success JSON up front; consumables report it only after the consume call succeeds,
    * and non-consumables report it at once.
    */
   public void consumeSku(String sku, Purchase p) {
      try {
         IAPProduct pr = productids.get(sku);

         JSONObject productret = new JSONObject();
         productret.put("code", 0);
         productret.put("status", "OK");
         productret.put("purchase", purchaseToJSON(sku, p));
         // Lets native code tell whether the item was consumed.
         productret.put("consumable", pr.isConsumable());

         DCNatives.dcLog("IAP", "consume purchase with productret: " + productret.toString());

         if(pr.isConsumable()) {
            DCNatives.dcLog("IAP", "CONSUMING " + sku);

            ConsumeResponseListener listener = new ConsumeResponseListener() {
               @Override
               public void onConsumeResponse(BillingResult billingResult, String s) {
                  DCNatives.dcLog("IAP", "onConsumeResponse:" + s + " - " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                  if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                     // Handle the success of the consume operation.
                     purchaseResult(productret.toString());

                     // Revenue uses the currency and price that purchase() stored on this SKU's
                     // product entry.
                     Singular.revenue(pr.getCurrency(), pr.getPriceNum());

                  } else {
                     purchaseFailed(errorJSON(p, sku, "consume_failed").toString());
                  }
               }
            };

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(p.getPurchaseToken())
                            .build();

            // Asynchronous; the listener above runs once the billing service answers.
            billingClient.consumeAsync(consumeParams, listener);

         } else {
            // Non-consumables are reported without any further call to the billing client.
            DCNatives.dcLog("IAP", "Product " + sku + " is not consumable - acknowledging");

            purchaseResult(productret.toString());
         }

      } catch (Exception e) {
         // Any exception, including a JSON error, is logged and sent to Firebase, and no result or
         // failure goes to native code.
         DCNatives.dcLog("IAP", "ERROR: " + DCNatives.exceptionToString(e));
         DCFirebase.logException(e);
      }
   }

   @Override
   public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
      DCNatives.dcLog("IAP", "onPurchasesUpdated " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage() + " for purchase length: " + (list != null ? list.size() : "0"));

      try {
         if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null) {
            DCNatives.dcLog("IAP", "onPurchasesUpdated OK");

            for(Purchase purchase: list) {
               consumePurchase(purchase);
            }

         } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            DCNatives.dcLog("IAP", "onPurchasesUpdated USER_CANCELED");

            purchaseFailed(errorJSON(null, null,"user_cancelled").toString());

         } else {
            DCNatives.dcLog("IAP", "onPurchasesUpdated OTHER ISSUE");
            purchaseFailed(errorJSON(null, null,"other_issue").toString());

         }
      } catch (Exception e) {
         DCNatives.dcLog("IAP", "ERROR: " + DCNatives.exceptionToString(e));

         DCFirebase.logException(e);
      }
   }

   /**
    * Owned in-app purchases go through the same consume and report path as fresh ones. Only a
    * non-null list is checked; the response code is not examined.
    */
   public void queryPurchases() {
      DCNatives.dcLog("IAP", "querying purchases");

      billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
              new PurchasesResponseListener() {
                 @Override
                 public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    if(purchases != null) {
                       DCNatives.dcLog("IAP", "purchases found: " + purchases.size());
                       for(Purchase purchase: purchases) {
                          consumePurchase(purchase);
                       }
                    }
                 }
              }
      );
   }

   /**
    * Queries only the SKUs registered with addProduct, so it must run after init and addProduct.
    * The follow-up purchase query starts only after products is set, so owned purchases are
    * handled once the details are stored.
    */
   public void listProducts() {
      DCNatives.dcLog("IAP", "listing products");

      SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
      params.setSkusList(new ArrayList<String>(productids.keySet())).setType(BillingClient.SkuType.INAPP);

      billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                 @Override
                 public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                   DCNatives.dcLog("IAP", "onSkuDetailsResponse, products found " + (list == null ? "none" : list.size()));
                    products = list;
                    queryPurchases();
                 }
              }
      );
   }

   /**
    * These native methods receive the JSON strings built above: success JSON here, errorJSON
    * output in purchaseFailed.
    */
   public native static void purchaseResult(String s);
   public native static void purchaseFailed(String s);


}
