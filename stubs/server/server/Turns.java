package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import server.GameServer.User;

/**
 * Part of the game server stand-in (see GameServer): turn-based games (lists, feed, creation, hosted tables, moves,
 * nudges, chat) and the stats computed from every game played. Called under GameServer.LOCK.
 *
 * Feed shape (what app.game2.GameData2.parseGameJson reads): messages {cnt, m1: "id~!~time~!~pid~!~text"},
 * movesnode {cnt, x1: "n,p<seat>,<word>,<score>,<r|p|s>"}, boardnode {nodeval: "L,row,col,turn|..." (0-14; a blank
 * in lower case; turn = the move that laid it), lastmovetiles: "row,col,row,col,..."}, gameinfo {p1..p4 (names),
 * p1email.. (player ids), p*status, p*score, p*racklen, p*rack (the caller's own only), myrack ('*' a blank), myturn,
 * currentturnpid, tilesinbag, status A|F, winner, winnerpid, resigned_user, lastmove*, boarddes, bdsqval, tilevalues
 * (unless noboarddes=1), chatStatus, lastupdate "yyyy-MM-dd HH:mm:ss"}.
 */
final class Turns {
    private Turns() {
    }

    static String clean(String s) {
        return s == null ? "" : s.replace(",", " ").replace("|", " ").replace("~", " ");
    }

    static String pid(int seat) {
        return Integer.toString(seat + 1);
    }

    static JSONObject list(User me, boolean archive) throws Exception {
        JSONArray list = new JSONArray();
        for (Game g : GameServer.gamesOf(me)) {
            if (!g.live && g.active() != archive) list.put(entry(me, g));
        }
        return new JSONObject().put("check", "Success").put("count", list.length()).put("useruid", me.id)
                .put("games", list).put("news", new JSONArray()).put("avtar", me.avatar).put("email", me.email);
    }

    static JSONObject entry(User me, Game g) throws Exception {
        JSONObject e = new JSONObject();
        JSONObject players = new JSONObject(), avatars = new JSONObject(), scores = new JSONObject();
        for (int i = 0; i < g.seats.size(); i++) {
            Game.Seat s = g.seats.get(i);
            players.put(pid(i), s.user.id + "," + clean(s.user.name) + "," + s.key);
            avatars.put(s.user.id, s.user.avatar);
            scores.put(pid(i), Integer.toString(s.score));
        }
        int mine = g.seatOf(me);
        Game.Turn last = g.lastTurn();
        e.put("gameid", g.gid).put("dic", g.dic).put("gametype", g.type).put("mid", g.chat.size())
                .put("msgbypid", g.chat.isEmpty() ? "" : g.chat.get(g.chat.size() - 1)[2])
                .put("turnuid", g.active() ? g.seats.get(g.turn).user.id : "")
                .put("canforcewin", "n").put("cannudge", g.active() && g.turn != mine ? "y" : "n")
                .put("lastmove", last == null ? "" : (last.type.equals("p") ? "0" : last.word) + "," + last.type + "," + last.score)
                .put("lastupdate", GameServer.date(g.updated)).put("tilesinbag", Integer.toString(g.bag.size()))
                .put("players", players).put("avtar", avatars).put("score", scores).put("finscore", scores)
                .put("winuid", g.active() ? "" : g.winner >= 0 ? g.seats.get(g.winner).user.id : "-1");
        return e;
    }

    static JSONObject feedReply(User me, JSONObject in) throws Exception {
        Game g = GameServer.games.get(in.optString("gid"));
        if (g == null || g.seatOf(me) < 0) return GameServer.fail("Invalid game").put("extcode", "1039");
        return feed(me, g, !"1".equals(in.optString("noboarddes")));
    }

