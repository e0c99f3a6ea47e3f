/*
 * Checks GHome calls that MainActivity does not make, recording each callback into results. It
 * covers initialization against a stopped server, initialization against a server that has no
 * client config, host setters, six calls answered as not supported, and a product lookup. A test
 * that stops StubServer leaves the next start to reload the configuration.
 */
package com.galmera.google.api;

import static org.junit.Assert.assertEquals;

import com.galmera.ghomecore.contants.Domain;
import com.norvevan.dn2.MainActivity;
import com.norvevan.dn2.UnityHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** GHome's public API beyond what MainActivity calls. */
@RunWith(RobolectricTestRunner.class)
public class GHomeTest {

    /**
     * Each callback adds one (code, msg, data) row in arrival order; JUnit makes a new instance
     * per test, so the list starts empty.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final IGHomeApi.Callback record = (code, msg, data) -> results.add(new Object[] {code, msg, data});

    @Test
    public void initializeWithoutTheServerAnswersTheNetworkError() throws Exception {
        MainActivity activity = UnityHost.launch();
        // With the server down, the init request cannot connect and is answered -10869560.
        StubServer.stop();
        activity.initialize(UnityHost.GAME_OBJECT, UnityHost.GAME_ID);
        assertEquals("-10869560", UnityHost.await("AGHomeInitCallback").getString("returnCode"));
    }

    @Test
    public void initializeAnswersTheServersRefusalOfTheClientConfig() throws Exception {
        MainActivity activity = UnityHost.launch();
        StubServer.config().remove("clientConfig"); // getClientConfig then answers an error code
        activity.initialize(UnityHost.GAME_OBJECT, UnityHost.GAME_ID);
        String code = UnityHost.await("AGHomeInitCallback").getString("returnCode");
        // Stopped before the assertion so that a failing check still leaves the removed
        // clientConfig to be reloaded on the next start.
        StubServer.stop(); // the next start loads the configuration afresh
        assertEquals("-4100601", code);
    }

    @Test
    public void hostSettersNormaliseToHttps() {
        GHome ghome = GHome.getInstance();
        ghome.setBizHostConfig("http://biz.example");
        ghome.setPayHostConfig("pay.example");
        ghome.setLogHostConfig("https://log.example");
        ghome.setSupplementHostConfig("sup.example");
        ghome.setPicHostConfig("http://pic.example");
        assertEquals("https://biz.example", Domain.HOST);
        assertEquals("https://pay.example", Domain.HOST_PAY);
        assertEquals("https://log.example", Domain.GLOG_LOG_HOST);
        assertEquals("https://sup.example", Domain.SUPPLEMENT_URL_DEFAULT);
        assertEquals("https://pic.example", Domain.WLOGIN_PIC_HOST);
    }

    @Test
    public void unsupportedCallsAnswerNotSupported() {
        MainActivity activity = UnityHost.launch();
        GHome ghome = GHome.getInstance();
        ghome.switchAccount(activity, record);
        ghome.getAreaConfig(activity, record);
        ghome.getProductConfig(activity, record);
        ghome.doExtend(activity, 1, new HashMap<String, String>(), record);
        ghome.checkOrder(activity, record);
        ghome.reorder(activity, record);
        // Gives the callbacks time to arrive before they are counted.
        UnityHost.settle(200);
        // Six calls must give exactly six callbacks, each with -10869613.
        assertEquals(6, results.size());
        for (Object[] r : results) {
            assertEquals(-10869613, r[0]);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void productMsgInfoListsTheStoreProducts() throws Exception {
        MainActivity activity = UnityHost.initialized();
        GHome.getInstance().getProductMsgInfo(activity, Arrays.asList("gem_60", "gem_300"), record);
        UnityHost.settle(1000);
        assertEquals(0, results.get(0)[0]);
        // The data map's "data" entry is a JSON array text, one entry per requested product, with
        // gem_60 first.
        JSONArray products = new JSONArray(((Map<String, String>) results.get(0)[2]).get("data"));
        assertEquals(2, products.length());
        assertEquals("gem_60", products.getJSONObject(0).getString("productId"));
    }
}
