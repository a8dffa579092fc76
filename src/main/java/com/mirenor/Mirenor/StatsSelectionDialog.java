/*
 * Shows a dialog of player statistics for the current game in one of two modes chosen at
 * construction: a numbered per-player list under a tiles-remaining title, or a head-to-head view.
 * The network side runs in a fixed order. requestAccountStats assigns the own account and up to
 * three opponents to fixed GameStats slots and sends one GET_STATS message. handleStatsResponse
 * fills those slots from the reply and starts a chain of GET_H2H_STATS requests, one opponent at a
 * time, which handleH2hResponse carries from slot to slot. The otherguid field ties each H2H reply
 * to the slot it was asked for, so only one H2H request can be tracked at a time. populateContent
 * then builds rows from whatever the slots hold and shows the dialog, while startPlayerGame writes
 * a tapped player's identity into the app's user session and asks the activity to refresh.
 */
package com.mirenor.Mirenor;

import app.common.GameConstants;
import app.common.TrackingScreen;
import app.dialog.StatsItemBuilder;
import app.dialog.TileCountPanel;
import app.game2.BingoRecord;
import app.game2.GameData;
import app.game2.GameStats;
import app.game2.PlayerEntry2;
import app.playlive.board.H2hRowBuilder;
import app.playlive.board.H2hSummaryView;
import app.playlive.board.PlayerAccount;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenor.playlive.PlayLiveConnection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each request, response and build method catches any Exception and only logs it through
 * MainActivity.logException, so a failure partway through leaves the slots partly filled instead
 * of propagating to the caller.
 */
public class StatsSelectionDialog extends Dialog {
    /**
     * Ad tab container; the constructor hides it and nothing in this class makes it visible again.
     */
    LinearLayout adTabLayout = null;
    LinearLayout activityBody = null;
    /**
     * Both row builders are created fresh on each populateContent call, one per mode, and receive
     * this dialog.
     */
    StatsItemBuilder statAdapter = null;
    H2hRowBuilder h2hAdapter = null;
    /**
     * Own slot plus three opponent slots, rebuilt by requestAccountStats and filled by
     * handleStatsResponse; each opponent slot keeps the opponent guid in both start time and
     * token, which the H2H chain depends on.
     */
    public GameStats ownStat = null;
    public GameStats oppStat = null;
    public GameStats oppStat2 = null;
    public GameStats oppStat3 = null;
    /**
     * H2H results paired by position with oppStat, oppStat2 and oppStat3; requestAccountStats does
     * not clear them, so values from an earlier round remain until a new reply overwrites that
     * slot.
     */
    public GameStats h2hStat = null;
    public GameStats h2hStat2 = null;
    public GameStats h2hStat3 = null;
    /**
     * Guid of the opponent whose H2H request was sent last; handleH2hResponse compares it with
     * each opponent token to decide which h2h slot a reply belongs to.
     */
    private String otherguid = null;

    public MainActivity activity;
    /**
     * showH2hStats picks the head-to-head layout in populateContent; fromResign changes both the
     * session rebuild in startPlayerGame and the tile count path in populateContent.
     */
    private boolean showH2hStats;
    private boolean fromResign;

    /**
     * The content view and window size are set before setupLayout runs, because setupLayout looks
     * up views inside the layout inflated here.
     */
    public StatsSelectionDialog(MainActivity activity, boolean fromResign, boolean remLetters, boolean showH2hStats) {
        super(activity);
        this.activity = activity;
        this.showH2hStats = showH2hStats;
        this.fromResign = fromResign;
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.statselection);

        // remLetters only changes the height, 320 scaled units instead of 420, and both go through
        // scaleWidthPx like the 300 width.
        int h = remLetters?320:420;
        getWindow().setLayout(this.activity.scaleWidthPx(300),  this.activity.scaleWidthPx(h));
        adTabLayout = (LinearLayout) findViewById(R.id.llGameBoardAdTab);
        adTabLayout.setVisibility(View.GONE);
        
