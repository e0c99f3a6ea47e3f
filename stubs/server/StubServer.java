/*
 * Stand-in for the SDK's servers (accounts, pay, event log, web pages): one HTTPS server on
 * localhost:8443, where the manifest meta-data points the SDK, speaking the protocol as the SDK's
 * own GHomeRequest, Init, GLPostRequest and HttpConnecter speak it: the {code, msg, data} envelope,
 * the RSA handshake that hands out a token for the client's 3DES key, PostSecurity bodies and
 * answers in 3DES under that key, Post (3DES body, plain answer), PostNoSign (plain form, plain
 * answer) and getTicket's GET. X-Signature is not checked. Endpoints holds the endpoints and their
 * state, config.json the configuration; both are fresh at each start(). Tests start and stop it per
 * test class and use the static methods below to change the configuration and read the state.
 * Alone: mvn -q compile exec:java -Dexec.mainClass=server.StubServer
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final int PORT = 8443;
    private static final int TOKEN_INVALID = 18; // the SDK then drops its token and key
    // Post: a 3DES body answered with plain data
    private static final Set<String> PLAIN_ANSWER = Set.of("/fh/basic/loginarea", "/fh/basic/getProductList",
            "/fh/basic/getarealist");

    /** A handshake: the client's 3DES key, kept under the token handed out for it. */
    static final class Session {
        final String token, key, deviceId;

        Session(String token, String key, String deviceId) {
            this.token = token;
            this.key = key;
            this.deviceId = deviceId;
        }
    }

    // Sessions outlive a restart, as the SDK keeps its token in static fields from test class to test class.
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final Object LOCK = new Object();
    private static KeyPair rsa;
    private static HttpsServer http;
    private static ExecutorService pool;
    private static Endpoints state;

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[server] stand-in for the SDK's servers on https://localhost:" + PORT);
        Thread.currentThread().join();
    }

    /** Starts on localhost:8443 with fresh state and configuration; does nothing if running. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        try (Reader in = new InputStreamReader(StubServer.class.getResourceAsStream("/server/config.json"),
                StandardCharsets.UTF_8)) {
            synchronized (LOCK) {
                state = new Endpoints(JsonParser.parseReader(in).getAsJsonObject());
            }
            if (rsa == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                rsa = g.generateKeyPair();
            }
            char[] pass = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream k = new FileInputStream(System.getProperty("tls.serverKeystore", "target/tls/server.p12"))) {
                keys.load(k, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext tls = SSLContext.getInstance("TLS"); // Conscrypt under Robolectric
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", StubServer::exchange);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.start();
            http = s;
        } catch (Exception e) {
            throw new IllegalStateException("the stand-in server did not start", e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    // ---- for tests: the configuration and the state ----

    /** The live configuration (config.json as loaded by start()). */
    public static JsonObject config() {
        return state.config;
    }

    /** Sets one getClientConfig flag, e.g. ("is_show_guest_remark", 1) or ("login_type", "1"). */
    public static void setClientConfig(String key, Object value) {
        synchronized (LOCK) {
            state.client().add(key, value instanceof Number ? new JsonPrimitive((Number) value)
                    : new JsonPrimitive(String.valueOf(value)));
        }
    }

    /** The last email code sent to the address, or null. */
    public static String emailCode(String email) {
        synchronized (LOCK) {
            return state.lastCode.get(email.toLowerCase());
        }
    }

    /** What the captcha page hands PicCaptchaDialog's bridge as "data" once its picture is solved. */
    public static String solveCaptcha(String captchaParams) {
        synchronized (LOCK) {
            return state.solveCaptcha(captchaParams, "");
        }
    }

    /** A new QR login code this server knows, as a game's login screen would show it. */
    public static String newQrCode() {
        synchronized (LOCK) {
            String code = "GQR" + Endpoints.hex(12);
            state.qrcodes.put(code, new String[] {"new", null});
            return code;
        }
    }

    /** new, scanned, confirmed or cancelled; null for an unknown code. */
    public static String qrCodeStatus(String code) {
        synchronized (LOCK) {
            String[] q = state.qrcodes.get(code);
            return q == null ? null : q[0];
        }
    }

    /** Gives the account an unfinished supplement order; returns its payOrderNo. */
    public static String addSupplementOrder(String userId, String productId, String areaId) {
        synchronized (LOCK) {
            Endpoints.Order o = state.newOrder(userId, productId, areaId, "", "1", "", "");
            state.accounts.get(userId).supplements.add(o.orderId);
            return o.orderId;
        }
    }

    /** The account signed in on the device (its deviceIdServ), or null. */
    public static String userOfDevice(String deviceIdServ) {
        synchronized (LOCK) {
            return state.signedIn.get(deviceIdServ);
        }
    }

    /** The device's guest account, or null. */
    public static String guestOf(String deviceIdServ) {
        synchronized (LOCK) {
            return state.guests.get(deviceIdServ);
        }
    }

    /** The account a channel account (company id 502..506, 588 email) belongs to, or null. */
    public static String userOf(String companyId, String thirdUserId) {
        synchronized (LOCK) {
            return state.channels.get(companyId + ":" + thirdUserId);
        }
    }

    /** The area loginarea recorded for the user, or null. */
    public static String loginArea(String userId) {
        synchronized (LOCK) {
            return state.areas.get(userId);
        }
    }

    /** The user a ticket was given to, or null. */
    public static String ticketUser(String ticket) {
        synchronized (LOCK) {
            JsonObject t = state.tickets.get(ticket);
            return t == null ? null : t.get("userId").getAsString();
        }
    }

    /** The user's orders, oldest first. */
    public static List<String> orders(String userId) {
        synchronized (LOCK) {
            List<String> ids = new ArrayList<>();
            state.orders.values().forEach(o -> {
                if (o.userId.equals(userId)) {
                    ids.add(o.orderId);
                }
            });
            return ids;
        }
    }

    /** created or paid; null for an unknown order. */
    public static String orderStatus(String orderId) {
        synchronized (LOCK) {
            Endpoints.Order o = state.orders.get(orderId);
            return o == null ? null : o.status;
        }
    }

    /** The log events posted so far. */
    public static List<JsonObject> logEvents() {
        synchronized (LOCK) {
            return new ArrayList<>(state.logEvents);
        }
    }

    // ---- transport ----

    private static void exchange(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = "application/json; charset=UTF-8", reply;
            int status = 200;
            try {
                synchronized (LOCK) {
                    reply = answer(ex, path, body);
                }
                if (reply == null) {
                    type = "text/html; charset=UTF-8";
                    reply = page(path);
                }
                if (reply == null) {
                    status = 404;
                    reply = "no such page: " + path;
                }
            } catch (Exception e) {
                status = 500;
                reply = e.toString();
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            System.out.println("[server] " + e);
        }
    }

    /** The JSON answer to a call, or null when the path is no endpoint. */
    private static String answer(HttpExchange ex, String path, String body) throws Exception {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        Session session = SESSIONS.get(String.valueOf(ex.getRequestHeaders().getFirst("X-TOKEN")));
        String appId = ex.getRequestHeaders().getFirst("X-APP-ID"), lang = ex.getRequestHeaders().getFirst("X-LANGUAGE");
        try {
            switch (path) {
                case "/fh/basic/publickey": {
                    JsonObject d = new JsonObject();
                    d.addProperty("key", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()));
                    return envelope(0, "", d);
                }
                case "/fh/basic/handshake": {
                    Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
                    Map<String, String> p = form(new String(c.doFinal(Base64.getMimeDecoder().decode(body)),
                            StandardCharsets.UTF_8));
                    String key = p.getOrDefault("randkey", "");
                    if (key.length() < 24) {
                        return envelope(Endpoints.BAD_REQUEST, "randkey needs 24 characters", null);
                    }
                    Session s = new Session("T" + Endpoints.hex(16), key, p.getOrDefault("deviceid", ""));
                    SESSIONS.put(s.token, s);
                    return envelope(0, "", new JsonPrimitive(encrypt(key, "{\"token\":\"" + s.token + "\"}")));
                }
                case "/fh/open/getticket": {
                    session = SESSIONS.get(String.valueOf(query.get("token")));
                    Map<String, String> p = null;
                    try {
                        p = form(decrypt(session.key, query.get("cipher")));
                    } catch (Exception e) { // no session for the token, or another key
                    }
                    if (p == null || !session.token.equals(p.get("token"))) {
                        return envelope(TOKEN_INVALID, "token is not valid", null);
                    }
                    JsonObject d = new JsonObject();
                    d.add("data", state.call(path, new Endpoints.Req(p, session, appId, lang)));
                    return envelope(0, "", new JsonPrimitive(encrypt(session.key, d.toString())));
                }
                case "/captcha/solve": // what the captcha page asks once its picture is solved
                    return state.solveCaptcha(query.getOrDefault("captchaparams", ""), appId);
                case "/report/ge/app":
                    state.log(JsonParser.parseString(body));
                    return envelope(0, "", null);
                default:
                    break;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                return null;
            }
            // PostNoSign sends a plain form (always with several common parameters, so with '&');
            // Post and PostSecurity send it 3DES-encrypted under the session's key, in base64
            boolean secure = !body.isEmpty() && body.indexOf('&') < 0;
            String plain = body;
            if (secure) {
                try {
                    plain = decrypt(session.key, body);
                } catch (Exception e) { // no session for X-TOKEN, or another key
                    return envelope(TOKEN_INVALID, "token is not valid", null);
                }
            }
            JsonElement data = state.call(path, new Endpoints.Req(form(plain), session, appId, lang));
            if (data == null) {
                return null;
            }
            if (secure && !PLAIN_ANSWER.contains(path)) {
                data = new JsonPrimitive(encrypt(session.key, data.toString()));
            }
            return envelope(0, "", data);
        } catch (Endpoints.Fail f) {
            return envelope(f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            return envelope(Endpoints.BAD_REQUEST, "bad request: " + e, null);
        }
    }

    private static String envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o.toString();
    }

    /** The pages the SDK's WebViews load; they only stand for the real ones. */
    private static String page(String path) {
        String title, part = "";
        switch (path) {
            case "/refund":
                title = "Supplement orders";
                break;
            case "/captcha":
                title = "Picture check";
                part = "<button onclick=\"fetch('/captcha/solve'+location.search).then(function(r){return r.text()})"
                        + ".then(function(t){jsBridge.AuthCallback(JSON.stringify({code:0,data:t}))})\">Solve</button>";
                break;
            case "/login/webview/apple":
                title = "Sign in with Apple";
                // the account and its token (as SignInScreen.token("apple", account)) to the dialog's bridge
                part = "<input id=\"account\" placeholder=\"Apple ID\"><button onclick=\"var a=document.getElementById('account').value.trim();"
                        + "if(a)crypto.subtle.digest('SHA-256',new TextEncoder().encode('apple:'+a)).then(function(h){"
                        + "var t=Array.from(new Uint8Array(h),function(b){return('0'+b.toString(16)).slice(-2)}).join('');"
                        + "appleLoginJsBridge.AuthCallback(JSON.stringify({code:0,data:JSON.stringify({appleUserId:a,appleToken:t})}))})\">"
                        + "Sign in</button>";
                break;
            case "/agreement/privacy":
                title = "Privacy agreement";
                break;
            case "/agreement/service":
                title = "User service agreement";
                break;
            default:
                return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + part + "</body></html>";
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(kv.substring(0, i).toLowerCase(Locale.ROOT), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static Cipher des(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return c;
    }

    static String encrypt(String key, String plain) throws Exception {
        return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String key, String base64) throws Exception {
        return new String(des(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