    static JSONObject feed(User me, Game g, boolean board) throws Exception {
        int mine = g.seatOf(me);
        JSONObject messages = new JSONObject().put("cnt", g.chat.size());
        for (int i = 0; i < g.chat.size(); i++) {
            String[] c = g.chat.get(i);
            messages.put("m" + (i + 1), c[0] + "~!~" + c[1] + "~!~" + c[2] + "~!~" + c[3]);
        }
        JSONObject moves = new JSONObject().put("cnt", Integer.toString(g.turns.size()));
        for (int i = 0; i < g.turns.size(); i++) {
            Game.Turn t = g.turns.get(i);
            moves.put("x" + (i + 1), (i + 1) + ",p" + pid(t.seat) + "," + (t.word.length() == 0 ? "-" : t.word) + "," + t.score + "," + t.type);
        }
        List<String> tiles = new ArrayList<String>();
        for (int turn = 1; turn <= g.turns.size(); turn++) {
            for (int r = 0; r < 15; r++) {
                for (int c = 0; c < 15; c++) {
                    if (g.board[r][c] != 0 && g.placedAt[r][c] == turn) tiles.add(g.board[r][c] + "," + r + "," + c + "," + turn);
                }
            }
        }
        StringBuilder lastTiles = new StringBuilder();
        Game.Turn last = g.lastTurn();
        if (last != null) {
            for (int[] t : last.tiles) lastTiles.append(lastTiles.length() > 0 ? "," : "").append(t[0]).append(",").append(t[1]);
        }
        JSONObject info = new JSONObject();
        for (int i = 0; i < g.seats.size(); i++) {
            Game.Seat s = g.seats.get(i);
            String p = "p" + (i + 1);
            info.put(p, clean(s.user.name)).put(p + "email", s.user.id).put(p + "status", s.status)
                    .put(p + "score", Integer.toString(s.score)).put(p + "racklen", Integer.toString(s.rack.length()))
                    .put(p + "rack", i == mine ? s.rack.toString() : "");
        }
        info.put("gameid", g.gid).put("dictionary", g.dic).put("status", g.status).put("gametype", g.type)
                .put("winner", g.winner >= 0 ? clean(g.seats.get(g.winner).user.name) : "").put("winnerpid", g.winner >= 0 ? pid(g.winner) : "")
                .put("currentturnpid", pid(g.turn)).put("tilesinbag", Integer.toString(g.bag.size()))
                .put("currentturn", Integer.toString(g.turns.size() + 1)).put("myturn", g.active() && g.turn == mine ? "y" : "n")
                .put("myrack", mine >= 0 ? g.seats.get(mine).rack.toString() : "")
                .put("lastmoveword", last == null ? "" : last.word).put("lastmovetype", last == null ? "" : last.type)
                .put("lastmoveplayer", last == null ? "" : clean(g.seats.get(last.seat).user.name)).put("lastmovepoints", last == null ? "" : Integer.toString(last.score))
                .put("chatStatus", g.chatAllowed ? "y,y" : "n,n").put("lastupdate", GameServer.date(g.updated))
                .put("resigned_user", g.resigned >= 0 ? g.seats.get(g.resigned).user.id : "");
        if (board) {
            info.put("boarddes", Game.LAYOUT).put("bdsqval", Game.SQUARES).put("tilevalues", g.valueSpec());
        }
        return new JSONObject().put("messages", messages).put("movesnode", moves)
                .put("boardnode", new JSONObject().put("nodeval", String.join("|", tiles)).put("lastmovetiles", lastTiles.toString()))
                .put("gameinfo", info);
    }

    /** A new game; its players hear of it on their notification socket. */
    static Game start(List<User> players, String dic, String type) throws Exception {
        Game g = new Game(GameServer.newGid(), dic, players, false, 0, 0);
        g.fb = players.get(0).fb;
        g.type = type;
        GameServer.games.put(g.gid, g);
        for (int i = 1; i < players.size(); i++) notify(players.get(i), g, "gbd", players.get(0).name + " started a game with you");
        return g;
    }

    /** A notification as the push carries it: cmd "gbd|cht.<gid>.<E|F>", data {games: the list entry, useruid}. */
    static void notify(User u, Game g, String kind, String text) throws Exception {
        if (GameServer.sockets != null) {
            JSONObject data = new JSONObject().put("games", entry(u, g)).put("useruid", u.id);
            GameServer.sockets.notice(u, kind + "." + g.gid + "." + (g.fb ? "F" : "E"), text, data.toString());
        }
    }

    static String dic(JSONObject in) {
        String d = in.optString("dic", in.optString("dictype", in.optString("dictionary", "twl")));
        return d.length() == 0 ? "twl" : d.toLowerCase();
    }

    static boolean blocks(User a, User b) {
        return a.blocked.contains(b.guid) || b.blocked.contains(a.guid);
    }

    static JSONObject created(User me, Game g) throws Exception {
        JSONArray avatars = new JSONArray();
        for (Game.Seat s : g.seats) avatars.put(s.user.avatar);
        User opp = g.seats.get(1).user;
        return GameServer.ok().put("gid", g.gid).put("avtar", avatars).put("oppid", opp.id).put("oppavtar", opp.avatar)
                .put("password", g.seats.get(g.seatOf(me)).key);
    }

