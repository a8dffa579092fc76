package server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import server.GameServer.User;

/**
 * Part of the game server stand-in (see GameServer): the two websockets, wss://.../live (live tables and live games)
 * and wss://.../svccon (notifications, "wssntf"). A socket logs in with its query "params" (JSON: guid, uuid). Frames
 * are JSON both ways, in the envelope com.mirenor.playlive.GameState.handleResponse reads:
 * {action, check, data, extcode, msg}. A hosted live table starts its game once it holds numplys players; a move,
 * pass, swap, resign or chat goes to every player of the game with the whole "lxls" state.
 */
final class Live extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<WebSocket, User> live = new ConcurrentHashMap<WebSocket, User>();
    private final Map<WebSocket, User> global = new ConcurrentHashMap<WebSocket, User>();
    private final List<JSONObject> tables = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> invites = new HashMap<String, JSONObject>();
    private ScheduledExecutorService clock;

    Live(InetSocketAddress address, SSLContext ctx) {
        super(address);
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ctx));
    }

    void begin() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("the websocket stand-in did not start");
        clock = Executors.newSingleThreadScheduledExecutor(GameServer::daemon);
        clock.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        if (clock != null) clock.shutdownNow();
        super.stop(timeout);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        GameServer.log.add("WS open " + handshake.getFieldValue("Host") + " " + resource);
        try {
            JSONObject params = new JSONObject();
            int at = resource.indexOf("params=");
            if (at >= 0) {
                String raw = resource.substring(at + 7);
                if (raw.contains("&")) raw = raw.substring(0, raw.indexOf('&'));
                params = new JSONObject(URLDecoder.decode(raw, "UTF-8"));
            }
            synchronized (GameServer.LOCK) {
                User u = GameServer.byGuid(params.optString("guid"));
                if (u == null || !u.uuid.equals(params.optString("uuid"))) {
                    conn.send(reply("login", false, null).put("extcode", "1001").put("msg", "Invalid user").toString());
                    conn.close(1000, "Invalid user");
                    return;
                }
                (resource.startsWith("/svccon") ? global : live).put(conn, u);
                conn.send(reply("login", true, new JSONObject().put("guid", u.guid).put("name", u.name)).toString());
            }
        } catch (Exception e) {
            conn.close(1011, "Bad login");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        global.remove(conn);
        User u = live.remove(conn);
        if (u == null || live.containsValue(u)) return;
        synchronized (GameServer.LOCK) {
            try {
                for (JSONObject t : new ArrayList<JSONObject>(tables)) {
                    if (t.getJSONObject("uid").optString("guid").equals(u.guid)) removeTable(t);
                    else leave(u, t);
                }
            } catch (Exception e) {
                GameServer.log.add("WS ERROR " + e);
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        GameServer.log.add("WS ERROR " + ex);
        if (conn == null) started.countDown();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        GameServer.log.add("WS " + message);
        User me = live.get(conn);
        if (me == null) me = global.get(conn);
        if (me == null) return;
        synchronized (GameServer.LOCK) {
            try {
                JSONObject in = new JSONObject(message);
                handle(conn, me, in.optString("action"), in);
            } catch (Exception e) {
                GameServer.log.add("WS ERROR " + e);
            }
        }
    }

    // ---------------------------------------------------------------- sending

    static JSONObject reply(String action, boolean ok, Object data) throws Exception {
        JSONObject r = new JSONObject().put("action", action).put("check", ok ? "success" : "failure");
        if (data != null) r.put("data", data);
        return r;
    }

    static JSONObject failure(String action, String code, String msg) throws Exception {
        return reply(action, false, null).put("extcode", code).put("msg", msg);
    }

    void toUser(User u, JSONObject message) {
        for (Map.Entry<WebSocket, User> e : live.entrySet()) {
            if (e.getValue() == u && e.getKey().isOpen()) e.getKey().send(message.toString());
        }
    }

    void toAll(JSONObject message) {
        for (WebSocket s : live.keySet()) if (s.isOpen()) s.send(message.toString());
    }

    /** A notification on the user's notification socket: {action:"wssntf", wss:{message, cmd, data, ntfuuid}}. */
    void notice(User u, String cmd, String text, String data) throws Exception {
        JSONObject wss = new JSONObject().put("message", text).put("cmd", cmd).put("data", data)
                .put("ntfuuid", Long.toHexString(Game.RANDOM.nextLong()));
        JSONObject message = new JSONObject().put("action", "wssntf").put("check", "success").put("wss", wss);
        for (Map.Entry<WebSocket, User> e : global.entrySet()) {
            if (e.getValue() == u && e.getKey().isOpen()) e.getKey().send(message.toString());
        }
    }

    /** The game as com.mirenor.playlive.GameState.parseGameState reads it, for one player (only their own rack). */
    static JSONObject lxls(Game g, User to, boolean withChat) throws Exception {
        JSONArray players = new JSONArray();
        for (int i = 0; i < g.seats.size(); i++) {
            Game.Seat s = g.seats.get(i);
            players.put(HttpApi.profile(s.user).put("pid", Turns.pid(i)).put("current_score", Integer.toString(s.score))
                    .put("timeleft", Long.toString(g.timeLeft(i))).put("currentrack", s.user == to ? s.rack.toString() : "")
                    .put("racklen", Integer.toString(s.rack.length())).put("status", s.status));
        }
        JSONArray moveTiles = new JSONArray(), words = new JSONArray();
        for (int n = 0; n < g.turns.size(); n++) {
            Game.Turn t = g.turns.get(n);
            if (!t.tiles.isEmpty()) {
                JSONArray group = new JSONArray();
                for (int[] tile : t.tiles) group.put((n + 1) + "," + tile[0] + "," + tile[1] + "," + (char) tile[2]);
                moveTiles.put(group);
            }
            words.put(new JSONArray().put(Turns.pid(t.seat) + "," + (t.word.length() == 0 ? "-" : t.word) + "," + t.score + "," + t.type));
        }
        JSONObject o = new JSONObject().put("gid", g.gid).put("dic", g.dic).put("starttime", Long.toString(g.started / 1000))
                .put("lastupdate", Long.toString(g.updated / 1000)).put("tilesinbag", Integer.toString(g.bag.size()))
                .put("current_turn", Turns.pid(g.turn)).put("lastmoveid", Integer.toString(g.turns.size())).put("gametype", g.type)
                .put("game_status", g.status).put("gameover_reason", g.reason)
                .put("livegame", new JSONObject().put("duration", Long.toString(g.duration)).put("increament", Long.toString(g.increment)))
                .put("players", players).put("boarddata", new JSONObject().put("movetiles", moveTiles).put("wordsplayed", words));
        if (g.winner >= 0) o.put("winner", new JSONArray().put(Turns.pid(g.winner)));
        if (withChat) {
            JSONArray chat = new JSONArray();
            for (String[] c : g.chat) chat.put(new JSONObject().put("sender", c[2]).put("time", c[1]).put("msg", c[3]));
            o.put("chat", chat);
        }
        return o;
    }

    void toPlayers(Game g, String action, boolean withChat) throws Exception {
        for (Game.Seat s : g.seats) {
            toUser(s.user, reply(action, true, new JSONObject().put("wait", 0).put("lxls", lxls(g, s.user, withChat))));
        }
    }

    Game begin(List<User> players, String dic, long duration, long increment) throws Exception {
        Game g = new Game(GameServer.newGid(), dic, players, true, duration, increment);
        g.type = "LR";
        GameServer.games.put(g.gid, g);
        return g;
    }

    // ---------------------------------------------------------------- actions

    void handle(WebSocket conn, User me, String action, JSONObject in) throws Exception {
        switch (action) {
            case "gethostedgames":
                conn.send(reply(action, true, new JSONObject().put("hostedgames", new JSONArray(tables))).toString());
                return;
            case "hostagame": {
                long duration = in.optLong("duration", 600);
                JSONObject t = new JSONObject().put("gamereqid", GameServer.newGid())
                        .put("uid", new JSONObject().put("guid", me.guid).put("name", me.name).put("avtar", me.avatar).put("usrtype", "h"))
                        .put("live", new JSONObject().put("duration", Long.toString(duration > 0 ? duration : 600)).put("increament", 0))
                        .put("dic", Turns.dic(in)).put("rating", me.rating).put("numplys", in.optInt("numplys", 2))
                        .put("brag", in.optString("brag")).put("ratingrange", in.optString("ratingrange")).put("jndplys", new JSONArray());
                tables.add(t);
                conn.send(reply(action, true, new JSONObject().put("gamereqid", t.getString("gamereqid"))).toString());
                toAll(reply("addhostedgame", true, new JSONObject().put("hostedgames", new JSONArray(tables))));
                return;
            }
            case "joinhostedgame": {
                JSONObject t = table(in.optString("reqgameid"));
                if (t == null) {
                    conn.send(failure(action, "1040", "The table is no longer open").toString());
                    return;
                }
                if (t.getJSONObject("uid").optString("guid").equals(me.guid)) {
                    conn.send(failure(action, "1041", "You can't join your own table").toString());
                    return;
                }
                JSONArray joined = t.getJSONArray("jndplys");
                for (int i = 0; i < joined.length(); i++) if (joined.getJSONObject(i).optString("guid").equals(me.guid)) return;
                joined.put(new JSONObject().put("guid", me.guid).put("name", me.name).put("avtar", me.avatar));
                toAll(reply(action, true, new JSONObject().put("guid", me.guid).put("gamereqid", t.getString("gamereqid"))
                        .put("name", me.name).put("avtar", me.avatar)));
                if (joined.length() + 1 >= t.optInt("numplys", 2)) {
                    List<User> players = new ArrayList<User>();
                    players.add(GameServer.byGuid(t.getJSONObject("uid").optString("guid")));
                    for (int i = 0; i < joined.length(); i++) players.add(GameServer.byGuid(joined.getJSONObject(i).optString("guid")));
                    Game g = begin(players, t.optString("dic"), t.getJSONObject("live").optLong("duration", 600), 0);
                    toPlayers(g, "joinhostedgame", true); // with the game (lxls): the lobby forgets its joined table and opens the board
                    removeTable(t); // after that: a joined table deleted first tells the joiner "Your joined game has been deleted"
                }
                return;
            }
            case "leavehostedgame": {
                JSONObject t = table(in.optString("reqgameid"));
                if (t != null) leave(me, t);
                return;
            }
            case "deletehostedgame": {
                JSONObject t = table(in.optString("reqgameid"));
                if (t != null && t.getJSONObject("uid").optString("guid").equals(me.guid)) removeTable(t);
                else conn.send(failure(action, "1042", "No such table of yours").toString());
                return;
            }
            case "startnewgame": {
                User other = GameServer.byGuid(in.optString("p2uid"));
                if (other == null || !live.containsValue(other)) {
                    conn.send(failure(action, "1043", "The player is not online").toString());
                    return;
                }
                JSONObject lg = in.optJSONObject("livegame");
                String secret = Long.toHexString(Game.RANDOM.nextLong() & Long.MAX_VALUE);
                invites.put(secret, new JSONObject().put("from", me.guid).put("to", other.guid).put("dic", Turns.dic(in))
                        .put("duration", lg == null ? 600 : lg.optLong("duration", 600)).put("increment", lg == null ? 0 : lg.optLong("increament", 0)));
                JSONObject data = new JSONObject().put("wait", 30).put("secret", secret)
                        .put("sender", new JSONObject().put("guid", me.guid).put("name", me.name).put("avtar", me.avatar))
                        .put("livegame", new JSONObject().put("duration", Long.toString(lg == null ? 600 : lg.optLong("duration", 600))));
                toUser(me, reply(action, true, data));
                toUser(other, reply(action, true, data));
                return;
            }
            case "acceptmatch":
            case "cancelmatch": {
                JSONObject invite = invites.remove(in.optString("secret"));
                if (invite == null) {
                    conn.send(failure(action, "1044", "The invitation is gone").toString());
                    return;
                }
                User from = GameServer.byGuid(invite.getString("from")), to = GameServer.byGuid(invite.getString("to"));
                if (action.equals("cancelmatch") || !"y".equals(in.optString("accept", "y"))) {
                    toUser(from, reply("cancelmatch", true, new JSONObject().put("secret", in.optString("secret"))));
                    toUser(to, reply("cancelmatch", true, new JSONObject().put("secret", in.optString("secret"))));
                    return;
                }
                List<User> players = new ArrayList<User>();
                players.add(from);
                players.add(to);
                Game g = begin(players, invite.optString("dic"), invite.optLong("duration"), invite.optLong("increment"));
                toPlayers(g, "acceptmatch", true);
                return;
            }
            case "move":
            case "pass":
            case "swap":
            case "resign":
            case "deletegame":
            case "gamechat":
                play(conn, me, action, in);
                return;
            case "getstats":
                conn.send(reply(action, true, Turns.api(me, in.optJSONArray("accounts")).getJSONArray("data")).toString());
                return;
            case "gettopnbingos":
                conn.send(reply(action, true, Turns.bingos(me)).toString());
                return;
            case "geth2hstats": {
                JSONObject r = Turns.headToHead(in.optJSONObject("uid"));
                conn.send((r.has("data") ? reply(action, true, r.getJSONObject("data")) : failure(action, "1045", r.optString("msg"))).toString());
                return;
            }
            case "chkratingchng":
                conn.send(reply(action, true, Turns.ratingChange(me, GameServer.anyUser(in.optString("other"))).getJSONArray("data")).toString());
                return;
            default:
                conn.send(failure(action, "1000", "Unknown action").toString());
        }
    }

    void play(WebSocket conn, User me, String action, JSONObject in) throws Exception {
        Game g = GameServer.games.get(in.optString("gid"));
        int seat = g == null || !g.live ? -1 : g.seatOf(me);
        if (seat < 0) {
            conn.send(failure(action, "1039", "Invalid game").toString());
            return;
        }
        String error = null;
        switch (action) {
            case "move": error = g.play(seat, Turns.tiles(in.opt("move"))); break;
            case "pass": error = g.pass(seat); break;
            case "swap": error = g.swap(seat, in.optString("swaptiles")); break;
            case "resign": error = g.resign(seat); break;
            case "deletegame":
                if (!g.active()) error = "Game is over";
                else if (g.turns.size() >= 2) error = "The game has begun: resign instead";
                else {
                    g.finish("DELETED", -1);
                    g.winner = -1;
                }
                break;
            default:
                if (!g.active()) {
                    error = "Game is over";
                } else {
                    String[] c = {Integer.toString(g.chat.size() + 1), Long.toString(System.currentTimeMillis() / 1000), Turns.pid(seat), URLDecoder.decode(in.optString("msg"), "UTF-8")};
                    g.chat.add(c);
                    JSONObject data = new JSONObject().put("sender", c[2]).put("time", c[1]).put("msg", c[3]);
                    for (Game.Seat s : g.seats) toUser(s.user, reply(action, true, data));
                    return;
                }
        }
        if (error != null) {
            conn.send(failure(action, error.endsWith("not a valid word") ? "1050" : "1000", error).toString());
            return;
        }
        if (action.equals("deletegame")) {
            for (Game.Seat s : g.seats) toUser(s.user, reply(action, true, new JSONObject().put("gameover_reason", g.reason).put("lxls", lxls(g, s.user, false))));
            return;
        }
        toPlayers(g, action, false);
    }

    /** Ends live games whose player on turn ran out of time. */
    void tick() {
        synchronized (GameServer.LOCK) {
            try {
                for (Game g : new ArrayList<Game>(GameServer.games.values())) {
                    if (g.live && g.checkClock()) toPlayers(g, "move", false);
                }
            } catch (Exception e) {
                GameServer.log.add("WS ERROR " + e);
            }
        }
    }

    JSONObject table(String reqId) {
        for (JSONObject t : tables) if (t.optString("gamereqid").equals(reqId)) return t;
        return null;
    }

    void removeTable(JSONObject t) throws Exception {
        tables.remove(t);
        toAll(reply("deletehostedgame", true, new JSONObject().put("gameid", t.getString("gamereqid"))));
    }

    void leave(User u, JSONObject t) throws Exception {
        JSONArray joined = t.getJSONArray("jndplys");
        for (int i = 0; i < joined.length(); i++) {
            if (joined.getJSONObject(i).optString("guid").equals(u.guid)) {
                joined.remove(i);
                toAll(reply("leavehostedgame", true, new JSONObject().put("guid", u.guid).put("reqgameid", t.getString("gamereqid"))));
                return;
            }
        }
    }
}
