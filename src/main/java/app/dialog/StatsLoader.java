/*
 * Gathers a player's statistics, head-to-head record and rating change for a stats dialog and
 * passes the results to a registered StatsListener. load decides which player the stats belong to
 * and builds that player's GameStats. If the live connection is open, load sends a request over it
 * and waits for the replies to be fed into applyStats, applyHeadToHead and parseRatingChange.
 * These chain further requests until the listener is called. Otherwise the static HTTP methods
 * fetch the same data synchronously with up to three posts each. All paths share the GameStats
 * fields below and GameConstants.pendingTarget, the own id.
 */
package app.dialog;

import app.common.GameConstants;
import app.game2.GameStats;
import app.game2.PlayerEntry2;
import app.game2.SessionManager;
import app.network.HttpClient;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.playlive.PlayLiveConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles all stats-related data loading: player stats, head-to-head stats,
 * and rating/stats changes.
 *
 * Usage:
 *   StatsLoader loader = new StatsLoader(activity);
 *   loader.load(fromSummary, summaryDto, singleMode);
 */
public class StatsLoader {

    /**
     * Receives the collected results. The head-to-head and rating paths fill all four slots.
     * applyStats passes a single refreshed GameStats in the second slot and null in the others.
     */
    public interface StatsListener {
        void onStatsLoaded(GameStats own, GameStats opponent, GameStats h2h, GameStats ratingChange);
    }

    /**
     * Result of the static HTTP loaders. stats is null and errorMsg holds the server "msg" only
     * when loadStats gets a FAILURE check. Every other outcome, including a caught exception,
     * reports an empty message.
     */
    public interface ResultCallback {
        void onResult(GameStats stats, String errorMsg);
    }

    /**
     * Supplies preferences, storage, the live connection instance and the error dialog used
     * throughout.
     */
    private MainActivity activity;
    /**
     * Set by load. When true, applyStats hands each refreshed record straight to the listener.
     * When false, it continues with the head-to-head request or another load.
     */
    private boolean singleMode = false;
    private StatsListener listener = null;
    private GameStats ownStats = null;
    private GameStats opponentStats = null;
    /**
     * Stats for the first two joined players. They are only created on the live path when the
     * summary has more than two plies.
     */
    private GameStats otherStatsA = null;
    private GameStats otherStatsB = null;
    /**
     * Filled by the head-to-head and rating-change paths. They stay null until a reply or HTTP
     * result arrives.
     */
    private GameStats h2hStats = null;
    private GameStats ratingChange = null;
    /**
     * Kept so that applyStats can re-run load for the same summary after the opponent's stats
     * arrive.
     */
    private GameSummary lastSummary = null;

    public StatsLoader(MainActivity activity) {
        this.activity = activity;
    }


