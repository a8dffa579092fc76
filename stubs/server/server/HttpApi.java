package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import server.GameServer.User;

/**
 * Part of the game server stand-in (see GameServer): the HTTP requests, by the last part of their path (and, for the
 * Facebook game's .php files, by their "action"), answered from the server's state. Called under GameServer.LOCK.
 */
final class HttpApi {
    private HttpApi() {
    }

    static Object answer(String path, JSONObject in) throws Exception {
        String p = path.toLowerCase();
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        String last = p.substring(p.lastIndexOf('/') + 1);
        if (last.endsWith(".trie")) return Files.readAllBytes(Paths.get(System.getProperty("standin.italian", "stubs/server/Italian.trie")));
        if (last.endsWith(".png") || last.endsWith(".jpg") || last.equals("picture") || p.contains("chat_image")) return GameServer.png(p);
        if (last.endsWith(".php")) {
            String file = last.substring(0, last.length() - 4);
            String action = in.optString("action").toLowerCase();
            if (action.startsWith("mob_")) action = action.substring(4);
            if (file.startsWith("mob_login")) last = in.optString("archive").equals("y") ? "archive" : "gameslist";
            else if (file.startsWith("mob_gamefeed")) last = "gamefeed";
            else if (file.startsWith("mob_game") || file.startsWith("mob_gamepost") || file.equals("index")) last = action;
            else last = file;
        }
        if (p.contains("/api/")) return api(last, in);
        switch (last) {
            case "availability": return availability(in.optString("uname"));
            case "wordoftheday": return wordOfDay(in.optString("word"));
            case "adsdisplay": return GameServer.ok().put("format", new JSONObject().put("screen_count", 3))
                    .put("vendors", new JSONObject().put("ADMOB", 1.0)).put("rewards", new JSONObject().put("adfreetime", "0"));
            case "dictionary_search": return lookup(in.optString("dic"), in.optString("word"));
            case "dictionary_search_multiple": return lookupMany(in);
            case "getdeviceuser": return deviceUser(in.optString("email"));
            case "login": return login(in);
            case "register": return register(in);
            case "forgotpassword": return forgot(in.optString("userentry"));
            case "googleappsregister": return googleRegister(in.optString("accesstoken"));
            case "getguid": return guidOf(in);
            // the contact form (DevelopersInformationActivity) sends no account
            case "sendcontactmail": GameServer.outbox.add(new JSONObject().put("to", "support").put("from", in.optString("useremail"))
                    .put("subject", in.optString("subject")).put("message", URLDecoder.decode(in.optString("message"), "UTF-8"))); return GameServer.ok();
        }
        User me = GameServer.caller(in);
        if (me == null) return GameServer.fail("Invalid user");
        switch (last) {
            case "gameslist": return Turns.list(me, false);
            case "archive": return Turns.list(me, true);
            case "gamefeed":
            case "startgamerequest": return Turns.feedReply(me, in);
            case "joinrandomgame":
            case "randomgame": return Turns.random(me, in);
            case "startnewgame": return Turns.create(me, in);
            case "hostagame": return Turns.host(me, in);
            case "gethostedgames": return Turns.hosted(me);
            case "joinagame":
            case "joinhostedgames": return Turns.join(me, in);
            case "move":
            case "pass":
            case "swap":
            case "resign":
            case "chat": return Turns.post(me, last, in);
            case "nudgenew": return Turns.nudge(me, in);
            case "chatstatus": return Turns.chatStatus(me, in);
            case "addtofriend":
            case "addtofav": return addToFriend(me, in);
            case "stats":
            case "getstats": return Turns.legacy(me, in.has("statuid") ? GameServer.anyUser(in.optString("statuid"))
                    : in.has("user") ? GameServer.anyUser(in.optString("user")) : me);
            case "statsh2h":
            case "getstatsh2h": return Turns.legacyHeadToHead(me, GameServer.anyUser(in.optString("oppid")));
            case "buddystats": return Turns.buddies(in.opt("friends_uid"));
            case "avtar": me.avatar = in.optString("avtar", me.avatar); return GameServer.ok().put("avtar", me.avatar);
            case "addgooglepin":
            case "set_google_pin": me.pin = in.optString("isenabled").equals("n") ? "" : in.optString("googlepin"); return GameServer.ok();
            case "devinfo": return GameServer.ok().put("username", me.name);
            case "setanalyzetransaction": GameServer.addAnalyses(me, 10); // the pack the app sells (purchaseAnalyzeTenGames)
            // the transaction then analyses the game it names
            case "androidgameanalyze": {
                Game g = GameServer.games.get(in.optString("gid"));
                if (g == null || g.seatOf(me) < 0 || g.active()) return GameServer.fail("Game can't be analysed");
                JSONObject pro = me.settings.getJSONObject("us_prouser");
                if (!me.analysed.contains(g.gid)) { // a game analysed once stays analysed
                    if (pro.optInt("pro_analizegamesleft") <= 0) return GameServer.fail("unsupported");
                    pro.put("pro_analizegamesleft", Integer.toString(pro.optInt("pro_analizegamesleft") - 1));
                    me.analysed.add(g.gid);
                }
                return GameServer.ok().put("gid", g.gid);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- accounts

    static Object availability(String name) throws Exception {
        if (name.matches("[A-Za-z0-9]{3,15}") && GameServer.byName(name) == null) return "true";
        List<String> free = new ArrayList<String>();
        String base = name.replaceAll("[^A-Za-z0-9]", "");
        if (base.length() < 3) base = base + "player";
        for (int n = 1; free.size() < 2; n++) {
            String s = (base.length() > 12 ? base.substring(0, 12) : base) + n;
            if (GameServer.byName(s) == null) free.add(s);
        }
        return new JSONObject().put("false_chk", "false").put("username_suggestion1", free.get(0)).put("username_suggestion2", free.get(1)).toString();
    }

    static JSONObject deviceUser(String emailOrName) throws Exception {
        User u = GameServer.byName(emailOrName);
        if (u == null) return GameServer.fail("Not registered user");
        return GameServer.ok().put("username", u.name).put("email", u.email);
    }

    static JSONObject account(User u) throws Exception {
        return GameServer.ok().put("username", u.name).put("email", u.email).put("avtar", u.avatar).put("prouser", "n");
    }

    static JSONObject login(JSONObject in) throws Exception {
        User u = GameServer.byName(in.optString("authuser"));
        if (u == null) return GameServer.fail("Not registered user");
        if (!u.password.equals(in.optString("authsecret"))) return GameServer.fail("Incorrect password");
        u.pin = in.optString("pin", u.pin);
        return account(u);
    }

    static JSONObject register(JSONObject in) throws Exception {
        String name = in.optString("authuser"), email = in.optString("email"), password = in.optString("authsecret");
        if (!name.matches("[A-Za-z0-9]{3,15}")) return GameServer.fail("Invalid username");
        if (!email.contains("@")) return GameServer.fail("Invalid email");
        if (password.length() == 0) return GameServer.fail("Invalid password");
        if (GameServer.byName(name) != null) return GameServer.fail("Username already registered");
        if (GameServer.byName(email) != null) return GameServer.fail("Email already registered");
        User u = GameServer.addUser(name, email, password);
        u.pin = in.optString("pin");
        return account(u);
    }

    static JSONObject forgot(String entry) throws Exception {
        User u = GameServer.byName(entry);
        if (u == null) return GameServer.fail("Not registered user");
        GameServer.outbox.add(new JSONObject().put("to", u.email).put("subject", "Your password")
                .put("message", "User name: " + u.name + ", password: " + u.password));
        return GameServer.ok().put("message", "Password sent to " + u.email);
    }

    /** A Google token is known when it was added, or when it is the sign-in stand-in's own (google.token, google.id). */
    static JSONObject googleRegister(String token) throws Exception {
        String email = GameServer.googleTokens.get(token);
        if (email == null && token.length() > 0 && token.equals(System.getProperty("google.token"))
                && System.getProperty("google.id", "").contains("@")) {
            email = System.getProperty("google.id").toLowerCase();
        }
        if (email == null) return GameServer.fail("Invalid Google token").put("email", "");
        User u = GameServer.byName(email);
        if (u == null) return GameServer.fail("Not registered user").put("email", email);
        return account(u).put("password", u.password);
    }

    static JSONObject guidOf(JSONObject in) throws Exception {
        if (GameServer.caller(in) == null) return GameServer.fail("Invalid user");
        User other = GameServer.anyUser(in.optString("other"));
        if (other == null) return GameServer.fail("No such user");
        return GameServer.ok().put("data", new JSONObject().put("other", new JSONObject().put(in.optString("other"), other.guid)));
    }

    static JSONObject addToFriend(User me, JSONObject in) throws Exception {
        User other = in.has("favuid") ? GameServer.anyUser(in.optString("favuid")) : GameServer.anyUser(in.optString("oppUser"));
        if (other == null || other == me) return GameServer.fail("No such user");
        befriend(me, other);
        return GameServer.ok();
    }

    static void befriend(User me, User other) {
        if (other.sent.contains(me.guid)) {
            other.sent.remove(me.guid);
            me.buddies.add(other.guid);
            other.buddies.add(me.guid);
        } else if (!me.buddies.contains(other.guid)) {
            me.sent.add(other.guid);
        }
    }

    // ---------------------------------------------------------------- api/user, api/friend, api/stats, api/game, api/feedback

    static JSONObject api(String which, JSONObject in) throws Exception {
        String action = in.optString("action");
        if (action.equals("getguiduuid")) return guidUuid(in);
        if (action.equals("userfeedback")) {
            GameServer.outbox.add(new JSONObject().put("to", "support").put("from", in.optString("useremail"))
                    .put("subject", in.optString("subject")).put("message", URLDecoder.decode(in.optString("msg"), "UTF-8")));
            return GameServer.ok();
        }
        User me = GameServer.caller(in);
        if (me == null) return GameServer.fail("Invalid user");
        switch (action) {
            case "getusersettings": return GameServer.ok().put("data", new JSONObject().put(me.guid, me.settings));
            case "setusersettings": {
                JSONObject s = in.optJSONObject("settings");
                for (Iterator<String> k = s == null ? new ArrayList<String>().iterator() : s.keys(); k.hasNext(); ) {
                    String key = k.next();
                    JSONObject part = me.settings.optJSONObject(key);
                    if (part == null) me.settings.put(key, part = new JSONObject());
                    JSONObject given = s.optJSONObject(key);
                    for (Iterator<String> f = given == null ? new ArrayList<String>().iterator() : given.keys(); f.hasNext(); ) {
                        String field = f.next();
                        part.put(field, given.get(field));
                    }
                }
                return GameServer.ok().put("data", new JSONObject().put(me.guid, me.settings));
            }
            case "getguid": {
                boolean lexcom = in.has("lexcom");
                JSONArray ids = in.optJSONArray(lexcom ? "lexcom" : "fb");
                JSONObject map = new JSONObject();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    User u = lexcom ? GameServer.anyUser(ids.optString(i)) : GameServer.byId(ids.optString(i));
                    if (u != null) map.put(ids.optString(i), u.guid);
                }
                return GameServer.ok().put("data", new JSONObject().put(lexcom ? "lexcom" : "fb", map));
            }
            case "getprofile": {
                JSONArray guids = in.optJSONArray("guids");
                JSONObject data = new JSONObject();
                for (int i = 0; guids != null && i < guids.length(); i++) {
                    User u = GameServer.anyUser(guids.optString(i));
                    if (u != null) data.put(guids.optString(i), profile(u));
                }
                if (data.length() == 0) return GameServer.fail("No such player");
                return GameServer.ok().put("data", data);
            }
            case "lstbuddy": {
                JSONArray buddies = new JSONArray(), sent = new JSONArray();
                for (String g : me.buddies) buddies.put(profile(GameServer.byGuid(g)));
                for (String g : me.sent) sent.put(profile(GameServer.byGuid(g)));
                return GameServer.ok().put("data", new JSONObject().put("buddies", buddies).put("reqsent", sent));
            }
            case "lstcensor": {
                JSONArray list = new JSONArray();
                for (String g : me.blocked) list.put(profile(GameServer.byGuid(g)));
                return GameServer.ok().put("data", list);
            }
            case "mkrequest":
            case "censor":
            case "uncensor":
            case "rmfriend":
            case "cancelrequest": {
                User other = GameServer.anyUser(in.optString("other"));
                if (other == null || other == me) return GameServer.fail("No such user");
                if (action.equals("mkrequest")) {
                    if (other.blocked.contains(me.guid)) return GameServer.fail("The player does not take requests from you");
                    befriend(me, other);
                } else if (action.equals("censor")) {
                    me.blocked.add(other.guid);
                    me.buddies.remove(other.guid);
                    me.sent.remove(other.guid);
                    other.buddies.remove(me.guid);
                } else if (action.equals("uncensor")) {
                    me.blocked.remove(other.guid);
                } else { // rmfriend, and cancelrequest: the friends tab sends it for a request and for an accepted friend alike
                    me.sent.remove(other.guid);
                    me.buddies.remove(other.guid);
                    other.buddies.remove(me.guid);
                }
                return GameServer.ok().put("data", profile(other));
            }
            case "getstats": return Turns.api(me, in.optJSONArray("accounts"));
            case "geth2hstats": return Turns.headToHead(in.optJSONObject("uid"));
            case "chkratingchng": return Turns.ratingChange(me, GameServer.anyUser(in.optString("other")));
            case "getuniquewordsplayed": return GameServer.ok().put("data", new JSONObject().put("words", Turns.uniqueWords(me)));
            case "gettopnbingos": return GameServer.ok().put("data", Turns.bingos(me));
            case "startnewgame": return Turns.createGlobal(me, in);
            case "getgamenotes":
            case "setgamenotes": {
                Game g = GameServer.games.get(in.optString("gid"));
                int seat = g == null ? -1 : g.seatOf(me);
                if (seat < 0) return GameServer.fail("Invalid game");
                if (action.equals("setgamenotes")) g.notes.put(seat, in.optString("note"));
                return GameServer.ok().put("data", new JSONObject().put("gid", g.gid).put("note", g.notes.containsKey(seat) ? g.notes.get(seat) : ""));
            }
        }
        return GameServer.fail("Unknown action " + action);
    }

    static JSONObject profile(User u) throws Exception {
        JSONObject o = new JSONObject().put("guid", u.guid).put("name", u.name).put("avtar", u.avatar);
        return u.fb ? o.put("fb", u.id) : o.put("lexcom", u.id);
    }

    static JSONObject guidUuid(JSONObject in) throws Exception {
        JSONObject data = new JSONObject();
        JSONObject lexcom = in.optJSONObject("lexcom");
        if (lexcom != null) {
            User u = GameServer.byName(lexcom.optString("authuser"));
            if (u != null && u.password.equals(lexcom.optString("authsecret"))) {
                data.put("lexcom", new JSONObject().put(u.name, new JSONObject().put("guid", u.guid).put("uuid", u.uuid)));
            }
        }
        JSONObject fb = in.optJSONObject("fb");
        if (fb != null && fb.optString("fb_sig_user").length() > 0 && fb.optString("fb_sig_session_key").length() > 0) {
            User u = GameServer.fbUser(fb.optString("fb_sig_user"));
            data.put("fb", new JSONObject().put(u.id, new JSONObject().put("guid", u.guid).put("uuid", u.uuid)));
        }
        if (data.length() == 0) return GameServer.fail("Invalid user");
        return GameServer.ok().put("data", data);
    }

    // ---------------------------------------------------------------- words

    static String listName(String dic) {
        String d = dic.toLowerCase();
        return d.startsWith("fr") ? "French" : d.startsWith("it") ? "Italian" : d.startsWith("sow") || d.startsWith("uk") ? "UK" : "US";
    }

    static JSONObject lookup(String dic, String word) throws Exception {
        if (dic.length() == 0) dic = "twl";
        String w = word.trim();
        if (w.length() < 2 || !w.matches("[A-Za-z]+") || !Game.isWord(dic, w)) return new JSONObject().put("err", "1").put("word", word);
        Game sample = new Game("0", dic, new ArrayList<User>(), false, 0, 0);
        int points = 0;
        for (char c : w.toUpperCase().toCharArray()) points += sample.value(c);
        JSONArray meaning = new JSONArray();
        meaning.put(new JSONObject().put("description", w.toUpperCase() + " is a valid word in the " + listName(dic)
                + " word list: " + w.length() + " letters, " + points + " points."));
        List<String> longer = Game.wordsFrom(dic, w, 6);
        longer.remove(w.toLowerCase());
        if (!longer.isEmpty()) meaning.put(new JSONObject().put("description", "Words that extend it: " + String.join(", ", longer).toUpperCase()));
        return new JSONObject().put("err", "0").put("word", word).put("meaning", new JSONObject().put(word, meaning));
    }

    static JSONObject lookupMany(JSONObject in) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray words = in.optJSONArray("words");
        if (words == null) words = new JSONArray().put(in.optString("word"));
        for (int i = 0; i < words.length(); i++) {
            JSONObject one = lookup(in.optString("dic", "twl"), words.optString(i));
            JSONObject m = one.optJSONObject("meaning");
            out.put(words.optString(i), m == null ? new JSONArray() : m.optJSONArray(words.optString(i)));
        }
        return out;
    }

    static String wordOfDay(String word) throws Exception {
        String w = word.replaceAll("[^A-Za-z]", "");
        JSONObject found = lookup("twl", w);
        String text = "0".equals(found.optString("err"))
                ? found.getJSONObject("meaning").getJSONArray(w).getJSONObject(0).optString("description")
                : w.toUpperCase() + " is not in the word list.";
        return "<html><head><title>Word of the day</title></head><body><h1>" + w.toUpperCase() + "</h1><p>" + text + "</p></body></html>";
    }
}
