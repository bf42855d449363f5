/*
 * Holds a quote with the same four fields and accessors as BTC: CNY price, volume and degree as
 * Strings, and the USD price as a double. The two types share no parent.
 */
package com.brinevex.luncha_android.ui.fragment.first.dataBean;

public class ETH {

   private String last_price_CNY;
   /**
    * Reads 0.0 if never set; the String fields read null.
    */
   private double last_price_USD;
   private String vol;
   private String degree;

    public void setLast_price_CNY(String last_price_CNY) {
         this.last_price_CNY = last_price_CNY;
     }
     public String getLast_price_CNY() {
         return last_price_CNY;
     }

    public void setLast_price_USD(double last_price_USD) {
         this.last_price_USD = last_price_USD;
     }
     public double getLast_price_USD() {
         return last_price_USD;
     }

    public void setVol(String vol) {
         this.vol = vol;
     }
     public String getVol() {
         return vol;
     }

    public void setDegree(String degree) {
         this.degree = degree;
     }
     public String getDegree() {
         return degree;
     }

}
