/*
 * Runs the main Unity-facing calls of MainActivity against StubServer and checks both the callback
 * JSON and the server's records. The first test uses the login's userid in its later checks, so
 * login must finish before the ticket, area and product calls. loginArea is not awaited, so the
 * test settles and then asks the server. The other tests check that lifecycle steps reach the
 * server's event log and that the gray switch rewrites the Domain hosts.
 */
package com.norvevan.dn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galmera.ghomecore.contants.Domain;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The core jobs Unity calls on MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    @Test
    public void ticketAreasProductsAndAreaLogin() throws Exception {
        MainActivity activity = UnityHost.initialized();
        activity.login(UnityHost.GAME_OBJECT);
        String userId = UnityHost.await("AGHomeLoginCallback").getString("userid");

        activity.getTicket(UnityHost.GAME_OBJECT, UnityHost.GAME_ID, "7");
        JSONObject ticket = UnityHost.await("AGHomeGetTicketCallback");
        assertEquals("0", ticket.getString("returnCode"));
        // The server resolves the ticket back to a user, which must be the one just logged in.
        assertEquals(userId, StubServer.ticketUser(ticket.getString("ticket")));

        activity.getAreaConfig(UnityHost.GAME_OBJECT);
        JSONObject areas = UnityHost.await("AGHomeGetAreaConfigCallback");
        assertEquals("0", areas.getString("returnCode"));
        // The area list inside the callback's data string must have one entry per area in the
        // server's config.
        assertEquals(StubServer.config().get("areas").getAsJsonArray().size(),
                new JSONObject(areas.getString("data")).getJSONArray("areaList").length());

        activity.getConfigProductsList(UnityHost.GAME_OBJECT);
        JSONObject products = UnityHost.await("AGHomeQueryProductInfoCallback");
        assertEquals("0", products.getString("returnCode"));
        assertTrue(products.getString("data").contains("gem_60"));

        activity.loginArea(UnityHost.GAME_OBJECT, "7", "Seven");
        // No callback is awaited for loginArea, so 1500 ms of settling lets its request reach the
        // server before the server is queried.
        UnityHost.settle(1500);
        assertEquals("7", StubServer.loginArea(userId));
    }

    @Test
    public void lifecycleStepsAreLogged() {
        MainActivity activity = UnityHost.initialized();
        // Lets the launch finish, logging onCreate and the first start, before the lifecycle is
        // driven by hand.
        UnityHost.settle(500);
        activity.onPause();
        activity.onStop();
        activity.onRestart();
        activity.onStart();
        activity.onResume();
        UnityHost.settle(2000);
        List<String> steps = new ArrayList<>();
        for (JsonObject event : StubServer.logEvents()) {
            // Keeps only lifecycle events; containsAll ignores order and duplicates, such as
            // onStart and onResume logged once at launch and again by hand.
            if ("GHomeInternationallifeCycle".equals(event.get("event_name").getAsString())) {
                steps.add(event.get("method").getAsString());
            }
        }
        assertTrue(steps.toString(), steps.containsAll(List.of("onCreate", "onStart", "onResume", "onPause", "onStop", "onReStart")));
    }

    @Test
    public void grayTestEnvSwitchesTheHosts() {
        MainActivity activity = UnityHost.initialized();
        activity.setGrayTestEnv();
        assertEquals("https://biz-gray.example", Domain.HOST);
        assertEquals("https://pay-gray.example", Domain.HOST_PAY);
        assertEquals(Domain.SUPPLEMENT_URL_GRAY, Domain.SUPPLEMENT_URL_DEFAULT);
    }
}