    static JSONObject create(User me, JSONObject in) throws Exception {
        JSONArray ids = in.optJSONArray("ids");
        List<User> players = new ArrayList<User>();
        players.add(me);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.optString(i);
            User u = me.fb ? GameServer.fbUser(id) : GameServer.anyUser(id);
            if (u == null) return GameServer.fail("No user named " + id);
            if (blocks(me, u)) return GameServer.fail(u.name + " does not accept games from you");
            if (!players.contains(u)) players.add(u);
        }
        if (players.size() < 2 || players.size() > 4) return GameServer.fail("A game needs two to four players");
        return created(me, start(players, dic(in), "R"));
    }

    /** Random opponent: another player of the same kind of account, picked at random among those with no game with you. */
    static JSONObject random(User me, JSONObject in) throws Exception {
        List<User> fresh = new ArrayList<User>(), any = new ArrayList<User>();
        for (User u : GameServer.users) {
            if (u == me || u.fb != me.fb || blocks(me, u)) continue;
            any.add(u);
            boolean together = false;
            for (Game g : GameServer.gamesOf(me)) together |= g.active() && g.seatOf(u) >= 0;
            if (!together) fresh.add(u);
        }
        List<User> pool = fresh.isEmpty() ? any : fresh;
        if (pool.isEmpty()) return GameServer.ok().put("gid", "");
        User opp = pool.get(Game.RANDOM.nextInt(pool.size()));
        List<User> players = new ArrayList<User>();
        players.add(me);
        players.add(opp);
        return created(me, start(players, dic(in), "R"));
    }

    static JSONObject createGlobal(User me, JSONObject in) throws Exception {
        List<User> players = new ArrayList<User>();
        for (int i = 1; i <= 4; i++) {
            String guid = in.optString("p" + i + "uid");
            if (guid.length() == 0) continue;
            User u = GameServer.byGuid(guid);
            if (u == null) return GameServer.fail("No player with id " + guid);
            if (u != me && blocks(me, u)) return GameServer.fail(u.name + " does not accept games from you");
            if (!players.contains(u)) players.add(u);
        }
        if (!players.contains(me)) players.add(0, me);
        if (players.size() < 2) return GameServer.fail("A game needs two to four players");
        Game g = start(players, dic(in), "R");
        JSONArray list = new JSONArray();
        for (int i = 0; i < g.seats.size(); i++) list.put(HttpApi.profile(g.seats.get(i).user).put("pid", pid(i)));
        return GameServer.ok().put("data", new JSONObject().put("lxls", new JSONObject().put("gid", g.gid).put("players", list)))
                .put("password", g.seats.get(g.seatOf(me)).key);
    }

    // ---------------------------------------------------------------- hosted tables (e-mail and Facebook games)

    static JSONObject host(User me, JSONObject in) throws Exception {
        JSONObject t = new JSONObject().put("gamereqid", GameServer.newGid()).put("uid", me.id).put("username", me.name)
                .put("avtar", me.avatar).put("dictionary", dic(in)).put("rating", me.rating).put("numplys", in.optString("numplys", "2"))
                .put("speed", in.optString("speed")).put("brag", in.optString("brag")).put("fb", me.fb);
        GameServer.tables.add(t);
        return GameServer.ok().put("gamereqid", t.getString("gamereqid"));
    }

    static JSONObject hosted(User me) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject t : GameServer.tables) if (t.optBoolean("fb") == me.fb) list.put(t);
        return GameServer.ok().put("useruid", me.id).put("hostedgames", list);
    }

    static JSONObject join(User me, JSONObject in) throws Exception {
        JSONObject table = null;
        for (JSONObject t : GameServer.tables) if (t.optString("gamereqid").equals(in.optString("reqgameid"))) table = t;
        if (table == null) return GameServer.fail("The game is no longer open");
        User hostUser = GameServer.byId(table.optString("uid"));
        if (hostUser == me) return GameServer.fail("You can't join your own game");
        if (blocks(me, hostUser)) return GameServer.fail(hostUser.name + " does not accept games from you");
        GameServer.tables.remove(table);
        List<User> players = new ArrayList<User>();
        players.add(hostUser);
        players.add(me);
        Game g = start(players, table.optString("dictionary"), "R");
        notify(hostUser, g, "gbd", me.name + " joined your game");
        return GameServer.ok().put("gid", g.gid).put("oppid", hostUser.id).put("oppavtar", hostUser.avatar).put("password", g.seats.get(1).key);
    }

    // ---------------------------------------------------------------- moves, nudges, chat

    static List<int[]> tiles(Object move) {
        List<int[]> tiles = new ArrayList<int[]>();
        List<String> items = new ArrayList<String>();
        if (move instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) move).length(); i++) items.add(((JSONArray) move).optString(i));
        } else if (move != null) {
            Collections.addAll(items, move.toString().split("[|;]"));
        }
        for (String item : items) {
            String[] f = item.split(",");
            if (f.length < 3 || f[2].length() == 0) continue;
            tiles.add(new int[]{Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()), f[2].trim().charAt(0)});
        }
        return tiles;
    }

    static JSONObject post(User me, String action, JSONObject in) throws Exception {
        Game g = GameServer.games.get(in.optString("gid"));
        int seat = g == null ? -1 : g.seatOf(me);
        if (seat < 0) return GameServer.fail("Invalid game").put("extcode", "1039");
        String error = null;
        String kind = "gbd";
        if (action.equals("move")) {
            error = g.play(seat, tiles(in.opt("move")));
        } else if (action.equals("pass")) {
            error = g.pass(seat);
        } else if (action.equals("swap")) {
            error = g.swap(seat, in.optString("swaptiles", in.optString("tiles")));
        } else if (action.equals("resign")) {
            error = g.resign(seat);
        } else {
            kind = "cht";
            in.put("msg", URLDecoder.decode(in.optString("msg"), "UTF-8")); // the app sends what the user typed URL-encoded
            if (!g.chatAllowed) {
                error = "Chat is off in this game";
            } else {
                g.chat.add(new String[]{Integer.toString(g.chat.size() + 1), new SimpleDateFormat("dd-MMM-yy HH:mm ").format(new Date()),
                        pid(seat), in.optString("msg")});
                g.updated = System.currentTimeMillis();
            }
        }
        if (error != null) {
            return GameServer.fail(error).put("extcode", error.endsWith("not a valid word") ? "1050" : "1000");
        }
        for (Game.Seat s : g.seats) {
            if (s.user != me) notify(s.user, g, kind, kind.equals("cht") ? me.name + ": " + in.optString("msg") : me.name + " played in your game");
        }
        Game.Turn last = g.lastTurn();
        return feed(me, g, !"1".equals(in.optString("noboarddes"))).put("check", "success")
                .put("points", last == null || kind.equals("cht") ? 0 : last.score);
    }

    static JSONObject nudge(User me, JSONObject in) throws Exception {
        Game g = GameServer.games.get(in.optString("gid"));
        if (g == null || g.seatOf(me) < 0 || !g.active()) return GameServer.fail("Invalid game");
        User other = g.seats.get(g.turn).user;
        if (other == me) return GameServer.fail("It is your turn");
        notify(other, g, "gbd", me.name + " is waiting for your move");
        return GameServer.ok().put("message", "Reminder sent to " + other.name);
    }

    static JSONObject chatStatus(User me, JSONObject in) throws Exception {
        Game g = GameServer.games.get(in.optString("gid"));
        if (g == null || g.seatOf(me) < 0) return GameServer.fail("Invalid game");
        g.chatAllowed = !"mute".equals(in.optString("type"));
        return GameServer.ok();
    }

    // ---------------------------------------------------------------- stats, from every game played

    static class Record {
        int played, won, lost, drawn, active, moves, moveScore, gameScore, highGame, bingos, best, streak, bestStreak;
        int moves30, moves50, moves100, two, three, jqxz, mostBingos;
        long spent;
        String longest = "", bestBingo = "";
        int longestScore, bestBingoScore;
        Set<String> words = new LinkedHashSet<String>();
        JSONArray bingoList = new JSONArray();
    }

    static Record record(User u) throws Exception {
        Record r = new Record();
        List<Game> list = GameServer.gamesOf(u);
        list.sort((a, b) -> Long.compare(a.ended, b.ended)); // the streaks run in the order the games ended
        for (Game g : list) {
            int seat = g.seatOf(u);
            int gameBingos = 0;
            for (Game.Turn t : g.turns) {
                if (t.seat != seat || !t.type.equals("r")) continue;
                r.moves++;
                r.moveScore += t.score;
                r.spent += t.spent;
                if (t.score >= 30) r.moves30++;
                if (t.score >= 50) r.moves50++;
                if (t.score >= 100) r.moves100++;
                for (String w : t.words) {
                    r.words.add(w);
                    if (w.length() == 2) r.two++;
                    if (w.length() == 3) r.three++;
                    if (w.matches(".*[JQXZ].*")) r.jqxz++;
                    if (w.length() > r.longest.length()) {
                        r.longest = w;
                        r.longestScore = t.score;
                    }
                }
                if (t.bingo) {
                    r.bingos++;
                    gameBingos++;
                    r.bingoList.put(new JSONObject().put("date", GameServer.date(t.time)).put("word", t.word).put("score", Integer.toString(t.score)));
                    if (t.score > r.bestBingoScore) {
                        r.bestBingoScore = t.score;
                        r.bestBingo = t.word;
                    }
                }
            }
            r.mostBingos = Math.max(r.mostBingos, gameBingos);
            if (g.active()) {
                r.active++;
                continue;
            }
            r.played++;
            int score = g.seats.get(seat).score;
            r.gameScore += score;
            r.highGame = Math.max(r.highGame, score);
            if (g.winner == seat) {
                r.won++;
                r.streak++;
                r.bestStreak = Math.max(r.bestStreak, r.streak);
            } else {
                r.streak = 0;
                if (g.winner < 0) r.drawn++;
                else r.lost++;
            }
        }
        return r;
    }

    static String avg(int sum, int n) {
        return Integer.toString(n == 0 ? 0 : Math.round((float) sum / n));
    }

    static JSONObject legacy(User me, User target) throws Exception {
        if (target == null) return GameServer.fail("No such user");
        Record r = record(target);
        return GameServer.ok().put("uid", target.id).put("avggamescore", avg(r.gameScore, r.played)).put("avgmovescore", avg(r.moveScore, r.moves))
                .put("bestrating", Integer.toString(target.bestRating)).put("currentrating", Integer.toString(target.rating))
                .put("bingosCount", new JSONArray().put(new JSONObject().put("count", Integer.toString(r.bingos))))
                .put("bingos", r.bingoList).put("drawn", Integer.toString(r.drawn)).put("finished", Integer.toString(r.played))
                .put("lost", Integer.toString(r.lost)).put("playing", Integer.toString(r.active)).put("won", Integer.toString(r.won))
                .put("streak", Integer.toString(r.streak));
    }

    /** Finished games of a against b, from a's side: won, lost, drawn, played. */
    static int[] between(User a, User b) {
        int[] n = new int[4];
        for (Game g : GameServer.gamesOf(a)) {
            if (g.active() || g.seatOf(b) < 0) continue;
            n[3]++;
            if (g.winner == g.seatOf(a)) n[0]++;
            else if (g.winner < 0) n[2]++;
            else n[1]++;
        }
        return n;
    }

    static JSONObject legacyHeadToHead(User me, User opp) throws Exception {
        if (opp == null) return GameServer.fail("No such user");
        int[] n = between(me, opp);
        return GameServer.ok().put("won", Integer.toString(n[0])).put("lost", Integer.toString(n[1])).put("drawn", Integer.toString(n[2]))
                .put("played", Integer.toString(n[3]));
    }

    static JSONObject buddies(Object ids) throws Exception {
        JSONArray details = new JSONArray();
        List<String> list = new ArrayList<String>();
        if (ids instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) ids).length(); i++) list.add(((JSONArray) ids).optString(i));
        } else if (ids != null) {
            Collections.addAll(list, ids.toString().split(","));
        }
        for (String id : list) {
            User u = GameServer.byId(id.trim());
            if (u == null) continue;
            Record r = record(u);
            details.put(new JSONObject().put("uid", u.id).put("rating", Integer.toString(u.rating)).put("played", Integer.toString(r.played))
                    .put("won", Integer.toString(r.won)).put("lost", Integer.toString(r.lost)));
        }
        return GameServer.ok().put("details", details);
    }

    static JSONObject statsOf(User u) throws Exception {
        Record r = record(u);
        JSONObject game = new JSONObject().put("avg_game_score", avg(r.gameScore, r.played)).put("bingo_count", Integer.toString(r.bingos))
                .put("drawn", Integer.toString(r.drawn)).put("played", Integer.toString(r.played)).put("lost", Integer.toString(r.lost))
                .put("won", Integer.toString(r.won)).put("active_game_count", Integer.toString(r.active))
                .put("best_streak", Integer.toString(r.bestStreak)).put("current_streak", Integer.toString(r.streak))
                .put("deleted", "0").put("aborted", "0");
        JSONObject move = new JSONObject().put("avg_move_score", avg(r.moveScore, r.moves)).put("total_moves", Integer.toString(r.moves))
                .put("avg_move_time_spend", Long.toString(r.moves == 0 ? 0 : r.spent / 1000 / r.moves));
        JSONObject ext = new JSONObject().put("mvs30p", Integer.toString(r.moves30)).put("mvs50p", Integer.toString(r.moves50))
                .put("mvs100p", Integer.toString(r.moves100)).put("wds2Lpld", Integer.toString(r.two)).put("wds3Lpld", Integer.toString(r.three))
                .put("jqxz", Integer.toString(r.jqxz))
                .put("bestbingoever", new JSONObject().put("word", r.bestBingo).put("score", Integer.toString(r.bestBingoScore)))
                .put("mostbingosinagame", new JSONObject().put("cnt", Integer.toString(r.mostBingos)))
                .put("longestwordplayed", new JSONObject().put("word", r.longest.length() == 0 ? "N/A" : r.longest).put("score", Integer.toString(r.longestScore)));
        return new JSONObject().put("guid", u.guid).put("name", u.name).put("game_stats", game).put("move_stats", move)
                .put("rating_stats", new JSONObject().put("rating", Integer.toString(u.rating)).put("bestrating", Integer.toString(u.bestRating)))
                .put("misc_stats", new JSONObject().put("joining_time", GameServer.date(u.joined)))
                .put("hgms_stats", new JSONObject().put("score", Integer.toString(r.highGame))).put("stats_ext1", ext);
    }

    static JSONObject api(User me, JSONArray accounts) throws Exception {
        JSONArray data = new JSONArray();
        if (accounts == null || accounts.length() == 0) accounts = new JSONArray().put(me.guid);
        for (int i = 0; i < accounts.length(); i++) {
            User u = GameServer.anyUser(accounts.optString(i));
            if (u != null) data.put(statsOf(u));
        }
        return GameServer.ok().put("data", data);
    }

    static JSONObject headToHead(JSONObject uid) throws Exception {
        String[] pair = uid == null ? new String[0] : uid.optString("uids").split("-");
        User a = pair.length == 2 ? GameServer.byGuid(pair[0]) : null, b = pair.length == 2 ? GameServer.byGuid(pair[1]) : null;
        if (a == null || b == null) return GameServer.fail("No such players");
        int[] n = between(a, b);
        JSONArray history = new JSONArray();
        for (Game g : GameServer.gamesOf(a)) {
            if (g.active() || g.seatOf(b) < 0) continue;
            history.put(new JSONObject().put("gid", g.gid).put("date", GameServer.date(g.updated))
                    .put("score", g.seats.get(g.seatOf(a)).score + "-" + g.seats.get(g.seatOf(b)).score));
        }
        return GameServer.ok().put("data", new JSONObject().put("h2hstats", new JSONObject().put("won", Integer.toString(n[0]))
                .put("lost", Integer.toString(n[1])).put("drawn", Integer.toString(n[2])).put("played", Integer.toString(n[3]))).put("history", history));
    }

    static JSONObject ratingChange(User me, User other) throws Exception {
        JSONArray data = new JSONArray();
        for (User u : new User[]{me, other}) {
            if (u == null) continue;
            data.put(new JSONObject().put("guid", u.guid).put("rating", new JSONObject().put("rating", Integer.toString(u.rating))
                    .put("delta", new JSONObject().put("dr", eloDeltas(u, u == me ? other : me)))));
        }
        return GameServer.ok().put("data", data);
    }

    /** The rating change a win, a loss and a draw against the other player would bring (Elo K32): "won,lost,drawn". */
    static String eloDeltas(User u, User other) {
        double e = other == null ? 0.5 : 1 / (1 + Math.pow(10, (other.rating - u.rating) / 400.0));
        StringBuilder dr = new StringBuilder();
        for (double score : new double[]{1, 0, 0.5}) {
            long d = Math.round(32 * (score - e));
            dr.append(dr.length() > 0 ? "," : "").append(d > 0 ? "+" : "").append(d);
        }
        return dr.toString();
    }

    static JSONArray uniqueWords(User u) throws Exception {
        JSONArray words = new JSONArray();
        for (String w : record(u).words) words.put(w);
        return words;
    }

    static JSONArray bingos(User u) throws Exception {
        return record(u).bingoList;
    }
}
