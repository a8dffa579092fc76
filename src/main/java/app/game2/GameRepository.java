/*
 * Keeps the player's game lists and news headlines, fetched from two game servers. One server is
 * reached with the stored user name and secret (the email path) and the other with the session's
 * user id and key. loadGames and loadArchive post a JSON body and retry up to three times, then
 * parse the reply under lock into activeGames/otherGames or archivedGames and merge entries that
 * share a game id. After that, saveToPrefs and updateVisibility set each fetched game's visible
 * flag from stored chat preferences. keepUnfinished and clearFacebookData filter all three lists
 * in place by GameData.isActive and empty the news. The lists are created once and the getters
 * return them directly, so callers see every later change.
 */
package app.game2;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirenor.Mirenor.MainActivity;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.GameConstants;
import app.network.HttpClient;

public class GameRepository {

    private MainActivity activity = null;
    /**
     * Public monitor, held by loadArchive and loadGames only while they append parsed games and
     * news and set userUid.
     */
    public Object lock = null;

    /**
     * Taken from the "useruid" field of the latest reply with a positive count and passed to every
     * GameData built from that reply.
     */
    private String userUid = null;
    private String selectedUid = null;

    private Vector<GameData> activeGames = null;
    private Vector<GameData> otherGames = null;
    private Vector<GameData> archivedGames = null;

    /**
     * Each entry is a two-element array {title, url}, and a missing field or a non-object item
     * gives empty strings.
     */
    private Vector<String[]> news = null;

    /**
     * tempGames, current and count are scratch state for keepUnfinished and clearFacebookData:
     * tempGames is created at the start of each and nulled at the end, and current and count are
     * overwritten on every filter pass.
     */
    private Vector<GameData> tempGames = null;
    public GameData firstGame = null;
    public GameData currentGame = null;

    private GameData current = null;
    private int count = 0;
    /**
     * For email loads with a positive count it is zeroed and then incremented once per parsed
     * game, so it equals that reply's game count, and keepUnfinished also zeroes it.
     */
    public int newGameCount = 0;

    public boolean refreshing = false;
    /**
     * Both flags start true and are set true again when the matching load begins, and they turn
     * false only on an "Invalid user" reply.
     */
    public boolean gamesLoaded = true;
    public boolean emailGamesLoaded = true;

    /**
     * Creates the lock and all four lists up front, so the getters and load methods never meet a
     * null list.
     */
    public GameRepository(MainActivity activity) {
        this.lock = new Object();
        this.activity = activity;
        this.activeGames = new Vector<GameData>();
        this.otherGames = new Vector<GameData>();
        this.archivedGames = new Vector<GameData>();
        this.news = new Vector<String[]>();
    }

    /**
     * Only reads "chat_msg_preferences" (private) to set each game's visible flag; nothing
     * is written.
     */
    private void saveToPrefs(Vector<GameData> games) {
        SharedPreferences prefs = this.activity.getSharedPreferences("chat_msg_preferences", Context.MODE_PRIVATE);
        for (int index = 0; index < games.size(); index++) {
            this.updateVisibility(prefs, games.get(index));
        }
    }

