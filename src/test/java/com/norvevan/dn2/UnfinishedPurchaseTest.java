package com.norvevan.dn2;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** A purchase Play holds but the server never verified is sent again after the next login. */
@RunWith(RobolectricTestRunner.class)
public class UnfinishedPurchaseTest {

    @After
    public void unpaid() {
        BillingClient.testPaid = false;
    }

    @Test
    public void unfinishedPurchaseIsSentAgainAfterLogin() throws Exception {
        MainActivity activity = UnityHost.initialized();
        activity.login(UnityHost.GAME_OBJECT);
        JSONObject login = UnityHost.await("AGHomeLoginCallback");
        PayTest.pay(activity, "trace-1", "gem_980");
        assertEquals("-10869509", UnityHost.await("AGHomePayCallback").getString("returnCode"));
        String order = StubServer.orders(login.getString("userid")).get(0);
        // As if that flow had been paid in Play and the app had stopped before the SDK verified it.
        BillingClient.testPaid = true;
        BillingClient play = BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build();
        play.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                play.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("gem_980"))
                        .setType(BillingClient.SkuType.INAPP).build(), (r, details) -> play.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).setObfuscatedAccountId(order).build()));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        UnityHost.settle(200);
        assertEquals("created", StubServer.orderStatus(order));

        activity.login(UnityHost.GAME_OBJECT); // auto login with the stored key
        assertEquals("0", UnityHost.await("AGHomeLoginCallback").getString("returnCode"));
        // verified and consumed; the result goes to the handler of the last pay
        assertEquals("0", UnityHost.await("AGHomePayCallback").getString("returnCode"));
        assertEquals("paid", StubServer.orderStatus(order));
    }
}
