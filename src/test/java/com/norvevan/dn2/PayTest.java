/*
 * Drives MainActivity.pay through login, order creation on StubServer and the billing client. It
 * checks the AGHomePayCallback code and the server's order records. BillingClient.testPaid decides
 * whether the purchase succeeds, and the @After method resets it after each test so a paid run
 * does not carry into the next. The tests cover an unpaid purchase, a paid one that is consumed
 * and repeatable, a second pay refused while one runs, pay before initialization completes, and a
 * billing flow that throws.
 */
package com.norvevan.dn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.pay.GModePay;
import com.galmera.google.pay.GooglePlayPay;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** pay(go, productId, orderId, callbackInfo, productPrice, extra) with the billing stand-in and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Set by loggedIn from the login callback, and used to list this user's orders on the server.
     */
    String userId;

    @After
    public void unpaid() {
        BillingClient.testPaid = false;
    }

    /** initialize and a first-launch guest login. */
    MainActivity loggedIn() throws Exception {
        MainActivity activity = UnityHost.initialized();
        activity.login(UnityHost.GAME_OBJECT);
        JSONObject login = UnityHost.await("AGHomeLoginCallback");
        assertEquals("0", login.getString("returnCode"));
        userId = login.getString("userid");
        return activity;
    }

    // MainActivity hands its arguments on to GHome.pay(orderId, areaId, productId, orderType, extend) in
    // this order, so the game's "productId" is the trace number and "callbackInfo" the Google product.
    static void pay(MainActivity activity, String traceNo, String productId) {
        activity.pay(UnityHost.GAME_OBJECT, traceNo, "area-1", productId, "1", "ext");
    }

    @Test
    public void unpaidPayIsCancelled() throws Exception {
        MainActivity activity = loggedIn();
        pay(activity, "trace-1", "gem_60");
        assertEquals("-10869509", UnityHost.await("AGHomePayCallback").getString("returnCode"));
        // pay creates exactly one order on the server before the purchase, and an unpaid purchase
        // leaves it in the created state.
        List<String> orders = StubServer.orders(userId);
        assertEquals(1, orders.size());
        assertEquals("created", StubServer.orderStatus(orders.get(0)));
    }

    @Test
    public void paidPayIsVerifiedAndConsumed() throws Exception {
        MainActivity activity = loggedIn();
        BillingClient.testPaid = true;
        pay(activity, "trace-1", "gem_60");
        assertEquals("0", UnityHost.await("AGHomePayCallback").getString("returnCode"));
        // consumed: the same product can be bought again
        pay(activity, "trace-2", "gem_60");
        assertEquals("0", UnityHost.await("AGHomePayCallback").getString("returnCode"));
        // Both orders, one per trace number, end as paid.
        for (String order : StubServer.orders(userId)) {
            assertEquals("paid", StubServer.orderStatus(order));
        }
    }

    @Test
    public void secondPayWhileOneRunsIsRefused() throws Exception {
        MainActivity activity = loggedIn();
        pay(activity, "trace-1", "gem_60");
        shadowOf(Looper.getMainLooper()).idle(); // the first pay now waits for payprepare
        pay(activity, "trace-2", "gem_300");
        // The refusal of the second call arrives first while the first pay is still pending, and
        // the first then ends with the unpaid code.
        assertEquals("-10869505", UnityHost.await("AGHomePayCallback").getString("returnCode"));
        assertEquals("-10869509", UnityHost.await("AGHomePayCallback").getString("returnCode"));
    }

    @Test
    public void payBeforeInitialisationClosesTheLoadingDialog() throws Exception {
        MainActivity activity = UnityHost.launch();
        StubServer.stop(); // the initialisation does not complete
        activity.initialize(UnityHost.GAME_OBJECT, UnityHost.GAME_ID);
        // Waits for the init callback whatever its code, so pay runs on an activity whose
        // initialization did not complete.
        UnityHost.await("AGHomeInitCallback");
        pay(activity, "trace-1", "gem_60");
        assertEquals("-10869540", UnityHost.await("AGHomePayCallback").getString("returnCode"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog pay showed
    }

    @Test
    public void aBillingFlowThatThrowsAnswersAndFreesPay() throws Exception {
        MainActivity activity = loggedIn();
        // Keeps the real pay mode so finally can restore it; Config.mModePay is static, and
        // without the restore the throwing one would stay in place.
        GModePay real = Config.mModePay;
        Config.mModePay = new GModePay(new GooglePlayPay() {
            @Override
            public void payPrepare(Activity act, GHCApi.ResultHandler handler) {
                // Reports success at once so pay goes on to the billing call, which throws.
                handler.handleResult(0, "", new HashMap<String, String>());
            }

            @Override
            public void pay(Activity act, String payLoad, String prepayId, String productsData, GHCApi.ResultHandler handler) {
                throw new IllegalStateException("the billing service is gone");
            }
        });
        try {
            pay(activity, "trace-1", "gem_60");
            // The exception thrown in the billing call comes back as this error code on the
            // callback.
            assertEquals("-10869510", UnityHost.await("AGHomePayCallback").getString("returnCode"));
            pay(activity, "trace-2", "gem_60"); // not refused as in progress
            assertEquals("-10869510", UnityHost.await("AGHomePayCallback").getString("returnCode"));
        } finally {
            Config.mModePay = real;
        }
    }
}
