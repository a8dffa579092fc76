/*
 * Fetches a player's statistics for up to two account kinds, an email-game login kept in prefs and
 * a social login held by SessionManager, and shows each as an expandable row in an inflated
 * layout. fetchStats runs on a background thread and posts one request per signed-in kind. It
 * stores each parsed GameStats in the application's session map under "eg" or "fb", then updates a
 * score badge and, when asked, calls renderViews, which rebuilds the rows on the UI thread and
 * passes the container to the listener. Four GameConstants flags act as shared state: isProVersion
 * and isDebugBuild are set when "eg" or "fb" stats are requested, and refresh compares them with
 * the current sign-in state to decide what to fetch again. isPreMoveValidation and
 * isHighPriorityOn ask the next render to expand a row once.
 */
package app.game2;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.support.ApplicationStorage;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.GameConstants;
import app.dialog.ExpandableRow;
import app.network.HttpClient;

/**
 * Loads and displays player statistics from either Facebook or email-game sources.
 * Manages stats view rendering including expandable FB/EG rows and head-to-head comparisons.
 */
@SuppressLint("InlinedApi")
public class StatsLoader {
    private MainActivity activity;
    private StatsViewListener listener;
    /**
     * Inflated once in the constructor; only its two LinearLayouts are used afterwards.
     */
    private View view = null;
    /**
     * container holds the rows, which are rebuilt on every render; mainContainer is what the
     * listener receives.
     */
    private LinearLayout mainContainer = null, container = null;
    /**
     * Set to 0 (both or neither signed in), 1 (email game only), 2 (social only) or 3 (forced
     * email-game view). renderViews recomputes it, so a value from setDisplayOptions lasts only
     * until the next render.
     */
    private int mode = 0;
    private boolean showHeadToHead = false;
    /**
     * Cached rows, reused across renders so the same row objects come back after each rebuild;
     * refresh clears their stats and collapses them.
     */
    private ExpandableRow egView = null, fbView = null;

    public enum FetchMode {
        fetch_eg,
        fetch_fb,
        fetch_all
    }

    public interface StatsViewListener {
        void onViewReady(View statsView);
    }

    /**
     * The four flags are cleared so that the first refresh treats any signed-in account as not yet
     * fetched and requests its stats.
     */
    public StatsLoader(MainActivity activity, StatsViewListener listener) {
        this.activity = activity;
        this.listener = listener;
        view = View.inflate(activity, R.layout.stat_info, null);
        mainContainer = (LinearLayout) view.findViewById(R.id.ll_main_container);
        container = (LinearLayout) view.findViewById(R.id.ll_container);
        GameConstants.isProVersion = false;
        GameConstants.isDebugBuild = false;
        GameConstants.isPreMoveValidation = false;
        GameConstants.isHighPriorityOn = false;
    }

