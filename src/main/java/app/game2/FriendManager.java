/*
 * Keeps the user's friend and blocked-player lists in step with remote game services and caches
 * them in four Vectors under activity.appStorage: getFailedItems and getPausedItems for friends,
 * getLexBlocked and getFbBlocked for blocked players. Which list a call reads or writes is picked
 * by a flag: isMirenor, game.isActive(), prefs.hasUserCredentials() or player.isSelected(). Most
 * public methods start a new Thread for the HTTP work, edit the shared lists on that thread and
 * re-sort them with PlayerNameComparator. isFriend and isBlocked only scan what loadFriends,
 * loadCensorList and the add, block, remove and unblock calls have put in the lists so far.
 */
package app.game2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import app.common.GameConstants;
import app.network.HttpClient;
import app.playlive.board.PlayerAccount;

import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.playlive.GameBoardLiveActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static; the only shared state is what the MainActivity passed in holds, so every
 * caller must hand over the activity whose appStorage and prefs should be changed.
 */
public class FriendManager {
    /**
     * Adds the next player of the current game as a friend, on a worker thread. With no current
     * game nothing is sent and only the loading dialog is shown and hidden.
     */
    public static void addFriend(final MainActivity activity, final ActionCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Paired with hideLoadingDialogOnUi in the finally block, so the dialog closes
                    // on every path, including an early exit when there is no game and any
                    // exception.
                    activity.showLoadingDialog();
                    JSONObject response, params = new JSONObject();
                    String url;
                    GameData game = activity.appStorage.getDataStore().currentGame;
                    if (game != null) {
                        // An active game is sent to the first backend with the stored user name
                        // and password. Any other game is sent to the second backend with the
                        // session user id and session key.
                        if (game.isActive()) {
                            params.put("authuser", activity.prefs.getUserName());
                            params.put("authsecret", activity.prefs.getUserPwd());
                            url = "https://emailgame.wordgame.example/new/gamepost/addToFriend/";
                            params.put("gid", game.gameId);
                            params.put("pid", game.getPlayerPosition(game.getUserId()));
                            params.put("oppUser", game.getNextPlayer().getName());
                        } else {
                            // The SessionManager user is read three times here. Each of these
                            // values comes from whatever that singleton holds at this moment.
                            params.put("fb_sig_user", SessionManager.getInstance(activity).getUser().getUserId());
                            params.put("fb_sig_session_key", SessionManager.getInstance(activity).getUser().getSessionKey());
                            params.put("userkey", game.getPlayerExtra(SessionManager.getInstance(activity).getUser().getUserId()));
                            params.put("gid", game.gameId);
                            params.put("pid", game.getPlayerPosition(game.getUserId()));
                            params.put("action", "ADDTOFAV");
                            params.put("favuid", game.getNextPlayer().getId());
                            url = "https://aws.gamehost.example/fbwordgame/engine/mob_gamepost_v11.php?ver=APH_4_0";
                        }

                        // A single attempt, with no retry loop. A null response is handled as a
                        // failure just below.
                        response = HttpClient.post(false, url, params);

                        // The "check" field is compared case-insensitively, so "success" and
                        // "SUCCESS" both pass. A missing field gives "" from optString and counts
                        // as failure.
                        if (response == null || !response.optString("check").equalsIgnoreCase("SUCCESS")) {
                            activity.prefs.playSound(GameConstants.moveTimeout);
                            activity.showErrorDialog(R.string.d_oops, activity.getResources().getString(R.string.network_err_msg));
                        } else {
                            if (game.isActive()) {
                                // The local duplicate check runs only after the server has
                                // accepted the request. A player already on the list is therefore
                                // not added twice, but the callback still fires.
                                if (!isFriend(activity, false))
                                    addStatsEntry(activity, game);
                                if (callback != null)
                                    callback.onSuccess();
                            } else {
                                if (!isFriend(activity, false)) {
                                    // The new entry is built from the result of fetchFriendNames
                                    // for the single opponent id plus that id and name. It goes
                                    // into getPausedItems, the list isFriend reads for inactive
                                    // games.
                                    activity.appStorage.getPausedItems().add(new PlayerEntry(activity.fetchFriendNames(false, new JSONArray().put(game.getNextPlayer().getId())), game.getNextPlayer().getId(), game.getNextPlayer().getName(), true, null));
                                    // The list is re-sorted after every insert, so it stays in
                                    // PlayerNameComparator order for anything that reads it later.
                                    Collections.sort(activity.appStorage.getPausedItems(), new PlayerNameComparator());
                                    // Starts a second thread to fill in this friend's stats.
                                    // loadBuddyStats matches the returned "uid" against getId(),
                                    // which here is the opponent id just added.
                                    loadBuddyStats(activity, new StringBuffer().append(game.getNextPlayer().getId()));
                                }
                                // onSuccess is called on this background thread and never on the
                                // UI thread.
                                if (callback != null)
                                    callback.onSuccess();
                            }
                        }
                    }
                } catch (Exception e) {
                    MainActivity.logException(e);
                } finally {
                    activity.hideLoadingDialogOnUi();
                }
            }
        }).start();
    }

    /**
     * Rebuilds one friend list from the server's buddies and sent requests, then loads stats for
     * the first 50 entries. isMirenor picks both the list and which stored guid and uuid pair is
     * sent.
     */
    public static void loadFriends(final MainActivity activity, final boolean isMirenor) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("action", "lstbuddy");
                    params.put("channel", "lxls");

                    if (isMirenor) {
                        // The list is cleared before the request is made. If the request fails or
                        // throws, the list stays empty or holds only the entries parsed before the
                        // failure.
                        activity.appStorage.getFailedItems().removeAllElements();
                        params.put("guid", activity.prefs.getGuid());
                        params.put("uuid", activity.prefs.getUuid());
                    } else {
                        activity.appStorage.getPausedItems().removeAllElements();
                        params.put("guid", activity.prefs.getFbGuid());
                        params.put("uuid", activity.prefs.getFbUuid());
                    }

                    JSONObject response;
                    JSONArray friends, requests;
                    PlayerEntry friend;
                    // Up to three attempts while the server gives no response
                    byte retryCount = 0;
                    do {
                        response = HttpClient.get("https://api.wordgame.example/api/friend?", params);
                        retryCount++;
                    } while (retryCount < 3 && response == null);

                    // Parsing starts only on a "Success" check. Otherwise the cleared list is left
                    // empty.
                    if (response != null && response.optString("check").equalsIgnoreCase("Success")) {
                        response = response.optJSONObject("data");
                        if (response != null) {
                            // optJSONArray gives null when a key is absent. The loops below would
                            // then throw, and the empty catch stops the load at that point.
                            friends = response.optJSONArray("buddies");
                            requests = response.optJSONArray("reqsent");
                            String id, name;
                            JSONObject data, str;
                            // Accepted buddies and sent requests are added to the same list in the
                            // same way, so the list does not mark which entries are still pending.
                            for (int i = 0; i < friends.length(); i++) {
                                data = friends.getJSONObject(i);
                                id = data.optString("guid");
                                if (isMirenor) {
                                    // Entries for the isMirenor list prefer the "lexcom" id and
                                    // fall back to "fb". The other branch prefers "fb", which is
                                    // then used to look up a display name.
                                    name = data.has("lexcom") ? data.optString("lexcom") : data.optString("fb");
                                    friend = new PlayerEntry(id, name, data.optString("name"), data.optString("avtar"));
                                    activity.appStorage.getFailedItems().add(friend);
                                } else {
                                    name = data.has("fb") ? data.optString("fb") : data.optString("lexcom");
                                    String buddy_name = data.optString("name");
                                    // This is a blocking network call for every entry, made on
                                    // this loader thread. A list of 30 friends means 30 extra
                                    // requests before sorting.
                                    String json = fetchFacebookName(activity, name);
                                    // An empty reply, which is also what fetchFacebookName returns
                                    // after any error, keeps the server-supplied "name" as the
                                    // display name.
                                    if (json != null && json.length() > 0) {
                                        str = new JSONObject(json);
                                        buddy_name = str.optString("name");
                                    }
                                    friend = new PlayerEntry(id, name, buddy_name, true, null);
                                    activity.appStorage.getPausedItems().add(friend);
                                }
                            }

                            for (int i = 0; i < requests.length(); i++) {
                                data = requests.getJSONObject(i);
                                id = data.optString("guid");
                                if (isMirenor) {
                                    name = data.has("lexcom") ? data.optString("lexcom") : data.optString("fb");
                                    friend = new PlayerEntry(id, name, data.optString("name"), data.optString("avtar"));
                                    activity.appStorage.getFailedItems().add(friend);
                                } else {
                                    name = data.has("fb") ? data.optString("fb") : data.optString("lexcom");
                                    String buddy_name = data.optString("name");
                                    String json = fetchFacebookName(activity, name);
                                    if (json != null && json.length() > 0) {
                                        str = new JSONObject(json);
                                        buddy_name = str.optString("name");
                                    }
                                    friend = new PlayerEntry(id, name, buddy_name, true, null);
                                    activity.appStorage.getPausedItems().add(friend);
                                }
                            }

                            // Sorting happens before the first 50 are picked, so the stats request
                            // covers the first 50 entries in PlayerNameComparator order and not in
                            // server order.
                            Collections.sort(isMirenor ? activity.appStorage.getFailedItems() : activity.appStorage.getPausedItems(), new PlayerNameComparator());

                            Vector<PlayerEntry> friendsList = isMirenor ? activity.appStorage.getFailedItems() : activity.appStorage.getPausedItems();
                            if (friendsList.size() > 0) {
                                JSONArray accounts = new JSONArray();
                                // Caps the request at 50 accounts. With 70 friends, entries 0 to
                                // 49 are sent, and entries 50 to 69 keep whatever stats their
                                // PlayerEntry already holds.
                                for (int i = 0; i < friendsList.size() && i < 50; i++) {
                                    accounts.put(friendsList.get(i).getEmail());
                                }
                                // fetchStats runs synchronously on this same thread, after the
                                // list is complete, so each stats reply has a sorted, fully loaded
                                // list to match against.
                                fetchStats(activity, isMirenor, accounts);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Errors are ignored; the list keeps what was loaded so far
                }
            }
        }).start();
    }

    /**
     * Builds an entry for the current game's next player, tries to fetch that player's stats, and
     * always appends the entry to getFailedItems. It runs on the caller's thread, and addFriend
     * calls it from its worker thread.
     */
    public static void addStatsEntry(final MainActivity activity, final GameData game) {
        PlayerEntry friend = null;
        try {
            // This entry is built with the four-argument constructor, with null as its first
            // argument and the avatar index converted to a String.
            friend = new PlayerEntry(null, game.getNextPlayer().getId(), game.getNextPlayer().getName(), "" + game.getNextPlayer().getAvatarIndex());
            JSONObject response, params = new JSONObject();
            params.put("authuser", activity.prefs.getUserName());
            params.put("authsecret", activity.prefs.getUserPwd());
            params.put("statuid", game.getNextPlayer().getId());
            byte retryCount = 0;
            // With three null responses in a row, retryCount goes 1, 2, 3 and the loop stops. A
            // non-null response on any attempt ends the loop at once.
            do {
                response = HttpClient.post(false, "https://emailgame.wordgame.example/new/emailgame/stats", params);
                retryCount++;
            } while (retryCount < 3 && response == null);
            if (response != null) {
                // Only an explicit "FAILURE" shows an error. Any other check value, including a
                // missing one, is treated as success and its stats are read.
                if (response.optString("check").equalsIgnoreCase("FAILURE")) {
                    activity.prefs.playSound(GameConstants.moveTimeout);
                    activity.showErrorDialog(R.string.d_message, response.optString("message"));
                } else {
                    // Each stat falls back to "0" when its key is missing from the response.
                    friend.setStats(response.optString("currentrating", "0"), response.optString("finished", "0"), response.optString("won", "0"), response.optString("lost", "0"));
                }
            }
        } catch (Exception e) {
            MainActivity.logException(e);
        } finally {
            // The finally block runs whether the request succeeded, failed or threw. The entry is
            // therefore listed even when its stats could not be loaded.
            activity.appStorage.getFailedItems().add(friend);
            Collections.sort(activity.appStorage.getFailedItems(), new PlayerNameComparator());
        }
    }

    /**
     * Reads the whole body of a Graph API GET for one id, using the current session key as the
     * access token. Lines are joined with no separators, and any exception yields whatever was
     * read so far, usually "".
     */
    private static String fetchFacebookName(final MainActivity activity, final String fbId) {
        String response = "";
        try {
            URL url = new URL("https://graph.facebook.com/v8.0/" + fbId + "?access_token=" + SessionManager.getInstance(activity).getUser().getSessionKey());
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            String inputLine;

            // readLine strips the line breaks, so a multi-line JSON body is joined into one string
            // that new JSONObject can still parse.
            while ((inputLine = in.readLine()) != null)
                response += inputLine;

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Fetches stats for the ids in fb_buddies and copies them onto matching entries in
     * getPausedItems. Ids are compared case-insensitively with getId(), and any entry with no
     * match is left unchanged.
     */
    public static void loadBuddyStats(final MainActivity activity, final StringBuffer fb_buddies) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response, params = new JSONObject();
                    params.put("fb_sig_user", SessionManager.getInstance(activity).getUser().getUserId());
                    params.put("fb_sig_session_key", SessionManager.getInstance(activity).getUser().getSessionKey());
                    params.put("action", "mob_buddystats");
                    params.put("friends_uid", fb_buddies);
                    byte retryCount = 0;
                    do {
                        response = HttpClient.post(false, "https://aws.gamehost.example/fbwordgame/mob_game_v12.php?ver=IPH_4_0", params);
                        retryCount++;
                    } while (retryCount < 3 && response == null);

                    // A null response after three tries, or a check other than "Success", leaves
                    // every list entry unchanged.
                    if (response != null && response.optString("check").equalsIgnoreCase("Success")) {
                        JSONObject data;
                        JSONArray allBuddies = response.optJSONArray("details");
                        for (int i = 0; i < allBuddies.length(); i++) {
                            data = allBuddies.optJSONObject(i);
                            if (data != null) {
                                String fbid = data.optString("uid", "");
                                // This is a linear scan per returned buddy, so the cost is buddies
                                // times list size. The break stops at the first matching entry, so
                                // a duplicate id later in the list is not updated.
                                for (int j = 0; j < activity.appStorage.getPausedItems().size(); j++) {
                                    if (fbid.equalsIgnoreCase(activity.appStorage.getPausedItems().get(j).getId())) {
                                        activity.appStorage.getPausedItems().get(j).setStats(data.optString("rating", "0"), data.optString("played", "0"), data.optString("won", "0"), data.optString("lost", "0"));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    MainActivity.logException(e);
                }
            }
        }).start();
    }

    /**
     * Fetches stats for the given accounts and writes them onto the matching entries of the list
     * chosen by isMirenor. It runs on the caller's thread, and loadFriends and sendFriendAction
     * both call it from their worker threads.
     */
    public static void fetchStats(final MainActivity activity, final boolean isMirenor, final JSONArray accounts) {
        try {
            JSONObject response, params = new JSONObject();
            params.put("action", "getstats");
            params.put("accounts", accounts);
            // The uuid and guid sent here come from the GameConstants fields pendingMessage and
            // pendingTarget, not from prefs as in loadFriends.
            params.put("uuid", GameConstants.pendingMessage);
            params.put("guid", GameConstants.pendingTarget);
            params.put("channel", "lxls");
            byte retryCount = 0;

            do {
                response = HttpClient.get("https://api.wordgame.example/api/stats?", params);
                retryCount++;
            } while (retryCount < 3 && response == null);

            if (response != null && response.optString("check").equalsIgnoreCase("Success")) {
                Vector<PlayerEntry> friendsList = isMirenor ? activity.appStorage.getFailedItems() : activity.appStorage.getPausedItems();
                // Each list entry is compared with every element of "data". An entry whose
                // getEmail() matches no "guid" keeps its previous stats.
                for (int i = 0; i < friendsList.size(); i++) {
                    PlayerEntry friend = friendsList.get(i);
                    JSONArray array = response.optJSONArray("data");
                    if (array != null) {
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject data = array.optJSONObject(j);
                            if (data != null) {
                                if (data.optString("guid").equalsIgnoreCase(friend.getEmail())) {
                                    JSONObject gameStats = data.optJSONObject("game_stats");
                                    // Each stat starts at "0", so a missing "game_stats" object
                                    // sets played, won and lost to "0" instead of leaving them
                                    // unchanged.
                                    String played = "0", won = "0", lost = "0";
                                    if (gameStats != null) {
                                        played = gameStats.optString("played", "0");
                                        won = gameStats.optString("won", "0");
                                        lost = gameStats.optString("lost", "0");
                                    }
                                    JSONObject ratingStats = data.optJSONObject("rating_stats");
                                    String rating = "0";
                                    // Inside "rating_stats", optString is called without a
                                    // default. If the object exists but has no "rating" key, the
                                    // rating becomes "" and not "0".
                                    if (ratingStats != null)
                                        rating = ratingStats.optString("rating");
                                    // As an example, game_stats {"played":"10","won":"6"} with no
                                    // rating_stats gives setStats("0", "10", "6", "0").
                                    friend.setStats(rating, played, won, lost);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Rebuilds one blocked list, getLexBlocked or getFbBlocked according to isMirenor, from the
     * server's censor list. It makes a single request and does not retry.
     */
    public static void loadCensorList(final MainActivity activity, final boolean isMirenor) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("action", "lstcensor");
                    params.put("channel", "lxls");
                    params.put("platform", "glbl");
                    params.put("version", GameConstants.defaultScoreText);

                    if (isMirenor) {
                        // The list is cleared before the request, so a failed load leaves it empty
                        // until the next call.
                        activity.appStorage.getLexBlocked().removeAllElements();
                        params.put("guid", activity.prefs.getGuid());
                        params.put("uuid", activity.prefs.getUuid());
                    } else {
                        activity.appStorage.getFbBlocked().removeAllElements();
                        params.put("guid", activity.prefs.getFbGuid());
                        params.put("uuid", activity.prefs.getFbUuid());
                    }

                    JSONObject response = HttpClient.get("https://api.wordgame.example/api/friend?", params);
                    if (response != null && response.optString("check").equalsIgnoreCase("Success")) {
                        JSONArray array = response.optJSONArray("data");
                        PlayerEntry blocked;
                        JSONObject data1;
                        String id, name;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            if (isMirenor) {
                                // For the isMirenor list the "lexcom" id is preferred. The other
                                // list prefers "fb" and then replaces the name through
                                // fetchFacebookName, which is one blocking request per entry.
                                id = data.has("lexcom") ? data.optString("lexcom") : data.optString("fb");
                                blocked = new PlayerEntry(data.optString("guid"), id, data.optString("name"), data.optString("avtar"));
                                activity.appStorage.getLexBlocked().add(blocked);
                            } else {
                                id = data.has("fb") ? data.optString("fb") : data.optString("lexcom");
                                name = data.optString("name");
                                String json = fetchFacebookName(activity, id);
                                if (json != null && json.length() > 0) {
                                    data1 = new JSONObject(json);
                                    name = data1.optString("name");
                                }
                                blocked = new PlayerEntry(data.optString("guid"), id, name, true, null);
                                activity.appStorage.getFbBlocked().add(blocked);
                            }
                        }

                        // The sort runs only after a successful load. Entries added later by
                        // sendFriendAction are each inserted and sorted on their own.
                        Collections.sort(isMirenor ? activity.appStorage.getLexBlocked() : activity.appStorage.getFbBlocked(), new PlayerNameComparator());
                    }
                } catch (Exception e) {
                    MainActivity.logException(e);
                }
            }
        }).start();
    }

    /**
     * Returns false on any exception, including no current game or a roster index out of range.
     * With isRoster the opponent is the roster player at opponentPlayerId; otherwise it is the next
     * player of the current game.
     */
    public static boolean isBlocked(final MainActivity activity, boolean isRoster) {
        try {
            String opponentId = null;
            Vector<PlayerEntry> blockedList = null;

            // In roster mode the list is chosen by whether stored user credentials exist. In game
            // mode it is chosen by game.isActive(), the same rule addFriend uses to pick a
            // backend.
            if (isRoster) {
                opponentId = activity.appStorage.getReporter().players.get(activity.appStorage.getReporter().opponentPlayerId).getGuid();
                blockedList = activity.prefs.hasUserCredentials() ? activity.appStorage.getLexBlocked() : activity.appStorage.getFbBlocked();
            } else {
                GameData game = activity.appStorage.getDataStore().currentGame;
                opponentId = game.getNextPlayer().getId();
                blockedList = game.isActive() ? activity.appStorage.getLexBlocked() : activity.appStorage.getFbBlocked();
            }

            for (int i = 0; i < blockedList.size(); i++) {
                PlayerEntry player = blockedList.get(i);
                if (player != null) {
                    if (isRoster) {
                        if (player.getEmail().equalsIgnoreCase(opponentId))
                            return true;
                    } else {
                        // In game mode an id containing "t" has every "t" removed and is compared
                        // with getEmail(); for example "t123" becomes "123". The raw id is also
                        // compared with getId(), so either match counts.
                        if (opponentId.contains("t") && player.getEmail().equalsIgnoreCase(opponentId.replace("t", "")))
                            return true;
                        if (player.getId().equalsIgnoreCase(opponentId))
                            return true;
                    }
                }
            }
        } catch (Exception e) {
            MainActivity.logException(e);
        }
        return false;
    }

    /**
     * Uses the same lookup as isBlocked but scans the friend lists getFailedItems and
     * getPausedItems. Any exception, such as a null current game or a bad roster index, is logged
     * and gives false.
     */
    public static boolean isFriend(final MainActivity activity, boolean isRoster) {
        try {
            String opponentId = null;
            Vector<PlayerEntry> friendsList = null;

            if (isRoster) {
                opponentId = activity.appStorage.getReporter().players.get(activity.appStorage.getReporter().opponentPlayerId).getGuid();
                friendsList = activity.prefs.hasUserCredentials() ? activity.appStorage.getFailedItems() : activity.appStorage.getPausedItems();
            } else {
                GameData game = activity.appStorage.getDataStore().currentGame;
                opponentId = game.getNextPlayer().getId();
                friendsList = game.isActive() ? activity.appStorage.getFailedItems() : activity.appStorage.getPausedItems();
            }

            for (int i = 0; i < friendsList.size(); i++) {
                PlayerEntry player = friendsList.get(i);
                if (player != null) {
                    if (isRoster) {
                        if (player.getEmail().equalsIgnoreCase(opponentId))
                            return true;
                    } else {
                        // Removing "t" drops every occurrence and not just a prefix, so "t1t2" is
                        // compared as "12".
                        if (opponentId.contains("t") && player.getEmail().equalsIgnoreCase(opponentId.replace("t", "")))
                            return true;
                        if (player.getId().equalsIgnoreCase(opponentId))
                            return true;
                    }
                }
            }
        } catch (Exception e) {
            MainActivity.logException(e);
        }
        return false;
    }

    /**
     * Asks the server to cancel a pending request or remove a friend, and on success drops the
     * first entry with the same getId() from the local list. player.isSelected() picks both the
     * credential pair and the list.
     */
    public static void removeFriend(final MainActivity activity, final FriendAction action, final PlayerEntry player) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response, params = new JSONObject();
                    // Only CANCEL_FRIEND maps to "cancelrequest". Every other action,
                    // REMOVE_FRIEND included, sends "rmfriend".
                    params.put("action", action == FriendAction.CANCEL_FRIEND ? "cancelrequest" : "rmfriend");
                    params.put("channel", "lxls");
                    params.put("platform", "glbl");
                    params.put("version", GameConstants.defaultScoreText);
                    params.put("other", player.getEmail());

                    if (player.isSelected()) {
                        params.put("guid", activity.prefs.getGuid());
                        params.put("uuid", activity.prefs.getUuid());
                    } else {
                        params.put("guid", activity.prefs.getFbGuid());
                        params.put("uuid", activity.prefs.getFbUuid());
                    }

                    response = HttpClient.get("https://api.wordgame.example/api/friend?", params);
                    // The local list is changed only after the server confirms, so a failed call
                    // leaves the entry visible.
                    if (response != null && response.optString("check").equalsIgnoreCase("SUCCESS")) {
                        PlayerEntry friend;
                        if (player.isSelected()) {
                            // Removing at i and then breaking right away avoids the index shift
                            // that continuing the loop after remove(i) would cause.
                            for (int i = 0; i < activity.appStorage.getFailedItems().size(); i++) {
                                friend = activity.appStorage.getFailedItems().get(i);
                                if (friend != null) {
                                    if (friend.getId().equalsIgnoreCase(player.getId())) {
                                        activity.appStorage.getFailedItems().remove(i);
                                        break;
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < activity.appStorage.getPausedItems().size(); i++) {
                                friend = activity.appStorage.getPausedItems().get(i);
                                if (friend != null) {
                                    if (friend.getId().equalsIgnoreCase(player.getId())) {
                                        activity.appStorage.getPausedItems().remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // A failed cancel is retried as a removal
                        if (action == FriendAction.CANCEL_FRIEND)
                            removeFriend(activity, FriendAction.REMOVE_FRIEND, player);
                    }
                } catch (Exception e) {
                    MainActivity.logException(e);
                }
            }
        }).start();
    }

    /**
     * Shows a two-item menu, add friend or block, for the current opponent. isLive is passed on as
     * the isRoster flag, so in live play the opponent comes from the roster rather than from the
     * current game.
     */
    public static void showFriendMenu(final MainActivity activity, final boolean isLive, final boolean isOld) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Vector<String> items = new Vector<String>();
        items.addElement(activity.getString(R.string.add_friend));
        items.addElement(activity.getString(R.string.block));
        // The item order here fixes the indexes the switch below relies on: 0 is add friend and 1
        // is block. Inserting an item means renumbering the cases.
        builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Adding a friend passes no callback, so a success shows nothing, while a
                        // failure still shows the network error dialog from sendFriendAction.
                        sendFriendAction(activity, FriendAction.ADD_FRIEND, isLive, null);
                        break;
                    case 1:
                        sendFriendAction(activity, FriendAction.BLOCK, isLive, new ActionCallback() {
                            @Override
                            public void onSuccess() {
                                // onSuccess arrives on sendFriendAction's worker thread, so
                                // building and showing the confirmation dialog is posted to the UI
                                // thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setTitle(activity.getString(R.string.user_block_title)).setMessage(activity.getString(R.string.user_block_msg)).setCancelable(true).setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                            Dialog alert = builder.create();
                                            // Showing a dialog on a finishing activity can throw,
                                            // so this check skips the confirmation when the
                                            // activity is closing.
                                            if (!activity.isFinishing())
                                                alert.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                        break;
                }
            }
        });

        Dialog dialog = builder.create();
        // A cancel, from back or a touch outside the dialog, returns the user to the options menu.
        // Picking an item dismisses the dialog without cancelling it, so this listener does not
        // run in that case.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The activity is cast to the board type the flags imply. With a mismatched pair
                // of flags the ClassCastException is caught and logged, and no menu reopens.
                try {
                    if (isLive)
                        ((GameBoardLiveActivity) activity).showOptionsDialog2();
                    else if (isOld)
                        ((GameBoardActivity) activity).showOptionsMenu2();
                    else
                        ((GameBoardActivity) activity).showOptionsMenu();
                } catch (Exception e) {
                    MainActivity.logException(e);
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks the server to lift a block and, on success, drops the first entry with the same getId()
     * from getLexBlocked or getFbBlocked, as picked by player.isSelected(). It then calls back on
     * the worker thread.
     */
    public static void unblock(final MainActivity activity, final PlayerEntry player, final ActionCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.showLoadingDialog();

                    JSONObject response, params = new JSONObject();
                    params.put("action", "uncensor");
                    params.put("channel", "lxls");
                    params.put("platform", "glbl");
                    params.put("version", GameConstants.defaultScoreText);
                    params.put("other", player.getEmail());

                    // As in removeFriend, isSelected() decides both the credential pair sent and
                    // the blocked list that is edited afterwards.
                    if (player.isSelected()) {
                        params.put("guid", activity.prefs.getGuid());
                        params.put("uuid", activity.prefs.getUuid());
                    } else {
                        params.put("guid", activity.prefs.getFbGuid());
                        params.put("uuid", activity.prefs.getFbUuid());
                    }

                    response = HttpClient.get("https://api.wordgame.example/api/friend?", params);
                    if (response != null && response.optString("check").equalsIgnoreCase("SUCCESS")) {
                        PlayerEntry blocked;
                        if (player.isSelected()) {
                            for (int i = 0; i < activity.appStorage.getLexBlocked().size(); i++) {
                                blocked = activity.appStorage.getLexBlocked().get(i);
                                if (blocked != null) {
                                    if (blocked.getId().equalsIgnoreCase(player.getId())) {
                                        activity.appStorage.getLexBlocked().remove(i);
                                        break;
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < activity.appStorage.getFbBlocked().size(); i++) {
                                blocked = activity.appStorage.getFbBlocked().get(i);
                                if (blocked != null) {
                                    if (blocked.getId().equalsIgnoreCase(player.getId())) {
                                        activity.appStorage.getFbBlocked().remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                        // The callback fires after a server success even when no local entry
                        // matched, for example when the list had not been loaded yet.
                        if (callback != null)
                            callback.onSuccess();
                    } else {
                        // A null response and a non-success check lead to the same sound and
                        // generic network error. An exception only logs, with no dialog.
                        activity.prefs.playSound(GameConstants.moveTimeout);
                        activity.showErrorDialog(R.string.d_oops, activity.getResources().getString(R.string.network_err_msg));
                    }
                } catch (Exception e) {
                    MainActivity.logException(e);
                } finally {
                    activity.hideLoadingDialogOnUi();
                }
            }
        }).start();
    }

    /**
     * With isRoster the target is the roster player at opponentPlayerId; otherwise it is the next
     * player of the current game. If neither yields a player, guid stays null and is still sent as
     * "other".
     */
    private static void sendFriendAction(final MainActivity activity, final FriendAction action, final boolean isRoster, final ActionCallback callback) {
        // Sends a friend request or a block for the current opponent, builds a PlayerEntry for
        // that opponent, and on success adds it to the matching friend or blocked list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response, params = new JSONObject();
                    // Only ADD_FRIEND sends "mkrequest". Any other action sends "censor", and in
                    // the switch below only BLOCK adds a local entry for that path.
                    params.put("action", action == FriendAction.ADD_FRIEND ? "mkrequest" : "censor");
                    params.put("uuid", GameConstants.pendingMessage);
                    params.put("guid", GameConstants.pendingTarget);
                    params.put("channel", "lxls");
                    params.put("platform", "glbl");
                    params.put("version", GameConstants.defaultScoreText);
                    PlayerEntry player = null;
                    String guid = null;

                    if (isRoster) {
                        PlayerAccount roster = activity.appStorage.getReporter().players.get(activity.appStorage.getReporter().opponentPlayerId);
                        if (roster != null) {
                            guid = roster.getGuid();
                            // With user credentials the entry gets the four-argument constructor
                            // and the fb id is preferred. Without them it gets the five-argument
                            // form and the lex id is preferred, mirroring the list choice in
                            // isFriend.
                            if (activity.prefs.hasUserCredentials()) {
                                String otherId = roster.getFbId() != null ? roster.getFbId() : roster.getLexId();
                                player = new PlayerEntry(guid, otherId, roster.getName(), "" + roster.getAvatarId());
                            } else {
                                String otherId = roster.getLexId() != null ? roster.getLexId() : roster.getFbId();
                                player = new PlayerEntry(guid, otherId, roster.getName(), true, null);
                            }
                        }
                    } else {
                        GameData game = activity.appStorage.getDataStore().currentGame;
                        if (game != null) {
                            String otherId = game.getNextPlayer().getId();
                            // An id containing "t" has every "t" removed and is used directly, so
                            // "t42" becomes guid "42". Any other id is resolved through
                            // fetchFriendNames, which runs here on this worker thread.
                            guid = otherId.contains("t") ? otherId.replace("t", "") : activity.fetchFriendNames(game.isActive(), new JSONArray().put(otherId));
                            // An active game gets the four-argument entry with the avatar index.
                            // An inactive game gets the five-argument form, matching the lists
                            // isFriend uses for each kind of game.
                            if (game.isActive())
                                player = new PlayerEntry(guid, otherId, game.getNextPlayer().getName(), "" + game.getNextPlayer().getAvatarIndex());
                            else
                                player = new PlayerEntry(guid, otherId, game.getNextPlayer().getName(), true, null);
                        }
                    }

                    params.put("other", guid);
                    response = HttpClient.get("https://api.wordgame.example/api/friend?", params);

                    if (response != null && response.optString("check").equalsIgnoreCase("SUCCESS")) {
                        boolean isMirenor = true;
                        switch (action) {
                            case ADD_FRIEND:
                                if (player != null) {
                                    // Roster mode with credentials always targets getFailedItems.
                                    // Otherwise the entry's own isSelected() value picks the list.
                                    isMirenor = isRoster && activity.prefs.hasUserCredentials() ? true : player.isSelected();
                                    if (isMirenor) {
                                        activity.appStorage.getFailedItems().add(player);
                                        Collections.sort(activity.appStorage.getFailedItems(), new PlayerNameComparator());
                                    } else {
                                        activity.appStorage.getPausedItems().add(player);
                                        Collections.sort(activity.appStorage.getPausedItems(), new PlayerNameComparator());
                                    }
                                    // Stats are fetched only for the one new account,
                                    // synchronously on this thread, and are written onto the entry
                                    // just added.
                                    fetchStats(activity, isMirenor, new JSONArray().put(player.getEmail()));
                                }
                                break;
                            case BLOCK:
                                // The blocked list is picked the same way as the friend list in
                                // the ADD_FRIEND case, with getLexBlocked standing in for
                                // getFailedItems.
                                if (isRoster && activity.prefs.hasUserCredentials()) {
                                    activity.appStorage.getLexBlocked().add(player);
                                    Collections.sort(activity.appStorage.getLexBlocked(), new PlayerNameComparator());
                                } else if (player.isSelected()) {
                                    activity.appStorage.getLexBlocked().add(player);
                                    Collections.sort(activity.appStorage.getLexBlocked(), new PlayerNameComparator());
                                } else {
                                    activity.appStorage.getFbBlocked().add(player);
                                    Collections.sort(activity.appStorage.getFbBlocked(), new PlayerNameComparator());
                                }
                                break;
                            default:
                                break;
                        }
                        // This runs for every successful action, including an add that made no
                        // local change because player was null.
                        if (callback != null)
                            callback.onSuccess();
                    } else {
                        activity.prefs.playSound(GameConstants.moveTimeout);
                        activity.showErrorDialog(R.string.d_oops, activity.getResources().getString(R.string.network_err_msg));
                    }
                } catch (Exception e) {
                    MainActivity.logException(e);
                } finally {
                    activity.hideLoadingDialogOnUi();
                }
            }
        }).start();
    }

    /**
     * removeFriend maps CANCEL_FRIEND to "cancelrequest" and every other value to "rmfriend".
     * sendFriendAction maps ADD_FRIEND to "mkrequest" and every other value to "censor".
     */
    public enum FriendAction {
        ADD_FRIEND,
        CANCEL_FRIEND,
        REMOVE_FRIEND,
        BLOCK,
        UNBLOCK,
        ADD_SAFELIST
    }

    /**
     * addFriend, unblock and sendFriendAction call onSuccess on their worker thread, so any
     * implementation that touches views must post to the UI thread, as showFriendMenu does.
     */
    public interface ActionCallback {
        void onSuccess();
    }
}
