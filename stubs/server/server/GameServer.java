/*
 * STAND-IN for the app's game server, which can't be had here (README, "Stand-ins"). One small program on loopback
 * that answers every request the app sends, in the shape the app parses, from in-memory state: accounts, users and
 * friends, game lists, turn-based games (Game.java: tile bag, letter values, premium squares, turn order, the app's
 * own word lists), hosted tables, live games on the websockets (Live.java), stats, settings, feedback, dictionary
 * lookups, the word of the day page, the Italian word list download. Nothing persists; the state starts empty.
 *
 * Start it in the same JVM before the app: server.GameServer.start() (idempotent; returns once listening).
 * It listens on 127.0.0.1:443 (HTTPS), 127.0.0.1:80 (HTTP) and 127.0.0.2:443 (the websockets), so it needs root.
 * The app's URLs stay as written: the JVM settings in Surefire's argLine point the host names at loopback
 * (-Djdk.net.hosts.file=src/test/resources/standin-hosts) and trust the stand-in's own certificate, made by keytool at
 * build time (-Djavax.net.ssl.trustStore=target/standin/server.p12, -Dstandin.keystore=the same file).
 * Word lists: -Dstandin.raw (default src/main/res/raw), -Dstandin.italian (default stubs/server/Italian.trie).
 *
 * Requests carry their JSON in the form field or query field "json" (HttpClient); replies are JSON objects.
 * Turn-based moves (named nowhere in the first commit; the email game's gamepost endpoints and the live game's move
 * fields), as GameBoardActivity sends them:
 *   POST .../new/gamepost/{move,pass,swap,resign,chat}/  (also .../new/emailgame/<same> and, for Facebook games,
 *   .../mob_gamepost_v11.php with action MOVE, PASS, SWAP, RESIGN, CHAT)
 *   {authuser, authsecret | fb_sig_user, fb_sig_session_key; gid, pid, move: ["row,col,letter", ...] (a blank as its
 *   letter in lower case), tiles (or swaptiles): "AB*" to swap, msg to chat}
 *   success: check "success", "points", and the game feed's fields (as .../new/gamefeed);
 *   failure: {check:"failure", message, extcode} (1050: a word not in the list, the word first in message).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServer {
    /** Every request and socket message, "METHOD host path" or "WS ...", for a reader of a run. */
    public static final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<String>();
    static final Object LOCK = new Object();
    static final List<User> users = new ArrayList<User>();
    static final Map<String, Game> games = new LinkedHashMap<String, Game>();
    static final List<JSONObject> tables = new ArrayList<JSONObject>();
    static final List<JSONObject> outbox = new ArrayList<JSONObject>();
    static final Map<String, String> googleTokens = new HashMap<String, String>();
    static int nextId = 1000;
    private static HttpsServer https;
    private static HttpServer http;
    static Live sockets;

    /** One account: an e-mail game account (id = its e-mail) or a Facebook account (id = the Facebook user id). */
    public static class User {
        public String id, name, email = "", password = "", guid, uuid, avatar = "1", pin = "";
        public boolean fb;
        public int rating = 1500, bestRating = 1500, delta = 0;
        public long joined = System.currentTimeMillis();
        public final JSONObject settings = new JSONObject();
        public final Set<String> buddies = new LinkedHashSet<String>(), sent = new LinkedHashSet<String>(),
                blocked = new LinkedHashSet<String>(), analysed = new LinkedHashSet<String>();
    }

    private GameServer() {
    }

    /** Starts the three listeners once; later calls return at once. */
    public static synchronized void start() throws Exception {
        if (https != null || System.getProperty("standin.server.running") != null) {
            return;
        }
        SSLContext ctx = sslContext();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        https.createContext("/", GameServer::serve);
        https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(GameServer::daemon));
        https.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", GameServer::serve);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(GameServer::daemon));
        http.start();
        sockets = new Live(new InetSocketAddress("127.0.0.2", 443), ctx);
        sockets.begin();
        System.setProperty("standin.server.running", "y");
    }

    /** Runs the stand-in on its own until the process is stopped (with the JVM settings above). */
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "game-server-stand-in");
        t.setDaemon(true);
        return t;
    }

    /** Stops the listeners and forgets all state. */
    public static synchronized void stop() throws Exception {
        if (https != null) {
            https.stop(0);
            http.stop(0);
            sockets.stop(1000);
            https = null;
            http = null;
            sockets = null;
        }
        synchronized (LOCK) {
            users.clear();
            games.clear();
            tables.clear();
            outbox.clear();
            googleTokens.clear();
        }
        System.clearProperty("standin.server.running");
    }

    /** The server key from the build's PKCS12 file; SunJSSE is warmed up without Conscrypt (SERVER-NOTES pitfall 1). */
    static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("standin.keystore", "target/standin/server.p12")))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) Security.removeProvider("Conscrypt");
        try {
            ctx.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
        }
        return ctx;
    }

    // ---------------------------------------------------------------- accounts, for the runner and the tests

    /** Creates an e-mail game account, as the app's register request does. */
    public static User addUser(String name, String email, String password) {
        synchronized (LOCK) {
            User u = new User();
            u.id = email.toLowerCase();
            u.email = email.toLowerCase();
            u.name = name;
            u.password = password;
            return enrol(u);
        }
    }

    /** A Google access token the stand-in accepts, for the account with this e-mail. */
    public static void addGoogleToken(String token, String email) {
        synchronized (LOCK) {
            googleTokens.put(token, email.toLowerCase());
        }
    }

    /** Adds games the user has bought to analyse (settings us_prouser.pro_analizegamesleft), as a recorded purchase does. */
    public static void addAnalyses(User u, int games) throws Exception {
        synchronized (LOCK) {
            JSONObject pro = u.settings.getJSONObject("us_prouser");
            pro.put("pro_analizegamesleft", Integer.toString(pro.optInt("pro_analizegamesleft") + games));
        }
    }

    /** Sends the signed-in user the word of the day push ("wod.WORD" on the notification socket), as the server does daily. */
    public static void sendWordOfDay(String email, String word) throws Exception {
        synchronized (LOCK) {
            sockets.notice(byName(email), "wod." + word.toUpperCase(), "Word of the day: " + word.toUpperCase(), "");
        }
    }

    /** Mails the server has sent (password reminders, contact mails), newest last. */
    public static List<JSONObject> mails() {
        synchronized (LOCK) {
            return new ArrayList<JSONObject>(outbox);
        }
    }

    static User enrol(User u) {
        u.guid = String.format("%012d", ++nextId); // the app's global ID: 12 digits
        u.uuid = Long.toHexString(Game.RANDOM.nextLong() & Long.MAX_VALUE);
        u.avatar = Integer.toString(1 + Math.abs(u.id.hashCode() % 16));
        try {
            JSONObject gs = new JSONObject();
            gs.put("gs_prefdic", "twl");
            gs.put("gs_ratingrange", "0-3000");
            gs.put("gs_speed", "8");
            u.settings.put("us_gamestart", gs);
            u.settings.put("us_privacy", new JSONObject().put("pvc_disablechat", "n"));
            u.settings.put("us_prouser", new JSONObject().put("pro_analizegamesleft", "0").put("pro_till", ""));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        users.add(u);
        return u;
    }

    static User byName(String nameOrEmail) {
        if (nameOrEmail == null) return null;
        for (User u : users) {
            if (!u.fb && (nameOrEmail.equalsIgnoreCase(u.name) || nameOrEmail.equalsIgnoreCase(u.email))) return u;
        }
        return null;
    }

    static User byGuid(String guid) {
        for (User u : users) if (u.guid.equals(guid)) return u;
        return null;
    }

    static User byId(String id) {
        for (User u : users) if (u.id.equalsIgnoreCase(id)) return u;
        return null;
    }

    /** Finds a player named in a request: guid, e-mail game id, name or Facebook id. */
    static User anyUser(String key) {
        User u = byGuid(key);
        if (u == null) u = byId(key);
        if (u == null) u = byName(key);
        return u;
    }

    static User fbUser(String fbId) {
        User u = byId(fbId);
        if (u == null && fbId.length() > 0) {
            u = new User();
            u.id = fbId;
            u.fb = true;
            String name = fbId.equals(System.getProperty("fb.user.id")) ? System.getProperty("fb.user.name") : null;
            u.name = name != null ? name : "Player " + fbId;
            enrol(u);
        }
        return u;
    }

    /** The caller: e-mail login (authuser/authsecret), Facebook session (fb_sig_user) or api ids (guid/uuid). */
    static User caller(JSONObject in) {
        if (in.has("authuser")) {
            User u = byName(in.optString("authuser"));
            return u != null && u.password.equals(in.optString("authsecret")) ? u : null;
        }
        if (in.optString("fb_sig_user").length() > 0 && in.optString("fb_sig_session_key").length() > 0) {
            return fbUser(in.optString("fb_sig_user"));
        }
        User u = byGuid(in.optString("guid"));
        return u != null && u.uuid.equals(in.optString("uuid")) ? u : null;
    }

    // ---------------------------------------------------------------- transport

    static void serve(HttpExchange ex) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new HashMap<String, String>();
            form(ex.getRequestURI().getRawQuery(), params);
            form(new String(body, "UTF-8"), params);
            JSONObject in = json(params.get("json"));
            if (in == null) in = json(new String(body, "UTF-8").trim());
            if (in == null) in = new JSONObject();
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (!"json".equals(p.getKey()) && !in.has(p.getKey())) in.put(p.getKey(), p.getValue());
            }
            log.add(ex.getRequestMethod() + " " + host + " " + path + " " + in);
            Object out;
            synchronized (LOCK) {
                out = HttpApi.answer(path, in);
            }
            byte[] bytes;
            String type;
            if (out instanceof byte[]) {
                bytes = (byte[]) out;
                type = path.endsWith(".trie") ? "application/octet-stream" : "image/png";
            } else if (out instanceof String) {
                bytes = ((String) out).getBytes("UTF-8");
                type = ((String) out).startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
            } else if (out != null) {
                bytes = out.toString().getBytes("UTF-8");
                type = "application/json; charset=utf-8";
            } else {
                bytes = "{\"check\":\"failure\",\"message\":\"Unknown request\"}".getBytes("UTF-8");
                type = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(out == null ? 404 : 200, bytes.length);
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        } catch (Throwable t) {
            log.add("ERROR " + t);
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void form(String text, Map<String, String> into) {
        if (text == null || text.length() == 0 || text.startsWith("{")) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (value.startsWith("{") || value.startsWith("[")) {
                into.put(key, value);
                continue;
            }
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception ignored) {
            }
            if (!into.containsKey(key) || into.get(key).length() == 0) into.put(key, value);
        }
    }

    /** Parses the "json" field. */
    static JSONObject json(String text) {
        if (text == null || !text.startsWith("{")) return null;
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- small helpers shared by the handlers

    static JSONObject ok() throws Exception {
        return new JSONObject().put("check", "success");
    }

    static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("check", "failure").put("message", message).put("msg", message);
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String newGid() {
        return Integer.toString(++nextId);
    }

    static byte[] png(String key) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x406080 + (key.hashCode() & 0x3f3f3f);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static List<Game> gamesOf(User u) {
        List<Game> list = new ArrayList<Game>();
        for (Game g : games.values()) if (g.seatOf(u) >= 0) list.add(g);
        return list;
    }

    /** Ratings move once a two-player game ends (Elo, K 32); a deleted game moves none. */
    static void gameFinished(Game g) {
        if (g.seats.size() == 2 && !"DELETED".equals(g.reason)) {
            User a = g.seats.get(0).user, b = g.seats.get(1).user;
            double expected = 1 / (1 + Math.pow(10, (b.rating - a.rating) / 400.0));
            double result = g.winner == 0 ? 1 : g.winner == 1 ? 0 : 0.5;
            int change = (int) Math.round(32 * (result - expected));
            a.rating += change;
            b.rating -= change;
            a.delta = change;
            b.delta = -change;
            a.bestRating = Math.max(a.bestRating, a.rating);
            b.bestRating = Math.max(b.bestRating, b.rating);
        }
    }
}