    // For a game id listed twice, the first entry is kept if the later one has a
    // player id starting with "t", otherwise the later entry replaces it.
    private void removeDuplicateGames() {

        try {
            // Works from a copy because the field itself is emptied and refilled in the same pass.
            Vector<GameData> vector = new Vector<GameData>(activeGames);
            this.activeGames.removeAllElements();

            // Holds indices already placed or merged, so the outer loop skips a matched duplicate.
            // For [A, B, A2] with A and A2 sharing an id, i=0 pairs with j=2 and records 2, i=1
            // keeps B, and i=2 is skipped, which leaves two entries.
            ArrayList<Integer> ids = new ArrayList();
            for (int i = 0; i < vector.size(); i++) {
                if (!ids.contains(i)) {
                    ids.add(i);
                    GameData gameData = vector.get(i);
                    boolean found = false;
                    for (int j = i + 1; j < vector.size(); j++) {
                        GameData gameData2 = vector.get(j);
                        // Ids compare ignoring case, so "G7" and "g7" count as the same game.
                        if (gameData.gameId.equalsIgnoreCase(gameData2.gameId)) {
                            found = true;
                            ids.add(j);
                            boolean isMyTurn = false;
                            // Only the later entry's players are checked, and a single id starting
                            // with "t" is enough to keep the earlier entry.
                            for (PlayerEntry2 pe : gameData2.players) {
                                if (pe.getId().startsWith("t")) {
                                    isMyTurn = true;
                                }
                            }
                            if (isMyTurn) {
                                this.activeGames.add(gameData);
                            } else {
                                this.activeGames.add(gameData2);
                            }
                            break;
                        }
                    }
                    if (!found) {
                        this.activeGames.add(gameData);
                    }
                }
            }

            // The same merge is applied to otherGames on its own, so a game id present in both
            // lists is not merged across them.
            vector = new Vector<GameData>(otherGames);
            this.otherGames.removeAllElements();

            ids.clear();
            for (int i = 0; i < vector.size(); i++) {
                if (!ids.contains(i)) {
                    ids.add(i);
                    GameData gameData = vector.get(i);
                    boolean found = false;
                    for (int j = i + 1; j < vector.size(); j++) {
                        GameData gameData2 = vector.get(j);
                        if (gameData.gameId.equalsIgnoreCase(gameData2.gameId)) {
                            found = true;
                            ids.add(j);
                            boolean isMyTurn = false;
                            for (PlayerEntry2 pe : gameData2.players) {
                                if (pe.getId().startsWith("t")) {
                                    isMyTurn = true;
                                }
                            }
                            if (isMyTurn) {
                                this.otherGames.add(gameData);
                            } else {
                                this.otherGames.add(gameData2);
                            }
                            break;
                        }
                    }
                    if (!found) {
                        this.otherGames.add(gameData);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies the same id merge as removeDuplicateGames to archivedGames, but passes any exception
     * to MainActivity.logException.
     */
    private void removeDuplicateArchived() {

        try {
            Vector<GameData> vector = new Vector<GameData>(this.archivedGames);
            this.archivedGames.removeAllElements();

            ArrayList<Integer> ids = new ArrayList();
            for (int i = 0; i < vector.size(); i++) {
                if (!ids.contains(i)) {
                    ids.add(i);
                    GameData gameData = vector.get(i);
                    boolean found = false;
                    for (int j = i + 1; j < vector.size(); j++) {
                        GameData gameData2 = vector.get(j);
                        if (gameData.gameId.equalsIgnoreCase(gameData2.gameId)) {
                            found = true;
                            ids.add(j);
                            boolean isMyTurn = false;
                            for (PlayerEntry2 pe : gameData2.players) {
                                if (pe.getId().startsWith("t")) {
                                    isMyTurn = true;
                                }
                            }
                            if (isMyTurn) {
                                this.archivedGames.add(gameData);
                            } else {
                                this.archivedGames.add(gameData2);
                            }
                            break;
                        }
                    }
                    if (!found) {
                        this.archivedGames.add(gameData);
                    }
                }
            }

        } catch (Exception e) {
            MainActivity.logException(e);
        }

    }

    /**
     * Fetches archived games for one account kind and appends the non-challenge ones to
     * archivedGames. The list is never cleared here, so repeated calls depend on
     * removeDuplicateArchived to merge ids.
     */
    public void loadArchive(boolean email) {
        Vector<GameData> vector = new Vector<GameData>();

        try {
            String url = null;
            JSONObject object = new JSONObject();
            // The email body carries the stored user name and secret, and the other body carries
            // the session's user id and key; both then go through the same retry loop.
            if (email) {
                object.put("authuser", this.activity.prefs.getUserName());
                object.put("authsecret", this.activity.prefs.getUserPwd());
                object.put("type", "y");
                url = "https://mail.boardgame.example/new/emailgame/archive?ver=IPH_4_0";
            } else {
                object.put("fb_sig_user", SessionManager.getInstance(this.activity).getUser().getUserId());
                object.put("fb_sig_session_key", SessionManager.getInstance(this.activity).getUser().getSessionKey());
                object.put("archive", "y");
                url = "https://api.boardgame.example/fbgame/engine/mob_login_v11.php?ver=IPH_4_0";
            }
            // Up to three attempts while no response arrives
            int check = 0;
            JSONObject jsonObject = null;
            do {
                jsonObject = HttpClient.postJson(false, url, object);
                check++;
            } while (check < 3 && jsonObject == null);

            // A null reply after three tries ends the call with every list untouched.
            if (jsonObject != null) {
                int count = jsonObject.optInt("count");
                // With count 0 or missing nothing is parsed, and saveToPrefs then runs on an empty
                // vector.
                if (count > 0) {
                    synchronized (lock) {
                        GameData gameData = null;
                        this.userUid = jsonObject.optString("useruid");
                        // A missing "games" array makes games.length() throw, and the outer catch
                        // logs it and skips saveToPrefs.
                        JSONArray games = jsonObject.optJSONArray("games");
                        for (int i = 0; i < games.length(); i++) {
                            gameData = new GameData(games.optJSONObject(i), this.userUid, email, true);
                            // Challenge games are left out of both the archive and the visibility
                            // pass.
                            if (!gameData.isChallengeGame) {
                                archivedGames.add(gameData);
                                vector.add(gameData);
                            }
                        }
                    }
                    // Runs after the lock is released.
                    removeDuplicateArchived();
                }
                // Only games from this reply have their visible flag set, not entries kept from
                // earlier calls.
                saveToPrefs(vector);
            }
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }


    /**
     * Appends to activeGames, otherGames and news without clearing them. Repeated game ids are
     * merged by removeDuplicateGames. News entries pile up until keepUnfinished or clearFacebookData
     * clears them.
     */
    public void loadGames(boolean email) {

        // myGames collects every parsed game for the visibility pass, and gameIds collects the ids
        // whose last move is marked "r" for TurnReminder.
        Vector<GameData> myGames = new Vector<GameData>();
        ArrayList<String> gameIds = new ArrayList();

        try {
            String url = null;

            JSONObject object = new JSONObject();
            if (email) {
                // Set true before the request, so an earlier "Invalid user" result is cleared even
                // if this call gets no reply.
                this.emailGamesLoaded = true;
                object.put("authuser", this.activity.prefs.getUserName());
                object.put("authsecret", this.activity.prefs.getUserPwd());
                object.put("active", "a");
                url = "https://mail.boardgame.example/new/emailgame/gameslist";
            } else {
                this.gamesLoaded = true;
                object.put("fb_sig_user", SessionManager.getInstance(this.activity).getUser().getUserId());
                object.put("fb_sig_session_key", SessionManager.getInstance(this.activity).getUser().getSessionKey());
                url = "https://api.boardgame.example/fbgame/engine/mob_login_v11.php?ver=IPH_4_0";
            }

            // Up to three attempts while no response arrives
            int check = 0;
            JSONObject jsonObject = null;
            do {
                jsonObject = HttpClient.postJson(false, url, object);
                check++;
            } while (check < 3 && jsonObject == null);

            if (jsonObject != null) {

                // Only the email reply has to report check "Success", and the other reply is
                // parsed whatever its check field says.
                if (jsonObject.optString("check").equalsIgnoreCase("Success") || !email) {
                    synchronized (lock) {
                        JSONArray news = jsonObject.optJSONArray("news");
                        if (news != null && news.length() > 0) {
                            String title = "", newsUrl = "";
                            JSONObject jObj = null;
                            String news_[] = null;
                            for (int i = 0; i < news.length(); i++) {
                                jObj = news.optJSONObject(i);
                                title = "";
                                newsUrl = "";
                                if (jObj != null) {
                                    title = jObj.optString("title", "");
                                    newsUrl = jObj.optString("url", "");
                                }
                                news_ = new String[]{title, newsUrl};
                                this.news.add(news_);
                            }
                        }

                        GameData gameData = null;
                        // optInt gives 0 when count is missing, so the email profile fields below
                        // are still stored for an empty list.
                        int count = jsonObject.optInt("count");
                        if (count >= 0) {
                            if (email) {
                                this.emailGamesLoaded = true;
                                // The reply key is spelled "avtar".
                                this.activity.prefs.setAvatar(jsonObject.optString("avtar"));
                                this.activity.prefs.setUserEmid(jsonObject.optString("email"));

                            } else if (!email) {
                                this.gamesLoaded = true;
                            }
                        }

                        if (count > 0) {
                            this.userUid = jsonObject.optString("useruid");

                            if (email) {
                                this.newGameCount = 0;
                            }

                            String[] datas = null;

                            JSONArray games = jsonObject.optJSONArray("games");
                            for (int i = 0; i < games.length(); i++) {
                                gameData = new GameData(games.optJSONObject(i), this.userUid, email, false);
                                if (gameData.isMyTurn) {
                                    this.activeGames.add(gameData);
                                    if (gameData.lastMove != null && gameData.lastMove.length() > 0) {
                                        // The first field of lastMove is taken as an id and the
                                        // second as a marker, so "55,r" adds "55" to gameIds. A
                                        // value without a comma makes datas[1] throw, which ends
                                        // the load at the outer catch.
                                        datas = gameData.lastMove.split(",");
                                        if (datas[1].equalsIgnoreCase("r")) {
                                            gameIds.add(datas[0]);
                                        }
                                    }
                                } else {
                                    this.otherGames.add(gameData);
                                }

                                myGames.add(gameData);

                                if (email) {
                                    this.newGameCount++;
                                }

                                // currentGame is filled only while it is null, so the first
                                // matching game is kept and later loads don't replace it.
                                if (this.selectedUid != null && this.selectedUid.equalsIgnoreCase(gameData.gameId)
                                        && this.currentGame == null) {
                                    this.currentGame = gameData;
                                }

                            }
                            // Runs inside the lock, unlike removeDuplicateArchived in loadArchive.
                            removeDuplicateGames();
                        } else {
                            // When no games come back, an "Invalid user" message on the non-email
                            // reply clears gamesLoaded and sets GameConstants.isNightMode.
                            if (jsonObject.optString("message").equalsIgnoreCase("Invalid user") && !email) {
                                GameConstants.isNightMode = true;
                                this.gamesLoaded = false;
                            }
                        }
                    }
                } else {
                    // A failed email reply clears emailGamesLoaded only for "Invalid user", and
                    // any other failure leaves it true.
                    if (jsonObject.optString("check").equalsIgnoreCase("failure")
                            && jsonObject.optString("message").equalsIgnoreCase("Invalid user")) {
                        this.emailGamesLoaded = false;
                    }
                }
                // Runs for any non-null reply, and after a failed check myGames is empty.
                saveToPrefs(myGames);

                // A reminder needs at least one "r"-marked game, notifications enabled in prefs or
                // in GameConstants, and notify sounds on.
                if (gameIds.size() > 0 && (this.activity.prefs.isNotificationEnabled() || GameConstants.isNotificationsOn)
                        && this.activity.prefs.isNotifySoundsOn()) {
                    new TurnReminder(this.activity, gameIds);
                }
            }


        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Returns the live vector, not a copy, so later loads and filters show through to the caller.
     */
    public Vector<GameData> getArchivedGames() {
        return this.archivedGames;
    }

    public Vector<GameData> getActiveGames() {
        return this.activeGames;
    }

    public Vector<GameData> getOtherGames() {
        return this.otherGames;
    }

    public Vector<String[]> getNews() {
        return this.news;
    }

    /**
     * Scans in list order and returns the first non-null entry whose isMyTurn is set, or null for
     * an empty list or no match.
     */
    public GameData getFirstActiveGame() {
        for (int i = 0; i < this.activeGames.size(); i++) {
            GameData gd = this.activeGames.get(i);
            if (gd != null && gd.isMyTurn) {
                return gd;
            }
        }
        return null;
    }

    /**
     * In each of the three lists it keeps only non-null entries whose isActive() is false. It also
     * empties news and zeroes newGameCount.
     */
    public void keepUnfinished() {
        this.news.removeAllElements();
        this.tempGames = new Vector<GameData>();

        // Filters into tempGames and refills the same vector, so references handed out by the
        // getters stay current.
        this.count = this.activeGames.size();
        for (int i = 0; i < this.count; i++) {
            this.current = this.activeGames.get(i);
            if (this.current != null && !this.current.isActive()) {
                this.tempGames.addElement(this.current);
            }
        }

        this.activeGames.removeAllElements();
        for (int i = 0; i < this.tempGames.size(); i++) {
            this.activeGames.addElement(this.tempGames.get(i));
        }


        this.tempGames.removeAllElements();

        this.count = this.otherGames.size();
        for (int i = 0; i < this.count; i++) {
            this.current = this.otherGames.get(i);
            if (this.current != null && !this.current.isActive()) {
                this.tempGames.addElement(this.current);
            }
        }

        this.otherGames.removeAllElements();
        for (int i = 0; i < this.tempGames.size(); i++) {
            this.otherGames.addElement(this.tempGames.get(i));
        }


        this.tempGames.removeAllElements();

        this.count = this.archivedGames.size();
        for (int i = 0; i < this.count; i++) {
            this.current = this.archivedGames.get(i);
            if (this.current != null && !this.current.isActive()) {
                this.tempGames.addElement(this.current);
            }
        }

        this.archivedGames.removeAllElements();
        for (int i = 0; i < this.tempGames.size(); i++) {
            this.archivedGames.addElement(this.tempGames.get(i));
        }


        this.tempGames.removeAllElements();
        this.tempGames = null;
        this.newGameCount = 0;
    }

    /**
     * Mirror of keepUnfinished: it keeps only non-null entries whose isActive() is true and
     * empties news, but leaves newGameCount alone.
     */
    public void clearFacebookData() {
        this.news.removeAllElements();
        this.tempGames = new Vector<GameData>();

        this.count = this.activeGames.size();
        for (int i = 0; i < this.count; i++) {
            this.current = this.activeGames.get(i);
            if (this.current != null && this.current.isActive()) {
                this.tempGames.addElement(this.current);
            }
        }

        this.activeGames.removeAllElements();
        for (int i = 0; i < this.tempGames.size(); i++) {
            this.activeGames.addElement(this.tempGames.get(i));
        }

        this.tempGames.removeAllElements();

        this.count = this.otherGames.size();
        for (int i = 0; i < this.count; i++) {
            this.current = this.otherGames.get(i);
            if (this.current != null && this.current.isActive()) {
                this.tempGames.addElement(this.current);
            }
        }

        this.otherGames.removeAllElements();
        for (int i = 0; i < this.tempGames.size(); i++) {
            this.otherGames.addElement(this.tempGames.get(i));
        }

        this.tempGames.removeAllElements();

        this.count = this.archivedGames.size();
        for (int i = 0; i < this.count; i++) {
            this.current = this.archivedGames.get(i);
            if (this.current != null && this.current.isActive()) {
                this.tempGames.addElement(this.current);
            }
        }

        this.archivedGames.removeAllElements();
        for (int i = 0; i < this.tempGames.size(); i++) {
            this.archivedGames.addElement(this.tempGames.get(i));
        }

        this.tempGames.removeAllElements();
        this.tempGames = null;
    }

    /**
     * Sets gameData.visible from the stored chat state, and when messageId is 0 the flag keeps
     * whatever value it had.
     */
    public void updateVisibility(SharedPreferences prefs, GameData gameData) {
        try {
            if (gameData.messageId != 0) {
                String turn = gameData.getPlayerPosition(gameData.getUserId());
                // A message from the user's own position makes the game visible, and otherwise the
                // stored entry decides.
                if (!gameData.msgByPid.equals(turn)) {
                    String msg = null;
                    JSONObject json = null;
                    // The preference under the game id holds a JSON object whose "mid" must equal
                    // messageId. With messageId 42, a stored {"mid":42} gives visible true, while
                    // {"mid":41}, an empty object or no entry gives false.
                    if (prefs.contains(gameData.gameId)) {
                        msg = prefs.getString(gameData.gameId, null);
                        if (msg != null) {
                            json = new JSONObject(msg);
                        }
                    }
                    if (json != null && json.length() > 0) {
                        // getInt throws when "mid" is absent, and the catch then logs it with
                        // visible left at its earlier value.
                        int mid = json.getInt("mid");
                        if (mid != gameData.messageId) {
                            gameData.visible = false;
                        } else {
                            gameData.visible = true;
                        }
                    } else {
                        gameData.visible = false;
                    }
                } else {
                    gameData.visible = true;
                }
            }
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }


}
