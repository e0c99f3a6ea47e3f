/* Stand-in for Google Play Billing's Purchase (see BillingClient): its original JSON, as the
 * server receives it, and the signature over that JSON. */
package com.android.billingclient.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Purchase {

    private final String originalJson;
    private final String signature;
    private final JsonObject json;

    /**
     * Unlike the real constructor, which declares JSONException, this one throws Gson's unchecked
     * exceptions on malformed or non-object JSON.
     */
    public Purchase(String jsonPurchaseInfo, String signature) {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = JsonParser.parseString(jsonPurchaseInfo).getAsJsonObject();
    }

    String get(String name) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public String getOrderId() {
        return get("orderId");
    }

    public String getPurchaseToken() {
        return get("purchaseToken");
    }

    public boolean isAcknowledged() {
        return Boolean.parseBoolean(get("acknowledged"));
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(get("obfuscatedAccountId"));
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static class AccountIdentifiers {
        private final String obfuscatedAccountId;

        AccountIdentifiers(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }
    }
}
