/*
 * Stand-in for the SDK's servers (accounts, pay, QR login, event log): the endpoints and what they
 * keep in memory. StubServer does the transport (handshake, 3DES bodies, envelope) and hands each
 * call here with its parameters, keys lower-cased; each method answers the envelope's data, or
 * throws Fail for a non-zero code.
 *
 * Parameters beyond what the SDK's first commit sends, read here by these names:
 * - email endpoints: flowId (from /basic/email/init), email (the JSON text the SDK builds:
 *   cipherUserInfo, cipherTextType, hash = upper-case MD5 of the address), code (the email code),
 *   password, and for picChecklogin / picCheckSendCode captcha (the text PicCaptchaDialog hands
 *   back, {"tyData":{"ticket","randStr"}}). Password login asks for the picture check after
 *   email.picCheckAfter wrong passwords.
 * - QR login: qrcode, the text read from the code (StubServer.newQrCode makes one known).
 * - googlePayVerify finds the order among the values of inAppPurchaseData (its
 *   obfuscatedAccountId is the payOrderNo the SDK set on the billing flow).
 * Google and Facebook accounts are keyed by the token the sign-in hands over (one per user).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps all of the server's state in memory: accounts, channel bindings, sign-ins, autokeys,
 * tickets, email flows and codes, captcha tickets, QR codes, orders and log events. Each endpoint
 * path goes through call, which returns the data, returns null for a path it does not serve, or
 * throws Fail with a code. Sign-in endpoints find or create an Account, and login records it in
 * signedIn under the caller's device (Req.where), where answer then issues a new autokey and
 * ticket. Binding, pay, QR and ticket calls look that device up through current, so they work only
 * after a login from the same device. Email calls need a flowId from /basic/email/init, and
 * checkCode accepts only the code that sendCode stored for that flow and address, removing it on
 * success. User ids and order numbers share one counter, and login records the sign-in before it
 * throws HAVE_SUPPLEMENT for an account with open supplement orders.
 */
final class Endpoints {
    // The stand-in's own codes; -4100605, -4100611, 601, -10310514 and -10310522 are the SDK's.
    static final int NOT_LOGGED_IN = -4100600, BAD_REQUEST = -4100601, BAD_AUTOKEY = -4100602,
            WRONG_PASSWORD = -4100603, EMAIL_TAKEN = -4100604, BAD_EMAIL_CODE = -4100605,
            NO_SUCH_EMAIL = -4100606, PIC_CHECK = -4100607, SWITCHED_OFF = -4100608,
            HAVE_SUPPLEMENT = -4100611, HAS_BIND = 601, BAD_QRCODE = -4100620,
            UNKNOWN_PRODUCT = -10310501, UNKNOWN_ORDER = -10310510, ALREADY_PAID = -10310514,
            HAVE_PAYPREPARE = -10310522;

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One call: its parameters, the handshake session (null before one) and two headers. */
    static final class Req {
        final Map<String, String> p;
        final StubServer.Session session;
        final String appId, lang;

        Req(Map<String, String> p, StubServer.Session session, String appId, String lang) {
            this.p = p;
            this.session = session;
            this.appId = appId == null ? "" : appId;
            this.lang = lang == null ? "" : lang;
        }

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        String need(String k) {
            String v = get(k);
            if (v.isEmpty()) {
                throw new Fail(BAD_REQUEST, "missing " + k);
            }
            return v;
        }

        /** Where the call comes from: the server-issued device id, or the session before one. */
        String where() {
            String d = get("deviceid").isEmpty() ? get("epdeviceid") : get("deviceid");
            if (d.isEmpty() && session != null) {
                d = session.deviceId.isEmpty() ? "token:" + session.token : session.deviceId;
            }
            return d;
        }
    }

    static final class Account {
        final String userId;
        final boolean guest;
        final Map<String, String> bound = new LinkedHashMap<>(); // company id -> third-party user id
        final List<String> supplements = new ArrayList<>(); // unfinished supplement orders
        String password;
        int failures; // wrong passwords since the last good one
        int type; // company id of the last login, 0 for guest

        Account(String userId, boolean guest) {
            this.userId = userId;
            this.guest = guest;
        }
    }

    static final class Order {
        final String orderId, userId, productId, areaId, traceNo, orderType, ext, clientExt;
        String status = "created", supplementOf, googleOrderId;

