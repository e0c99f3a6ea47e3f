/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), which cannot be
 * had here. It answers unpaid: the connection succeeds, product details come from catalogue.json
 * next to this file (id, title, price, currency), a billing flow ends with USER_CANCELED and no
 * purchases are found. Only test code may set testPaid: a flow then buys its product for the
 * flow's obfuscated account id, and the purchase stays owned (kept in the app's preferences, as
 * Play keeps it for the account) until it is consumed. Answers arrive on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    /** For tests only: when true, a billing flow is paid. The stand-in never sets it. */
    public static boolean testPaid;

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** The feature name of the product details API. */
    private static final String PRODUCT_DETAILS = "fff";

    /** id -> {title, price, currency} */
    private static Map<String, String[]> catalogue;

    private final SharedPreferences owned;
    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.owned = context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here; the real builder records that pending purchases are supported.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A null listener is accepted here, while the real build() throws IllegalArgumentException
         * when no purchases-updated listener was set.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * onBillingServiceDisconnected is never called here; the real client calls it when its binding
     * to the Play Store service is lost.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(ok());
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Any feature other than PRODUCT_DETAILS is reported FEATURE_NOT_SUPPORTED here, whereas the
     * real client asks Play about each feature, subscriptions included.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        return PRODUCT_DETAILS.equals(feature) ? ok()
                : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    /**
     * Only INAPP products are found here, since lookUp gives null for any other type; the real
     * client also returns subscriptions.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            String[] e = lookUp(p.productId, p.productType);
            if (ready && e != null) {
                found.add(new ProductDetails(p.productId, e[0], e[1], e[2]));
            }
        }
        final BillingResult result = ready ? ok() : disconnected();
        main.post(() -> l.onProductDetailsResponse(result, found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            String[] e = lookUp(sku, params.type);
            if (ready && e != null) {
                found.add(new SkuDetails(sku, e[0], e[1], e[2]));
            }
        }
        final BillingResult result = ready ? ok() : disconnected();
        main.post(() -> l.onSkuDetailsResponse(result, found));
    }

    /** Returns OK once the flow is under way; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is never used and no purchase screen appears, unlike the real client, which
        // shows Play's purchase UI over it.
        if (!ready) {
            return disconnected();
        }
        final BillingResult result;
        final List<Purchase> purchases = new ArrayList<>();
        if (lookUp(params.productId, ProductType.INAPP) == null) {
            result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable: " + params.productId);
        } else if (findOwned(params.productId) != null) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned: " + params.productId);
        } else if (!testPaid) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
        } else {
            Purchase p = buy(params.productId, params.obfuscatedAccountId);
            owned.edit().putString(p.getPurchaseToken(), p.getOriginalJson()).apply();
            purchases.add(p);
            result = ok();
        }
        main.post(() -> listener.onPurchasesUpdated(result, purchases.isEmpty() ? null : purchases));
        return ok();
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener l) {
        final String token = params.purchaseToken;
        final BillingResult result;
        if (!ready) {
            result = disconnected();
        } else if (owned.contains(token)) {
            owned.edit().remove(token).apply();
            result = ok();
        } else {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        }
        main.post(() -> l.onConsumeResponse(result, token));
    }

    /**
     * A subscription query answers OK with an empty list here, while the real client returns the
     * account's subscriptions.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> found = new ArrayList<>();
        if (ready && ProductType.INAPP.equals(params.productType)) {
            for (Object json : owned.getAll().values()) {
                found.add(new Purchase((String) json, sign((String) json)));
            }
        }
        final BillingResult result = ready ? ok() : disconnected();
        main.post(() -> l.onQueryPurchasesResponse(result, found));
    }

    private Purchase findOwned(String productId) {
        for (Object json : owned.getAll().values()) {
            Purchase p = new Purchase((String) json, sign((String) json));
            if (productId.equals(p.get("productId"))) {
                return p;
            }
        }
        return null;
    }

    private Purchase buy(String productId, String obfuscatedAccountId) {
        String token = UUID.randomUUID().toString();
        JsonObject j = new JsonObject();
        j.addProperty("orderId", "GPA." + token.substring(0, 23).toUpperCase(Locale.ROOT));
        j.addProperty("packageName", packageName);
        j.addProperty("productId", productId);
        j.addProperty("purchaseTime", System.currentTimeMillis());
        j.addProperty("purchaseState", 0);
        j.addProperty("purchaseToken", token);
        j.addProperty("quantity", 1);
        j.addProperty("obfuscatedAccountId", obfuscatedAccountId);
        j.addProperty("acknowledged", false);
        String json = j.toString();
        return new Purchase(json, sign(json));
    }

    /** The stand-in's signature: Base64 of the SHA-256 digest of the purchase JSON. */
    private static String sign(String json) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized String[] lookUp(String id, String type) {
        if (catalogue == null) {
            catalogue = new HashMap<>();
            try (Reader r = new InputStreamReader(BillingClient.class.getResourceAsStream("catalogue.json"),
                    StandardCharsets.UTF_8)) {
                for (JsonElement e : JsonParser.parseReader(r).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    catalogue.put(o.get("id").getAsString(), new String[] {o.get("title").getAsString(),
                            o.get("price").getAsString(), o.get("currency").getAsString()});
                }
            } catch (Exception e) {
                throw new IllegalStateException("billing catalogue", e);
            }
        }
        return ProductType.INAPP.equals(type) ? catalogue.get(id) : null;
    }

    static String formatPrice(String price, String currency) {
        NumberFormat f = NumberFormat.getCurrencyInstance(Locale.US);
        f.setCurrency(Currency.getInstance(currency));
        return f.format(new BigDecimal(price));
    }

    static long micros(String price) {
        return new BigDecimal(price).movePointRight(6).longValueExact();
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }
}
