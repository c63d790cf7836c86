/* Stand-in for the SDK maker's backend (the account, pay, ads and BI collection endpoints, which can't be
 * had here): a small in-memory HTTP server on 127.0.0.1:PORT. It answers each endpoint the code calls in the
 * shape its parser reads ({code, reason, result}), from what was sent and what it stored; it checks no
 * request sign. sdk_config.properties points the SDK at it (ApiBaseUrl, applied in app.eg.util.HttpUtil;
 * XgDataUrl and DataReportStrategyServerUrl for BI). Tests set and read its state through static methods:
 * accounts and ads here, config/keys/pay in BackendPay, BI in BackendBi; reset() clears it all. */
package com.evrivel.ue4.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs an in-memory HTTP service and keeps all account, token, device and code state in static
 * maps, so tests can drive the SDK against it and then inspect or change what it stored. Every
 * request goes through handle, which parses the form (the query string, or the body of a POST
 * outside /bisdk), records it in calls and lastParams, and routes it by path to the test image,
 * BackendPay, BackendBi or account. Handlers reply through ok/err envelopes or a bare int status.
 * handle and every public static method lock Backend.class, so test calls and requests never
 * interleave inside a change. Call start before the first request; reset between cases empties the
 * stored state but keeps the server running.
 */
public final class Backend {

    /**
     * All test JVMs on one machine compete for this one port; start waits while another holds it.
     */
    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    /** A small PNG (4x4, red) it serves, e.g. as a share image. */
    public static final String IMAGE_URL = BASE + "/test/image.png";
    /** Lifetime of a token, in seconds. */
    static final long TOKEN_SECONDS = 7 * 24 * 3600;

    /**
     * Key under which the running server is parked in the system properties, which the whole JVM
     * shares, so a start under another class loader can find and stop it.
     */
    private static final String SERVER_KEY = "eg.backend.server";
    private static HttpServer server;

    /** One account. */
    static final class User {
        /**
         * The uid never changes and is the key in users; email, md5, facebookId and googleId stay
         * null until an account of that kind is added or linked.
         */
        final String uid;
        String email, md5, name, facebookId, googleId;

        User(String uid, String name) {
            this.uid = uid;
            this.name = name;
        }
    }

    /** Every request as "METHOD /path", in order. */
    public static final List<String> calls = new ArrayList<>();
    /**
     * Path to the parameters of its latest request; each new request to the path replaces the
     * entry.
     */
    static final Map<String, Map<String, String>> lastParams = new HashMap<>();
    /**
     * Insertion order makes find return the earliest-created account that matches.
     */
    static final Map<String, User> users = new LinkedHashMap<>();
    /** device id -> relate type (2 EG account, 3 Facebook, 4 Google); absent = never linked (1004). */
    public static final Map<String, Integer> devices = new HashMap<>();
    /** device id -> its guest uid. */
    static final Map<String, String> guests = new HashMap<>();
    /** token -> {uid, expireTime (epoch s)} */
    static final Map<String, String[]> tokens = new HashMap<>();
    /**
     * uid to unread FAQ message count; a uid with no entry reads as 0.
     */
    static final Map<String, Integer> unread = new HashMap<>();
    /**
     * E-mail to the six-digit code issued last for it; a newer code replaces the older one.
     */
    static final Map<String, String> codes = new HashMap<>();
    /** The id android_id/gene issues: one per reset (the client sends nothing that tells devices apart). */
    static String androidId;
    /**
     * reset does not touch these counters, so ids keep growing within a class loader: a run that
     * created 10001 and 10002 gets 10003 as its next uid after a reset.
     */
    private static int nextUid, nextAndroidId;

    private Backend() {
    }

    // ---- start, reset and what tests read and set