        setupLayout();
    }

    /**
     * Sizes the header, logo and back button in scaled pixels and empties the body; the back
     * button and its border both pass the activity as click listener, so the activity handles back
     * taps.
     */
    private void setupLayout() {
        try{
            RelativeLayout rltitle = findViewById(R.id.rlnewheading);
            rltitle.getLayoutParams().height = activity.scaleHeightPx(35);
            rltitle.setPadding(0, 0, activity.scaleWidthPx(16), 0);

            activityBody = findViewById(R.id.ll_body);
            // The body stays empty from here until populateContent adds rows.
            activityBody.removeAllViews();

            ImageView ivlogo = findViewById(R.id.ivMirenor);
            ivlogo.getLayoutParams().width = activity.scaleWidthPx(126);
            ivlogo.getLayoutParams().height = activity.scaleWidthPx(28);

            LinearLayout btnBack_border = findViewById(R.id.backborder);
            btnBack_border.setPadding(activity.scaleWidthPx(16), 0 ,0,0);
            btnBack_border.getLayoutParams().height = activity.scaleWidthPx(44);
            btnBack_border.getLayoutParams().width =activity.scaleWidthPx(44);
            btnBack_border.setOnClickListener(activity);

            ImageView btnBack = findViewById(R.id.ivBack);
            btnBack.getLayoutParams().width = activity.scaleWidthPx(12);
            btnBack.getLayoutParams().height = activity.scaleWidthPx(20);
            btnBack.setOnClickListener(activity);

            RelativeLayout rlheading = findViewById(R.id.rlstatheading);
            rlheading.getLayoutParams().height = activity.scaleHeightPx(35);
        } catch (Exception e) {
            MainActivity.logException(e);
        }
}

/**
 * Sends one GET_H2H_STATS message for the pair made of the own guid and the opponent guid held in
 * gsh2h's start time, recording that guid in otherguid first so the reply can be matched later.
 */
public void requestH2hStats( GameStats gsh2h){
    try{
        otherguid = gsh2h.getStartTime();
        JSONObject h2hMsg = new JSONObject();
        h2hMsg.put("action",PlayLiveConnection.Action.GET_H2H_STATS.getValue());
        h2hMsg.put("uuid", GameConstants.pendingMessage);
        h2hMsg.put("guid", GameConstants.pendingTarget);
        h2hMsg.put("channel","lxls");
        // Worked example: own guid 100 and opponent 250 give uids "100-250"; own 300 and opponent
        // 250 give "250-300". Both must parse as long, otherwise a NumberFormatException is logged
        // and nothing is sent, although otherguid already holds the new guid.
        JSONObject uidObj = new JSONObject();
        uidObj.put("platform","glbl");

        // the pair key lists the lower guid first
        if(Long.parseLong(GameConstants.pendingTarget)< Long.parseLong(gsh2h.getStartTime())) {
            uidObj.put("uids", GameConstants.pendingTarget + "-" + gsh2h.getStartTime());
        }else{
            uidObj.put("uids",gsh2h.getStartTime() + "-" + GameConstants.pendingTarget);
        }
        h2hMsg.put("uid",uidObj);

        PlayLiveConnection.getInstance(activity).send(h2hMsg);
    }catch(Exception e){
        MainActivity.logException(e);}
}
/**
 * Resets the own and opponent slots, assigns each account in the map to a slot, and sends one
 * GET_STATS message listing the guid of every non-null account.
 */
