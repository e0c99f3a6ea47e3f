/*
 * Checks the Google product queries that MainActivity answers from the billing catalogue. A known
 * id yields the product details JSON and fills Config.clientExt with its currency and amount. An
 * unknown id yields an error code with a message. A list query keeps the known ids in request
 * order and fails when none is known.
 */
package com.norvevan.dn2;

import static org.junit.Assert.assertEquals;

import com.galmera.ghomecore.config.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Product details from the billing stand-in's catalogue (stubs/.../catalogue.json). */
@RunWith(RobolectricTestRunner.class)
public class GoogleProductTest {

    @Test
    public void getGoogleProductInfoAnswersTheCatalogueEntryAndAnErrorForAnUnknownId() throws Exception {
        MainActivity activity = UnityHost.initialized();
        activity.getGoogleProductInfo(UnityHost.GAME_OBJECT, "gem_300");
        JSONObject info = UnityHost.await("AGHomeGetGoogleProductInfoCallback");
        assertEquals("0", info.getString("returnCode"));
        JSONObject product = new JSONObject(info.getString("data"));
        assertEquals("gem_300", product.getString("productId"));
        assertEquals("$4.99", product.getJSONObject("oneTimePurchaseOfferDetails").getString("formattedPrice"));
        // what payprepare sends as client_ext
        JSONObject clientExt = new JSONObject(Config.clientExt);
        // The formatted price $4.99 of gem_300 arrives here split into the currency code USD and
        // the plain amount 4.99.
        assertEquals("USD", clientExt.getString("priceLocale"));
        assertEquals("4.99", clientExt.getString("priceAmount"));

        activity.getGoogleProductInfo(UnityHost.GAME_OBJECT, "gem_unknown");
        JSONObject unknown = UnityHost.await("AGHomeGetGoogleProductInfoCallback");
        // An unknown id gives this code along with the raw message about the null details list.
        assertEquals("-10869510", unknown.getString("returnCode"));
        assertEquals("productDetailsList is null", unknown.getString("api_return_msg"));
    }

    @Test
    public void getProductListWithIdsAnswersTheKnownProducts() throws Exception {
        MainActivity activity = UnityHost.initialized();
        activity.getProductListWithIds(UnityHost.GAME_OBJECT, "[\"gem_60\",\"gem_unknown\",\"month_card\"]");
        JSONObject list = UnityHost.await("AGHomeGetGoogleProductListCallback");
        assertEquals("0", list.getString("returnCode"));
        JSONArray products = new JSONArray(list.getString("data"));
        // Three ids go in, gem_unknown is dropped, and the two known ones come back in request
        // order.
        assertEquals(2, products.length());
        assertEquals("gem_60", products.getJSONObject(0).getString("productId"));
        assertEquals("month_card", products.getJSONObject(1).getString("productId"));

        activity.getProductListWithIds(UnityHost.GAME_OBJECT, "[\"gem_unknown\"]");
        // A list with no known id gives the same code as a single unknown product.
        assertEquals("-10869510", UnityHost.await("AGHomeGetGoogleProductListCallback").getString("returnCode"));
    }
}
