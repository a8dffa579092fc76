/*
 * Wraps the Facebook SDK for the game: login and logout, Graph requests for the player and their
 * friends, game request and share dialogs, and error reporting. A successful login runs a /me
 * request. When the local download queue is empty, that request leads to fetchMeAndFriends, then
 * to fetchInvitableFriends, which refills the queue with friends, and then to sendBuddyStats,
 * which merges server stats into those entries on a worker thread. Results go out through
 * listeners held by SessionManager, mainly the game listener and the refresh callback. The flags
 * loginCancelled and silent decide which of them each step notifies, and fbError carries a request
 * failure into its batch callback.
 */
package app.game2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.GameConstants;
import app.network.HttpClient;

public class FacebookHelper {
    /**
     * The friend list permission, used by both login and connect when they start a login flow.
     */
    private static final List<String> readPermissions = Arrays.asList("user_friends");

    /**
     * Set by prepareLogin. While it is true, every successful login also runs a Google pin
     * sync.
     */
    boolean reloginRequested = false;
    /**
     * Supplies strings, dialogs, preferences and app storage to nearly every method. The callbacks
     * read this field when they run, not when they are created, so setActivity also affects
     * callbacks that are still pending.
     */
    MainActivity activity = null;
    /**
     * When true, fetchInvitableFriends skips both its failure and its success notifications, while
     * the batch callback in fetchMeAndFriends sends success notifications. The constructor and
     * resetSession clear it.
     */
    public boolean loginCancelled = false;
    /**
     * Quiet refresh mode. fetchInvitableFriends holds back its success notification, which is sent
     * instead when sendBuddyStats finishes or, if no friends were loaded, at the end of the friend
     * batch.
     */
    public boolean silent = false;
    /**
     * Created lazily by getCallbackManager and shared by every login and dialog callback.
     */
    private CallbackManager callbackManager = null;
    /**
     * Set when shareApp shows its dialog.
     */
    private boolean shareShown = false;
    public AccessTokenTracker accessTokenTracker = null;
    public ProfileTracker profileTracker = null;
    private ShareLinkBuilder spb = null;
    /**
     * Shared by verifyToken, fetchMeAndFriends and fetchInvitableFriends. The /me and friend list
     * callbacks set it, and the two fetch methods clear it before they start a batch.
     */
    private boolean fbError = false;
    /**
     * Holds the builder of the last error dialog made by handleError.
     */
    private AlertDialog.Builder dialogBuilder = null;
    private final Uri URL = Uri.parse("http://m.facebook.com");
    /**
     * Replaced by each shareMove or shareApp call that can show a dialog.
     */
    public ShareDialog shareDialog;
    /**
     * Replaced by each game request method, so it refers only to the latest dialog.
     */
    GameRequestDialog gameRequestDialog;