public void requestAccountStats(HashMap<String, PlayerAccount> allAccounts){
    try{

            ownStat = null;
            oppStat = null;
            oppStat2 = null;
            oppStat3 = null;
            JSONArray accArr = new JSONArray();
            // HashMap iteration order is unspecified, so which opponent lands in oppStat, oppStat2
            // or oppStat3 follows hash order rather than seat order; a fourth opponent is still
            // listed in the request but gets no slot, so handleStatsResponse ignores its entry.
            Set<String> keyIps = allAccounts.keySet();
            for (String key : keyIps) {
                PlayerAccount playerAccount = allAccounts.get(key);
                if(playerAccount != null ) {
                    accArr.put(playerAccount.getGuid());

                    // The account whose guid equals pendingTarget becomes ownStat; its start and
                    // end time take the guid and name of the reporter's entry for myPlayerId,
                    // while token and last word take this account's own guid and name.
                    if (playerAccount.getGuid().equalsIgnoreCase(GameConstants.pendingTarget)) {
                        ownStat = new GameStats();
                        ownStat.setFinished(true);
                        PlayerAccount ownAccount = activity.appStorage.getReporter().players.get(activity.appStorage.getReporter().myPlayerId);
                        ownStat.setStartTime(ownAccount.getGuid());
                        ownStat.setEndTime(ownAccount.getName());
                        ownStat.setToken(playerAccount.getGuid());
                        ownStat.setLastWord(playerAccount.getName());
                    }
                    else {
                        // Opponents fill the first empty slot in order; putting the guid in both
                        // start time and token lets requestH2hStats read it from start time while
                        // handleH2hResponse and handleStatsResponse match against token.
                        if(oppStat == null) {
                            oppStat = new GameStats();
                            oppStat.setFinished(false);
                            oppStat.setStartTime(playerAccount.getGuid());
                            oppStat.setEndTime(playerAccount.getName());
                            oppStat.setToken(playerAccount.getGuid());
                            oppStat.setLastWord(playerAccount.getName());
                        }else if(oppStat2 == null) {
                            oppStat2 = new GameStats();
                            oppStat2.setFinished(false);
                            oppStat2.setStartTime(playerAccount.getGuid());
                            oppStat2.setEndTime(playerAccount.getName());
                            oppStat2.setToken(playerAccount.getGuid());
                            oppStat2.setLastWord(playerAccount.getName());
                        }else if(oppStat3 == null) {
                            oppStat3 = new GameStats();
                            oppStat3.setFinished(false);
                            oppStat3.setStartTime(playerAccount.getGuid());
                            oppStat3.setEndTime(playerAccount.getName());
                            oppStat3.setToken(playerAccount.getGuid());
                            oppStat3.setLastWord(playerAccount.getName());
                        }
                    }
                }
            }

            JSONObject statsMsg = new JSONObject();
            statsMsg.put("action", PlayLiveConnection.Action.GET_STATS.getValue());
            statsMsg.put("uuid", GameConstants.pendingMessage);
            statsMsg.put("guid", GameConstants.pendingTarget);
            statsMsg.put("channel", "lxls");
            statsMsg.put("accounts", accArr);
            PlayLiveConnection.getInstance(activity).send(statsMsg);

    }catch(Exception e){
        MainActivity.logException(e);}

    }
    /**
     * Rebuilds the app's user session from a tapped player and asks the activity to refresh stats
     * asynchronously; orderPlayer is the one-based position used to pick the downloader's stored
     * player id.
     */
    public void startPlayerGame(PlayerEntry2 player,int orderPlayer) {
        try {
            // Outside the resign flow, nothing happens in either robot screen mode or when player
            // is null, and no sound plays.
            if (!fromResign) {
                if (activity.appStorage.getStcMode() != GameConstants.ScreenTarget.STC_ROBOT_MAIN
                        && activity.appStorage.getStcMode() != GameConstants.ScreenTarget.STC_ROBOT_LIST) {
                    if (player != null) {
                        activity.prefs.playSound(GameConstants.tilesLeft);
                        GameStats gs = activity.appStorage.getUserSession();
                        // An existing session object is reset and reused rather than replaced, so
                        // any other holder of that same reference sees the new values.
                        if (gs != null) {
                            gs.reset();
                        } else {
                            gs = new GameStats();
                        }
                        GameData gd = activity.appStorage.getDataStore().currentGame;
                        // When the tapped player is the current game's user, the session is marked
                        // finished and keyed by that user id and player id.
                        if (gd.getUserId().equalsIgnoreCase(player.getId())) {
                            gs.setFinished(true);
                            gs.setStartTime(gd.getUserId());
                            gs.setEndTime(player.getName());
                            gs.setToken(player.getId());
                        } else {
                            gs.setFinished(false);
                            // Only orders 1 to 4 set start time and token; any other value leaves
                            // them as reset or the new object left them.
                            switch (orderPlayer) {
                                case 1:
                                    gs.setStartTime(activity.appStorage.getDownloader().player1Id);
                                    gs.setToken(activity.appStorage.getDownloader().player1Id);
                                    break;
                                case 2:
                                    gs.setStartTime(activity.appStorage.getDownloader().player2Id);
                                    gs.setToken(activity.appStorage.getDownloader().player2Id);
                                    break;
                                case 3:
                                    gs.setStartTime(activity.appStorage.getDownloader().player3Id);
                                    gs.setToken(activity.appStorage.getDownloader().player3Id);
                                    break;
                                case 4:
                                    gs.setStartTime(activity.appStorage.getDownloader().player4Id);
                                    gs.setToken(activity.appStorage.getDownloader().player4Id);
                                    break;
                            }

                            gs.setEndTime(player.getName());
                        }
                        gs.setActive(gd.isActive());
                        gs.setLastWord(player.getName());
                        // Grid size takes the player's avatar index only while the game is active.
                        if (gd.isActive()) {
                            gs.setGridSize(player.getAvatarIndex());
                        }
                        activity.appStorage.setUserSession(gs);
                        activity.refreshStatsAsync();
                    }
                }
            } else {
                // The resign flow has no mode or null check and sets only the active flag, token,
                // last word and, for an active game, grid size; start and end time stay as reset
                // left them.
                activity.prefs.playSound(GameConstants.tilesLeft);
                GameStats gs = activity.appStorage.getUserSession();
                if (gs != null) {
                    gs.reset();
                } else {
                    gs = new GameStats();
                }
                gs.setActive(activity.appStorage.getDataStore().currentGame.isActive());
                gs.setToken(player.getId());
                gs.setLastWord(player.getName());
                if (activity.appStorage.getDataStore().currentGame.isActive()) {
                    gs.setGridSize(player.getAvatarIndex());
                }
                activity.appStorage.setUserSession(gs);
                activity.refreshStatsAsync();
            }
        }catch (Exception e){
            MainActivity.logException(e);}
    }
    /**
     * The activity's gesture detector sees each touch first; when it consumes the event the
     * dialog's own views never receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        if(activity.gestureDetector != null)
            if (activity.gestureDetector.onTouchEvent(me)) {
                return true;
            }
        return super.dispatchTouchEvent(me);
    }


    /**
     * Fills the h2h slot whose opponent token matches otherguid from the reply's h2hstats object,
     * then requests the next opponent, so replies walk oppStat, oppStat2 and oppStat3 in turn and
     * the chain ends after the third.
     */
    public void handleH2hResponse(JSONObject object){
        try{
            JSONObject h2hMsg = null;
            // A null reply or a missing h2hstats object still creates the slot with guid and name,
            // but leaves every count unset.
            if(object != null) {
                h2hMsg = object.optJSONObject("h2hstats");
            }
            if(otherguid!=null) {
                if (otherguid.equalsIgnoreCase(oppStat.getToken())) {
                    h2hStat = new GameStats();
                    h2hStat.setStartTime(oppStat.getStartTime());
                    h2hStat.setEndTime(oppStat.getEndTime());
                    if (h2hMsg != null) {
                        h2hStat.setBonusPoints(h2hMsg.optString("drawn"));
                        // When the own guid is the lower one, the reply's won goes to wordsFound
                        // and lost to wordsNotFound; otherwise the two are swapped, matching the
                        // same lower-first order used to build uids in requestH2hStats.
                        boolean lessthanthis = Long.parseLong(GameConstants.pendingTarget) < Long.parseLong(h2hStat.getStartTime());

                        if (lessthanthis) {
                            h2hStat.setWordsNotFound(h2hMsg.optString("lost"));
                            h2hStat.setWordsFound(h2hMsg.optString("won"));
                        } else {
                            h2hStat.setWordsNotFound(h2hMsg.optString("won"));
                            h2hStat.setWordsFound(h2hMsg.optString("lost"));
                        }
                        // optString returns an empty string for a missing key, which counts as 0
                        // here; the total is won plus lost plus drawn, so 3, 2 and 1 give "6".
                        int wordsFound = 0;
                        if (!h2hStat.wordsFound.equalsIgnoreCase("")) {
                            wordsFound = Integer.parseInt(h2hStat.wordsFound);
                        }
                        int wordsNotFound = 0;
                        if (!h2hStat.wordsNotFound.equalsIgnoreCase("")) {
                            wordsNotFound = Integer.parseInt(h2hStat.wordsNotFound);
                        }
                        int bonusPoints = 0;
                        if (!h2hStat.bonusPoints.equalsIgnoreCase("")) {
                            bonusPoints = Integer.parseInt(h2hStat.bonusPoints);
                        }
                        h2hStat.setTotalWords(Integer.toString(wordsFound + wordsNotFound + bonusPoints));
                    }
                    // Chains to the second opponent only when that slot exists and holds a guid;
                    // otherwise the chain stops after the first.
                    if (oppStat2 != null && oppStat2.getStartTime() != null) {
                        requestH2hStats(oppStat2);
                    }
                } else if (otherguid.equalsIgnoreCase(oppStat2.getToken())) {
                    h2hStat2 = new GameStats();
                    h2hStat2.setStartTime(oppStat2.getStartTime());
                    h2hStat2.setEndTime(oppStat2.getEndTime());
                    if (h2hMsg != null) {
                        h2hStat2.setBonusPoints(h2hMsg.optString("drawn"));
                        boolean lessthanthis = Long.parseLong(GameConstants.pendingTarget) < Long.parseLong(h2hStat2.getStartTime());

                        if (lessthanthis) {
                            h2hStat2.setWordsNotFound(h2hMsg.optString("lost"));
                            h2hStat2.setWordsFound(h2hMsg.optString("won"));
                        } else {
                            h2hStat2.setWordsNotFound(h2hMsg.optString("won"));
                            h2hStat2.setWordsFound(h2hMsg.optString("lost"));

                        }
                        int wordsFound = 0;
                        if (!h2hStat2.wordsFound.equalsIgnoreCase("")) {
                            wordsFound = Integer.parseInt(h2hStat2.wordsFound);
                        }
                        int wordsNotFound = 0;
                        if (!h2hStat2.wordsNotFound.equalsIgnoreCase("")) {
                            wordsNotFound = Integer.parseInt(h2hStat2.wordsNotFound);
                        }
                        int bonusPoints = 0;
                        if (!h2hStat2.bonusPoints.equalsIgnoreCase("")) {
                            bonusPoints = Integer.parseInt(h2hStat2.bonusPoints);
                        }
                        h2hStat2.setTotalWords(Integer.toString(wordsFound + wordsNotFound + bonusPoints));
                    }

                    // Same chaining step for the third opponent; the oppStat3 branch below
                    // requests nothing further.
                    if (oppStat3 != null && oppStat3.getStartTime() != null) {
                        requestH2hStats(oppStat3);
                    }
                } else if (otherguid.equalsIgnoreCase(oppStat3.getToken())) {
                    h2hStat3 = new GameStats();
                    h2hStat3.setStartTime(oppStat3.getStartTime());
                    h2hStat3.setEndTime(oppStat3.getEndTime());
                    if (h2hMsg != null) {
                        h2hStat3.setBonusPoints(h2hMsg.optString("drawn"));
                        boolean lessthanthis = Long.parseLong(GameConstants.pendingTarget) < Long.parseLong(h2hStat3.getStartTime());

                        if (lessthanthis) {
                            h2hStat3.setWordsNotFound(h2hMsg.optString("lost"));
                            h2hStat3.setWordsFound(h2hMsg.optString("won"));
                        } else {
                            h2hStat3.setWordsNotFound(h2hMsg.optString("won"));
                            h2hStat3.setWordsFound(h2hMsg.optString("lost"));
                        }
                        int wordsFound = 0;
                        if (!h2hStat3.wordsFound.equalsIgnoreCase("")) {
                            wordsFound = Integer.parseInt(h2hStat3.wordsFound);
                        }
                        int wordsNotFound = 0;
                        if (!h2hStat3.wordsNotFound.equalsIgnoreCase("")) {
                            wordsNotFound = Integer.parseInt(h2hStat3.wordsNotFound);
                        }
                        int bonusPoints = 0;
                        if (!h2hStat3.bonusPoints.equalsIgnoreCase("")) {
                            bonusPoints = Integer.parseInt(h2hStat3.bonusPoints);
                        }
                        h2hStat3.setTotalWords(Integer.toString(wordsFound + wordsNotFound + bonusPoints));
                    }
                }
            }

        }catch (Exception e){
                MainActivity.logException(e);}
    }
