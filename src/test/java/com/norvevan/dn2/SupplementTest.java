/*
 * Drives the supplement-order flow of MainActivity under Robolectric. Each test logs a guest in,
 * has StubServer attach one open order to that user, and then reaches the order through one of
 * three routes: the query call, a pay call, or a second login. Each route that opens a
 * SupplementDialog is driven by clicking views looked up by resource name, or by calling the
 * page's JavaScript bridge directly. Results are read from the game callbacks that UnityHost.await
 * takes off UnityPlayer's message list. BillingClient.testPaid is a static switch shared by every
 * test in the class.
 */
package com.norvevan.dn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.dialog.SupplementDialog;
import com.galmera.google.dialog.SupplementTipDialog;
import com.galmera.google.utils.SupplementJsBridge;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** Supplement orders: the ones an account still has to pay before it may pay or log in again. */
@RunWith(RobolectricTestRunner.class)
public class SupplementTest {

    /**
     * Set by loggedInWithAnOpenOrder, so every test calls that helper before anything else.
     */
    private MainActivity activity;
    /**
     * The server's order number, which the tests match against payOrderNo and look for in the
     * bridge's answer.
     */
    private String order;

    @After
    public void unpaid() {
        // testPaid is static, so a test that set it would otherwise make the next test's purchases
        // succeed.
        BillingClient.testPaid = false;
    }

    /** A logged-in guest, then the server gives the account an open supplement order. */
    private void loggedInWithAnOpenOrder() throws Exception {
        // initialized() throws unless initialize answered returnCode 0, so a failed init stops the
        // test here.
        activity = UnityHost.initialized();
        activity.login(UnityHost.GAME_OBJECT);
        // Awaiting the login callback also consumes it, which leaves the next AGHomeLoginCallback
        // for a later await; its userid ties the new order to this account.
        order = StubServer.addSupplementOrder(UnityHost.await("AGHomeLoginCallback").getString("userid"), "gem_300", "area-7");
    }

    /** pay while the order is open: payprepare answers -10310522 and the supplement page opens. */
    private SupplementDialog pageOpenedByPay() {
        PayTest.pay(activity, "trace-1", "gem_60");
        // The page opens only after the pay request's server round trip, so the main looper is run
        // until a SupplementDialog is the latest dialog.
        until(() -> ShadowDialog.getLatestDialog() instanceof SupplementDialog);
        SupplementDialog page = (SupplementDialog) ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        return page;
    }

    /** Runs the main looper until the condition holds (within 20 s). */
    private static void until(BooleanSupplier condition) {
        // At most 200 rounds of settle(100), about 20 s, stopping early once the condition holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            UnityHost.settle(100);
        }
        // Checked again so that a timeout fails with an assertion instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    private int id(String name) {
        // View ids are resolved by name at run time through ResourceFinder, against this activity.
        return ResourceFinder.getId(activity, name);
    }

    @Test
    public void querySupOrderListAnswersTheOpenOrders() throws Exception {
        loggedInWithAnOpenOrder();
        activity.querySupOrderList(UnityHost.GAME_OBJECT);
        JSONObject answer = UnityHost.await("AGHomeQuerySupOrderCallback");
        assertEquals("0", answer.getString("returnCode"));
        // supplementOrderList arrives as a JSON string inside the answer, so it is parsed a second
        // time; index 0 is the single order the helper created.
        JSONObject open = new JSONArray(answer.getString("supplementOrderList")).getJSONObject(0);
        assertEquals(order, open.getString("payOrderNo"));
        assertEquals("area-7", open.getString("areaId"));
        assertEquals("gem_300", open.getString("productId"));
        assertEquals("google", open.getString("payChannelCode"));
    }

    @Test
    public void thePageListsTheOrdersAndPaysThemThroughItsBridge() throws Exception {
        loggedInWithAnOpenOrder();
        SupplementDialog page = pageOpenedByPay();
        WebView web = page.findViewById(id("webview_supplement"));
        assertEquals("https://localhost:8443/refund?lang=en&platform=1", shadowOf(web).getLastLoadedUrl());
        // what the page's script calls
        SupplementJsBridge bridge = (SupplementJsBridge) shadowOf(web).getJavascriptInterface("supplementJsBridge");
        // The bridge answers by loading a javascript: URL into the WebView, so the test polls the
        // last loaded URL until it stops being the page address.
        bridge.GetSupplementList("", "onList");
        until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:onList(\"[{") && call.contains(order));

        // Switched on before SupplementPay so the billing flow started by the bridge reports the
        // purchase as paid.
        BillingClient.testPaid = true;
        bridge.SupplementPay("{\"payOrderNo\":\"" + order + "\",\"areaId\":\"area-7\",\"productId\":\"gem_300\",\"payChannelCode\":\"google\"}", "onPay");
        until(() -> !page.isShowing()); // nothing left to pay
        activity.querySupOrderList(UnityHost.GAME_OBJECT);
        // Confirms on the server side that the paid order is no longer listed.
        assertEquals(0, new JSONArray(UnityHost.await("AGHomeQuerySupOrderCallback").getString("supplementOrderList")).length());
    }

    @Test
    public void closingThePageWithOrdersOpenAsksAndLeavingAnswersThePay() throws Exception {
        loggedInWithAnOpenOrder();
        SupplementDialog page = pageOpenedByPay();
        // With an order still open, the close button shows a SupplementTipDialog instead of
        // closing the page.
        page.findViewById(id("iv_close")).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof SupplementTipDialog && tip.isShowing());
        // Stay dismisses only the tip; the page stays up.
        tip.findViewById(id("bt_supplement_tip_stay")).performClick();
        assertFalse(tip.isShowing());
        assertTrue(page.isShowing());

        UnityHost.settle(600); // past the close button's double-tap guard
        page.findViewById(id("iv_close")).performClick();
        // The same tip instance is shown again and clicked; leaving closes the page and only then
        // answers the pending pay with the code payprepare gave.
        tip.findViewById(id("bt_supplement_tip_leave")).performClick();
        assertFalse(page.isShowing());
        assertEquals("-10310522", UnityHost.await("AGHomePayCallback").getString("returnCode"));
    }

    @Test
    public void leavingTheLoginsPageAnswersTheLogin() throws Exception {
        loggedInWithAnOpenOrder();
        // The second login is refused while the order is open and opens the page itself, with no
        // pay call.
        activity.login(UnityHost.GAME_OBJECT); // auto login, refused while the order is open
        until(() -> ShadowDialog.getLatestDialog() instanceof SupplementDialog);
        ShadowDialog.getLatestDialog().findViewById(id("iv_close")).performClick();
        ShadowDialog.getLatestDialog().findViewById(id("bt_supplement_tip_leave")).performClick();
        // Leaving this page answers the login callback, not a pay callback, with its own code.
        assertEquals("-4100611", UnityHost.await("AGHomeLoginCallback").getString("returnCode"));
    }
}