    /**
     * Both per-login flags start false. The SDK is initialized here only if it is not initialized
     * already, so a second helper does not initialize it again.
     */
    public FacebookHelper(MainActivity activity) {
        this.activity = activity;
        this.loginCancelled = false;
        this.silent = false;

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity);
        }

        // Reacts to a single token change: the handler makes the new token current and then stops
        // its own tracking, so later changes are not seen by this tracker.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                AccessToken.setCurrentAccessToken(currentAccessToken);
                accessTokenTracker.stopTracking();
            }
        };

        // Same one-shot pattern for the profile: the first change is stored as the current
        // profile, and then tracking stops.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                Profile.setCurrentProfile(currentProfile);
                profileTracker.stopTracking();
            }
        };
    }

    /**
     * Is user logged into facebook or not.<br><br><p/>
     * Returns true if there is a current access token and it is still active.<br>
     */
    public static boolean isLoggedIn() {
        // Any exception from the SDK is reported as not logged in rather than passed to the
        // caller.
        try {
            return AccessToken.isCurrentAccessTokenActive();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fetch the user's facebook friends and then their stats.
     */
    private void fetchInvitableFriends() {
        try {
            // Cleared first so that an error left over from an earlier batch does not count
            // against this one. Only the friend list callback can set it again here.
            fbError = false;

            // Without a usable token, no batch runs and no listener is notified, so a caller
            // waiting on the game listener or the refresh callback hears nothing.
            if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired())
                return;

            GraphRequestBatch batch = new GraphRequestBatch();
            // Its response is ignored; the request is only added to the batch.
            GraphRequest invitableFriendsRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/invitable_friends", null,
                    HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                }
            });

            // Builds the friend list request. A successful result replaces the whole download
            // queue.
            GraphRequest friendRequest = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray array,
                                        GraphResponse response) {
                    // An error response sets fbError so that the batch callback reports failure
                    // instead of success.
                    if (response != null && response.getError() != null) {
                        fbError = true;
                        return;
                    }
                    // Application code for users friends
                    activity.prefs.setFacebookFriendlistPermission(true);
                    try {
                        if (array != null) {

                            if (activity != null && activity.appStorage != null && activity.appStorage.getDownloadQueue() != null) {
                                // Cleared before refilling so that the queue holds exactly this
                                // response's friends. An empty array leaves it empty, which later
                                // skips sendBuddyStats; a null array leaves it unchanged.
                                activity.appStorage.getDownloadQueue()
                                        .removeAllElements();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array
                                            .getJSONObject(i);
                                    // Each friend becomes a PlayerEntry holding the Graph id and
                                    // name, the flag true, and the URL found under picture.data. A
                                    // missing id or name becomes an empty string through
                                    // optString.
                                    activity.appStorage
                                            .getDownloadQueue()
                                            .add(new PlayerEntry(
                                                    null,
                                                    jsonObject
                                                            .optString("id"),
                                                    jsonObject
                                                            .optString("name"),
                                                    true,
                                                    jsonObject
                                                            .optJSONObject("picture")
                                                            .optJSONObject("data")
                                                            .optString("url")));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        MainActivity.logException(e);
                    }
                }

            });

            // Asks Graph for id, picture and name, the three values the friend callback reads.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,picture,name");
            invitableFriendsRequest.setParameters(parameters);
            batch.add(invitableFriendsRequest);

            // Asks for up to 5000 friends in one response. The callback reads only the array it
            // receives and does not page further.
            parameters.putString("limit", "5000");
            friendRequest.setParameters(parameters);
            batch.add(friendRequest);

            // Runs after both requests have finished, so by then fbError holds the friend list
            // outcome.
            batch.addCallback(new GraphRequestBatch.Callback() {
                @Override
                public void onBatchCompleted(
                        GraphRequestBatch graphRequests) {
                    // Failure path: unless the login was cancelled, the refresh callback gets
                    // onFailure and the game listener gets onFailure(false).
                    if (fbError) {
                        if (!loginCancelled) {
                            if (SessionManager.getInstance(activity).getGameListener() == null) {
                                activity.hideLoadingDialogOnUi();
                            }
                            if (SessionManager.getInstance(activity).getRefreshCallback() != null) {
                                SessionManager.getInstance(activity).getRefreshCallback().onFailure();
                            }
                            if (SessionManager.getInstance(activity).getGameListener() != null) {
                                SessionManager.getInstance(activity).getGameListener().onFailure(false);
                            }
                        }
                    } else {
                        // Normal mode reports success here; silent mode waits for the stats step
                        // below.
                        if (!loginCancelled && !silent) {
                            if (SessionManager.getInstance(activity).getGameListener() == null) {
                                activity.hideLoadingDialogOnUi();
                            }
                            if (SessionManager.getInstance(activity).getRefreshCallback() != null) {
                                SessionManager.getInstance(activity).getRefreshCallback().onRefresh();
                            }
                            if (SessionManager.getInstance(activity).getGameListener() != null) {
                                SessionManager.getInstance(activity).getGameListener().onSuccess();
                            }
                        }
                        // Application code for when the batch finishes
                        if (activity.appStorage != null && activity.appStorage.getDownloadQueue().size() > 0) {
                            if (SessionManager.getInstance(activity).getBoardState() != null) {
                                SessionManager.getInstance(activity).getBoardState().onDone();
                            }
                            sendBuddyStats();
                        } else {
                            // There are no friends to look up, so silent mode sends its deferred
                            // success notifications here instead.
                            if (silent) {
                                if (SessionManager.getInstance(activity).getGameListener() == null) {
                                    activity.hideLoadingDialogOnUi();
                                }
                                if (SessionManager.getInstance(activity).getRefreshCallback() != null) {
                                    SessionManager.getInstance(activity).getRefreshCallback().onRefresh();
                                }
                                if (SessionManager.getInstance(activity).getGameListener() != null) {
                                    SessionManager.getInstance(activity).getGameListener().onSuccess();
                                }
                            }
                        }
                    }
                }
            });

            // The batch runs asynchronously, so this method returns before any of the callbacks
            // above fire.
            batch.executeAsync();
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Update buddy list items' stats with values fetched from the game server.
     */
    private void updateFriendStats(JSONObject item) {
        // A missing uid becomes an empty string, which matches only an entry whose id is also
        // empty.
        String id = item.optString("uid", "");
        // Searches the queue linearly, comparing ids without regard to case. Only the first
        // matching entry is updated, and a uid with no entry is ignored.
        for (int i = 0; i < activity.appStorage.getDownloadQueue().size(); i++) {
            if (id.equalsIgnoreCase(activity.appStorage.getDownloadQueue().get(i)
                    .getId())) {
                // Missing stat fields default to the text 0 rather than being left unset.
                activity.appStorage
                        .getDownloadQueue()
                        .get(i)
                        .setStats(item.optString("rating", "0"),
                                item.optString("played", "0"),
                                item.optString("won", "0"),
                                item.optString("lost", "0"));
                break;
            }
        }
    }

    /**
     * Send a turn request to a friend with game invite message.
     *
     * @param id -- Friend id of a friend on facebook.
     */
    public void sendNudgeRequest(final String id, final String name) {

        // The recipient list holds just this one friend id.
        List<String> list = new ArrayList<String>();
        list.add(id);
        // When the dialog cannot be shown, nothing happens and no callback runs.
        if (GameRequestDialog.canShow()) {
            // All three results are ignored. The callback is registered on the shared manager from
            // getCallbackManager.
            gameRequestDialog = new GameRequestDialog(activity);

            gameRequestDialog.registerCallback(
                    getCallbackManager(),
                    new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException error) {
                        }
                    });

            // A turn request whose message joins the waiting-for-turn text, the friend's name, a
            // full stop and space, and then the disable-notifications text.
            GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                    .setRecipients(list)
                    .setMessage(activity.getString(R.string.waiting_for_your_turn) + name + ". " + activity.getString(R.string.disable_notifications))
                    .setActionType(GameRequestContent.ActionType.TURN)
                    .build();
            gameRequestDialog.show(gameRequestContent);
        }
    }

    public void prepareLogin() {
        reloginRequested = true;
    }

    /**
     * Clears the per-login flags before a new login, as the constructor does.
     */
    public void resetSession() {
        loginCancelled = false;
        silent = false;
    }

    /**
     * Replaces the activity used by this helper.
     */
    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Verify access token validity.
     */
    public void verifyToken() { 
        try {
            // Handles failure only: an error goes to handleError with listeners notified and sets
            // fbError. A successful response does nothing, and the batch has no callback of its
            // own.
            GraphRequestBatch batch = new GraphRequestBatch();
            GraphRequest meRequest = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject jsonObject,
                                                GraphResponse response) {
                            try {
                                // A null response throws here and is only printed, so no listener
                                // hears of it.
                                FacebookRequestError error = response.getError();

                                if (error != null) {
                                    handleError(error, true);
                                    fbError = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            batch.add(meRequest);
            batch.executeAsync();
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Initiate a facebook logout from app, then start a new login.
     */
    public void logout() {
        // Local data is cleared only when a session was active, so the next login starts from an
        // empty queue and its /me callback goes on to fetchMeAndFriends.
        if (isLoggedIn()) {
            LoginManager.getInstance().logOut();
            activity.appStorage.getPausedItems().removeAllElements();
            activity.appStorage.getDownloadQueue().removeAllElements();
            SessionManager.getInstance(activity).reset();
            activity.appStorage.setRfcMode(GameConstants.ConnectionChannel.RFC_FCL);
        }
        // Login runs whether or not a session existed. Because notify is false, a cancelled or
        // failed login does not call the game listener's onFailure.
        login(true, false);
    }

    /**
     * Send App request.
     */
    public void inviteFriends() {
        // Exceptions are dropped, so a failure to build or show the dialog passes silently.
        try {
            if (GameRequestDialog.canShow()) {

                gameRequestDialog = new GameRequestDialog(activity);
                // Only the error result is logged; success and cancel are ignored.
                gameRequestDialog.registerCallback(
                        getCallbackManager(),
                        new FacebookCallback<GameRequestDialog.Result>() {
                            @Override
                            public void onSuccess(GameRequestDialog.Result result) {
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onError(FacebookException error) {
                                MainActivity.logException(error);
                            }
                        });

                // No recipients are set. The APP_NON_USERS filter limits the picker to friends who
                // do not use the app.
                GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                        .setMessage(activity.getString(R.string.app_request))
                        .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                        .build();
                gameRequestDialog.show(gameRequestContent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Send a game invite to a friend.
     *
     * @param id -- Friend id of a friend on facebook.
     */
    public void inviteFriend(final String id) {

        try {
            // A single-recipient invite. As in the other dialog methods, nothing happens when the
            // dialog cannot be shown, and exceptions are dropped.
            List<String> list = new ArrayList<String>();
            list.add(id);
            if (GameRequestDialog.canShow()) {

                gameRequestDialog = new GameRequestDialog(activity);
                gameRequestDialog.registerCallback(
                        getCallbackManager(),
                        new FacebookCallback<GameRequestDialog.Result>() {
                            @Override
                            public void onSuccess(GameRequestDialog.Result result) {
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onError(FacebookException error) {
                            }
                        });

                // Uses the join-me text and sets no action type, unlike the turn request in
                // sendNudgeRequest.
                GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                        .setRecipients(list)
                        .setMessage(activity.getString(R.string.join_me_for_a_quick_game))
                        .build();
                gameRequestDialog.show(gameRequestContent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Logins using facebook credentials.
     */
    public void login(boolean forceRequest, final boolean notify) {
        // Starts a login flow only when no active token exists; otherwise it reports the current
        // state at once.
        if (!isLoggedIn()) {
            // Opens the login UI with the friend list permission. The result arrives through the
            // callback registered below on the shared CallbackManager.
            LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);

            LoginManager.getInstance().registerCallback(
                    getCallbackManager(),
                    new FacebookCallback<LoginResult>() {

                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            String token = loginResult.getAccessToken()
                                    .getToken();
                            AccessToken.setCurrentAccessToken(
                                    AccessToken.getCurrentAccessToken());
                            // After login, a /me request made with the new token decides the next
                            // step. Its callback runs when the Graph response arrives.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(
                                                JSONObject object,
                                                GraphResponse response) {
                                            try {
                                                // Clears the stored token-expire action now that a
                                                // login has succeeded.
                                                if (activity.prefs != null) {
                                                    activity.prefs
                                                            .setFbTokenExpireAction(Boolean.FALSE);
                                                }

                                                // A login that follows prepareLogin also
                                                // resyncs the Google pin, using the stored sync
                                                // flag.
                                                if (reloginRequested) {
                                                    new GooglePinSync(activity).syncGooglePin(
                                                            true,
                                                            activity.prefs
                                                                    .hasUserCredentials(), true, false);
                                                }

                                                // An empty download queue starts the full fetch
                                                // chain. Otherwise the existing entries are kept,
                                                // only the refresh callback hears onRefresh, and the
                                                // game listener is not called.
                                                if (activity.appStorage.getDownloadQueue().size() == 0 &&
                                                        activity.appStorage.getDownloadQueue() != null) {
                                                    fetchMeAndFriends();
                                                } else {
                                                    if (SessionManager
                                                            .getInstance(
                                                                    activity)
                                                            .getRefreshCallback() != null) {
                                                        SessionManager
                                                                .getInstance(
                                                                        activity)
                                                                .getRefreshCallback()
                                                                .onRefresh();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                MainActivity.logException(e);
                                                // The listeners fail as on a cancelled login.
                                                onCancel();
                                            }
                                        }
                                    });

                            // The callback does not read the returned fields; it acts only on the
                            // request having completed.
                            Bundle parameters = new Bundle();
                            parameters.putString("fields",
                                    "id,name,email,gender, birthday");
                            request.setParameters(parameters);
                            // Runs asynchronously, so onSuccess returns before the next step is
                            // decided.
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            // A cancelled login hides the loading dialog when no game listener is
                            // registered, fails the refresh callback, and fails the game listener
                            // only when notify is set.
                            if (SessionManager.getInstance(activity).getGameListener() == null) {
                                activity.hideLoadingDialogOnUi();
                            }
                            if (SessionManager.getInstance(activity).getRefreshCallback() != null) {
                                SessionManager.getInstance(activity).getRefreshCallback().onFailure();
                            }
                            if (notify && SessionManager.getInstance(activity).getGameListener() != null) {
                                SessionManager.getInstance(activity).getGameListener().onFailure(false);
                            }
                        }

                        @Override
                        public void onError(FacebookException error) {
                            // Sends the same notifications as onCancel; the exception itself is
                            // not logged here.
                            if (SessionManager.getInstance(activity).getGameListener() == null) {
                                activity.hideLoadingDialogOnUi();
                            }
                            if (SessionManager.getInstance(activity).getRefreshCallback() != null) {
                                SessionManager.getInstance(activity).getRefreshCallback().onFailure();
                            }
                            if (notify && SessionManager.getInstance(activity).getGameListener() != null) {
                                SessionManager.getInstance(activity).getGameListener().onFailure(false);
                            }
                        }

                    });
        } else {
            // Already logged in: no Graph request runs. The refresh callback hears onRefresh, and
            // the game listener is not called.
            if (SessionManager.getInstance(activity).getGameListener() == null) {
                activity.hideLoadingDialogOnUi();
            }
            if (SessionManager.getInstance(activity).getRefreshCallback() != null) {
                SessionManager.getInstance(activity).getRefreshCallback().onRefresh();
            }
        }
    }

    /**
     * Works like login, but LoginCallback and MeCallback handle the result. refreshStats decides
     * whether the refresh callback is told and then cleared, and notify decides whether the friend
     * fetch starts and the game listener hears the outcome.
     */
    public void connect(boolean refreshStats, final boolean notify) {

        if (!isLoggedIn()) {
            LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);

            LoginManager.getInstance().registerCallback(
                    getCallbackManager(),
                    new LoginCallback(this, notify, refreshStats));
        } else {
            // With a session already active, the game listener gets onSuccess once and is then
            // cleared, so later events do not reach it. The refresh callback is not cleared here.
            if (SessionManager.getInstance(activity).getGameListener() != null) {
                SessionManager.getInstance(activity).getGameListener().onSuccess();
                SessionManager.getInstance(activity).setGameListener(null);
            }
            if (SessionManager.getInstance(activity).getRefreshCallback() != null) {
                SessionManager.getInstance(activity).getRefreshCallback().onRefresh();
            }
        }
    }

    /**
     * Initiate a game request.
     */
    public void sendStartedGameRequest(final String id) {
        // Tells one friend that a game with them has started. The results are ignored and
        // exceptions are dropped.
        try {
            List<String> list = new ArrayList<String>();
            list.add(id);
            if (GameRequestDialog.canShow()) {

                gameRequestDialog = new GameRequestDialog(activity);
                gameRequestDialog.registerCallback(
                        getCallbackManager(),
                        new FacebookCallback<GameRequestDialog.Result>() {
                            @Override
                            public void onSuccess(GameRequestDialog.Result result) {
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onError(FacebookException error) {
                            }
                        });

                GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                        .setRecipients(list)
                        .setMessage(activity.getString(R.string.started_game_with_you))
                        .build();
                gameRequestDialog.show(gameRequestContent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Share the last move of the current game on walls or timeline.
     */
    public void shareMove(String gameId, String friendId) {
        try {

            // Shares only when the link share dialog can be shown. Any exception, such as missing
            // game data in app storage, ends the call quietly.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog = new ShareDialog(activity);

                GameData2 gameData = activity.appStorage.getDownloader();

                // The platform value is fb only on the RFC_FB channel; every other channel is sent
                // as lexcom.
                String channelName = "fb";
                if (activity.appStorage.getRfcMode() != GameConstants.ConnectionChannel.RFC_FB) {
                    channelName = "lexcom";
                }
                String playerName = gameData.lastMovePlayer;
                // Only the first word of the last mover's name goes into the link; for example,
                // Player One becomes Player.
                if (playerName != null)
                    playerName = playerName.split(" ")[0];

                // rand carries the current time in milliseconds, so each shared link differs even
                // for the same move.
                String deepLink = "https://www.wordgame.example/?gid="
                        + gameData.gameId
                        + "&dictionary="
                        + gameData.dictionary
                        + "&platform=" + channelName + "&move_no="
                        + gameData.moveCount + "&rand="
                        + System.currentTimeMillis() + "&lastmoveword="
                        + gameData.lastMoveWord + "&lastmovescore="
                        + gameData.lastMovePoints + "&name=" + playerName
                        + "&shareToFb=1";

                // The link is the only content; unlike shareApp, no quote is set.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(deepLink)).build();
                shareDialog.show(linkContent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Share app invite with a url on facebook.
     */
    public void shareApp() {
        try {
            if (ShareDialog.canShow(ShareLinkContent.class)) {

                shareShown = true;
                shareDialog = new ShareDialog(activity);
                // ShareLinkBuilder receives the current user id, which is null when there is no
                // token.
                spb = new ShareLinkBuilder(false, true, getUserId());
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setQuote(
                                activity.getString(R.string.world_famous_crossword_game))
                        .setContentUrl(Uri.parse(spb.build())).build();
                shareDialog.show(linkContent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logout and reset the pin.
     */
    public void logoutAndReset() {
        try {
            // The pin sync starts before the session ends; the remaining steps then log out and
            // empty the local lists.
            new GooglePinSync(activity).syncGooglePin(false,
                    false, true, false);

            LoginManager.getInstance().logOut();

            // Sets the friend list permission flag back to true, the same value
            // fetchInvitableFriends stores after a successful friend fetch.
            activity.prefs.setFacebookFriendlistPermission(true);
            // Paused, downloaded, completed and blocked entries are all emptied before the profile
            // sync runs.
            activity.appStorage.getPausedItems().removeAllElements();
            activity.appStorage.getDownloadQueue().removeAllElements();

            activity.appStorage.getCompletedItems().removeAllElements();
            activity.appStorage.getFbBlocked().removeAllElements();
            activity.runProfileSync();

            // The chat blocker's onAction runs both here and in the catch block, so a waiting
            // caller is released whether the steps above finished or threw partway.
            if (SessionManager.getInstance(activity).getChatBlocker() != null) {
                SessionManager.getInstance(activity).getChatBlocker().onAction();
            }
        } catch (Exception e) {
            if (SessionManager.getInstance(activity).getChatBlocker() != null) {
                SessionManager.getInstance(activity).getChatBlocker().onAction();
            }
        }
    }

    /**
     * Fetch buddy stats entries from the game server and update the buddy items.
     */
    public void sendBuddyStats() {
        // The stats request runs on a new thread, and the listener calls in the finally block also
        // run on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject item = new JSONObject();

                    // The request carries the Facebook user id and the session key of
                    // SessionManager's user. A missing user throws here, which skips the request
                    // and goes to the finally block.
                    item.put("fb_sig_user", getUserId());

                    item.put("fb_sig_session_key", SessionManager
                            .getInstance(activity).getUser().getSessionKey());

                    item.put("action", "mob_buddystats");

                    // Ids are joined with commas in queue order; for example, entries 11, 22 and
                    // 33 give 11,22,33. An empty queue makes get(0) throw, which skips the
                    // request.
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(activity.appStorage.getDownloadQueue()
                            .get(0).getId());
                    for (int i = 1; i < activity.appStorage
                            .getDownloadQueue().size(); i++) {
                        buffer.append(","
                                + activity.appStorage
                                .getDownloadQueue().get(i).getId());
                    }
                    item.put("friends_uid", buffer);

                    // up to three attempts while the server gives no response
                    int k = 0;
                    // k counts attempts. A null response on attempt 1 or 2 retries at once, with
                    // no delay, and after attempt 3 the loop ends whatever came back. Any non-null
                    // response, even a failed one, ends the loop after a single pass.
                    while (true) {

                        JSONObject response = HttpClient.postJson(
                                false, "https://api.wordgame.example/fbgame/mob_game_v12.php?ver=IPH_4_0",
                                item);

                        k++;
                        if (k < 3 && response == null)
                            continue;

                        if (response != null) {

                            // Stats are applied only when check is Success, compared without
                            // regard to case. Each object in details then goes to
                            // updateFriendStats.
                            if (response.optString("check").equalsIgnoreCase(
                                    "Success")) {
                                JSONArray array = response
                                        .optJSONArray("details");
                                for (int i = 0; i < array.length(); i++) {
                                    if (array.getJSONObject(i) != null)
                                        updateFriendStats(array.getJSONObject(i));
                                }
                            }
                        }
                        break;
                    }
                } catch (Exception e) {
                } finally {
                    // Runs even when the request failed or threw, so a silent refresh always ends
                    // with success notifications rather than failure ones.
                    if (silent) {
                        if (SessionManager.getInstance(activity).getGameListener() == null) {
                            activity.hideLoadingDialogOnUi();
                        }
                        if (SessionManager.getInstance(activity).getRefreshCallback() != null) {
                            SessionManager.getInstance(activity).getRefreshCallback().onRefresh();
                        }
                        if (SessionManager.getInstance(activity).getGameListener() != null) {
                            SessionManager.getInstance(activity).getGameListener().onSuccess();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Fetch app friend list and also, friends who have not yet installed app.
     */
    public void fetchMeAndFriends() {
        try {
            // Reset so that only this batch's /me result decides the outcome.
            fbError = false;
            GraphRequestBatch batch = new GraphRequestBatch();
            GraphRequest meRequest = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject jsonObject,
                                                GraphResponse response) {
                            try {
                                FacebookRequestError error = response.getError();

                                if (error != null) {
                                    // A /me error shows the error dialog and fails the listeners.
                                    // The batch callback then sees fbError and skips them.
                                    handleError(error, true);
                                    fbError = true;
                                }
                            } catch (Exception e) {

                            }
                        }
                    });

            Bundle parameters = new Bundle();
            // The callback ignores these profile fields; only an error in the response matters to
            // it.
            parameters.putString("fields",
                    "name,first_name,last_name,picture");
            meRequest.setParameters(parameters);
            batch.add(meRequest);
            batch.addCallback(new GraphRequestBatch.Callback() {
                @Override
                public void onBatchCompleted(
                        GraphRequestBatch graphRequests) {
                    // Application code for when the batch finishes
                    if (!fbError) {
                        // A cancelled login gets success notifications here, unlike in
                        // fetchInvitableFriends, which skips them when loginCancelled is set.
                        if (loginCancelled) {
                            if (SessionManager.getInstance(activity).getGameListener() == null) {
                                activity.hideLoadingDialogOnUi();
                            }
                            if (SessionManager.getInstance(activity).getRefreshCallback() != null) {
                                SessionManager.getInstance(activity).getRefreshCallback().onRefresh();
                            }
                            if (SessionManager.getInstance(activity).getGameListener() != null) {
                                SessionManager.getInstance(activity).getGameListener().onSuccess();
                            }
                        }
                        // The friend fetch runs only when both the download queue and the paused
                        // list are empty. Otherwise the refresh callback is just told onRefresh,
                        // and the game listener is left alone.
                        if (activity != null && activity.appStorage != null && activity.appStorage.getDownloadQueue() != null &&
                                activity.appStorage.getDownloadQueue().size() == 0 && activity.appStorage.getPausedItems() != null
                                && activity.appStorage.getPausedItems().size() == 0) {
                            fetchInvitableFriends();
                        } else {
                            if (SessionManager.getInstance(activity).getGameListener() == null) {
                                activity.hideLoadingDialogOnUi();
                            }
                            if (SessionManager.getInstance(activity).getRefreshCallback() != null) {
                                SessionManager.getInstance(activity).getRefreshCallback().onRefresh();
                            }
                        }
                    }
                }
            });

            batch.executeAsync();
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Fetch real user name from facebook using user's facebook id.
     */
    public void fetchUserName(String userId) {
        // Builds an FQL query for one user's name, sent as the q parameter of a /fql Graph
        // request.
        String query = "SELECT uid, name FROM user WHERE uid = " + userId;
        Bundle params = new Bundle();
        params.putString("q", query);
        GraphRequest fqlRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/fql", params,
                HttpMethod.GET, new GraphRequest.Callback() {

                    @Override
                    public void onCompleted(GraphResponse response) {
                        // The name is read from the first row of data. A parse failure leaves it
                        // null, which leads to onFailure on the message callback.
                        if (response.getError() == null) {
                            String profileName = null;
                            try {
                                profileName = response.getJSONObject()
                                        .getJSONArray("data").getJSONObject(0)
                                        .getString("name");
                            } catch (JSONException e) {
                                MainActivity.logException(e);
                            }
                            if (profileName != null) {
                                SessionManager.getInstance(activity)
                                        .getMessageCallback().onResult(profileName);
                            } else {
                                SessionManager.getInstance(activity)
                                        .getMessageCallback().onFailure();
                            }
                        } else {
                            SessionManager.getInstance(activity).getMessageCallback().onFailure();
                        }
                    }

                });
        // Sent asynchronously as a batch holding this one request.
        GraphRequest.executeBatchAsync(fqlRequest);
    }

    /**
     * Created on first use and reused after that, so every login and dialog callback is registered
     * on the same manager. Activity results have to be passed to this instance for those callbacks
     * to run.
     */
    public CallbackManager getCallbackManager() {
        if (callbackManager == null)
            callbackManager = CallbackManager.Factory.create();

        return callbackManager;
    }

    /**
     * Null when there is no current token.
     */
    public String getUserId() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null ? accessToken.getUserId() : null;
    }

    /**
     * Null when the SDK has no current profile.
     */
    public String getProfileName() {
        Profile profile = Profile.getCurrentProfile();
        return profile != null ? profile.getName() : null;
    }

    /**
     * Returns the Facebook access token string, not the SessionManager user's session key; null
     * when there is no token.
     */
    public String getSessionKey() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null ? accessToken.getToken() : null;
    }

    /**
     * Util method to handle all kind of facebook errors.
     *
     * @param error        -- the request error, or null for a generic error.
     * @param withCallback -- whether to notify the registered listeners.
     */
    void handleError(FacebookRequestError error, boolean withCallback) {
        DialogInterface.OnClickListener listener = null;
        String dialogBody = null;
        // A local flag, separate from the field of the same name; it only picks the argument
        // passed to the game listener's onFailure below.
        boolean silent = false;
        boolean relogin = false;

        // With no error object, the dialog shows the default text, and its button only closes the
        // dialog.
        if (error == null) {
            dialogBody = activity.getString(R.string.error_dialog_default_text);
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            };
        } else {
            switch (error.getCategory()) {
                // A login-recoverable error shows no dialog and instead requests a new login
                // through a local broadcast.
                case LOGIN_RECOVERABLE:
                    relogin = true;
                    break;
                // Transient errors show the SDK's own message and mark the failure as silent.
                case TRANSIENT:
                    dialogBody = error.getErrorMessage();
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    };
                    silent = true;
                    break;
                // Other categories wrap the SDK message in the unknown-error text, and the button
                // gets no listener.
                case OTHER:
                default:
                    dialogBody = activity.getString(
                            R.string.error_unknown, error.getErrorMessage());
                    break;
            }
        }

        // Listeners are notified first. For example, a transient error gives the game listener
        // onFailure(false), while login-recoverable, other and null errors give onFailure(true).
        if (withCallback) {
            if (SessionManager.getInstance(activity).getGameListener() == null) {
                activity.hideLoadingDialogOnUi();
            }
            if (SessionManager.getInstance(activity).getRefreshCallback() != null) {
                SessionManager.getInstance(activity).getRefreshCallback().onFailure();
            }
            if (SessionManager.getInstance(activity).getGameListener() != null) {
                if (silent) {
                    SessionManager.getInstance(activity).getGameListener().onFailure(false);
                } else {
                    SessionManager.getInstance(activity).getGameListener().onFailure(true);
                }
            }
        }
        if (relogin) {
            Intent lBIntent = new Intent("fb_login");
            lBIntent.putExtra("todo", "init_login");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(lBIntent);
        } else if (!activity.isFinishing()) {
            this.dialogBuilder = new AlertDialog.Builder(activity);
            this.dialogBuilder = this.dialogBuilder
                    .setTitle(R.string.error_dialog_title).setMessage(dialogBody)
                    .setCancelable(true).setPositiveButton(
                            R.string.error_dialog_button_text,
                            listener);
            this.dialogBuilder.create().show();
        }
    }
}
