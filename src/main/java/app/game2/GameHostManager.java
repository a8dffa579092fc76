package app.game2;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.playlive.PlayLiveConnection;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.GameConstants;
import app.dialog.GameSummary;
import app.network.HttpClient;

/**
 * Keeps the hosted tables: the open tables of other players and the user's own hosted tables.
 * Email-game and Facebook tables come over HTTP; live tables come from the play-live socket's room
 * list, which the socket listener hands to updateGames.
 */
public class GameHostManager {

    private static final String EMAIL_URL = "https://mail.game.example/new/emailgame/";
    private static final String FB_URL = "https://api.game.example/fbgame/mob_game_v12.php?ver=IPH_4_0";

    private MainActivity activity = null;
    private volatile Vector<GameSummary> openGames = new Vector<GameSummary>();
    private volatile Vector<GameSummary> hostedGames = new Vector<GameSummary>();
    /**
     * The id the server gives the user on the HTTP lists; live tables are matched by guid instead.
     */
    private String userUid = null;
    private volatile boolean released = false;

    public GameHostManager(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Live tables are asked for on the socket, and the answer arrives later through updateGames.
     * Email (ecl) or Facebook tables are fetched here and now, so callers run this off the UI
     * thread.
     */
    public void requestGames(boolean ecl, boolean live) {
        try {
            if (live) {
                PlayLiveConnection.getInstance(activity).send(liveRequest(PlayLiveConnection.Action.GET_HOSTED_GAME));
                return;
            }
            JSONObject params = new JSONObject();
            JSONObject response = post(ecl, "gethostedgames", params);
            if (response != null && !response.optString("check").equalsIgnoreCase("failure") && !released) {
                userUid = response.optString("useruid");
                updateGames(response.optJSONArray("hostedgames"));
            }
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Hosts a table. A live table is announced on the socket, which must be open; the server then
     * sends the new room list. Other tables are posted to the server. Returns whether the request
     * went through.
     */
    public boolean hostGame(boolean live, boolean ecl, String dic, String time, int ratingMin, int ratingMax,
                            String note, String players) {
        try {
            if (live) {
                if (!PlayLiveConnection.getInstance(activity).isOpen2(false)) {
                    return false;
                }
                JSONObject request = liveRequest(PlayLiveConnection.Action.HOST_GAME);
                request.put("dic", dic);
                request.put("duration", time);
                request.put("ratingrange", ratingMin + "-" + ratingMax);
                request.put("numplys", players);
                request.put("brag", note);
                PlayLiveConnection.getInstance(activity).send(request);
                return true;
            }
            JSONObject params = new JSONObject();
            params.put("gametype", "R");
            params.put("dictionary", dic);
            params.put("speed", time);
            params.put("ratingrange", ratingMin + "-" + ratingMax);
            params.put("numplys", players);
            params.put("brag", note);
            JSONObject response = post(ecl, "hostagame", params);
            return response != null && !response.optString("check").equalsIgnoreCase("failure");
        } catch (Exception e) {
            MainActivity.logException(e);
        }
        return false;
    }

    /**
     * Replaces both lists from a room list. A table whose owner is the user goes to the hosted
     * list, every other table to the open list.
     */
    public void updateGames(JSONArray games) {
        if (released) {
            return;
        }
        Vector<GameSummary> open = new Vector<GameSummary>();
        Vector<GameSummary> hosted = new Vector<GameSummary>();
        for (int i = 0; games != null && i < games.length(); i++) {
            JSONObject game = games.optJSONObject(i);
            if (game == null) {
                continue;
            }
            GameSummary summary = new GameSummary(game, true);
            String me = summary.isLive() ? GameConstants.pendingTarget : userUid;
            if (me != null && me.length() > 0 && me.equalsIgnoreCase(summary.getGuid())) {
                hosted.add(new GameSummary(game, false));
            } else {
                open.add(summary);
            }
        }
        openGames = open;
        hostedGames = hosted;
    }

    /**
     * Drops a deleted table from both lists.
     */
    public void removeGame(String reqId) {
        dropGame(openGames, reqId);
        dropGame(hostedGames, reqId);
    }

    /**
     * A join notice: {guid, gamereqid, name, avtar}. The player is added once to the table's
     * joined players.
     */
    public void addPlayer(JSONObject data) {
        GameSummary summary = findGame(data.optString("gamereqid"));
        String guid = data.optString("guid");
        if (summary == null || indexOfPlayer(summary, guid) >= 0) {
            return;
        }
        PlayerEntry2 player = new PlayerEntry2(guid, data.optString("name"), "X");
        player.setAvatarCode(data.optString("avtar"));
        summary.joinedPlayers.add(player);
    }

    /**
     * A leave notice: {guid, reqgameid}.
     */
    public void removePlayer(JSONObject data) {
        GameSummary summary = findGame(data.optString("reqgameid"));
        if (summary != null) {
            int index = indexOfPlayer(summary, data.optString("guid"));
            if (index >= 0) {
                summary.joinedPlayers.remove(index);
            }
        }
    }

    public Vector<GameSummary> getOpenGames() {
        return openGames;
    }

    public Vector<GameSummary> getHostedGames() {
        return hostedGames;
    }

    /**
     * Open tables kept by the computer (user type "r").
     */
    public int getRobotGameCount() {
        int count = 0;
        for (GameSummary summary : new Vector<GameSummary>(openGames)) {
            if ("r".equalsIgnoreCase(summary.getUserType())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Empties the lists; a fetch still running when this is called no longer fills them.
     */
    public void release() {
        released = true;
        openGames = new Vector<GameSummary>();
        hostedGames = new Vector<GameSummary>();
    }

    private GameSummary findGame(String reqId) {
        GameSummary summary = findGame(hostedGames, reqId);
        return summary != null ? summary : findGame(openGames, reqId);
    }

    private static GameSummary findGame(Vector<GameSummary> list, String reqId) {
        for (GameSummary summary : new Vector<GameSummary>(list)) {
            if (summary.getGameReqId() != null && summary.getGameReqId().equalsIgnoreCase(reqId)) {
                return summary;
            }
        }
        return null;
    }

    private static void dropGame(Vector<GameSummary> list, String reqId) {
        synchronized (list) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getGameReqId() != null && list.get(i).getGameReqId().equalsIgnoreCase(reqId)) {
                    list.remove(i);
                }
            }
        }
    }

    private int indexOfPlayer(GameSummary summary, String guid) {
        for (int i = 0; i < summary.joinedPlayers.size(); i++) {
            if (summary.joinedPlayers.get(i).getId().equalsIgnoreCase(guid)) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject liveRequest(PlayLiveConnection.Action action) throws Exception {
        JSONObject request = new JSONObject();
        request.put("uuid", GameConstants.pendingMessage);
        request.put("guid", GameConstants.pendingTarget);
        request.put("channel", "lxls");
        request.put("action", action.getValue());
        return request;
    }

    /**
     * Posts to the email-game server with the stored login, or to the Facebook game server with the
     * session user, up to three times while no reply arrives.
     */
    private JSONObject post(boolean ecl, String action, JSONObject params) throws Exception {
        String url;
        if (ecl) {
            params.put("authuser", activity.prefs.getUserName());
            params.put("authsecret", activity.prefs.getUserPwd());
            url = EMAIL_URL + action + "?ver=IPH_4_0";
        } else {
            params.put("action", "mob_" + action);
            params.put("fb_sig_user", SessionManager.getInstance(activity).getUser().getUserId());
            params.put("fb_sig_session_key", SessionManager.getInstance(activity).getUser().getSessionKey());
            url = FB_URL;
        }
        JSONObject response = null;
        int attempt = 0;
        do {
            response = HttpClient.post(false, url, params);
            attempt++;
        } while (attempt < 3 && response == null);
        return response;
    }
}
