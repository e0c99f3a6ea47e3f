/*
 * Tests the event log's upload path against a local HttpServer. Each test resets the log's static
 * singletons, calls GalmeRaLog.init with appId 1001, fires events, and reads what the server
 * received from the posts queue, one JSON array per request. The handler answers with the status
 * codes queued in answers, so tests can make an upload fail and then watch the retry. Some tests
 * change the static config fields IS_CACHE and MAX_REPORT_SIZE, and tearDown sets them back.
 */
package com.tellanix.ghomelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalmeRaLogTest {
    private HttpServer server;
    /** Bodies received at /report/ge/app, once answered; empty for a request of the wrong form. */
    private final BlockingQueue<JSONArray> posts = new LinkedBlockingQueue<>();
    /** Status codes to answer with, in turn; 200 once empty. */
    private final Queue<Integer> answers = new ConcurrentLinkedQueue<>();
    private Activity activity;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port; the URL is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The whole body is read before answering. Only a POST with exactly this Content-Type
        // string counts; any other request is recorded as an empty array, which nextPost rejects.
        server.createContext("/report/ge/app", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean ok = "POST".equals(ex.getRequestMethod())
                    && "application/json; charset=UTF-8".equals(ex.getRequestHeaders().getFirst("Content-Type"));
            // poll() returns null once the queue is empty, which turns into a 200 answer.
            Integer code = answers.poll();
            // A length of -1 sends the status with no response body.
            ex.sendResponseHeaders(code == null ? 200 : code, -1);
            ex.close();
            try {
                // The body is queued after the response is sent, so the client has its status by
                // the time a test sees the post. A body that is not a JSON array is also recorded
                // as empty.
                posts.add(ok ? new JSONArray(body) : new JSONArray());
            } catch (Exception e) {
                posts.add(new JSONArray());
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report/ge/app";
        // The log's singletons outlive a test in Robolectric's shared sandbox: start afresh.
        GalmeRaLog.agent = new RealAgent();
        for (Class<?> c : new Class<?>[] {RecordSaver.class, UploadManager.class}) {
            // getDeclaredField throws if a class has no field named instance, which fails setUp
            // before any test runs.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // Nulling the static instance lets the next getInstance build a fresh object with
            // empty state.
            f.set(null, null);
        }
        GalmeRaLogConfig.IS_CACHE = false; // as GHome sets it before init
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A known ANDROID_ID that the first test expects to find in event records.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-1");
    }

    @After
    public void tearDown() {
        server.stop(0);
        GalmeRaLogConfig.IS_CACHE = false;
        // Restored because the cache test lowers it to 2 and the field is static.
        GalmeRaLogConfig.MAX_REPORT_SIZE = 20;
    }

    private void init() {
        Map<String, Object> app = new HashMap<>();
        // The records must echo these values, as appId (an int) and productId.
        app.put("appId", 1001);
        app.put("productId", "galmera_global");
        GalmeRaLog.init(activity, url, app);
    }

    private JSONArray nextPost() throws Exception {
        // Waits up to 10 s; null means nothing arrived, and an empty array means a request of the
        // wrong form or a body that did not parse.
        JSONArray a = posts.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing posted", a);
        assertTrue("not a JSON POST", a.length() > 0);
        return a;
    }

    private JSONObject nextRecord() throws Exception {
        JSONArray a = nextPost();
        // Without the cache each event goes out in its own request, so a post must hold exactly
        // one record.
        assertEquals(1, a.length());
        return a.getJSONObject(0);
    }

    private static Map<String, Object> map(String k, Object v) {
        Map<String, Object> m = new HashMap<>();
        m.put(k, v);
        return m;
    }

    @Test
    public void eventsBeforeInitAreDroppedAfterInitPostedWithAppAndDeviceInfo() throws Exception {
        // None of these four calls happens after init, so none is sent: the first record received
        // is GHome.init.
        GalmeRaLog.onEvent(activity, "GHomeSDKApiCall", map("method", "initialize"), true);
        GalmeRaLog.reportError(activity, "early");
        GalmeRaLog.setDeviceIdServer("early");
        GalmeRaLog.reportAppInfo("u", "u", "u");

        init();
        // The three-argument overload adds the device identifiers (android_id), unlike the
        // four-argument call with false below.
        GalmeRaLog.onEvent(activity, "GHome.init", map("app_trace_id", "t-1"));
        // lifecycle events go without the device identifiers
        GalmeRaLog.onEvent(activity, "GHomeInternationallifeCycle", map("method", "onResume"), false);

        JSONObject r = nextRecord();
        assertEquals("GHome.init", r.getString("event_name"));
        assertEquals("t-1", r.getString("app_trace_id"));
        assertEquals(1001, r.getInt("appId"));
        assertEquals("galmera_global", r.getString("productId"));
        assertEquals(activity.getPackageName(), r.getString("package_name"));
        assertEquals("Android", r.getString("os_name"));
        assertTrue(r.has("device_model"));
        assertEquals("aid-1", r.getString("android_id"));
        // timestamp is ISO-style with a T, while event_time uses a space between date and time.
        assertTrue(r.getString("timestamp").matches("\\d{4}-\\d\\d-\\d\\dT.*"));
        assertTrue(r.getString("event_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The device id set before init was not kept, so the field is present but empty.
        assertEquals("", r.getString("device_id_server"));

        JSONObject life = nextRecord();
        assertEquals("GHomeInternationallifeCycle", life.getString("event_name"));
        assertEquals("onResume", life.getString("method"));
        assertEquals(1001, life.getInt("appId"));
        assertFalse(life.has("android_id"));
    }

    @Test
    public void reportAppInfoAfterLoginSendsTheUserIdsAndLaterEventsCarryThem() throws Exception {
        init();
        // Set before reportAppInfo, so both the info record and the later event carry it.
        GalmeRaLog.setDeviceIdServer("dev-9");
        GalmeRaLog.reportAppInfo("user-7", "user-7", "user-7");
        // Null parameters are accepted and produce an event with no extra fields.
        GalmeRaLog.onEvent(activity, "GHome.login", null);

        JSONObject info = nextRecord();
        assertEquals("user-7", info.getString("idfa"));
        assertEquals("user-7", info.getString("phone_md5"));
        assertEquals("user-7", info.getString("device_id_md5"));
        assertEquals("dev-9", info.getString("device_id_server"));
        assertEquals(1001, info.getInt("appId"));
        assertEquals("Android", info.getString("os_name"));
        assertTrue(info.has("timestamp"));

        JSONObject event = nextRecord();
        assertEquals("GHome.login", event.getString("event_name"));
        assertEquals("user-7", event.getString("idfa"));
        assertEquals("dev-9", event.getString("device_id_server"));
    }

    @Test
    public void reportErrorSendsTheTextAndItsMd5() throws Exception {
        init();
        GalmeRaLog.reportError(activity, "boom");
        // callers pass e.getMessage(), which may be null
        GalmeRaLog.reportError(activity, null);

        JSONObject r = nextRecord();
        assertEquals("boom", r.getString("crashinfo"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest("boom".getBytes(StandardCharsets.UTF_8));
        // %032x pads to 32 hex digits, and signum 1 keeps BigInteger from reading the digest as
        // negative.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), r.getString("crashmd5"));
        assertTrue(r.has("event_time"));
        assertEquals("Error", r.getString("action_type"));
        // Even the null message yields a 32-character crashmd5.
        assertEquals(32, nextRecord().getString("crashmd5").length());
    }

    @Test
    public void anUploadNotAnsweredWith200IsSentAgain() throws Exception {
        // The first upload gets 202; the log treats it as a failure and sends the same record
        // again.
        answers.add(202);
        init();
        GalmeRaLog.onEvent(activity, "e1", null);

        JSONObject first = nextRecord();
        assertEquals("e1", first.getString("event_name"));
        assertTrue(first.has("local_timestamp"));
        JSONObject again = nextRecord();
        assertEquals("e1", again.getString("event_name"));
        // An equal timestamp shows the stored record was resent rather than rebuilt.
        assertEquals(first.getString("timestamp"), again.getString("timestamp"));
    }

    @Test
    public void cachedRecordFileIsKeptWhenItsUploadFailsAndSentWithTheNextPass() throws Exception {
        GalmeRaLogConfig.IS_CACHE = true;
        // With the cache on and a batch size of 2, records leave in pairs: a and b are posted and
        // refused with 500.
        GalmeRaLogConfig.MAX_REPORT_SIZE = 2;
        answers.add(500);
        init();
        GalmeRaLog.onEvent(activity, "a", null);
        GalmeRaLog.onEvent(activity, "b", null);
        JSONArray failed = nextPost();
        assertEquals(2, failed.length());
        assertEquals("a", failed.getJSONObject(0).getString("event_name"));

        GalmeRaLog.onEvent(activity, "c", null);
        // Adding c starts another pass that resends the kept a/b file, still two records ending in
        // b.
        JSONArray resent = nextPost();
        assertEquals(2, resent.length());
        assertEquals("b", resent.getJSONObject(1).getString("event_name"));

        GalmeRaLog.onEvent(activity, "d", null);
        // Only when d fills a second pair do c and d go out together.
        JSONArray next = nextPost();
        assertEquals(2, next.length());
        assertEquals("c", next.getJSONObject(0).getString("event_name"));
        assertEquals("d", next.getJSONObject(1).getString("event_name"));
    }

    @Test
    public void anEventSavedWithItsTimeCarriesTimestampAndEventTime() throws Exception {
        init();
        // The agent's two-argument onEvent saves a record of type 11 that carries both time
        // fields.
        GalmeRaLog.agent.onEvent(activity, "tap");
        JSONObject r = nextRecord();
        assertEquals("tap", r.getString("event_name"));
        assertTrue(r.getString("timestamp").matches("\\d{4}-\\d\\d-\\d\\dT.*"));
        assertTrue(r.has("event_time"));
        assertEquals(11, r.getInt("type"));

        GalmeRaLog.agent.onEventStart(activity, "load");
        GalmeRaLog.agent.onEventEnd(activity, "load");
        // onEventStart and onEventEnd each post a record, typed 9 and 10; the end record carries a
        // non-negative duration.
        assertEquals(9, nextRecord().getInt("type"));
        JSONObject end = nextRecord();
        assertEquals(10, end.getInt("type"));
        assertTrue(end.getLong("duration") >= 0);
    }
}
