/* Stand-in for Google Play Billing's ProductDetails (see BillingClient): a one-time product of
 * the stand-in's catalogue. The game receives it serialised by Gson, so its fields are named. */
package com.android.billingclient.api;

public class ProductDetails {

    private final String productId;
    private final String productType;
    private final String title;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    ProductDetails(String productId, String title, String price, String currency) {
        this.productId = productId;
        this.productType = BillingClient.ProductType.INAPP;
        this.title = title;
        this.oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(price, currency);
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + ", " + title + ", " + oneTimePurchaseOfferDetails.formattedPrice + "}";
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        /**
         * This stub has no getPriceAmountMicros(), which the real class provides; the value
         * reaches the game only through the serialised fields.
         */
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String price, String currency) {
            formattedPrice = BillingClient.formatPrice(price, currency);
            priceAmountMicros = BillingClient.micros(price);
            priceCurrencyCode = currency;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