        Order(String orderId, String userId, String productId, String areaId, String traceNo,
              String orderType, String ext, String clientExt) {
            this.orderId = orderId;
            this.userId = userId;
            this.productId = productId;
            this.areaId = areaId;
            this.traceNo = traceNo;
            this.orderType = orderType;
            this.ext = ext;
            this.clientExt = clientExt;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    // login_type position (from the right) -> company id, as SelectModeDialog and GuestUpgradeDialog read them
    private static final String[][] CHANNELS = {{"2", "503"}, {"3", "502"}, {"4", "504"}, {"6", "505"},
            {"7", "506"}, {"8", "588"}};

    final JsonObject config;
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, String> guests = new HashMap<>(); // device id -> guest account
    final Map<String, String> channels = new HashMap<>(); // company:third-party id -> account
    final Map<String, String> signedIn = new HashMap<>(); // device id -> account signed in there
    final Map<String, String> autokeys = new HashMap<>(); // autokey -> user id
    final Map<String, JsonObject> tickets = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, String> areas = new HashMap<>(); // user id -> area of loginarea
    final Map<String, String> flows = new HashMap<>(); // email flowId -> device id
    final Map<String, String[]> codes = new HashMap<>(); // flowId -> {email, code}
    final Map<String, String> lastCode = new HashMap<>(); // email -> last code sent
    final Map<String, String> captchas = new HashMap<>(); // captcha ticket -> randstr
    final Map<String, String[]> qrcodes = new HashMap<>(); // code -> {status, user id}
    final List<JsonObject> logEvents = new ArrayList<>();
    private long lastId = 10000000;

    Endpoints(JsonObject config) {
        this.config = config;
    }

    /** The data of a POST endpoint, or null for a path this server does not serve. */
    JsonElement call(String path, Req r) {
        switch (path) {
            case "/fh/basic/getClientConfig": {
                JsonObject d = new JsonObject();
                // a device seen before sends its id back; a new one gets one
                String id = r.get("deviceidserv");
                d.addProperty("deviceIdServ", id.isEmpty() ? "DS" + hex(8) : id);
                d.add("config", client().deepCopy());
                return d;
            }
            case "/agreement/user": {
                JsonObject d = new JsonObject();
                for (Map.Entry<String, JsonElement> e : config.getAsJsonObject("agreement").entrySet()) {
                    d.addProperty(e.getKey(), e.getValue().getAsString() + "?lang=" + r.lang);
                }
                return d;
            }
            case "/fh/basic/getarealist":
                return listFor(r, "areaList", "areas");
            case "/fh/basic/getProductList":
                return listFor(r, "productList", "products");
            case "/nation/account/nationguestlogin": {
                String device = r.need("deviceid");
                Account a = accounts.get(guests.get(device));
                if (a == null) {
                    a = newAccount(true);
                    guests.put(device, a.userId);
                }
                return login(r, a, 0, null);
            }
            case "/nation/account/nationlogin": {
                String company = r.need("companyid");
                if (!company.equals("502") && !company.equals("503")) {
                    throw new Fail(BAD_REQUEST, "companyId " + company);
                }
                return channelLogin(r, company, r.need(company.equals("502") ? "googletoken" : "facebooktoken"));
            }
            case "/nation/account/twitterlogin":
                r.need("accesstoken");
                return channelLogin(r, "505", r.need("thirduserid"));
            case "/nation/account/linelogin":
                r.need("linetoken");
                return channelLogin(r, "506", r.need("thirduserid"));
            case "/nation/account/appleidlogin":
                r.need("appletoken");
                return channelLogin(r, "504", r.need("userid"));
            case "/nation/account/nationgooglebind":
                return bind(r, "502", r.need("googletoken"));
            case "/nation/account/nationfacebookbind":
                return bind(r, "503", r.need("facebooktoken"));
            case "/nation/account/twitterBind":
                r.need("accesstoken");
                return bind(r, "505", r.need("thirduserid"));
            case "/nation/account/lineBind":
                r.need("linetoken");
                return bind(r, "506", r.need("thirduserid"));
            case "/nation/account/appleIdBind":
                r.need("appletoken");
                return bind(r, "504", r.need("userid"));
            case "/nation/account/emailBind": {
                JsonObject d = bind(r, "588", checkCode(r));
                if (!r.get("password").isEmpty()) {
                    current(r).password = r.get("password");
                }
                return d;
            }
            case "/nation/account/queryUnbindCompanyIds": {
                Account a = current(r);
                String types = client().get("login_type").getAsString();
                JsonArray ids = new JsonArray();
                for (String[] c : CHANNELS) {
                    int n = Integer.parseInt(c[0]);
                    if (types.length() >= n && types.charAt(types.length() - n) == '1' && !a.bound.containsKey(c[1])) {
                        ids.add(c[1]);
                    }
                }
                JsonObject d = new JsonObject();
                d.add("unbindCompanyIds", ids);
                return d;
            }
            case "/nation/account/loginConfirm": {
                Account a = current(r);
                return login(r, a, a.type, null);
            }
            case "/fh/account/loginauto": {
                String user = r.need("user_id"), key = r.need("autokey");
                if (!user.equals(autokeys.get(key)) || !accounts.containsKey(user)) {
                    throw new Fail(BAD_AUTOKEY, "autokey is not valid");
                }
                return login(r, accounts.get(user), accounts.get(user).type, key);
            }
            case "/fh/account/logout": {
                String user = r.need("user_id");
                if (!user.equals(autokeys.get(r.get("autokey")))) {
                    throw new Fail(BAD_AUTOKEY, "autokey is not valid");
                }
                autokeys.remove(r.get("autokey"));
                signedIn.remove(r.where(), user);
                return new JsonObject();
            }
            case "/fh/basic/loginarea": {
                String user = r.need("userid");
                if (!accounts.containsKey(user)) {
                    throw new Fail(NOT_LOGGED_IN, "unknown user " + user);
                }
                areas.put(user, r.need("area"));
                JsonObject d = new JsonObject();
                d.addProperty("userid", user);
                d.addProperty("area", areas.get(user));
                return d;
            }
            case "/fh/open/getticket": { // the decrypted query of the GET
                JsonObject d = new JsonObject();
                d.addProperty("ticket", ticket(current(r).userId, r.need("appid"), r.get("areaid")));
                return d;
            }
            case "/basic/email/init": {
                String flowId = "F" + hex(8);
                flows.put(flowId, r.where());
                JsonObject d = new JsonObject();
                d.addProperty("flowId", flowId);
                return d;
            }
            case "/basic/email/sendCode":
            case "/basic/email/picCheckSendCode":
                return sendCode(r, path.endsWith("picCheckSendCode"));
            case "/nation/account/register": {
                on("emailRegister");
                if (channels.containsKey("588:" + email(r))) {
                    throw new Fail(EMAIL_TAKEN, "email already registered");
                }
                String address = checkCode(r);
                Account a = newAccount(false);
                a.password = r.need("password");
                a.bound.put("588", address);
                channels.put("588:" + address, a.userId);
                return login(r, a, 588, null);
            }
            case "/nation/account/login":
            case "/nation/account/picChecklogin": {
                on("emailPwdLogin");
                flow(r);
                Account a = emailAccount(email(r));
                if (path.endsWith("picChecklogin")) {
                    captcha(r);
                } else if (a.failures >= config.getAsJsonObject("email").get("picCheckAfter").getAsInt()) {
                    throw new Fail(PIC_CHECK, "picture check needed");
                }
                if (!r.need("password").equals(a.password)) {
                    a.failures++;
                    throw new Fail(WRONG_PASSWORD, "wrong email or password");
                }
                a.failures = 0;
                return login(r, a, 588, null);
            }
            case "/nation/account/emailLogin": {
                on("emailCodeLogin");
                String address = checkCode(r);
                Account a = accounts.get(channels.get("588:" + address));
                if (a == null) { // a code login makes the account
                    a = newAccount(false);
                    a.bound.put("588", address);
                    channels.put("588:" + address, a.userId);
                }
                return login(r, a, 588, null);
            }
            case "/nation/account/resetPassword": {
                on("emailResetPwd");
                Account a = emailAccount(email(r));
                checkCode(r);
                a.password = r.need("password");
                a.failures = 0;
                return login(r, a, 588, null);
            }
            case "/pay/payprepare":
                return payPrepare(r);
            case "/pay/googlePayVerify":
                return verify(r);
            case "/pay/querySupplementOrderList": {
                JsonArray list = new JsonArray();
                for (String id : current(r).supplements) {
                    Order o = orders.get(id);
                    JsonObject j = new JsonObject();
                    j.addProperty("payOrderNo", o.orderId);
                    j.addProperty("areaId", o.areaId);
                    j.addProperty("productId", o.productId);
                    j.addProperty("payChannelCode", "google");
                    list.add(j);
                }
                JsonObject d = new JsonObject();
                d.addProperty("supplementOrderList", list.toString()); // a string, as SupplementDialog reads it
                return d;
            }
            case "/web/qrcode/scan":
                return qr(r, "new", "scanned");
            case "/web/qrcode/confirm":
                return qr(r, "scanned", "confirmed");
            case "/web/qrcode/cancel":
                return qr(r, "scanned", "cancelled");
            default:
                return null;
        }
    }

    JsonObject client() {
        return config.getAsJsonObject("clientConfig");
    }

    private JsonObject listFor(Req r, String name, String key) {
        JsonObject d = new JsonObject();
        d.addProperty("appId", r.get("x-app-id"));
        d.add(name, config.get(key).deepCopy());
        return d;
    }

    private Account newAccount(boolean guest) {
        Account a = new Account(String.valueOf(++lastId), guest);
        accounts.put(a.userId, a);
        return a;
    }

    private JsonObject channelLogin(Req r, String company, String thirdId) {
        Account a = accounts.get(channels.get(company + ":" + thirdId));
        if (a == null) {
            a = newAccount(false);
            a.bound.put(company, thirdId);
            channels.put(company + ":" + thirdId, a.userId);
        }
        return login(r, a, Integer.parseInt(company), null);
    }

    /** The account signed in where the call comes from. */
    private Account current(Req r) {
        Account a = accounts.get(signedIn.get(r.where()));
        if (a == null) {
            throw new Fail(NOT_LOGGED_IN, "not logged in");
        }
        return a;
    }

    /** Signs the account in where the call comes from; refused while it has supplement orders open. */
    private JsonObject login(Req r, Account a, int type, String autokey) {
        signedIn.put(r.where(), a.userId);
        a.type = type;
        if (!a.supplements.isEmpty()) {
            throw new Fail(HAVE_SUPPLEMENT, "unfinished supplement orders");
        }
        return answer(r, a, autokey);
    }

    private JsonObject answer(Req r, Account a, String autokey) {
        if (autokey == null) {
            autokey = "AK" + hex(16);
            autokeys.put(autokey, a.userId);
        }
        JsonObject d = new JsonObject();
        d.addProperty("userid", a.userId);
        d.addProperty("autokey", autokey);
        d.addProperty("guestId", a.guest && a.bound.isEmpty() ? a.userId : "");
        d.addProperty("ticket", ticket(a.userId, r.appId, areas.getOrDefault(a.userId, "")));
        d.addProperty("isBind", a.bound.isEmpty() ? 0 : 1);
        d.addProperty("loginType", a.type);
        d.addProperty("activation", "1");
        return d;
    }

    /** Binds a channel account to the account signed in on the device. */
    private JsonObject bind(Req r, String company, String thirdId) {
        Account a = current(r);
        if (channels.containsKey(company + ":" + thirdId) || a.bound.containsKey(company)) {
            throw new Fail(HAS_BIND, "already bound");
        }
        a.bound.put(company, thirdId);
        channels.put(company + ":" + thirdId, a.userId);
        a.type = Integer.parseInt(company);
        return answer(r, a, null);
    }

    private String ticket(String userId, String appId, String areaId) {
        String t = "TK" + hex(16);
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("appId", appId);
        o.addProperty("areaId", areaId);
        tickets.put(t, o);
        return t;
    }

    private void on(String flag) {
        if (client().get(flag).getAsInt() == 0) {
            throw new Fail(SWITCHED_OFF, flag + " is switched off");
        }
    }

    private String flow(Req r) {
        String f = r.need("flowid");
        if (!flows.containsKey(f)) {
            throw new Fail(BAD_REQUEST, "unknown flowId");
        }
        return f;
    }

    /** The address in the SDK's email JSON, checked against its hash. */
    private String email(Req r) {
        JsonObject e = JsonParser.parseString(r.need("email")).getAsJsonObject();
        String address = e.get("cipherUserInfo").getAsString();
        if (!md5(address).equalsIgnoreCase(e.get("hash").getAsString()) || !address.contains("@")) {
            throw new Fail(BAD_REQUEST, "email does not match its hash");
        }
        return address.trim().toLowerCase();
    }

    private Account emailAccount(String address) {
        Account a = accounts.get(channels.get("588:" + address));
        if (a == null) {
            throw new Fail(NO_SUCH_EMAIL, "email not registered");
        }
        return a;
    }

    private JsonObject sendCode(Req r, boolean picChecked) {
        String f = flow(r), address = email(r);
        if (picChecked) {
            captcha(r);
        }
        StringBuilder code = new StringBuilder();
        for (int i = config.getAsJsonObject("email").get("codeLength").getAsInt(); i > 0; i--) {
            code.append(RANDOM.nextInt(10));
        }
        codes.put(f, new String[] {address, code.toString()});
        lastCode.put(address, code.toString());
        System.out.println("[server] email code for " + address + ": " + code);
        JsonObject d = new JsonObject();
        d.addProperty("flowId", f);
        return d;
    }

    /** The address whose code the call carries; the code is used up. */
    private String checkCode(Req r) {
        String f = flow(r), address = email(r);
        String[] c = codes.get(f);
        if (c == null || !c[0].equals(address) || !c[1].equals(r.get("code"))) {
            throw new Fail(BAD_EMAIL_CODE, "wrong email code");
        }
        codes.remove(f);
        return address;
    }

    /** What the captcha page hands its bridge once the picture is solved. */
    String solveCaptcha(String captchaParams, String appId) {
        String ticket = "CT" + hex(12), randstr = hex(4);
        captchas.put(ticket, randstr);
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("appid", appId);
        o.addProperty("captchaParams", captchaParams);
        o.addProperty("ticket", ticket);
        o.addProperty("randstr", randstr);
        return o.toString();
    }

    private void captcha(Req r) {
        JsonObject ty = JsonParser.parseString(r.need("captcha")).getAsJsonObject().getAsJsonObject("tyData");
        if (!ty.get("randStr").getAsString().equals(captchas.remove(ty.get("ticket").getAsString()))) {
            throw new Fail(PIC_CHECK, "picture check failed");
        }
    }

    private JsonObject payPrepare(Req r) {
        Account a = current(r);
        String product = r.need("productid"), trace = r.get("traceno");
        boolean known = false;
        for (JsonElement p : config.getAsJsonArray("products")) {
            known |= p.getAsJsonObject().get("productId").getAsString().equals(product);
        }
        if (!known) {
            throw new Fail(UNKNOWN_PRODUCT, "unknown product " + product);
        }
        JsonObject d = new JsonObject();
        // a supplement order is paid again with order type 2 and its number as trace number
        boolean supplement = r.get("ordertype").equals("2") && a.supplements.contains(trace);
        if (!supplement && !a.supplements.isEmpty()) {
            d.addProperty("resultCode", HAVE_PAYPREPARE);
            d.addProperty("orderId", "");
            return d;
        }
        Order o = newOrder(a.userId, product, r.get("areaid"), trace, r.get("ordertype"), r.get("ext"),
                r.get("client_ext"));
        o.supplementOf = supplement ? trace : null;
        d.addProperty("resultCode", 0);
        d.addProperty("orderId", o.orderId);
        return d;
    }

    Order newOrder(String userId, String product, String area, String trace, String type, String ext, String clientExt) {
        Order o = new Order("GP" + (++lastId), userId, product, area, trace, type, ext, clientExt);
        orders.put(o.orderId, o);
        return o;
    }

    private JsonObject verify(Req r) {
        JsonObject purchase = JsonParser.parseString(r.need("inapppurchasedata")).getAsJsonObject();
        Order o = null;
        for (Map.Entry<String, JsonElement> e : purchase.entrySet()) {
            if (o == null && e.getValue().isJsonPrimitive()) {
                o = orders.get(e.getValue().getAsString());
            }
        }
        if (o == null || (purchase.has("productId") && !purchase.get("productId").getAsString().equals(o.productId))) {
            throw new Fail(UNKNOWN_ORDER, "the purchase names no order of this product");
        }
        if (o.status.equals("paid")) {
            throw new Fail(ALREADY_PAID, "order already paid");
        }
        o.status = "paid";
        o.googleOrderId = r.get("orderid");
        if (o.supplementOf != null) {
            accounts.get(o.userId).supplements.remove(o.supplementOf);
        }
        JsonObject d = new JsonObject();
        d.addProperty("orderId", o.orderId);
        d.addProperty("status", o.status);
        return d;
    }

    private JsonObject qr(Req r, String from, String to) {
        Account a = current(r);
        String code = r.need("qrcode");
        String[] q = qrcodes.get(code);
        if (q == null || !q[0].equals(from) || (q[1] != null && !q[1].equals(a.userId))) {
            throw new Fail(BAD_QRCODE, "QR code unknown or used");
        }
        q[0] = to;
        q[1] = a.userId;
        JsonObject d = new JsonObject();
        d.addProperty("qrcode", code);
        d.addProperty("status", to);
        return d;
    }

    /** Keeps a batch of posted log events and prints one line for it. */
    void log(JsonElement batch) {
        JsonArray events = batch.isJsonArray() ? batch.getAsJsonArray() : new JsonArray();
        if (batch.isJsonObject()) {
            events.add(batch);
        }
        StringBuilder names = new StringBuilder();
        for (JsonElement e : events) {
            logEvents.add(e.getAsJsonObject());
            JsonElement name = e.getAsJsonObject().get("event_name");
            names.append(names.length() == 0 ? "" : ", ").append(name == null ? "?" : name.getAsString());
        }
        System.out.println("[server] log: " + events.size() + " events: " + names);
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
