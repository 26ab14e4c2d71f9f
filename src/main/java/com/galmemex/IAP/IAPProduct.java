package com.galmemex.IAP;

/**
 * A product the game registered, with the price the store gave it when a purchase starts.
 */
public class IAPProduct {
   private String id;
   private boolean consumable;
   private String currency;
   private float priceNum;

   public void setId(String id) {
      this.id = id;
   }

   public boolean isConsumable() {
      return consumable;
   }

   public void setConsumable(boolean consumable) {
      this.consumable = consumable;
   }

   public String getCurrency() {
      return currency;
   }

   public void setCurrency(String currency) {
      this.currency = currency;
   }

   public float getPriceNum() {
      return priceNum;
   }

   public void setPriceNum(float priceNum) {
      this.priceNum = priceNum;
   }
}
