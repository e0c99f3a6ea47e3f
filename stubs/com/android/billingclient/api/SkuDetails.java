/* Stand-in for Google Play Billing's SkuDetails (see BillingClient): the older form of a
 * catalogue product. The game receives it serialised by Gson, so its fields are named. */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String type;
    private final String title;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String title, String price, String currency) {
        this.sku = sku;
        this.type = BillingClient.SkuType.INAPP;
        this.title = title;
        this.price = BillingClient.formatPrice(price, currency);
        this.priceAmountMicros = BillingClient.micros(price);
        this.priceCurrencyCode = currency;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
