/*
 * Static bridge from native code to the shared Amplitude SDK instance. init must run first with
 * the API key; it also turns on foreground tracking through the application object. Each call
 * returns 1, or 0 when JSON building or parsing fails.
 */
package com.galmemex.amplitudenative;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Revenue;
import com.galmemex.DCApplication;
import com.galmemex.dcfirebase.DCFirebase;
import com.galmemex.dcnative.DCNatives;

import org.json.JSONException;
import org.json.JSONObject;

public class DCAmplitude {
   public static int init (String apiKey) {
      DCNatives.dcLog("Amplitude", "init Amplitude");
      Amplitude.getInstance().initialize(DCApplication.getContext(), apiKey);
      Amplitude.getInstance().enableForegroundTracking(DCApplication.getApplication());
      return 1;
   }

   public static int initUserID (String userID) {
      DCNatives.dcLog("Amplitude", "set UserID to: " + userID);
      Amplitude.getInstance().setUserId(userID);
      return 1;
   }

   /**
    * Sends a one-key JSON object, so each call sets only the named property.
    */
   public static int initUserProperty (String property, String value) {
      JSONObject jsonobject = new JSONObject();
      try {
         DCNatives.dcLog("Amplitude", "set UserProperty: " + property + " -> " + value);
         jsonobject.put(property, value);
         Amplitude.getInstance().setUserProperties(jsonobject);
      } catch (JSONException e) {
         DCNatives.dcLog("Amplitude", "ERROR: " + DCNatives.exceptionToString(e));
         DCFirebase.logException(e);
         return 0;
      }
      return 1;
   }

   public static int logEvent (String eventname) {
      DCNatives.dcLog("Amplitude", "logEvent: " + eventname);
      Amplitude.getInstance().logEvent(eventname);
      return 1;
   }


   /**
    * params must be the text of a JSON object; malformed text logs the error, returns 0 and sends
    * no event.
    */
   public static int logEvent(String eventname, String params) {
      try {
         JSONObject eventParams =  new JSONObject(params);
         Amplitude.getInstance().logEvent(eventname,  eventParams);
      } catch (JSONException e) {
         DCNatives.dcLog("Amplitude", "ERROR: " + DCNatives.exceptionToString(e));
         DCFirebase.logException(e);
         return 0;
      }
      return 1;
   }


   /**
    * Parses both strings as numbers, so "2" and "0.99" give quantity 2 at price 0.99 each.
    * Non-numeric input throws NumberFormatException, which is not caught here.
    */
   public static int logRevenue(String quantity, String price, String productid) {

      double p = Double.parseDouble(price);
      int q = Integer.parseInt(quantity);
      DCNatives.dcLog("Amplitude", "logRevenue: " + productid);
      Revenue revenue = new Revenue().setProductId(productid).setPrice(p).setQuantity(q);
      Amplitude.getInstance().logRevenueV2(revenue);

      return 1;
   }



}