/**
 * Fills the own and opponent slots from a GET_STATS reply, matching each entry's guid first
 * against pendingTarget and then against each opponent token, and ends by starting the H2H chain
 * with the first opponent.
 */
public void handleStatsResponse(JSONArray stats){
    if(stats != null){
        try{
            for(int i =0;i< stats.length();i++){
                JSONObject statObj=stats.optJSONObject(i);
                if(statObj!=null && statObj.has("guid")){
                    //User's stats
                    if (statObj.optString("guid").equalsIgnoreCase(GameConstants.pendingTarget)) {
                        JSONObject gsObj = statObj.optJSONObject("game_stats");
                        if(gsObj != null) {
                            // Keys map onto differently named GameStats setters: avg_game_score to
                            // lowest score, bingo_count to best score, drawn to bonus points, lost
                            // to words not found, active_game_count to rank and won to words
                            // found.
                            ownStat.setLowestScore(gsObj.optString("avg_game_score"));
                            ownStat.setBestScore(gsObj.optString("bingo_count"));
                            ownStat.setBonusPoints(gsObj.optString("drawn","0"));
                            ownStat.setWordsNotFound(gsObj.optString("lost","0"));
                            ownStat.setRank(gsObj.optString("active_game_count"));
                            ownStat.setWordsFound(gsObj.optString("won","0"));
                            ownStat.setBestStreak(gsObj.optString("best_streak","0"));
                            // Won, lost and drawn default to "0" so missing keys still parse, and
                            // won 10, lost 4, drawn 1 give total "15"; a non-numeric value throws,
                            // which ends the whole loop and skips the H2H request after it.
                            ownStat.setTotalWords(Integer.toString(Integer.parseInt(ownStat.wordsFound)+Integer.parseInt(ownStat.wordsNotFound)+
                                    Integer.parseInt(ownStat.bonusPoints)));
                        }
                        JSONObject msObj = statObj.optJSONObject("move_stats");
                        if(msObj != null) {
                            // Average move score lands in highest score, and below best rating
                            // lands in average score while rating lands in score.
                            ownStat.setHighestScore(msObj.optString("avg_move_score"));
                        }
                        JSONObject rsObj = statObj.optJSONObject("rating_stats");
                        if(rsObj != null) {
                            ownStat.setAverageScore(rsObj.optString("bestrating"));
                            ownStat.setScore(rsObj.optString("rating"));
                        }
                        // Only the own entry also requires stats_ext1 to be non-empty; each
                        // matched entry appends its best bingo as a BingoRecord of gid, word and
                        // score.
                        JSONObject s1sObj = statObj.optJSONObject("stats_ext1");
                        if(s1sObj != null && s1sObj.length() > 0) {
                            JSONObject bbObj = s1sObj.optJSONObject("bestbingoever");
                            if(bbObj != null) {
                                ownStat.getEntries().add(new BingoRecord(bbObj.optString("gid"),bbObj.optString("word"),bbObj.optString("score")));
                            }
                        }


                    }
                    else if(oppStat!=null && statObj.optString("guid").equalsIgnoreCase(oppStat.getToken())){

                        JSONObject gsObj = statObj.optJSONObject("game_stats");
                        if(gsObj != null) {
                            oppStat.setLowestScore(gsObj.optString("avg_game_score"));
                            oppStat.setBestScore(gsObj.optString("bingo_count"));
                            oppStat.setBonusPoints(gsObj.optString("drawn","0"));
                            oppStat.setWordsNotFound(gsObj.optString("lost","0"));
                            oppStat.setRank(gsObj.optString("active_game_count"));
                            oppStat.setWordsFound(gsObj.optString("won","0"));
                            oppStat.setBestStreak(gsObj.optString("best_streak","0"));
                            oppStat.setTotalWords(Integer.toString(Integer.parseInt(oppStat.wordsFound)+Integer.parseInt(oppStat.wordsNotFound)+
                                    Integer.parseInt(oppStat.bonusPoints)));
                        }
                        JSONObject msObj = statObj.optJSONObject("move_stats");
                        if(msObj != null) {
                            oppStat.setHighestScore(msObj.optString("avg_move_score"));
                        }
                        JSONObject rsObj = statObj.optJSONObject("rating_stats");
                        if(rsObj != null) {
                            oppStat.setAverageScore(rsObj.optString("bestrating"));
                            oppStat.setScore(rsObj.optString("rating"));
                        }
                        JSONObject s1sObj = statObj.optJSONObject("stats_ext1");
                        if(s1sObj != null) {
                            JSONObject bbObj = s1sObj.optJSONObject("bestbingoever");
                            if(bbObj != null) {
                                oppStat.getEntries().add(new BingoRecord(bbObj.optString("gid"),bbObj.optString("word"),bbObj.optString("score")));
                            }
                        }


                    }
                    else if(oppStat2!=null && statObj.optString("guid").equalsIgnoreCase(oppStat2.getToken())){

                        JSONObject gsObj = statObj.optJSONObject("game_stats");
                        if(gsObj != null) {
                            oppStat2.setLowestScore(gsObj.optString("avg_game_score"));
                            oppStat2.setBestScore(gsObj.optString("bingo_count"));
                            oppStat2.setBonusPoints(gsObj.optString("drawn","0"));
                            oppStat2.setWordsNotFound(gsObj.optString("lost","0"));
                            oppStat2.setRank(gsObj.optString("active_game_count"));
                            oppStat2.setWordsFound(gsObj.optString("won","0"));
                            oppStat2.setBestStreak(gsObj.optString("best_streak","0"));
                            oppStat2.setTotalWords(Integer.toString(Integer.parseInt(oppStat2.wordsFound)+Integer.parseInt(oppStat2.wordsNotFound)+
                                    Integer.parseInt(oppStat2.bonusPoints)));
                        }
                        JSONObject msObj = statObj.optJSONObject("move_stats");
                        if(msObj != null) {
                            oppStat2.setHighestScore(msObj.optString("avg_move_score"));
                        }
                        JSONObject rsObj = statObj.optJSONObject("rating_stats");
                        if(rsObj != null) {
                            oppStat2.setAverageScore(rsObj.optString("bestrating"));
                            oppStat2.setScore(rsObj.optString("rating"));
                        }
                        JSONObject s1sObj = statObj.optJSONObject("stats_ext1");
                        if(s1sObj != null) {
                            JSONObject bbObj = s1sObj.optJSONObject("bestbingoever");
                            if(bbObj != null) {
                                oppStat2.getEntries().add(new BingoRecord(bbObj.optString("gid"),bbObj.optString("word"),bbObj.optString("score")));
                            }
                        }


                    }

                    else if(oppStat3!=null && statObj.optString("guid").equalsIgnoreCase(oppStat3.getToken())){

                        JSONObject gsObj = statObj.optJSONObject("game_stats");
                        if(gsObj != null) {
                            oppStat3.setLowestScore(gsObj.optString("avg_game_score"));
                            oppStat3.setBestScore(gsObj.optString("bingo_count"));
                            oppStat3.setBonusPoints(gsObj.optString("drawn","0"));
                            oppStat3.setWordsNotFound(gsObj.optString("lost","0"));
                            oppStat3.setRank(gsObj.optString("active_game_count"));
                            oppStat3.setWordsFound(gsObj.optString("won","0"));
                            oppStat3.setBestStreak(gsObj.optString("best_streak","0"));
                            oppStat3.setTotalWords(Integer.toString(Integer.parseInt(oppStat3.wordsFound)+Integer.parseInt(oppStat3.wordsNotFound)+
                                    Integer.parseInt(oppStat3.bonusPoints)));
                        }
                        JSONObject msObj = statObj.optJSONObject("move_stats");
                        if(msObj != null) {
                            oppStat3.setHighestScore(msObj.optString("avg_move_score"));
                        }
                        JSONObject rsObj = statObj.optJSONObject("rating_stats");
                        if(rsObj != null) {
                            oppStat3.setAverageScore(rsObj.optString("bestrating"));
                            oppStat3.setScore(rsObj.optString("rating"));
                        }
                        JSONObject s1sObj = statObj.optJSONObject("stats_ext1");
                        if(s1sObj != null) {
                            JSONObject bbObj = s1sObj.optJSONObject("bestbingoever");
                            if(bbObj != null) {
                                oppStat3.getEntries().add(new BingoRecord(bbObj.optString("gid"),bbObj.optString("word"),bbObj.optString("score")));
                            }
                        }


                    }
                }
            }
            // The H2H chain starts only after every entry is processed, using the guid stored in
            // oppStat's start time.
            if(oppStat != null && oppStat.getStartTime()!= null){
                requestH2hStats(oppStat);
            }
        }catch (Exception e){
            MainActivity.logException(e);}
    }
}

    /**
     * Builds the body for the chosen mode, sets the tiles-remaining title, fills the tile count
     * area and shows the dialog; it only reads the stats slots, so a reply must already be handled
     * for its values to appear.
     */
    public void populateContent(){
        try {

        TextView title = findViewById(R.id.ivstatheading);
        title.setTypeface(activity.appStorage.getFonts().regular);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
        // Clearing first keeps repeated calls from stacking duplicate rows.
        activityBody.removeAllViews();
            String lang;
            if(this.showH2hStats){
                RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                headerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                headerParams.addRule(RelativeLayout.CENTER_VERTICAL);

                title.setLayoutParams(headerParams);
                h2hAdapter = new H2hRowBuilder(this);

                // Rows follow the reporter's player map order; each account is matched to the own
                // slot by pendingTarget or to an opponent slot by token, and an account matching
                // none of them gets no row.
                Collection<PlayerAccount> allAccounts = activity.appStorage.getReporter().players.values();

                for(PlayerAccount p: allAccounts){
                    if(p != null){
                        if(p.getGuid().equalsIgnoreCase(GameConstants.pendingTarget)) {
                            activityBody.addView(h2hAdapter.buildRow(p, ownStat, h2hStat));

                        }else if(oppStat != null && p.getGuid().equalsIgnoreCase(oppStat.getToken())){
                            activityBody.addView(h2hAdapter.buildRow(p, oppStat, h2hStat));

                        }else if(oppStat2 != null && p.getGuid().equalsIgnoreCase(oppStat2.getToken())){
                            activityBody.addView(h2hAdapter.buildRow(p, oppStat2, h2hStat2));

                        }else if(oppStat3 != null && p.getGuid().equalsIgnoreCase(oppStat3.getToken())){
                            activityBody.addView(h2hAdapter.buildRow(p, oppStat3, h2hStat3));

                        }
                    }
                }
                // The second format argument of tiles_rem depends on the country code, 102 for FR,
                // 120 for IT and 89 otherwise, while the first is the reporter's tilesInBag as is;
                // lang is kept for the summary view below.
                lang = activity.appStorage.getReporter().getCountryCode();
                if(lang.equalsIgnoreCase("FR")){
                    title.setText(activity.getString(R.string.tiles_rem,activity.appStorage.getReporter().tilesInBag,102));
                }else if(lang.equalsIgnoreCase("IT")){
                    title.setText(activity.getString(R.string.tiles_rem,activity.appStorage.getReporter().tilesInBag,120));
                }else {
                    title.setText(activity.getString(R.string.tiles_rem, activity.appStorage.getReporter().tilesInBag, 89));
                }
            } else {
                statAdapter = new StatsItemBuilder(this);

                // Outside the resign flow one row is added per game player in list order, numbered
                // from 1, and rack sizes are summed for everyone except the current user.
                String curplayerguid = activity.appStorage.getDataStore().currentGame.getUserId();
                int tilesleftcom = 0;
                if(!fromResign) {

                    for (int i = 0; i < activity.appStorage.getDataStore().currentGame.players.size(); i++) {
                        PlayerEntry2 p = activity.appStorage.getDataStore().currentGame.players.get(i);

                        if (!p.getId().equalsIgnoreCase(curplayerguid)) {
                            // Example: two opponents, one with rack length "5" and one with no
                            // known length, add 5 + 8 = 13 to the bag count.
                            String tilesleft = activity.appStorage.getDownloader().getRackLength(p.getId());
                            if (tilesleft != null) {
                                tilesleftcom = tilesleftcom + Integer.parseInt(tilesleft);

                            } else {
                                // no count known for this player: assume a full rack
                                tilesleftcom = tilesleftcom + 8;

                            }

                        }
                        activityBody.addView(statAdapter.createStatItemView(p, (i + 1)));
                    }
                }else{
                    // In the resign flow no player rows are added, countRemainingTiles runs on app
                    // storage, and only the downloader's bag count feeds the title.
                    activity.appStorage.countRemainingTiles();
                    tilesleftcom = 0;
                }
                lang = activity.appStorage.getDownloader().getLocaleCode();
                if(lang.equalsIgnoreCase("FR")){
                    // tilesInBag is a string parsed here, so with "20" in the bag and 13 on racks
                    // the title receives 33; a non-numeric value throws and the dialog is not
                    // shown.
                    title.setText(activity.getString(R.string.tiles_rem,Integer.parseInt(activity.appStorage.getDownloader().tilesInBag)+tilesleftcom,102));
                }else if(lang.equalsIgnoreCase("IT")){
                    title.setText(activity.getString(R.string.tiles_rem,Integer.parseInt(activity.appStorage.getDownloader().tilesInBag)+tilesleftcom,120));
                }else {
                    title.setText(activity.getString(R.string.tiles_rem, Integer.parseInt(activity.appStorage.getDownloader().tilesInBag) + tilesleftcom, 89));
                }
                TextView tvDictionary = findViewById(R.id.tvDictionaryBtn);
                tvDictionary.setTypeface(activity.appStorage.getFonts().regular);
                tvDictionary.setVisibility(View.VISIBLE);
                tvDictionary.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
                // The click casts the activity to GameBoardActivity to open its dictionary.
                tvDictionary.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((GameBoardActivity) activity).openDictionary();
                    }
                });
            }

            // The lang value set by whichever branch ran is passed to the summary view or the tile
            // count panel added below.
            RelativeLayout tileCount = findViewById(R.id.rlTileBagBodyTag2);
            tileCount.setPadding(activity.scaleWidthPx(16), activity.scaleWidthPx(10), activity.scaleWidthPx(16), activity.scaleWidthPx(16));
            tileCount.removeAllViews();
            if (showH2hStats) {
                tileCount.addView(new H2hSummaryView(activity, lang).build());
            } else {
                tileCount.addView(new TileCountPanel(activity, lang).buildCountsLayout());
            }


            // The screen label is reported to the activity before showing; show is skipped when
            // the activity is finishing, since a dialog cannot attach to a window that is going
            // away.
            activity.onGameMessage(TrackingScreen.STAT_SELECTION_SCREEN.getLabel());
            if (!activity.isFinishing())
                this.show();
        } catch (Exception e) {
            MainActivity.logException(e);
        }
        }

}
