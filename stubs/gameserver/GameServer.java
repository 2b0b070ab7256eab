// Stand-in for the game's server, which can't be had here: one small HTTP server on this machine
// for everything the app calls (accounts, runtime config, heartbeat, orders, deposit history,
// ads and ad clicks, notices, push pull, install tracking, the tracer's endpoint, the storage
// service's objects and the web pages). Accounts and records live in memory; each answer is
// computed from the request. Every request prints one line, "server: METHOD /path fields".
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class GameServer {
    private final String signKey;
    private final HttpServer http;
    private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private int nextUserId = 1000;
    private final long startSeconds = System.currentTimeMillis() / 1000;
    /** The daily notice's time, "HH:mm", that the runtime config gives. */
    public volatile String clockTime = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 120000));

    /** signKey is the key the app signs its requests with (string com_7725_sdkProtocolToken). */
    public GameServer(int port, String signKey) throws IOException {
        this.signKey = signKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
    }

    public GameServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The fields of every request made to this path, oldest first. */
    public List<Map<String, String>> requests(String path) {
        return requests.getOrDefault(path, Collections.emptyList());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> f = new TreeMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), f);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), f);
        }
        requests.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(f);
        System.out.println("server: " + ex.getRequestMethod() + " " + path + " " + shown(f));
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host.contains("bcebos.com")) {
                storage(ex, host.split(":")[0] + path, body);
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", picture(path));
            } else if (path.startsWith("/page/")) {
                send(ex, 200, "text/html", ("<html><body><h1>" + path.substring(6) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (f.containsKey("sign") && !f.get("sign").equals(sign(f))) {
                json(ex, reply(-100, "bad sign"));
            } else {
                json(ex, route(path, f));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> f) throws Exception {
        String name = f.getOrDefault("username", "").toLowerCase();
        Map<String, String> account = accounts.get(name);
        switch (path) {
            case "/api/user/register":
                if (name.isEmpty() || accounts.containsKey(name)) {
                    return reply(-2, "This account name is taken");
                }
                return user(2, "Registered", login(newAccount(name, f.get("password"), f.get("email"), "7725", "1")));
            case "/api/user/register_quick": {
                String guest = "guest" + (nextUserId + 1);
                String password = Long.toString(System.nanoTime() % 100000000L, 36);
                JSONObject r = user(2, "Guest account made", login(newAccount(guest, password, "", "autoregs", "2")));
                r.getJSONObject("data").put("password", password);
                return r;
            }
            case "/api/user/login":
                if (account == null || !account.get("password").equals(f.get("password"))) {
                    return reply(-1, "Wrong account name or password");
                }
                return user(1, "Logged in", login(account));
            case "/api/user/login_auto":
                if (account == null || account.get("accesstoken").isEmpty() || !account.get("accesstoken").equals(f.get("accesstoken"))) {
                    return reply(-1, "Please log in again");
                }
                return user(5, "Logged in", login(account));
            case "/api/user/openid": {
                String fbName = "fb_" + f.get("openuid");
                Map<String, String> fb = accounts.get(fbName);
                if (fb == null) {
                    fb = newAccount(fbName, md5(fbName + System.nanoTime()), "", "facebook", "2");
                    fb.put("openuid", f.get("openuid"));
                }
                return user(6, "Logged in", login(fb));
            }
            case "/api/user/change_password":
                if (account == null || !account.get("password").equals(md5(f.get("password")))) {
                    return reply(-1, "Wrong old password");
                }
                account.put("password", md5(f.get("newpassword")));
                return user(7, "Password changed", account);
            case "/api/user/forget_password":
                if (account == null || account.get("email").isEmpty() || !account.get("email").equals(f.get("email"))) {
                    return reply(-1, "The e-mail does not match the account");
                }
                return user(11, "The password was sent to " + f.get("email"), account);
            case "/api/user/binding_account": {
                Map<String, String> old = accounts.get(f.getOrDefault("oldusername", "").toLowerCase());
                if (old == null || "1".equals(old.get("is_bind"))) {
                    return reply(-1, "This account can't be bound");
                }
                if (name.isEmpty() || accounts.containsKey(name)) {
                    return reply(-2, "This account name is taken");
                }
                accounts.remove(old.get("username"));
                old.put("username", name);
                old.put("password", md5(f.get("password")));
                old.put("email", f.getOrDefault("email", ""));
                old.put("bind_username", name);
                old.put("is_bind", "1");
                accounts.put(name, old);
                return user(13, "Account bound", old);
            }
            case "/api/user/set_server":
                if (account != null) {
                    account.put("serverid", f.get("serverid"));
                }
                return reply(1, "ok");
            case "/api/user/set_role":
                if (account != null) {
                    account.put("roleid", f.get("roleid"));
                    account.put("rolename", f.get("rolename"));
                }
                return reply(1, "ok");
            case "/api/conf": {
                JSONObject data = new JSONObject()
                        .put("session_id", md5(f.get("phoneid") + startSeconds))
                        .put("timestamp", System.currentTimeMillis() / 1000)
                        .put("fb_site", "http://localhost/page/fans")
                        .put("visible_float", "1")
                        .put("heartbeat_frequency", "300")
                        .put("clockData", new JSONObject().put("time", clockTime).toString())
                        .put("push_adv", new JSONArray().put(new JSONObject()
                                .put("image", "http://localhost/img/exit.png")
                                .put("android_link", "http://localhost/page/promo")));
                return reply(1, "ok").put("data", data);
            }
            case "/api/deposits": {
                JSONArray rows = new JSONArray();
                for (Map<String, String> order : requests("/api/billing/confirm")) {
                    JSONObject o = new JSONObject(order.get("order_data"));
                    if (name.equals(order.getOrDefault("username", "").toLowerCase())) {
                        rows.put(new JSONObject().put("game", order.get("game")).put("paycode", "googleplay")
                                .put("gold", o.optString("gold")).put("money", o.optString("amount") + " " + o.optString("currency"))
                                .put("time", o.optString("payTime")));
                    }
                }
                return reply(1, "ok").put("data", rows);
            }
            case "/api/billing/confirm": {
                JSONObject order = new JSONObject(f.get("order_data"));
                return reply(4, "Order " + order.optString("oid") + " paid: " + order.optString("gold") + " gold");
            }
            case "/api/billing/cancel":
                return reply(1, "Order " + f.get("oid") + " cancelled");
            case "/api/ads/float": {
                JSONArray ads = new JSONArray();
                for (int i = 1; i <= 2; i++) {
                    ads.put(ad(i));
                }
                return reply(1, "ok").put("data", new JSONObject().put("ads", ads)
                        .put("conf", new JSONObject().put("interval", "2").put("maintain", "3")));
            }
            case "/api/ads/fullscreen": {
                JSONArray ads = new JSONArray();
                for (int i = 11; i <= 13; i++) {
                    ads.put(ad(i));
                }
                return reply(1, "ok").put("data", ads);
            }
            case "/api/games/list": {
                int page = Integer.parseInt(f.getOrDefault("page", "1"));
                int limit = Integer.parseInt(f.getOrDefault("limit", "10"));
                JSONArray rows = new JSONArray();
                int total = 12;
                for (int i = (page - 1) * limit + 1; i <= Math.min(total, page * limit); i++) {
                    rows.put(game(i));
                }
                return reply(1, "ok").put("data", new JSONObject().put("next", page * limit < total).put("rows", rows));
            }
            case "/api/games/ads": {
                JSONArray rows = new JSONArray();
                for (int i = 1; i <= 3; i++) {
                    rows.put(new JSONObject().put("game", "game" + i).put("image", "http://localhost/img/game" + i + ".png"));
                }
                return reply(1, "ok").put("data", rows);
            }
            case "/api/games/detail": {
                String alias = f.getOrDefault("alias", "");
                if (!alias.matches("game\\d+")) {
                    return reply(-1, "No such game");
                }
                return reply(1, "ok").put("data", game(Integer.parseInt(alias.substring(4))));
            }
            case "/api/notice":
                return new JSONObject().put("title", "Daily notice for " + f.get("game"))
                        .put("content", "The daily event starts at " + clockTime)
                        .put("image", "http://localhost/img/notice.png");
            case "/push/pull": {
                String imei = f.getOrDefault("imei", "");
                if (imei.isEmpty()) {
                    return new JSONArray();
                }
                return new JSONArray()
                        .put(new JSONObject().put("id", 1).put("title", "Hello " + imei).put("content", "Your daily reward is ready！").put("startTime", startSeconds))
                        .put(new JSONObject().put("id", 2).put("title", "Tomorrow").put("content", "A new event tomorrow").put("startTime", startSeconds + 86400));
            }
            case "/portal/analysis/openreturn/":
                return reply(1, "traced " + f.get("GAME_ID"));
            default:
                // heartbeat, network errors, ad clicks, install tracking and the rest are kept as
                // they came
                return reply(1, "ok");
        }
    }

    /** The storage service: PUT keeps an object's bytes under its bucket host and path, GET gives them back, both with the ETag. */
    private void storage(HttpExchange ex, String key, byte[] body) throws IOException {
        // Only PUT is handled as a write, and the Authorization header is never checked; every
        // other method, DELETE and HEAD included, is answered like a GET with the stored bytes.
        // The storage service differs here: it refuses unsigned writes to a private bucket,
        // removes the object on DELETE, and sends headers without a body on HEAD.
        if ("PUT".equals(ex.getRequestMethod())) {
            objects.put(key, body);
            ex.getResponseHeaders().set("ETag", md5(body));
            send(ex, 200, "application/json", new byte[0]);
        } else if (objects.containsKey(key)) {
            byte[] data = objects.get(key);
            ex.getResponseHeaders().set("ETag", md5(data));
            send(ex, 200, "application/octet-stream", data);
        } else {
            send(ex, 404, "application/json", new JSONObject(Map.of("code", "NoSuchKey", "message", "The specified key does not exist.", "requestId", "0")).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, String> newAccount(String name, String plainPassword, String email, String channel, String isBind) {
        Map<String, String> a = new ConcurrentHashMap<>();
        a.put("userid", String.valueOf(++nextUserId));
        a.put("username", name);
        a.put("password", md5(plainPassword == null ? "" : plainPassword));
        a.put("email", email == null ? "" : email);
        a.put("channel", channel);
        a.put("is_bind", isBind);
        a.put("nickname", name);
        a.put("accesstoken", "");
        a.put("logintime", "");
        accounts.put(name, a);
        return a;
    }

    private Map<String, String> login(Map<String, String> a) {
        a.put("logintime", String.valueOf(System.currentTimeMillis() / 1000));
        a.put("accesstoken", md5(a.get("username") + System.nanoTime()));
        return a;
    }

    private JSONObject user(int code, String message, Map<String, String> a) throws JSONException {
        JSONObject data = new JSONObject();
        for (String k : new String[]{"userid", "username", "nickname", "channel", "logintime", "accesstoken", "openuid", "serverid", "roleid", "rolename", "bind_username"}) {
            data.put(k, a.getOrDefault(k, ""));
        }
        data.put("is_bind", a.get("is_bind")).put("account_status", 1).put("sex", "0").put("game", "velvato")
                .put("sign", md5(a.get("userid") + a.get("logintime") + signKey));
        return reply(code, message).put("data", data);
    }

    private JSONObject ad(int id) throws JSONException {
        return new JSONObject().put("id", String.valueOf(id)).put("pic", "http://localhost/img/ad" + id + ".png")
                .put("link", "http://localhost/page/ad" + id);
    }

    private JSONObject game(int i) throws JSONException {
        return new JSONObject().put("alias", "game" + i).put("name", "Game " + i).put("type", "rpg").put("stars", 4)
                .put("icon", "http://localhost/img/game" + i + ".png").put("link", "http://localhost/page/game" + i)
                .put("sdk_pic", new JSONArray().put(new JSONObject().put("picture", "http://localhost/img/game" + i + "-1.png")));
    }

    private static JSONObject reply(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("a", "");
    }

    /** The signature the app makes (SignUtils): md5 of the sorted name=value pairs and the key. */
    private String sign(Map<String, String> f) {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : f.entrySet()) {
            if (!e.getKey().equals("sign") && !e.getKey().equals("GAID") && !e.getKey().equals("IDFA")) {
                pairs.add(e.getKey() + "=" + e.getValue());
            }
        }
        Collections.sort(pairs);
        return md5(String.join("", pairs) + signKey);
    }

    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f)));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String shown(Map<String, String> f) {
        Map<String, String> shown = new TreeMap<>(f);
        for (String common : new String[]{"mobile", "phoneid", "timestamp", "pvc", "game", "sign", "GAID", "IDFA"}) {
            shown.remove(common);
        }
        return shown.toString();
    }

    private static void json(HttpExchange ex, Object reply) throws IOException {
        send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] b) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