    /**
     * Adds the "fb" totalWords (only while logged in) and the "eg" totalWords (only with stored
     * credentials). The badge changes only if at least one of them counted. Text that is not a
     * number throws NumberFormatException, which is logged, and no badge is set. For example, "40"
     * plus "12" shows "52", while 347 shows "300".
     */
    private void updateScoreBadge() {
        try {
            // appStorage is obtained from the application context when the activity has not set it
            // yet.
            if (activity.appStorage == null) {
                activity.appStorage = (ApplicationStorage) activity.getApplicationContext();
            }
            GameStats fbStats;
            String fbScore = null, egScore = null;
            int count = 0;
            boolean reload = false;
            if (SessionManager.isLoggedIn() && ((fbStats = activity.appStorage.getSessionMap().get("fb")) != null) && ((fbScore = fbStats.totalWords) != null) && (!fbScore.isEmpty())) {
                count += Integer.parseInt(fbScore);
                reload = true;
            }

            if ((activity.prefs.hasUserCredentials() || activity.prefs.hasUserCredentials())) {
                GameStats mainStats = activity.appStorage.getSessionMap().get("eg");
                if ((mainStats != null) && ((egScore = mainStats.totalWords) != null) && (!egScore.isEmpty())) {
                    count += Integer.parseInt(mainStats.totalWords);
                    reload = true;
                }
            }
            if (reload) {
                // counts of 100 and more are shown as the leading digit followed by zeros
                String prefix = count < 100 ? Integer.toString(count) : Integer.toString(count);
                // For example, 1250 gives prefix "1250", the format "%03d" turns 0 into "000", and
                // the result is "1000".
                final String digits = count < 100
                        ? prefix
                        : prefix.substring(0, 1) + String.format(Locale.ROOT, "%0" + (prefix.length() - 1) + "d", 0);
                activity.setScreenDimension(5, digits);
            }
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Opens the email login through SessionManager; any exception is logged.
     */
    private void refreshSession() {
        try {
            SessionManager.getInstance(activity).openLoginEmail();
        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    /**
     * Picks the mode from the sign-in state and sets that mode's flags. Mode 1 sets
     * isPreMoveValidation, so the email-game row expands on each such render. Mode 2 likewise sets
     * isHighPriorityOn for the social row. A true closeDialog overrides both and selects mode 3.
     */
    private void renderViews(final boolean closeDialog) {
        if (closeDialog) {
            mode = 3;
        } else if (activity.prefs.hasUserCredentials() && !SessionManager.isLoggedIn()) {
            mode = 1;
            GameConstants.isProVersion = true;
            GameConstants.isPreMoveValidation = true;
        } else if (!activity.prefs.hasUserCredentials() && SessionManager.isLoggedIn()) {
            mode = 2;
            GameConstants.isDebugBuild = true;
            GameConstants.isHighPriorityOn = true;
        } else {
            mode = 0;
        }
        // The view changes are posted to the UI thread because callers such as fetchStats run on a
        // background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
                // Mode 3 shows only the email-game row, whatever the sign-in state.
                if (mode == 3) {
                    if (null == egView) egView = new ExpandableRow(activity, StatsLoader.this);
                    container.addView(egView.createStatsGroupView(
                            activity.appStorage.getSessionMap().get("eg"), true, closeDialog));
                } else {
                    if (mode != 2) {
                        // fetchStats marks each session it creates as finished, so after a fetch
                        // that made a request, mode 0 shows a row for each signed-in account.
                        if ((mode == 0) && activity.appStorage.getUserSession().isFinished()) {
                            if (activity.prefs.hasUserCredentials()) {
                                if (null == egView)
                                    egView = new ExpandableRow(activity, StatsLoader.this);
                                container.addView(egView.createStatsGroupView(
                                        activity.appStorage.getSessionMap().get("eg"), true, closeDialog));
                            }
                        } else if (activity.appStorage.getUserSession().isActive()) {
                            if (null == egView)
                                egView = new ExpandableRow(activity, StatsLoader.this);
                            // One-shot flag: it is cleared here so the row expands only once per
                            // setting.
                            if (GameConstants.isPreMoveValidation) {
                                GameConstants.isPreMoveValidation = false;
                                egView.expand();
                            }
                            container.addView(egView.createStatsGroupView(
                                    activity.appStorage.getSessionMap().get("eg"), true, closeDialog));
                        }
                    }

                    // Mirrors the email-game block: the social row appears when the current user
                    // session is not active.
                    if (mode != 1) {
                        if ((mode == 0) && activity.appStorage.getUserSession().isFinished()) {
                            if (SessionManager.isLoggedIn()) {
                                if (null == fbView)
                                    fbView = new ExpandableRow(activity, StatsLoader.this);
                                container.addView(fbView.createStatsGroupView(
                                        activity.appStorage.getSessionMap().get("fb"), false, closeDialog));
                            }
                        } else if (!activity.appStorage.getUserSession().isActive()) {
                            if (null == fbView)
                                fbView = new ExpandableRow(activity, StatsLoader.this);
                            if (GameConstants.isHighPriorityOn) {
                                GameConstants.isHighPriorityOn = false;
                                fbView.expand();
                            }
                            container.addView(fbView.createStatsGroupView(
                                    activity.appStorage.getSessionMap().get("fb"), false, closeDialog));
                        }
                    }
                }
                // A new head-to-head row is built on each render from the "h2h" entry.
                if (showHeadToHead) {
                    ExpandableRow headToHead = new ExpandableRow(activity, StatsLoader.this);
                    container.addView(headToHead.createGroupView(activity.appStorage.getSessionMap().get("h2h")));
                }
                if (listener != null) {
                    listener.onViewReady(mainContainer);
                }
            }
        });
    }

    /**
     * Here is how fetch mode and sign-in state decide the requests. With fetch_all and both
     * accounts, the email game is fetched first, then the social stats. With fetch_all and one
     * account, only that account is fetched. fetch_eg fetches only with stored credentials.
     * fetch_fb fetches only while logged in. fetch_eg with only a social login requests nothing,
     * but a render still runs.
     */
    public void fetchStats(final FetchMode fMode, final boolean isRender) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The user session is reset first; each request below replaces it with a new one.
                activity.appStorage.getUserSession().reset();
                JSONObject response = null;
                if (isRender) {
                    activity.showLoadingDialog();
                }
                // number of requests to make and whether the first one is for the email game
                int rcnt = 0;
                boolean fetch = false;
                boolean active = false;
                // rcnt is the maximum number of requests, and fetch says whether the first one
                // targets the email game. With only one account signed in, the loop stops early
                // after a single request.
                if (((fMode == FetchMode.fetch_all) || (fMode == FetchMode.fetch_eg)) &&
                        (activity.prefs.hasUserCredentials() || SessionManager.isLoggedIn())) {

                    active = activity.prefs.hasUserCredentials();

                    if ((fMode == FetchMode.fetch_all) && (active || SessionManager.isLoggedIn())) {
                        rcnt = 2;
                    } else if ((fMode == FetchMode.fetch_eg) && active) {
                        rcnt = 1;
                    }
                    fetch = active;
                }
                else if (((fMode == FetchMode.fetch_all) || (fMode == FetchMode.fetch_fb)) &&
                        SessionManager.isLoggedIn()) {
                    rcnt = 1;
                    fetch = false;
                }

                for (int i = 0; i < rcnt; i++) {
                    // Each request gets its own GameStats. Active records whether it is the email
                    // game, and finished is set true; renderViews reads both.
                    GameStats session = new GameStats();
                    session.setActive(fetch);
                    session.setFinished(true);
                    // the stored session object is filled in below.
                    activity.appStorage.setUserSession(session);

                    String requestMode = null;

                    try {
                        JSONObject params = new JSONObject();

                        // service expects params in the following format.
                        if (((fMode == FetchMode.fetch_all) || (fMode == FetchMode.fetch_eg)) && fetch) {
                            // Marks email-game stats as requested; refresh compares this with the
                            // stored credentials.
                            GameConstants.isProVersion = true;
                            params.put("authuser", activity.prefs.getUserName());
                            params.put("authsecret", activity.prefs.getUserPwd());
                            requestMode = "https://api.wordgame.example/new/emailgame/stats";
                        } else if ((fMode == FetchMode.fetch_all) || (fMode == FetchMode.fetch_fb)) {
                            // Marks social stats as requested; refresh compares this with the
                            // login state.
                            GameConstants.isDebugBuild = true;
                            params.put("action", "mob_getstats");
                            params.put("user", SessionManager.getInstance(activity).getUser().getUserId());
                            params.put("fb_sig_user", SessionManager.getInstance(activity).getUser().getUserId());
                            params.put("fb_sig_session_key", SessionManager.getInstance(activity).getUser().getSessionKey());
                            requestMode = "https://social.wordgame.example/fbgame/mob_game_v12.php?ver=IPH_4_0";
                        }
                        int i1 = 0;
                        // Posts up to three times while the result is null: after attempts 1 and 2
                        // the counter is below 3 and the loop retries, and after attempt 3 it
                        // stops.
                        while (true) {
                            response = HttpClient.postJson(false, requestMode, params);
                            if ((++i1 < 3) && (null == response)) {
                                continue;
                            }
                            break;
                        }
                        if (response != null) {
                            String procStatus = response.optString("check");

                            if (procStatus.equalsIgnoreCase("FAILURE")) {
                                String statusMesg = response.optString("message");
                                activity.prefs.playSound(GameConstants.moveTimeout);
                                activity.showErrorDialog(R.string.d_oops, statusMesg);
                                // Clearing the response keeps a failed session out of the session
                                // map below.
                                response = null;
                            } else {
                                // copy the returned stats into the session.
                                session.setLowestScore(response.optString("avggamescore"));
                                session.setHighestScore(response.optString("avgmovescore"));
                                session.setAverageScore(response.optString("bestrating"));
                                JSONArray bingos = response.optJSONArray("bingosCount");
                                if ((null != bingos) && (bingos.length() > 0)) {
                                    // Only the "count" of the first bingosCount element is kept.
                                    session.setBestScore(bingos.optJSONObject(0).optString("count"));
                                }
                                bingos = response.optJSONArray("bingos");
                                if ((null != bingos) && (bingos.length() > 0)) {
                                    for (int j = 0; j < bingos.length(); j++) {
                                        // Each bingos element becomes a BingoRecord built from its
                                        // date, word and score.
                                        session.getEntries().add(
                                                new BingoRecord(bingos.optJSONObject(j).optString("date"),
                                                        bingos.optJSONObject(j).optString("word"),
                                                        bingos.optJSONObject(j).optString("score")));
                                    }
                                }
                                session.setScore(response.optString("currentrating"));
                                session.setBonusPoints(response.optString("drawn"));
                                session.setTotalWords(response.optString("finished"));
                                session.setWordsNotFound(response.optString("lost"));
                                session.setRank(response.optString("playing"));
                                session.setWordsFound(response.optString("won"));
                                // "streak" defaults to "0" when absent; the other fields fall back
                                // to empty strings.
                                session.setTotalTime(response.optString("streak", "0"));
                            }
                        }
                    } catch (Exception e) {
                        MainActivity.logException(e);
                    }
                    if (activity.appStorage == null) {
                        activity.appStorage = (ApplicationStorage) activity.getApplicationContext();
                    }
                    // After storing a successful result, the kind is switched and the loop
                    // continues if the other account is signed in; otherwise the loop ends. With
                    // fetch_all and both accounts, pass 0 fetches the email game and pass 1 the
                    // social stats. With fetch_fb the switch happens, but rcnt 1 ends the loop
                    // anyway.
                    if (fetch) {
                        if (response != null) {
                            activity.appStorage.getSessionMap().put("eg", session);
                        }
                        if (SessionManager.isLoggedIn()) {
                            fetch = !fetch;
                            continue;
                        }
                    } else {
                        if (response != null) {
                            activity.appStorage.getSessionMap().put("fb", session);
                        }
                        if (activity.prefs.hasUserCredentials()) {
                            fetch = !fetch;
                            continue;
                        }
                    }
                    break;
                }
                // The badge is updated even when isRender is false.
                updateScoreBadge();
                if (isRender) {
                    // Rendering only queues work on the UI thread, so the loading dialog is hidden
                    // while the rows are still being rebuilt.
                    renderViews(false);
                    activity.hideLoadingDialogOnUi();
                }
            }
        }).start();
    }

    public void redraw(boolean finished) {
        renderViews(finished);
    }

    /**
     * Fetches again whenever a requested-flag disagrees with the current sign-in state. Stale map
     * entries and row stats are dropped first. Each branch starts its own fetch thread, so up to
     * two fetches can run at once. For example, after signing out of the email game, isProVersion
     * is still true; the email-game branch clears it, and fetch_eg then requests nothing and just
     * renders.
     */
    public void refresh() {
        // clear the stale data if any.
        if (!activity.prefs.hasUserCredentials() && GameConstants.isProVersion) {
            GameConstants.isProVersion = false;
            activity.appStorage.getSessionMap().remove("eg");
            if (null != egView) {
                egView.stats = null;
                egView.collapse();
            }
            fetchStats(StatsLoader.FetchMode.fetch_eg, true);
        } else if (activity.prefs.hasUserCredentials() && !GameConstants.isProVersion) {
            activity.appStorage.getSessionMap().remove("eg");
            if (null != egView) {
                egView.stats = null;
                egView.collapse();
            }
            fetchStats(StatsLoader.FetchMode.fetch_eg, true);
        }
        // Does the same for the social stats, keyed on the login state and isDebugBuild.
        if (!SessionManager.isLoggedIn() && GameConstants.isDebugBuild) {
            GameConstants.isDebugBuild = false;
            if (null != fbView) {
                fbView.stats = null;
                fbView.collapse();
            }
            activity.appStorage.getSessionMap().remove("fb");
            fetchStats(StatsLoader.FetchMode.fetch_fb, true);
        } else if (SessionManager.isLoggedIn() && !GameConstants.isDebugBuild) {
            activity.appStorage.getSessionMap().remove("fb");
            if (null != fbView) {
                fbView.stats = null;
                fbView.collapse();
            }
            fetchStats(StatsLoader.FetchMode.fetch_fb, true);
        }
    }

    /**
     * A true isEmail opens the email login. Otherwise the social user is reset, and the refresh
     * callback is registered before login is called, so it is in place by the time login runs.
     */
    public void toggleFacebook(boolean isEmail) {
        if (isEmail) {
            refreshSession();
        } else {
            SessionManager.getInstance(activity).getUser().resetSession();
            SessionManager.getInstance(activity).setRefreshCallback(new SessionManager.RefreshCallback() {
                @Override
                public void onRefresh() {
                    // Sets the social channel and asks for the social row to expand. It clears
                    // isDebugBuild, which fetchStats sets again when it makes the request.
                    activity.appStorage.setRfcMode(GameConstants.ConnectionChannel.RFC_FB);
                    GameConstants.isHighPriorityOn = true;
                    GameConstants.isDebugBuild = false;
                    fetchStats(StatsLoader.FetchMode.fetch_fb, true);
                    activity.setScreenDimension(2, "Yes");

                }

                @Override
                public void onFailure() {

                }
            });
            SessionManager.getInstance(activity).getUser().login(true, false);
        }
    }

    /**
     * Stores the head-to-head choice for later renders. The mode set here is overwritten at the
     * start of the next renderViews.
     */
    public void setDisplayOptions(int i, boolean b) {
        mode = i;
        showHeadToHead = b;
    }
}