    /**
     * Static HTTP: load HTTP stats for a player.
     */
    public static void loadStats(GameStats gameStats, ResultCallback callback) {
        // Without a callback nothing is requested at all.
        if (callback == null) return;
        try {
            final String url = "https://api.wordgame.example/api/stats?";
            JSONObject obj = new JSONObject();
            // Counts posts for the retry loop below. It stays within 3, so a byte is enough.
            byte n = 0;

            // The request asks for stats of exactly one account, the token of the passed
            // GameStats. If gameStats is null, getToken throws here, the exception is logged, and
            // the callback receives null with an empty message.
            obj.put("action", "getstats");
            JSONArray arr = new JSONArray();
            arr.put(gameStats.getToken());
            obj.put("accounts", arr);
            obj.put("uuid", GameConstants.pendingMessage);
            obj.put("guid", GameConstants.pendingTarget);
            obj.put("channel", "lxls");

            // Up to three attempts while no response arrives
            JSONObject result = null;
            // Posts again straight away, without delay, while postJson returns null. The loop
            // stops after the third attempt or on the first non-null reply.
            while (true) {
                result = HttpClient.postJson(url, obj);
                n++;
                if (n >= 3 || result != null)
                    break;
            }

            // With no reply after three posts, gameStats is returned unchanged.
            if (result != null) {
                // "check" is compared case-insensitively. On FAILURE the callback gets null and
                // the server message and returns early, so the final callback below is skipped.
                if (result.optString("check").equalsIgnoreCase("FAILURE")) {
                    callback.onResult(null, result.optString("msg"));
                    return;
                } else {
                    JSONArray statsList = result.optJSONArray("data");
                    if (statsList != null) {
                        for (int i = 0; i < statsList.length(); i++) {
                            JSONObject individualStats = statsList.optJSONObject(i);
                            // Only entries whose guid equals the requested token, ignoring case,
                            // are copied. If several match, later entries overwrite earlier
                            // values.
                            if (individualStats != null
                                    && individualStats.optString("guid").equalsIgnoreCase(gameStats.getToken())) {
                                // Server keys map onto GameStats setters whose names differ from
                                // the keys: for example, avg_game_score goes to setLowestScore and
                                // bingo_count to setBestScore. Missing keys become empty strings
                                // through optString.
                                JSONObject gameStatsObj = individualStats.optJSONObject("game_stats");
                                if (gameStatsObj != null) {
                                    String min = gameStatsObj.optString("avg_game_score");
                                    gameStats.setLowestScore(min);
                                    String max = gameStatsObj.optString("bingo_count");
                                    gameStats.setBestScore(max);
                                    String bonus = gameStatsObj.optString("drawn");
                                    gameStats.setBonusPoints(bonus);
                                    String total = gameStatsObj.optString("played");
                                    gameStats.setTotalWords(total);
                                    String notfound = gameStatsObj.optString("lost");
                                    gameStats.setWordsNotFound(notfound);
                                    String rank = gameStatsObj.optString("active_game_count");
                                    gameStats.setRank(rank);
                                    String found = gameStatsObj.optString("won");
                                    gameStats.setWordsFound(found);
                                    // best_streak is the only game_stats value here with an
                                    // explicit default. It yields "0" instead of an empty string
                                    // when absent.
                                    String bestStreak = gameStatsObj.optString("best_streak", "0");
                                    gameStats.setTotalTime(bestStreak);
                                }
                                // move_stats and rating_stats are separate optional objects on the
                                // same entry. Either can be missing without affecting the others.
                                gameStatsObj = individualStats.optJSONObject("move_stats");
                                if (gameStatsObj != null) {
                                    String highest = gameStatsObj.optString("avg_move_score");
                                    gameStats.setHighestScore(highest);
                                }
                                gameStatsObj = individualStats.optJSONObject("rating_stats");
                                if (gameStatsObj != null) {
                                    String avg = gameStatsObj.optString("bestrating");
                                    gameStats.setAverageScore(avg);
                                    String playerScore = gameStatsObj.optString("rating");
                                    gameStats.setScore(playerScore);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            MainActivity.logException(exception);
        }
        // Reached after success, no reply or a caught exception. The callback gets the same
        // GameStats object that was passed in, filled as far as parsing got.
        callback.onResult(gameStats, "");
    }

    /**
     * Static HTTP: load head-to-head stats.
     */
    public static void loadHeadToHead(String token, String name, ResultCallback callback) {
        // The head-to-head result is always a new GameStats. The opponent token and name are
        // stored via setStartTime and setEndTime.
        if (callback == null) return;
        GameStats stats = null;
        try {
            final String url = "https://api.wordgame.example/api/stats?";
            JSONObject obj = new JSONObject();
            stats = new GameStats();
            stats.setStartTime(token);
            stats.setEndTime(name);

            // Records whether the own id is the smaller of the two. That decides the order of ids
            // in the request and how won/lost are assigned below.
            boolean flag = false;
            JSONObject jsonObject = new JSONObject();
            // Both ids are parsed as longs, so a non-numeric id throws. The exception is caught,
            // and the callback then gets stats holding only the token and name. Example: own id 5
            // and token 9 give uids "5-9" and flag true. Own id 12 and token 9 give "9-12" and
            // flag false.
            if (Long.parseLong(GameConstants.pendingTarget)
                    < Long.parseLong(token)) {
                jsonObject.put("uids", GameConstants.pendingTarget + "-"
                        + stats.getStartTime());
                flag = true;
            } else {
                jsonObject.put("uids", stats.getStartTime() + "-"
                        + GameConstants.pendingTarget);
            }
            // The pair goes nested under "uid" together with this platform marker, not as a plain
            // account list.
            jsonObject.put("platform", "glbl");

            obj.put("action", "geth2hstats");
            obj.put("uid", jsonObject);
            obj.put("uuid", GameConstants.pendingMessage);
            obj.put("guid", GameConstants.pendingTarget);
            obj.put("channel", "lxls");

            // Same retry rule as in loadStats: at most three immediate posts, stopping at the
            // first non-null reply.
            JSONObject result = null;
            byte n = 0;
            while (true) {
                result = HttpClient.postJson(url, obj);
                n++;
                if (n >= 3 || result != null)
                    break;
            }
            if (result != null) {
                // Here any check other than FAILURE counts as success. A missing check gives an
                // empty string, which also passes.
                if (!result.optString("check").equalsIgnoreCase("FAILURE")) {
                    JSONObject statsData = result.optJSONObject("data");
                    JSONObject statsH2H = null;
                    if (statsData != null) {
                        statsH2H = statsData.optJSONObject("h2hstats");
                        JSONArray ratingStatsArr = statsData.optJSONArray("history");
                    }
                    // drawn is stored the same way whichever id sorts first.
                    if (statsH2H != null) {
                        String drawn = statsH2H.optString("drawn");
                        stats.setBonusPoints(drawn);
                        // When the own id sorts first, "won" goes into setWordsFound and "lost"
                        // into setWordsNotFound. When it sorts second, the two are swapped, so
                        // each value lands in a fixed slot whatever the request order.
                        if (flag) {
                            String notFound = statsH2H.optString("lost");
                            stats.setWordsNotFound(notFound);
                            String found = statsH2H.optString("won");
                            stats.setWordsFound(found);
                        } else {
                            String notFound = statsH2H.optString("won");
                            stats.setWordsNotFound(notFound);
                            String found = statsH2H.optString("lost");
                            stats.setWordsFound(found);
                        }
                    }
                    // Sums the stat texts at indexes 1, 2 and 3, treating an empty text as 0. The
                    // sum is stored as the total. Example: texts "2", "", "5" give 7. A
                    // non-numeric text throws and is logged, leaving the total unset.
                    int total = (stats.getStatText(1).equalsIgnoreCase("") ? 0 : Integer.parseInt(stats.getStatText(1)))
                            + (stats.getStatText(2).equalsIgnoreCase("") ? 0 : Integer.parseInt(stats.getStatText(2)))
                            + (stats.getStatText(3).equalsIgnoreCase("") ? 0 : Integer.parseInt(stats.getStatText(3)));
                    String totaltxt = Integer.toString(total);
                    stats.setTotalWords(totaltxt);
                }
            }

        } catch (Exception exception) {
            MainActivity.logException(exception);
        }
        // Called even after a caught exception, with whatever stats holds at that point.
        callback.onResult(stats, "");
    }

    /**
     * Static HTTP: load rating change data.
     */
    public static void loadRatingChange(String token, ResultCallback callback) {
        // rc is created before the request is built. The callback therefore receives a non-null,
        // possibly empty GameStats in practice, never the server message.
        if (callback == null) return;
        GameStats rc = null;
        try {
            final String url = "https://api.wordgame.example/api/stats?";
            JSONObject obj = new JSONObject();
            rc = new GameStats();
            // Rating change is requested relative to the "other" token. The reply carries entries
            // per guid, and only the own one is read.
            obj.put("action", "chkratingchng");
            obj.put("piggyback", "piggyback");
            obj.put("uuid", GameConstants.pendingMessage);
            obj.put("guid", GameConstants.pendingTarget);
            obj.put("channel", "lxls");
            obj.put("other", token);

            JSONObject result = null;
            byte n = 0;
            while (true) {
                result = HttpClient.postJson(url, obj);
                n++;
                if (n >= 3 || result != null)
                    break;
            }
            // Unlike the other loaders, this one requires a "success" check, compared ignoring
            // case. FAILURE, a missing check and no reply all leave rc empty.
            if (result != null && result.optString("check").equalsIgnoreCase("success")) {
                JSONArray statsList = result.optJSONArray("data");
                if (statsList != null && statsList.length() > 0) {
                    for (int j = 0; j < statsList.length(); j++) {
                        // getJSONObject throws when an element is not an object. That aborts the
                        // loop and the callback receives the rc built so far.
                        JSONObject data = statsList.getJSONObject(j);
                        if (data != null) {
                            String tok = data.optString("guid");
                            // Only the entry for the own id is read. Its rating.delta.dr value
                            // carries the change.
                            if (tok != null && tok.equalsIgnoreCase(GameConstants.pendingTarget)) {
                                JSONObject subData = data.optJSONObject("rating");
                                if (subData != null) {
                                    JSONObject deltaObj = subData.optJSONObject("delta");
                                    if (deltaObj != null) {
                                        if (deltaObj.has("dr")) {
                                            String dr = deltaObj.optString("dr");
                                            if (dr != null && dr.length() > 0) {
                                                // dr is a comma-separated triple. Example: "12,3,1"
                                                // gives session count "12", games won "3" and games
                                                // lost "1". A string with fewer than three parts
                                                // throws before rc is replaced, so rc stays empty.
                                                // Extra parts are ignored.
                                                String[] splitValues = dr.split(",");
                                                rc = new GameStats();
                                                rc.setSessionCount(splitValues[0]);
                                                rc.setGamesWon(splitValues[1]);
                                                rc.setGamesLost(splitValues[2]);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            MainActivity.logException(exception);
        }
        // Always delivers rc with an empty message, even when no matching entry was found.
        callback.onResult(rc, "");
    }


    /**
     * Request rating/stats change.
     * Sends GET_CHANGE_RATING_Ck over the live connection.
     */
    public void requestRatingChange() {
        // Sent over the live connection instead of HTTP. The reply is processed by
        // parseRatingChange in the same way that loadRatingChange processes the HTTP reply.
        try {
            // Without an opponent token there is nothing to compare against, so no request is
            // sent.
            if (opponentStats != null && opponentStats.getToken() != null) {
                JSONObject obj = new JSONObject();
                obj.put("action", PlayLiveConnection.Action.GET_CHANGE_RATING_Ck.getValue());
                obj.put("uuid", GameConstants.pendingMessage);
                obj.put("guid", GameConstants.pendingTarget);
                obj.put("channel", "lxls");
                obj.put("piggyback", "piggyback");
                obj.put("other", opponentStats.getToken());
                PlayLiveConnection.getInstance(activity).send(obj);
            }
        } catch (Exception exception) {
            MainActivity.logException(exception);
        }
    }

    /**
     * Request head-to-head stats.
     * Sends GET_H2H_STATS over the live connection.
     */
    public void requestHeadToHead() {
        // Requires opponentStats to be set. Otherwise the token lookup below throws, the exception
        // is logged and nothing is sent.
        try {
            JSONObject obj = new JSONObject();
            obj.put("action", PlayLiveConnection.Action.GET_H2H_STATS.getValue());
            obj.put("uuid", GameConstants.pendingMessage);
            obj.put("guid", GameConstants.pendingTarget);
            obj.put("channel", "lxls");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("platform", "glbl");
            // Orders the two ids numerically, smaller first, as loadHeadToHead does.
            // applyHeadToHead repeats this comparison to assign won and lost.
            if (Long.parseLong(GameConstants.pendingTarget)
                    < Long.parseLong(opponentStats.getToken()))
                jsonObject.put("uids", GameConstants.pendingTarget + "-"
                        + opponentStats.getToken());
            else
                jsonObject.put("uids", opponentStats.getToken() + "-"
                        + GameConstants.pendingTarget);
            obj.put("uid", jsonObject);
            PlayLiveConnection.getInstance(activity).send(obj);
        } catch (Exception exception) {
            MainActivity.logException(exception);
        }
    }

    /**
     * Load all stats and request data from server.
     */
    public void load(boolean fromSummary, GameSummary summary, final boolean single) {
        // Entry point for a stats display. fromSummary chooses a summary player or a reporter
        // instead of the own account, and single is stored as singleMode for applyStats.
        try {
            this.singleMode = single;
            this.lastSummary = summary;
            boolean active = false;
            // Defaults describe the own account. The name and avatar index used as grid size are
            // taken from stored credentials when present. Otherwise the signed-in profile name is
            // used, with a fixed grid size of 16.
            String dtoPlayerToken = GameConstants.pendingTarget;
            String dtoPlayerName = "User";
            int gridSize;
            if (activity.prefs.hasUserCredentials()) {
                dtoPlayerName = activity.prefs.getUserName();
                // The stored avatar is parsed as an int. A non-numeric value throws and load stops
                // after logging.
                gridSize = Integer.parseInt(activity.prefs.getAvatar());
            } else {
                if (SessionManager.isLoggedIn())
                    dtoPlayerName = SessionManager.getInstance(activity).getUser().getProfileName();
                gridSize = 16;
            }

            if (summary != null) {
                if (fromSummary) {
                    // The first player of the summary is the subject. For live summaries their id
                    // is used as is.
                    dtoPlayerName = summary.players.elementAt(0).getName();
                    String tmpID = summary.players.elementAt(0).getId();
                    // For other summaries, every "t" in the id is removed. Example: "t482" becomes
                    // "482". An id without a "t" is instead resolved through fetchFriendNames, and
                    // its returned string becomes the token.
                    if (summary.isLive())
                        dtoPlayerToken = tmpID;
                    else
                        dtoPlayerToken = tmpID.contains("t") ? tmpID.replace("t", "") :
                                activity.fetchFriendNames(summary.isOpen(), new JSONArray().put(tmpID));
                    gridSize = summary.players.elementAt(0).getAvatarIndex();
                }
                // Open or live summaries mark the stats as active. Without a summary, a stored
                // reporter always marks them active, even when fromSummary is false.
                if (summary.isOpen() || summary.isLive())
                    active = true;
            } else if (activity.appStorage.getReporter() != null) {
                if (fromSummary) {
                    dtoPlayerName = activity.appStorage.getReporter().senderName;
                    dtoPlayerToken = activity.appStorage.getReporter().senderGuid;
                    gridSize = Integer.parseInt(activity.appStorage.getReporter().senderAvatar);
                }
                active = true;
            }

            // A token equal to the own id, ignoring case, rebuilds ownStats as finished. Any other
            // token rebuilds opponentStats as not finished. The other field keeps whatever an
            // earlier call left there. Token and name are stored twice, through
            // setStartTime/setEndTime and setToken/setLastWord.
            if (dtoPlayerToken.equalsIgnoreCase(GameConstants.pendingTarget)) {
                ownStats = new GameStats();
                ownStats.setFinished(true);
                ownStats.setStartTime(dtoPlayerToken);
                ownStats.setEndTime(dtoPlayerName);
                ownStats.setToken(dtoPlayerToken);
                ownStats.setLastWord(dtoPlayerName);
                ownStats.setActive(active);
                ownStats.setGridSize(gridSize);
            } else {
                opponentStats = new GameStats();
                opponentStats.setFinished(false);
                opponentStats.setStartTime(dtoPlayerToken);
                opponentStats.setEndTime(dtoPlayerName);
                opponentStats.setToken(dtoPlayerToken);
                opponentStats.setLastWord(dtoPlayerName);
                opponentStats.setActive(active);
                opponentStats.setGridSize(gridSize);
            }

            // With a live connection the stats are requested over it; otherwise over HTTP
            if (PlayLiveConnection.getInstance(activity).isOpen2(false)) {
                JSONObject obj = new JSONObject();
                obj.put("action", PlayLiveConnection.Action.GET_STATS.getValue());
                obj.put("uuid", GameConstants.pendingMessage);
                obj.put("guid", GameConstants.pendingTarget);
                obj.put("channel", "lxls");

                JSONArray arr = new JSONArray();
                arr.put(dtoPlayerToken);

                // Extra accounts are only added for summaries with more than two plies and a
                // non-empty joined list. Only indexes 0 and 1 are used, so a third joined player
                // gets no stats.
                if (summary != null && summary.getPlyCount() > 2 && summary.joinedPlayers != null && summary.joinedPlayers.size() > 0) {
                    for (int index = 0; index < summary.joinedPlayers.size(); index++) {
                        if (index == 0) {
                            PlayerEntry2 playerDtoA = summary.joinedPlayers.get(0);
                            // A null entry is skipped. Its GameStats field keeps any earlier value
                            // and its id is not requested.
                            if (playerDtoA != null) {
                                arr.put(playerDtoA.getId());
                                otherStatsA = new GameStats();
                                otherStatsA.setFinished(false);
                                otherStatsA.setStartTime(playerDtoA.getId());
                                otherStatsA.setEndTime(playerDtoA.getName());
                                otherStatsA.setToken(playerDtoA.getId());
                                otherStatsA.setLastWord(playerDtoA.getName());
                                otherStatsA.setActive(active);
                                otherStatsA.setGridSize(playerDtoA.getAvatarIndex());
                            }
                        } else if (index == 1) {
                            PlayerEntry2 playerDtoB = summary.joinedPlayers.get(1);
                            if (playerDtoB != null) {
                                arr.put(playerDtoB.getId());
                                otherStatsB = new GameStats();
                                otherStatsB.setFinished(false);
                                otherStatsB.setStartTime(playerDtoB.getId());
                                otherStatsB.setEndTime(playerDtoB.getName());
                                otherStatsB.setToken(playerDtoB.getId());
                                otherStatsB.setLastWord(playerDtoB.getName());
                                otherStatsB.setActive(active);
                                otherStatsB.setGridSize(playerDtoB.getAvatarIndex());
                            }
                        }
                    }
                    obj.put("accounts", arr);
                } else {
                    // The account list is rebuilt with only the subject token, the same content
                    // arr already held.
                    arr = new JSONArray();
                    arr.put(dtoPlayerToken);
                    obj.put("accounts", arr);
                }
                PlayLiveConnection.getInstance(activity).send(obj);
            } else {
                // HTTP path. Each loader posts synchronously and runs its callback before
                // returning, so the fields are set before the listener call at the end.
                if (fromSummary) {
                    // opponentStats may still be null here if the subject token was the own id.
                    // loadStats then reports null with an empty message, which leads to the sound
                    // and error dialog below.
                    loadStats(opponentStats, new ResultCallback() {
                        public void onResult(GameStats gs, String msg) {
                            if (gs != null) opponentStats = gs;
                            else {
                                activity.prefs.playSound(GameConstants.moveTimeout);
                                activity.showErrorDialog(R.string.d_message, msg);
                            }
                            // Re-runs the whole load with fromSummary false, which rebuilds
                            // ownStats and keeps this opponent. It also resets singleMode to
                            // false. The listener is notified by this nested call and again by the
                            // outer call.
                            load(false, summary, false);
                        }
                    });
                }
                // If ownStats is null here, the same null result and error dialog follow as for
                // the opponent above.
                loadStats(ownStats, new ResultCallback() {
                    public void onResult(GameStats gs, String msg) {
                        if (gs != null) ownStats = gs;
                        else {
                            activity.prefs.playSound(GameConstants.moveTimeout);
                            activity.showErrorDialog(R.string.d_message, msg);
                        }
                    }
                });
                // Head-to-head and rating change are only fetched when there is an opponent.
                // Without one, h2hStats and ratingChange keep their previous values.
                if (opponentStats != null) {
                    loadHeadToHead(opponentStats.getToken(), opponentStats.getEndTime(), new ResultCallback() {
                        public void onResult(GameStats h2hStat, String msg) {
                            h2hStats = h2hStat;
                        }
                    });
                    loadRatingChange(opponentStats.getToken(), new ResultCallback() {
                        public void onResult(GameStats data, String msg) {
                            ratingChange = data;
                        }
                    });
                }
                // Only the HTTP path notifies here. On the live path, applyStats, applyHeadToHead
                // and parseRatingChange do it as replies arrive.
                if (listener != null)
                    listener.onStatsLoaded(ownStats, opponentStats, h2hStats, ratingChange);
            }
        } catch (Exception exception) {
            MainActivity.logException(exception);
        }
    }

    /**
     * Parse rating change from the live connection response.
     */
    public void parseRatingChange(JSONArray data) {
        // Reads the same rating.delta.dr triple as loadRatingChange but stores it in the
        // ratingChange field. It is the last step of the live head-to-head chain.
        try {
            if (data != null && data.length() > 0) {
                for (int j = 0; j < data.length(); j++) {
                    JSONObject d = data.getJSONObject(j);
                    if (d != null) {
                        String tok = d.optString("guid");
                        // Only the own id's entry matters. With several matching entries, the last
                        // one wins.
                        if (tok != null && tok.equalsIgnoreCase(GameConstants.pendingTarget)) {
                            JSONObject subData = d.optJSONObject("rating");
                            if (subData != null) {
                                JSONObject deltaObj = subData.optJSONObject("delta");
                                if (deltaObj != null) {
                                    if (deltaObj.has("dr")) {
                                        String dr = deltaObj.optString("dr");
                                        if (dr != null && dr.length() > 0) {
                                            // ratingChange is replaced before splitting. With a
                                            // value like "5", the session count is set and the
                                            // next index throws. The listener then receives this
                                            // partly filled object.
                                            ratingChange = new GameStats();
                                            String[] splitValues = dr.split(",");
                                            ratingChange.setSessionCount(splitValues[0]);
                                            ratingChange.setGamesWon(splitValues[1]);
                                            ratingChange.setGamesLost(splitValues[2]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            MainActivity.logException(exception);
        }
        // Runs after success, no match or a caught exception. The listener gets all four current
        // fields, with ratingChange possibly left from an earlier call.
        if (listener != null)
            listener.onStatsLoaded(ownStats, opponentStats, h2hStats, ratingChange);
    }

    /**
     * Apply head-to-head stats from the live connection response.
     */
    public void applyHeadToHead(JSONObject response) {
        // Builds a new h2hStats from the opponent's token and name and fills it from the reply's
        // h2hstats object. It throws, and is logged, when opponentStats is null.
        try {
            h2hStats = new GameStats();
            h2hStats.setStartTime(opponentStats.getToken());
            h2hStats.setEndTime(opponentStats.getLastWord());
            JSONObject statsH2H = null;
            if (response != null)
                statsH2H = response.optJSONObject("h2hstats");
            // Without h2hstats in the reply, h2hStats holds only the opponent token and name. The
            // rating request below still goes out.
            if (statsH2H != null) {
                String drawn = statsH2H.optString("drawn");
                h2hStats.setBonusPoints(drawn);
                boolean flag = false;
                // Same numeric comparison as in requestHeadToHead. flag true means the own id was
                // sent first, and won and lost are assigned as in loadHeadToHead.
                if (Long.parseLong(GameConstants.pendingTarget)
                        < Long.parseLong(h2hStats.getStartTime()))
                    flag = true;
                if (flag) {
                    String notFound = statsH2H.optString("lost");
                    h2hStats.setWordsNotFound(notFound);
                    String found = statsH2H.optString("won");
                    h2hStats.setWordsFound(found);
                } else {
                    String notFound = statsH2H.optString("won");
                    h2hStats.setWordsNotFound(notFound);
                    String found = statsH2H.optString("lost");
                    h2hStats.setWordsFound(found);
                }
                // Sums the stat texts at indexes 1 to 3, with empty counting as 0. Example: "4",
                // "1", "" gives 4, stored as the total.
                int total = (h2hStats.getStatText(1).equalsIgnoreCase("") ?
                        0 : Integer.parseInt(h2hStats.getStatText(1)))
                        + (h2hStats.getStatText(2).equalsIgnoreCase("") ?
                        0 : Integer.parseInt(h2hStats.getStatText(2)))
                        + (h2hStats.getStatText(3).equalsIgnoreCase("") ?
                        0 : Integer.parseInt(h2hStats.getStatText(3)));
                String totaltxt = Integer.toString(total);
                h2hStats.setTotalWords(totaltxt);
            }
        } catch (Exception exception) {
            MainActivity.logException(exception);
        }
        // Always followed by the rating request, even after a caught exception. The chain
        // continues toward parseRatingChange and the listener.
        requestRatingChange();
    }

    /**
     * Apply user stats from response data.
     */
    public void applyStats(JSONArray data) {
        try {
            // Handles a GET_STATS payload. Each entry is matched against the own id, then the
            // opponent, then otherStatsA, then otherStatsB. Only the first match is updated.
            if (data == null) return;
            // An exception, for example ownStats being null when the own entry arrives, ends the
            // loop. Later entries are then not applied.
            for (int index = 0; index < data.length(); index++) {
                JSONObject jsonObject = data.optJSONObject(index);
                if (jsonObject != null) {
                    // game_stats is read before the guid check so that every branch below can use
                    // it.
                    JSONObject mine2 = jsonObject.optJSONObject("game_stats");
                    if (jsonObject.optString("guid").equalsIgnoreCase(GameConstants.pendingTarget)) {
                        if (mine2 != null) {
                            String lowestScore = mine2.optString("avg_game_score");
                            ownStats.setLowestScore(lowestScore);
                            String bestScore = mine2.optString("bingo_count");
                            ownStats.setBestScore(bestScore);
                            // Here drawn, lost, won, best_streak, played and deleted default to
                            // "0". The other keys default to an empty string. deleted is stored
                            // only on this path, not by loadStats.
                            String bonusPoints = mine2.optString("drawn", "0");
                            ownStats.setBonusPoints(bonusPoints);
                            String notFound = mine2.optString("lost", "0");
                            ownStats.setWordsNotFound(notFound);
                            String rank = mine2.optString("active_game_count");
                            ownStats.setRank(rank);
                            String found = mine2.optString("won", "0");
                            ownStats.setWordsFound(found);
                            String bestStreak = mine2.optString("best_streak", "0");
                            ownStats.setTotalTime(bestStreak);
                            String totalWords = mine2.optString("played", "0");
                            ownStats.setTotalWords(totalWords);
                            String timeLeft = mine2.optString("deleted", "0");
                            ownStats.setTimeLeft(timeLeft);
                        }
                        mine2 = jsonObject.optJSONObject("move_stats");
                        if (mine2 != null) {
                            String highestScore = mine2.optString("avg_move_score");
                            ownStats.setHighestScore(highestScore);
                        }
                        mine2 = jsonObject.optJSONObject("rating_stats");
                        if (mine2 != null) {
                            String averageScore = mine2.optString("bestrating");
                            ownStats.setAverageScore(averageScore);
                            String score = mine2.optString("rating");
                            ownStats.setScore(score);
                        }
                        // In single mode the own record goes straight to the listener, in the
                        // opponent slot position. Otherwise the chain continues with the
                        // head-to-head request, which needs opponentStats to be set.
                        if (singleMode) {
                            if (listener != null)
                                listener.onStatsLoaded(null, ownStats, null, null);
                        } else {
                            requestHeadToHead();
                        }
                    } else if (opponentStats != null && opponentStats.getToken() != null
                            && jsonObject.optString("guid", " ")
                            .equalsIgnoreCase(opponentStats.getToken())) {
                        // Opponent branch: the same key-to-setter mapping as the own branch. The
                        // guid default of a single space only matters when the entry has no guid.
                        if (mine2 != null) {
                            String lowestScore = mine2.optString("avg_game_score");
                            opponentStats.setLowestScore(lowestScore);
                            String bestScore = mine2.optString("bingo_count");
                            opponentStats.setBestScore(bestScore);
                            String bonusPoints = mine2.optString("drawn", "0");
                            opponentStats.setBonusPoints(bonusPoints);
                            String notFound = mine2.optString("lost", "0");
                            opponentStats.setWordsNotFound(notFound);
                            String rank = mine2.optString("active_game_count");
                            opponentStats.setRank(rank);
                            String found = mine2.optString("won", "0");
                            opponentStats.setWordsFound(found);
                            String bestStreak = mine2.optString("best_streak", "0");
                            opponentStats.setTotalTime(bestStreak);
                            String totalWords = mine2.optString("played", "0");
                            opponentStats.setTotalWords(totalWords);
                            String timeLeft = mine2.optString("deleted", "0");
                            opponentStats.setTimeLeft(timeLeft);
                        }
                        mine2 = jsonObject.optJSONObject("move_stats");
                        if (mine2 != null) {
                            String highestScore = mine2.optString("avg_move_score");
                            opponentStats.setHighestScore(highestScore);
                        }
                        mine2 = jsonObject.optJSONObject("rating_stats");
                        if (mine2 != null) {
                            String averageScore = mine2.optString("bestrating");
                            opponentStats.setAverageScore(averageScore);
                            String score = mine2.optString("rating");
                            opponentStats.setScore(score);
                        }
                        if (singleMode) {
                            if (listener != null)
                                listener.onStatsLoaded(null, opponentStats, null, null);
                        } else {
                            // Outside single mode, the opponent's reply starts another load for
                            // the stored summary. That load rebuilds ownStats and sends a new
                            // GET_STATS request.
                            load(false, lastSummary, false);
                        }
                    } else if (otherStatsA != null && otherStatsA.getToken() != null
                            && jsonObject.optString("guid", " ")
                            .equalsIgnoreCase(otherStatsA.getToken())) {
                        // Same mapping for the first joined player. These records always go to the
                        // listener directly, without any follow-up request.
                        if (mine2 != null) {
                            String lowestScore = mine2.optString("avg_game_score");
                            otherStatsA.setLowestScore(lowestScore);
                            String bestScore = mine2.optString("bingo_count");
                            otherStatsA.setBestScore(bestScore);
                            String bonusPoints = mine2.optString("drawn", "0");
                            otherStatsA.setBonusPoints(bonusPoints);
                            String notFound = mine2.optString("lost", "0");
                            otherStatsA.setWordsNotFound(notFound);
                            String rank = mine2.optString("active_game_count");
                            otherStatsA.setRank(rank);
                            String found = mine2.optString("won", "0");
                            otherStatsA.setWordsFound(found);
                            String bestStreak = mine2.optString("best_streak", "0");
                            otherStatsA.setTotalTime(bestStreak);
                            String totalWords = mine2.optString("played", "0");
                            otherStatsA.setTotalWords(totalWords);
                            String timeLeft = mine2.optString("deleted", "0");
                            otherStatsA.setTimeLeft(timeLeft);
                        }
                        mine2 = jsonObject.optJSONObject("move_stats");
                        if (mine2 != null) {
                            String highestScore = mine2.optString("avg_move_score");
                            otherStatsA.setHighestScore(highestScore);
                        }
                        mine2 = jsonObject.optJSONObject("rating_stats");
                        if (mine2 != null) {
                            String averageScore = mine2.optString("bestrating");
                            otherStatsA.setAverageScore(averageScore);
                            String score = mine2.optString("rating");
                            otherStatsA.setScore(score);
                        }
                        // Reports the record regardless of singleMode.
                        if (listener != null)
                            listener.onStatsLoaded(null, otherStatsA, null, null);
                    } else if (otherStatsB != null && otherStatsB.getToken() != null
                            && jsonObject.optString("guid").equalsIgnoreCase(otherStatsB.getToken())) {
                        // Same mapping for the second joined player. Here a missing guid defaults
                        // to an empty string instead of a space.
                        if (mine2 != null) {
                            String lowestScore = mine2.optString("avg_game_score");
                            otherStatsB.setLowestScore(lowestScore);
                            String bestScore = mine2.optString("bingo_count");
                            otherStatsB.setBestScore(bestScore);
                            String bonusPoints = mine2.optString("drawn", "0");
                            otherStatsB.setBonusPoints(bonusPoints);
                            String notFound = mine2.optString("lost", "0");
                            otherStatsB.setWordsNotFound(notFound);
                            String rank = mine2.optString("active_game_count");
                            otherStatsB.setRank(rank);
                            String found = mine2.optString("won", "0");
                            otherStatsB.setWordsFound(found);
                            String bestStreak = mine2.optString("best_streak", "0");
                            otherStatsB.setTotalTime(bestStreak);
                            String totalWords = mine2.optString("played", "0");
                            otherStatsB.setTotalWords(totalWords);
                            String timeLeft = mine2.optString("deleted", "0");
                            otherStatsB.setTimeLeft(timeLeft);
                        }
                        mine2 = jsonObject.optJSONObject("move_stats");
                        if (mine2 != null) {
                            String highestScore = mine2.optString("avg_move_score");
                            otherStatsB.setHighestScore(highestScore);
                        }
                        mine2 = jsonObject.optJSONObject("rating_stats");
                        if (mine2 != null) {
                            String averageScore = mine2.optString("bestrating");
                            otherStatsB.setAverageScore(averageScore);
                            String score = mine2.optString("rating");
                            otherStatsB.setScore(score);
                        }
                        // As with otherStatsA, the listener receives this record in the second
                        // slot.
                        if (listener != null)
                            listener.onStatsLoaded(null, otherStatsB, null, null);
                    }
                }
            }
        } catch (Exception exception) {
            MainActivity.logException(exception);
        }
    }

    /**
     * Set the stats listener.
     */
    public void setListener(StatsListener listener) {
        // The listener may be set or replaced at any time. Calls made while it is null are simply
        // not reported.
        this.listener = listener;
    }
}