    /** Starts the server once per class loader, taking the port over from another loader's (another test class). */
    public static synchronized void start() {
        if (server == null) {
            // HttpServer is a JDK class, so a server started under another class loader still
            // passes the instanceof check.
            Object other = System.getProperties().get(SERVER_KEY);
            if (other instanceof HttpServer) {
                ((HttpServer) other).stop(0);
            }
            // another test JVM on this machine may hold the fixed port: wait for it (up to 15 minutes)
            for (int tries = 0; server == null; tries++) {
                try {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                } catch (IOException e) {
                    // The busy notice is printed only after the first failed attempt.
                    if (tries == 0) System.out.println("[backend] port " + PORT + " is busy (another test run?)");
                    if (tries > 1800) throw new IllegalStateException("backend stand-in can't listen on " + PORT, e);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException stop) {
                        throw new IllegalStateException(stop);
                    }
                }
            }
            // A single context on "/" catches every path; handle does the routing.
            server.createContext("/", Backend::handle);
            server.start();
            // Parked here so that a later start under another loader stops this server and takes
            // the port over.
            System.getProperties().put(SERVER_KEY, server);
        }
    }

    /** Forgets everything it stored. */
    public static synchronized void reset() {
        // The server keeps running and the uid and android-id counters are kept; only the stored
        // data is cleared, here and in BackendPay and BackendBi.
        calls.clear();
        lastParams.clear();
        users.clear();
        devices.clear();
        guests.clear();
        tokens.clear();
        unread.clear();
        codes.clear();
        androidId = null;
        BackendPay.reset();
        BackendBi.reset();
    }

    /** The parameters of the last request to the path (e.g. "/uout/auth/email"), or null. */
    public static synchronized Map<String, String> params(String path) {
        // The key is the path without its query string; null when the path has not been requested
        // since the last reset.
        return lastParams.get(path);
    }

    public static synchronized int count(String path) {
        int n = 0;
        for (String call : calls) {
            // Matches the method-less suffix, so a GET and a POST to "/uout/auth/email" give 2;
            // "/uout/new_relate/email" does not match, because the space must come right before
            // the path.
            if (call.endsWith(" " + path)) n++;
        }
        return n;
    }

    public static synchronized String addEmailAccount(String email, String password) {
        // The e-mail also becomes the display name.
        User user = newUser(email);
        user.email = email;
        // Stores the MD5 of the password, and login compares it with the "password" parameter as
        // sent, so logging in succeeds only when the client sends that MD5 hex.
        user.md5 = md5(password);
        return user.uid;
    }

    public static synchronized String addFacebook(String facebookId, String name) {
        User user = newUser(name);
        user.facebookId = facebookId;
        return user.uid;
    }

    public static synchronized String addGoogle(String googleUserId, String name) {
        User user = newUser(name);
        user.googleId = googleUserId;
        return user.uid;
    }

    public static synchronized String uidOfEmail(String email) {
        User user = find("email", email);
        return user == null ? null : user.uid;
    }

    public static synchronized String passwordMd5(String email) {
        User user = find("email", email);
        return user == null ? null : user.md5;
    }

    public static synchronized void setName(String uid, String name) {
        // users.get returns null for an unknown uid, so this call throws NullPointerException.
        users.get(uid).name = name;
    }

    public static synchronized Integer relateType(String deviceId) {
        // null means the device was never linked; new_relate_type then answers 1004.
        return devices.get(deviceId);
    }

    public static synchronized void linkDevice(String deviceId, int relateType) {
        devices.put(deviceId, relateType);
    }

    public static synchronized String guestUid(String deviceId) {
        return guests.get(deviceId);
    }

    /** The latest token of the uid that is still valid, or null. */
    public static synchronized String tokenOf(String uid) {
        String found = null;
        for (Map.Entry<String, String[]> t : tokens.entrySet()) {
            // Keeps the last valid match in the HashMap's iteration order; when a uid has only one
            // valid token, that token is the answer.
            if (t.getValue()[0].equals(uid) && tokenValid(t.getKey())) found = t.getKey();
        }
        return found;
    }

    public static synchronized String uidOfToken(String token) {
        // A plain lookup that ignores expiry; tokenValid checks expiry.
        String[] t = tokens.get(token);
        return t == null ? null : t[0];
    }

    public static synchronized boolean tokenValid(String token) {
        String[] t = tokens.get(token);
        // t[1] holds the expiry in epoch seconds as a string; the token stays valid through that
        // second itself.
        return t != null && Long.parseLong(t[1]) >= now();
    }

    /** The token's expireTime goes into the past: the server answers -4 for it. */
    public static synchronized void expireToken(String token) {
        // Moving the expiry to now minus one second makes tokenValid false immediately; an unknown
        // token throws NullPointerException.
        tokens.get(token)[1] = String.valueOf(now() - 1);
    }

    public static synchronized void expireAll() {
        for (String[] t : tokens.values()) t[1] = String.valueOf(now() - 1);
    }

    public static synchronized void setUnread(String uid, int n) {
        unread.put(uid, n);
    }

    /** The code send_code or a reset mail sent to the address, or null. */
    public static synchronized String lastCode(String email) {
        return codes.get(email);
    }

    // ---- ads (state in BackendPay; pay in BackendPay, BI in BackendBi)

    /** The adverts uout/ad/get returns, a JSON array of objects each with an "id". */
    public static synchronized void setAds(String jsonArray) {
        // Stored as the raw string; nothing here parses or checks it.
        BackendPay.ads = jsonArray;
    }

    /** kind screen|excitation|banner, key "1" (interval after success) or "2" (after failure), in ms. */
    public static synchronized void setAdInterval(String kind, String key, long ms) {
        try {
            // optJSONObject is null when the kind is absent, and then an empty object is put in;
            // setAdInterval("banner", "1", 30000) on an empty config gives {"banner":{"1":30000}},
            // and further keys add to that object.
            BackendPay.adConfig.put(kind, BackendPay.adConfig.optJSONObject(kind) == null ? new JSONObject()
                    : BackendPay.adConfig.getJSONObject(kind));
            BackendPay.adConfig.getJSONObject(kind).put(key, ms);
        } catch (JSONException e) {
            // JSON errors surface as unchecked exceptions, so tests need no throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    /** section banner|excitation|screen: {source, account{APPID}, adIdConfig} (adIdConfigJson an object or null). */
    public static synchronized void setAdSource(String section, String source, String appId, String adIdConfigJson) {
        try {
            // Replaces the whole section; setAdSource("banner", "s", "a1", null) stores
            // {"source":"s","account":{"APPID":"a1"},"adIdConfig":{}}.
            BackendPay.adSources.put(section, new JSONObject().put("source", source)
                    .put("account", new JSONObject().put("APPID", appId))
                    .put("adIdConfig", new JSONObject(adIdConfigJson == null ? "{}" : adIdConfigJson)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- the server

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // The body is read before routing for every request, because BI handlers receive the raw
        // bytes.
        byte[] body = readAll(ex.getRequestBody());
        String form = ex.getRequestURI().getRawQuery();
        // BI requests keep their parameters in the query string, while their POST body goes to
        // BackendBi unparsed.
        if (!path.startsWith("/bisdk") && "POST".equals(ex.getRequestMethod())) {
            form = new String(body, StandardCharsets.UTF_8);
        }
        Map<String, String> p = parseForm(form);
        Object answer;
        // The same lock as the synchronized static methods, so a test reading state never sees a
        // request half handled.
        synchronized (Backend.class) {
            // Recorded before routing, so requests that end in 404 or 500 are counted as well.
            calls.add(ex.getRequestMethod() + " " + path);
            lastParams.put(path, p);
            try {
                // Paths are tested in order, so /uout/ad/ reaches BackendPay before account sees
                // it; account answers 404 for any path it does not know.
                answer = path.equals("/test/image.png") ? png()
                        : path.startsWith("/pout/") || path.startsWith("/uout/ad/") ? BackendPay.handle(path, p)
                        : path.startsWith("/bisdk/") || path.startsWith("/strategy/") ? BackendBi.handle(path, p, body)
                        : account(path, p);
            } catch (Exception e) {
                e.printStackTrace();
                // Any handler exception becomes a bare 500 with an empty body.
                answer = 500;
            }
        }
        // an int answer is a bare HTTP status with an empty body, bytes are the test image
        int status = answer instanceof Integer ? (Integer) answer : 200;
        byte[] out = answer instanceof Integer ? new byte[0]
                : answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json");
        // HttpExchange reads -1 as "no body" and 0 as "chunked, length unknown", so an empty
        // answer must pass -1.
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        // Closing the response stream completes the exchange.
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Object account(String path, Map<String, String> p) throws JSONException {
        // The device id from device_id, or from android_id when that is missing; the logins below
        // link it to their relate type.
        String device = deviceOf(p);
        User user;
        switch (path) {
            case "/uout/auth/android_id/gene":
                // Issued once and then repeated until reset; the counter survives reset, so the
                // first run gives "aid-1" and, after a reset, "aid-2".
                if (androidId == null) androidId = "aid-" + (++nextAndroidId);
                return ok(new JSONObject().put("android_id", androidId));
            case "/uout/info/new_relate_type":
                // Reads device_id only, without the android_id fallback that deviceOf applies.
                Integer type = devices.get(p.get("device_id"));
                return type == null ? err(1004, "device not related")
                        : ok(new JSONObject().put("relate_type", String.valueOf(type)));
            case "/uout/auth/android/device":
                String uid = guests.get(device);
                // The first call for a device creates a guest named "Guest" plus uid, such as
                // Guest10001, with newUser true; later calls give a fresh token for the same uid
                // with newUser false. Guest logins don't change the device's relate type.
                if (uid == null) {
                    uid = newUser(null).uid;
                    users.get(uid).name = "Guest" + uid;
                    guests.put(device, uid);
                    return token(users.get(uid), device, true);
                }
                return token(users.get(uid), device, false);
            case "/uout/auth/email":
                user = find("email", p.get("email"));
                if (user == null) return err(1001, "no such account");
                // The stored MD5 is compared with the parameter as sent; success links the device
                // as type 2.
                if (!user.md5.equals(p.get("password"))) return err(1002, "wrong password");
                return relate(device, 2, token(user, device, false));
            case "/uout/auth/regist":
                if (find("email", p.get("email")) != null) return err(1003, "account already exists");
                user = newUser(p.get("email"));
                user.email = p.get("email");
                // The password is stored exactly as sent, which login later compares against.
                user.md5 = p.get("password");
                return relate(device, 2, token(user, device, true));
            case "/uout/auth/facebook":
            case "/uout/auth/google_play":
                boolean fb = path.endsWith("facebook");
                String id = p.get(fb ? "facebook_id" : "google_user_id");
                user = find(fb ? "facebook" : "google", id);
                // Only an id seen for the first time creates an account, named from the nickname,
                // and only then is newUser true; either way the device is linked as 3 (Facebook)
                // or 4 (Google).
                boolean fresh = user == null;
                if (fresh) {
                    user = newUser(p.get(fb ? "nickname" : "google_nickname"));
                    if (fb) user.facebookId = id; else user.googleId = id;
                }
                return relate(device, fb ? 3 : 4, token(user, device, fresh));
            case "/uout/info/get":
                user = users.get(p.get("uid"));
                // Requires a valid token for this same uid through loggedIn; cpUid is the uid with
                // a "cp" prefix.
                if (user == null || !user.uid.equals(loggedIn(p))) return err(-4, "token invalid");
                return ok(new JSONObject().put("userinfo", new JSONObject().put("uid", user.uid)
                        .put("cpUid", "cp" + user.uid).put("showName", user.name)));
            case "/uout/auth/logout":
                // Answers success whether or not the token existed.
                tokens.remove(p.get("access_token"));
                return ok(new JSONObject());
            case "/uout/new_relate/email":
            case "/uout/new_relate/facebook":
            case "/uout/new_relate/google_play":
                user = users.get(p.get("uid"));
                if (user == null) return err(-4, "login first");
                // kind is "email", "facebook" or "google_play"; for lookup, find calls the last
                // "google".
                String kind = path.substring("/uout/new_relate/".length());
                String value = p.get(kind.equals("email") ? "email"
                        : kind.equals("facebook") ? "facebook_id" : "google_user_id");
                User other = find(kind.equals("google_play") ? "google" : kind, value);
                // Linking a value the same account already holds succeeds; only a different owner
                // gets 1003.
                if (other != null && other != user) return err(1003, "already related to another account");
                if (kind.equals("email")) {
                    user.email = value;
                    user.md5 = p.get("password");
                } else if (kind.equals("facebook")) {
                    user.facebookId = value;
                } else {
                    user.googleId = value;
                }
                return relate(device, kind.equals("email") ? 2 : kind.equals("facebook") ? 3 : 4,
                        ok(new JSONObject().put("uid", user.uid)));
            case "/gameusersdk/user/regist_bind":
                user = users.get(p.get("uid"));
                // Checks only that the token is valid, not that it belongs to this uid.
                if (user == null || !tokenValid(p.get("access_token"))) return err(-4, "login first");
                if (find("email", p.get("username")) != null) return err(1003, "account already exists");
                user.email = p.get("username");
                user.md5 = p.get("password");
                return relate(device, 2, ok(new JSONObject().put("uid", user.uid)));
            case "/gameusersdk/user/login":
                user = find("email", p.get("login_name"));
                if (user == null || !user.md5.equals(p.get("password"))) return err(1002, "wrong account or password");
                // This login issues a token without linking the device; the bind flags in the
                // answer are fixed strings.
                String t = newToken(user);
                return ok(new JSONObject().put("userinfo", new JSONObject().put("isBindEmail", "1")
                        .put("isBindPhone", "0").put("isBindEgAccount", "1").put("shortUid", "cp" + user.uid)
                        .put("uid", user.uid)
                        .put("username", user.email).put("accessToken", t)));
            case "/uout/auth/send_code":
                if (find("email", p.get("email")) == null) return err(1001, "no such account");
                // floorMod yields 0..899999, so the code always has six digits, from 100000 to
                // 999999.
                codes.put(p.get("email"), String.valueOf(100000 + Math.floorMod(UUID.randomUUID().hashCode(), 900000)));
                return ok(new JSONObject());
            case "/uout/auth/check_code":
                String sent = codes.get(p.get("email"));
                // A matching code is not used up; it stays valid until it is replaced or reset.
                if (sent == null || !sent.equals(p.get("code"))) return err(1005, "wrong code");
                return ok(new JSONObject().put("uid", find("email", p.get("email")).uid));
            case "/uout/auth/reset_pw":
                // The uid parameter may hold a uid or an e-mail address.
                user = users.containsKey(p.get("uid")) ? users.get(p.get("uid")) : find("email", p.get("uid"));
                String pw = p.get("new_pw");
                boolean mail = pw.contains("@");    // an account and its e-mail ask for a reset mail (with a code)
                if (user == null || mail && !pw.equals(user.email)) return err(1001, "no such account");
                if (mail) codes.put(pw, String.valueOf(100000 + Math.floorMod(UUID.randomUUID().hashCode(), 900000)));
                else user.md5 = pw;
                return ok(new JSONObject().put("uid", user.uid));
            case "/uout/other/getFaqNewMessageNumber":
                Integer n = unread.get(p.get("uid"));
                return ok(new JSONObject().put("new_message_number", String.valueOf(n == null ? 0 : n)));
            case "/uout/test/device/reset":
                // Test-only path: it drops the device link, the device's guest mapping and that
                // guest's tokens, while the guest account stays in users.
                devices.remove(p.get("device_id"));
                String guest = guests.remove(p.get("device_id"));
                // With no guest on the device, guest is null, equals(null) is false for every
                // entry, and no token is removed.
                tokens.values().removeIf(each -> each[0].equals(guest));
                return ok(new JSONObject());
            default:
                // A bare 404 status, sent with an empty body.
                return 404;
        }
    }

    // ---- helpers shared with BackendPay and BackendBi

    static JSONObject ok(JSONObject result) throws JSONException {
        // code 0 marks success; err answers carry a nonzero code and an empty result object.
        return new JSONObject().put("code", 0).put("reason", "").put("result", result);
    }

    static JSONObject err(int code, String reason) throws JSONException {
        return new JSONObject().put("code", code).put("reason", reason).put("result", new JSONObject());
    }

    /** The uid of a valid token, checked against the uid sent (when sent); null means -4. */
    static String loggedIn(Map<String, String> p) {
        String uid = uidOfToken(p.get("access_token"));
        // A token for uid 10001 sent with uid=10002 gives null; sent with no uid at all, it gives
        // 10001 while it is unexpired.
        boolean match = uid != null && (p.get("uid") == null || uid.equals(p.get("uid")));
        return match && tokenValid(p.get("access_token")) ? uid : null;
    }

    private static byte[] png() {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        // i % 4 is the column and i / 4 the row, so the loop fills all 16 pixels.
        for (int i = 0; i < 16; i++) image.setRGB(i % 4, i / 4, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static long now() {
        return Instant.now().getEpochSecond();
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, 32 characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String deviceOf(Map<String, String> p) {
        String device = p.get("device_id");
        // An empty device_id counts as missing; the result is null when neither parameter is sent.
        return device == null || device.isEmpty() ? p.get("android_id") : device;
    }

    private static User newUser(String name) {
        // uids are decimal strings starting at "10001".
        User user = new User(String.valueOf(10000 + ++nextUid), name);
        users.put(user.uid, user);
        return user;
    }

    private static User find(String kind, String id) {
        // A null id never matches, so accounts with unset fields are never found by null.
        if (id == null) return null;
        for (User user : users.values()) {
            String v = kind.equals("email") ? user.email : kind.equals("facebook") ? user.facebookId : user.googleId;
            if (id.equals(v)) return user;
        }
        return null;
    }

    private static String newToken(User user) {
        // 32 hex characters, a UUID with its dashes removed.
        String token = UUID.randomUUID().toString().replace("-", "");
        // The token expires now plus 604800 seconds, seven days.
        tokens.put(token, new String[]{user.uid, String.valueOf(now() + TOKEN_SECONDS)});
        return token;
    }

    private static JSONObject token(User user, String device, boolean newUser) throws JSONException {
        String token = newToken(user);
        // expireTime and createTime are epoch-second strings; a null device is sent as "".
        return ok(new JSONObject().put("access_token", new JSONObject().put("id", token).put("uid", user.uid)
                .put("expireTime", tokens.get(token)[1]).put("createTime", String.valueOf(now()))
                .put("deviceId", device == null ? "" : device).put("newUser", newUser)));
    }

    private static JSONObject relate(String device, int type, JSONObject answer) {
        // Only a known, non-empty device is linked; a later login of another kind overwrites its
        // type.
        if (device != null && !device.isEmpty()) devices.put(device, type);
        return answer;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> p = new LinkedHashMap<>();
        if (form == null) return p;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            // Keys are kept as sent, and values are URL-decoded, so '+' becomes a space; a bare
            // key maps to "", and a repeated key keeps its last value.
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until end of stream, 4096 bytes at a time.
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
