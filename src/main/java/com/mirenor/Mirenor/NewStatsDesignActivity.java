/*
 * Shows a player's statistics screen. onCreate binds the layout views. init, unless the activity
 * was restarted, sizes the header, starts a background fetch of the player's stats, and styles the
 * stat sections while choosing which linked-account stats block to load through StatsLoader. The
 * fetch thread posts a UI runnable that writes each JSON group into the shared GameStats model and
 * reads values back into the views by slot number. That runnable also derives completion, win, tie
 * and loss percentages, which set the weights of a won/tied/lost bar, and draws the longest word
 * as rows of up to eight letter tiles. goBack hands the key "goPreviousScreen" to the interstitial
 * ad manager, and logScreenView answers that key by finishing with a slide transition.
 */
package com.mirenor.Mirenor;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.GameConstants;
import app.dialog.ExpandableRow;
import app.game2.GameStats;
import app.game2.SessionManager;
import app.game2.StatsLoader;

import com.mirenor.ads.InterstitialAdManager;

import app.network.HttpClient;

/**
 * The class uses prefs, appStorage, rootLayout, contentLayout, logException, showErrorDialog,
 * hideViewWithAnimation and the scaleWidthPx, scaleHeightPx and scaleDensityPx helpers without
 * declaring them, so they come from MainActivity or its ancestors. It is also the click listener
 * for every view that registers this.
 */
@SuppressWarnings("unused")
public class NewStatsDesignActivity extends MainActivity {

    /**
     * Every view field below is null until onCreate binds it by id, so the setup methods and the
     * fetch runnable must only run after onCreate.
     */
    private RelativeLayout statsHeading = null;
    private RelativeLayout mainBodyTag = null;
    private RelativeLayout statsContainer = null;
    private RelativeLayout circularProgressBar1 = null;
    private RelativeLayout circularProgressBar2 = null;
    private RelativeLayout circularProgressBar3 = null;
    private RelativeLayout circularProgressBar4 = null;
    private RelativeLayout circularProgressBar5 = null;
    private RelativeLayout lastSixMonths = null;
    private LinearLayout backBorder = null;
    private LinearLayout statsBlock = null;
    private LinearLayout currentRateSection = null;
    private LinearLayout bestEverSection = null;
    private LinearLayout streakSection = null;
    private LinearLayout bestSection = null;
    private LinearLayout completionRateSection = null;
    private LinearLayout wonTieLostSection = null;
    private LinearLayout wonSection = null;
    private LinearLayout tieSection = null;
    private LinearLayout lostSection = null;
    private LinearLayout allScoreSection1 = null;
    private LinearLayout allScoreSection1Data = null;
    private LinearLayout allScoreSection2 = null;
    private LinearLayout allScoreSection2Data = null;
    private LinearLayout circularProgressSection1 = null;
    private LinearLayout circularProgressSection2 = null;
    private LinearLayout circularProgressSection3 = null;
    private LinearLayout pieChartLabelSection1 = null;
    private LinearLayout pieChartLabelSection2 = null;
    private LinearLayout pieChartLabelSection3 = null;
    private LinearLayout pieChartLabelSection4 = null;
    private LinearLayout pieChartLabelSection5 = null;
    private LinearLayout allScoreSection3 = null;
    private LinearLayout allScoreSection3Data = null;
    private LinearLayout allScoreSection4 = null;
    private LinearLayout allScoreSection4Data = null;
    private LinearLayout longestWordPlayedSection = null;
    private LinearLayout longestWordPlayedData1 = null;
    private LinearLayout bestBingoScoreEverSection = null;
    private LinearLayout fbStatsContainer = null;
    private TextView username = null;
    private TextView currentRateLabel = null;
    private TextView currentRateData = null;
    private TextView bestEverLabel = null;
    private TextView bestEverData = null;
    private TextView streakLabel = null;
    private TextView streakData = null;
    private TextView bestLabel = null;
    private TextView bestData = null;
    private TextView completionRateLabel = null;
    private TextView completionRateData = null;
    private TextView wonLabel = null;
    private TextView wonData = null;
    private TextView tiedLabel = null;
    private TextView tiedData = null;
    private TextView lostLabel = null;
    private TextView lostData = null;
    private TextView highestScoreLabel = null;
    private TextView avgGameScoreLabel = null;
    private TextView avgScorePerMoveLabel = null;
    private TextView highestScoreData = null;
    private TextView avgGameScoreData = null;
    private TextView avgScorePerMoveData = null;
    private TextView totalBingosLabel = null;
    private TextView avgBingoPerGameLabel = null;
    private TextView mostBingosInAGameLabel = null;
    private TextView totalBingosData = null;
    private TextView avgBingoPerGameData = null;
    private TextView mostBingosInAGameData = null;
    private TextView twoLetterLabel = null;
    private TextView threeLetterLabel = null;
    private TextView uniqueWordsLabel = null;
    private TextView jqxzWordsLabel = null;
    private TextView winPercentageLabel = null;
    private TextView pointMove30Label = null;
    private TextView pointMove50Label = null;
    private TextView pointMove100Label = null;
    private TextView pointMove30Data = null;
    private TextView pointMove50Data = null;
    private TextView pointMove100Data = null;
    private TextView avgTimePerMoveLabel = null;
    private TextView bestWinEverLabel = null;
    private TextView avgTimePerMoveData = null;
    private TextView bestWinEverData = null;
    private TextView bestBingoScoreEverLabel = null;
    private TextView bestBingoScoreEverData = null;
    private TextView longestWordPlayedLabel = null;
    private TextView displayPoint = null;
    private TextView winPercentageData = null;
    private TextView twoLetterWordsPlayedData = null;
    private TextView threeLetterWordsPlayedData = null;
    private TextView uniqueWordsPlayedData = null;
    private TextView jqxzWordsPlayedData = null;
    private ImageView statsBackButton = null;
    private ImageView wordosaurImage = null;
    private ImageView barIndicator = null;
    private ProgressBar twoLetterProgressBar = null;
    private ProgressBar threeLetterProgressBar = null;
    private ProgressBar uniqueWordsProgressBar = null;
    private ProgressBar jqxzWordsProgressBar = null;
    private ProgressBar winPercentageProgressBar = null;
    private boolean initPending = true;                                 // Flag to track if initialization is pending
    private InterstitialAdManager adManager = null;                     // Interstitial ad manager
    /**
     * Start and end of the query window as decimal seconds since the Unix epoch. loadStats sets
     * them and loadUniqueWordsPlayed sends them as "epoch" and "currenttime". They stay null until
     * loadStats has run with both pending GameConstants values present.
     */
    private String epochStartText = null;
    private String currentTimeText = null;
    /**
     * Rounded win rate with a percent sign, built in the fetch runnable, for example "30%" for 12
     * wins in 40 games.
     */
    private String winPercentageText = null;
    /**
     * Numeric forms of the window bounds, both taken from one currentTimeMillis reading so the two
     * ends agree.
     */
    private long nowSeconds;
    private long sixMonthsAgoSeconds;
    /**
     * Created by setupStatsSections only when stored credentials or a login exist, and handed to
     * ExpandableRow when that is built.
     */
    private StatsLoader statsFetcher = null;
    /**
     * Created on the first onViewReady callback of the eg or fb branch and reused on later
     * callbacks, so only one instance exists per activity.
     */
    private ExpandableRow statsViewBuilder = null;
    /**
     * Replaced with a fresh GameStats on each loadStats. The fetch runnable writes to it on the UI
     * thread, and loadUniqueWordsPlayed writes the unique-word count from its worker thread. Every
     * reader uses getValue with a slot number.
     */
    private GameStats statsModel = null;
    /**
     * Row of tiles that showWordTiles is filling; tileCount below is how many tiles it holds. Both
     * live across calls, so a later call continues a part-filled row instead of starting a new
     * one.
     */
    LinearLayout wordTileRow = null;
    int tileCount = 0;

    /**
     * Lays the word out one tile per character in horizontal rows appended to
     * longestWordPlayedData1, starting a new row after every eight tiles. "N/A" in any case draws
     * nothing, and so does an empty string, because the loop never runs. For a 10-letter word, the
     * first row gets 8 tiles and both fields reset; a second row then gets 2 tiles, leaving
     * tileCount at 2. Must run on the UI thread because it creates and adds views.
     */
    private void showWordTiles(String longestWord) {
        if (longestWord.equalsIgnoreCase("N/A")) { return; }
        for (int i = 0; i < longestWord.length(); i++) {
            // A row is made only when a tile needs one, so a word that exactly fills a row leaves
            // no empty trailing row.
            if (wordTileRow == null) {
                // Container for each row of tiles
                wordTileRow = new LinearLayout(this);
                wordTileRow.setOrientation(LinearLayout.HORIZONTAL);
                wordTileRow.setPadding(0, scaleHeightPx(3), 0, scaleHeightPx(3));

                // Appending at getChildCount puts each new row after whatever the container
                // already holds, so rows stay in reading order.
                longestWordPlayedData1.addView(wordTileRow, longestWordPlayedData1.getChildCount());
            }

            // Container for letter + spacing
            LinearLayout tileWrapper = new LinearLayout(this);
            tileWrapper.setGravity(Gravity.CENTER_VERTICAL);

            // Letter Tile
            TextView wordTile = new TextView(this);
            // Tiles are square, with both sides from scaleWidthPx(30), so their height follows the
            // width scaling rather than the height scaling.
            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(scaleWidthPx(30), scaleWidthPx(30));
            wordTile.setLayoutParams(tileParams);
            wordTile.setText(Character.toString(longestWord.charAt(i)));
            wordTile.setGravity(Gravity.CENTER);
            wordTile.setTextColor(Color.BLACK);
            wordTile.setBackgroundResource(R.drawable.words_rounded_corner);

            tileWrapper.addView(wordTile);

            // Space between tiles
            TextView space = new TextView(this);
            // The spacer is 5 units wide on the width scale and 3 units high on the height scale;
            // only its width separates the tiles.
            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(scaleWidthPx(5), scaleHeightPx(3));
            space.setLayoutParams(spaceParams);

            tileWrapper.addView(space);

            // Add letter + space to current row
            wordTileRow.addView(tileWrapper, wordTileRow.getChildCount());
            tileCount++;

            // Start new row after 8 tiles
            if (tileCount == 8) {
                tileCount = 0;
                wordTileRow = null;  // reset for next row
            }
        }
    }

    /**
     * On a new thread, posts a getuniquewordsplayed request with the same ids as the main stats
     * request, plus the window from loadStats and skip "0". The length of data.words becomes the
     * unique-word count. It is started from the fetch runnable, after loadStats has set
     * epochStartText and currentTimeText. Only a response whose check is "Success" in any case and
     * that carries a data object is used; anything else leaves the view unchanged, and exceptions
     * are logged.
     */
    private void loadUniqueWordsPlayed() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("action", "getuniquewordsplayed");
                    jsonData.put("uuid", GameConstants.pendingMessage);
                    jsonData.put("guid", GameConstants.pendingTarget);
                    jsonData.put("channel", "lxls");
                    jsonData.put("epoch", epochStartText);
                    jsonData.put("currenttime", currentTimeText);
                    jsonData.put("skip", "0");
                    // postJson blocks until it returns, which is why this runs off the UI thread;
                    // a null result is treated as no answer.
                    JSONObject response = HttpClient.postJson("https://api.mirenor.com/api/stats?", jsonData);
                    if (response != null && response.optString("check").equalsIgnoreCase("Success")) {
                        if (response.optJSONObject("data") != null) {
                            JSONArray jArray = response.optJSONObject("data").optJSONArray("words");
                            // The count is stored as text from the worker thread; for example, a
                            // words array of 37 entries stores "37". The views are only touched
                            // inside the runOnUiThread block below.
                            statsModel.setUniqueWordsPlayed(String.valueOf(jArray.length()));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Slot 18 is read back after the count is stored. It must
                                        // parse as an integer, or the catch logs and the view
                                        // keeps its old text. The text is capped at "100%" for
                                        // values of 100 or more, so 140 shows "100%", while the
                                        // bar gets the raw number, which ProgressBar clamps to its
                                        // maximum.
                                        uniqueWordsProgressBar.setProgress(Integer.parseInt(statsModel.getValue(18)));
                                        if (Integer.parseInt(statsModel.getValue(18)) >= 100) {
                                            uniqueWordsPlayedData.setText("100%");
                                        } else {
                                            uniqueWordsPlayedData.setText(statsModel.getValue(18) + "%");
                                        }
                                    } catch (Exception e) {
                                        logException(e);
                                    }
                                }
                            });
                        }
                    }
                } catch (final Exception ex) {
                    logException(ex);
                }
            }
        });
        thread.start();
    }

    /**
     * Posts one UI runnable that makes the body visible, picks a linked-stats branch, and then
     * applies the padding and text sizes of every section. Branch order matters. With stored
     * credentials and a logged-in session, it fetches everything and shows the view StatsLoader
     * hands back. With credentials only, it fetches "eg" and builds from the session map entry
     * "eg". With a session only, it fetches "fb" and builds from "fb". With neither, no
     * StatsLoader is made and fbStatsContainer keeps its layout visibility.
     */
    private void setupStatsSections() {
        // The Thread object serves only as a Runnable here: runOnUiThread calls its run method on
        // the UI thread, and the thread itself is never started.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    mainBodyTag.setVisibility(View.VISIBLE);
                    if (prefs.hasUserCredentials() && SessionManager.isLoggedIn()) {
                        fbStatsContainer.setVisibility(View.VISIBLE);
                        // Each callback posts its work to the UI thread, so it does not depend on
                        // which thread StatsLoader calls it on. It clears the container first, so
                        // a second callback replaces the view instead of adding another.
                        statsFetcher = new StatsLoader(NewStatsDesignActivity.this, new StatsLoader.StatsViewListener() {
                            @Override
                            public void onViewReady(final View view) {
                                runOnUiThread(new Thread() {
                                    @Override
                                    public void run() {
                                        fbStatsContainer.removeAllViews();
                                        fbStatsContainer.addView(view);
                                    }
                                });
                            }
                        });
                        // Fetch EG and FB stats from API
                        statsFetcher.fetchStats(StatsLoader.FetchMode.fetch_all,true);
                    } else if (prefs.hasUserCredentials()){
                        fbStatsContainer.setVisibility(View.VISIBLE);
                        statsFetcher = new StatsLoader(NewStatsDesignActivity.this, new StatsLoader.StatsViewListener() {
                            @Override
                            public void onViewReady(final View view) {
                                runOnUiThread(new Thread() {
                                    @Override
                                    public void run() {
                                        // The builder is made on the first callback and reused. It
                                        // receives statsFetcher, which is assigned before
                                        // fetchStats is called and so is set whenever a callback
                                        // arrives.
                                        if(statsViewBuilder == null) {
                                            statsViewBuilder = new ExpandableRow(NewStatsDesignActivity.this, statsFetcher);
                                        }
                                        fbStatsContainer.removeAllViews();
                                        // The view passed to onViewReady is not used in this
                                        // branch. The group view is built from the "eg" entry of
                                        // the session map, which must hold a GameStats or null for
                                        // the cast to pass; the flags here are true and false.
                                        fbStatsContainer.addView(statsViewBuilder.createStatsGroupView((GameStats) appStorage.getSessionMap().get("eg"),true,false));
                                    }
                                });
                            }
                        });
                        // Fetch EG stats from API
                        statsFetcher.fetchStats(StatsLoader.FetchMode.fetch_eg, true);
                    } else if (SessionManager.isLoggedIn()){
                        fbStatsContainer.setVisibility(View.VISIBLE);
                        statsFetcher = new StatsLoader(NewStatsDesignActivity.this, new StatsLoader.StatsViewListener() {
                            @Override
                            public void onViewReady(final View view) {
                                runOnUiThread(new Thread() {
                                    @Override
                                    public void run() {
                                        if(statsViewBuilder == null) {
                                            statsViewBuilder = new ExpandableRow(NewStatsDesignActivity.this, statsFetcher);
                                        }
                                        fbStatsContainer.removeAllViews();
                                        // Same as the eg branch, but reads the "fb" entry and
                                        // passes false as the first flag.
                                        fbStatsContainer.addView(statsViewBuilder.createStatsGroupView((GameStats) appStorage.getSessionMap().get("fb"),false,false));
                                    }
                                });
                            }
                        });
                        // The fetch mode matches the session-map key that the callback above
                        // reads.
                        statsFetcher.fetchStats(StatsLoader.FetchMode.fetch_fb, true);
                    }

                    // Sizing from here on runs for every branch, including when neither
                    // credentials nor a session exist.
                    lastSixMonths.setPadding(scaleWidthPx(16), 0, scaleWidthPx(16), 0);
                    lastSixMonths.getLayoutParams().height = scaleWidthPx(32);
                    lastSixMonths.setOnClickListener(NewStatsDesignActivity.this);
                    username.setTypeface(appStorage.getFonts().regular);
                    username.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(18));
                    barIndicator.getLayoutParams().width = scaleWidthPx(16);
                    barIndicator.getLayoutParams().height = scaleWidthPx(16);
                    // The icon is chosen from statsBlock's current visibility so it agrees with
                    // the toggle in onClick: minus while expanded, plus while collapsed.
                    if(statsBlock.getVisibility() == View.VISIBLE) {
                        barIndicator.setImageResource(R.drawable.minus);
                    } else {
                        barIndicator.setImageResource(R.drawable.plus);
                    }
                    mainBodyTag.setPadding(scaleWidthPx(0), scaleHeightPx(0), scaleWidthPx(0), scaleHeightPx(0));
                    statsBlock.setPadding(scaleWidthPx(12), scaleHeightPx(5), scaleWidthPx(12), scaleHeightPx(5));
                    currentRateSection.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    bestEverSection.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    streakSection.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    bestSection.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    completionRateSection.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(30));
                    wonTieLostSection.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(15));
                    allScoreSection1.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    allScoreSection1Data.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    allScoreSection2.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    allScoreSection2Data.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    circularProgressSection1.setPadding(0, scaleHeightPx(25), 0, scaleHeightPx(5));
                    circularProgressSection2.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    circularProgressSection3.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    pieChartLabelSection1.setPadding(scaleWidthPx(0), scaleHeightPx(5), scaleWidthPx(0), scaleHeightPx(5));
                    pieChartLabelSection2.setPadding(scaleWidthPx(0), scaleHeightPx(5), scaleWidthPx(0), scaleHeightPx(5));
                    pieChartLabelSection3.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    pieChartLabelSection4.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    pieChartLabelSection5.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    allScoreSection3.setPadding(0, scaleHeightPx(20), 0, scaleHeightPx(5));
                    allScoreSection3Data.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    allScoreSection4.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    allScoreSection4Data.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(5));
                    bestBingoScoreEverSection.setPadding(scaleWidthPx(5), scaleHeightPx(5), 0, scaleHeightPx(5));
                    longestWordPlayedSection.setPadding(0, scaleHeightPx(20), 0, scaleHeightPx(5));
                    longestWordPlayedData1.setPadding(0, scaleHeightPx(5), 0, scaleHeightPx(0));
                    wonLabel.setPadding(0, 0, 0, scaleHeightPx(7));
                    tiedLabel.setPadding(0, 0, 0, scaleHeightPx(7));
                    lostLabel.setPadding(0, 0, 0, scaleHeightPx(7));
                    // Text sizes use COMPLEX_UNIT_PX, so the value from scaleDensityPx is applied
                    // as raw pixels with no further density scaling. Before scaling, labels use 10
                    // or 14 and figures use 14 or 16.
                    currentRateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    currentRateData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    bestEverLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    bestEverData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    streakLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    streakData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    bestLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    bestData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    completionRateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    completionRateData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
                    highestScoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    avgGameScoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    avgScorePerMoveLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    highestScoreData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
                    avgGameScoreData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
                    avgScorePerMoveData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
                    totalBingosLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    avgBingoPerGameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    mostBingosInAGameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    totalBingosData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
                    avgBingoPerGameData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
                    mostBingosInAGameData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
                    twoLetterLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    threeLetterLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    uniqueWordsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    jqxzWordsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    winPercentageLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    pointMove30Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    pointMove50Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    pointMove100Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    pointMove30Data.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
                    pointMove50Data.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
                    pointMove100Data.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
                    avgTimePerMoveLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    bestWinEverLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    avgTimePerMoveData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
                    bestWinEverData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
                    // This is the only write to bestWinEverData in the class, so it always shows
                    // "N/A".
                    bestWinEverData.setText("N/A");
                    bestBingoScoreEverLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    // The label's bottom padding and the data's top padding together give a
                    // 10-unit gap between the best-bingo label and its score.
                    bestBingoScoreEverLabel.setPadding(scaleWidthPx(0), scaleHeightPx(0), 0, scaleHeightPx(5));
                    bestBingoScoreEverData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
                    bestBingoScoreEverData.setPadding(scaleWidthPx(0), scaleHeightPx(5), 0, scaleHeightPx(0));
                    longestWordPlayedLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                    // Bottom padding separates the longest-word score line from whatever follows
                    // it in the layout.
                    displayPoint.setPadding(0, 0, 0, scaleHeightPx(20));
                    displayPoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
                } catch (Exception ex) {
                    logException(ex);
                }
            }
        });
    }
    /**
     * Posts a UI runnable that sizes the header bar, header image and back arrow, and wires the
     * back area to onClick. The image, back area and arrow take their heights from the width
     * scale, so their aspect ratios stay fixed whatever the height scale.
     */
    private void setupBackHeader() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                // The header height alone uses the height scale: 44 units before scaling.
                statsHeading.getLayoutParams().height = scaleHeightPx(44);
                wordosaurImage.getLayoutParams().width = scaleWidthPx(126);
                wordosaurImage.getLayoutParams().height = scaleWidthPx(28);
                // The back area is looked up again by the same id into a local that shadows the
                // field. It is the same view onCreate bound, so both references act on one view.
                LinearLayout backBorder = (LinearLayout) findViewById(R.id.ll_backborder);
                backBorder.setPadding(scaleWidthPx(16), 0, 0, 0);
                backBorder.getLayoutParams().height = scaleWidthPx(44);
                backBorder.getLayoutParams().width = scaleWidthPx(44);
                // The listener is registered here rather than in onCreate, so the back area
                // answers clicks only once init has run this method. The back arrow was already
                // wired in onCreate.
                backBorder.setOnClickListener(NewStatsDesignActivity.this);
                statsBackButton.getLayoutParams().width = scaleWidthPx(12);
                statsBackButton.getLayoutParams().height = scaleWidthPx(20);
            }
        });
    }

    /**
     * Only the "goPreviousScreen" key, the one goBack passes to the ad manager, does anything
     * here. It finishes the activity and then sets a slide-in-from-left, slide-out-to-right
     * transition, which must follow finish to apply to this exit. Any other key is ignored.
     */
    @Override
    public void logScreenView(String screenView) {
        switch (screenView) {
            case "goPreviousScreen":
                finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                break;
        }
    }

    /**
     * Runs the three setup steps only while initPending is true, and runs registerGameCallbacks on
     * every call. After onRestart, init neither refetches nor re-adds longest-word tiles to a
     * container that already holds them. loadStats starts a background thread while the other two
     * post UI runnables, so the sizing can land before or after the data.
     */
    @Override
    public void init() {
        if (initPending) {
            setupBackHeader();
            loadStats();
            setupStatsSections();
        }
        registerGameCallbacks();
    }
    /**
     * Every click plays the tilesLeft sound first, even for ids not handled below. The overlay
     * root hides with its animation, and the back area and back arrow both go through goBack. The
     * six-month header toggles statsBlock between GONE and VISIBLE with the matching plus or minus
     * icon.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onClick(View view)
    {
        prefs.playSound(GameConstants.tilesLeft);
        switch (view.getId()) {
            case R.id.rlBottomDialogView:
                hideViewWithAnimation(rootLayout);
                break;
            case R.id.ll_backborder:
            case R.id.iv_StatsContainerBack:
                goBack();
                break;
            case R.id.rl_lastSixMonths:
                // Only GONE counts as collapsed; a block in any other state, INVISIBLE included,
                // is set to GONE.
                if(statsBlock.getVisibility() == View.GONE) {
                    statsBlock.setVisibility(View.VISIBLE);
                    barIndicator.setImageResource(R.drawable.minus);
                } else {
                    statsBlock.setVisibility(View.GONE);
                    barIndicator.setImageResource(R.drawable.plus);
                }
                break;
        }
    }

    /**
     * Calls applyOrientationSetting before inflating the layout, then binds every view field by
     * id. It makes this activity the click listener of the overlay root and the back arrow; the
     * back area and six-month header get their listeners later in init. The ad manager is fetched
     * here so goBack normally finds it ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyOrientationSetting();
        setContentView(R.layout.activity_new_stats_design);

        // contentLayout and rootLayout are inherited fields. rootLayout is the overlay that both
        // onClick and the back key hide.
        contentLayout = (LinearLayout) findViewById(R.id.llAcceptRmchNotification);
        rootLayout = (RelativeLayout) findViewById(R.id.rlBottomDialogView);
        rootLayout.setOnClickListener(this);
        statsHeading = (RelativeLayout) findViewById(R.id.rl_statsHeading);
        mainBodyTag = (RelativeLayout) findViewById(R.id.rl_MainBodyTag);
        statsContainer = (RelativeLayout) findViewById(R.id.rl_stats_container);
        fbStatsContainer = (LinearLayout) findViewById(R.id.ll_container_FBStats);
        lastSixMonths = (RelativeLayout) findViewById(R.id.rl_lastSixMonths);
        circularProgressBar1 = (RelativeLayout) findViewById(R.id.rl_circularProgressBar1);
        circularProgressBar2 = (RelativeLayout) findViewById(R.id.rl_circularProgressBar2);
        circularProgressBar3 = (RelativeLayout) findViewById(R.id.rl_circularProgressBar3);
        circularProgressBar4 = (RelativeLayout) findViewById(R.id.rl_circularProgressBar4);
        circularProgressBar5 = (RelativeLayout) findViewById(R.id.rl_circularProgressBar5);
        backBorder = (LinearLayout) findViewById(R.id.ll_backborder);
        statsBlock = (LinearLayout) findViewById(R.id.ll_statsBlock);
        currentRateSection = (LinearLayout) findViewById(R.id.ll_current_rate);
        bestEverSection = (LinearLayout) findViewById(R.id.ll_best_ever);
        streakSection = (LinearLayout) findViewById(R.id.ll_streak);
        bestSection = (LinearLayout) findViewById(R.id.ll_best);
        completionRateSection = (LinearLayout) findViewById(R.id.ll_completionRate);
        wonTieLostSection = (LinearLayout) findViewById(R.id.ll_wonTieLostSection);
        wonSection = (LinearLayout) findViewById(R.id.ll_wonSection);
        tieSection = (LinearLayout) findViewById(R.id.ll_tieSection);
        lostSection = (LinearLayout) findViewById(R.id.ll_lostSection);
        allScoreSection1 = (LinearLayout) findViewById(R.id.ll_allScore_Sec1);
        allScoreSection1Data = (LinearLayout) findViewById(R.id.ll_allScore_Sec1_data);
        allScoreSection2 = (LinearLayout) findViewById(R.id.ll_allScore_Sec2);
        allScoreSection2Data = (LinearLayout) findViewById(R.id.ll_allScore_Sec2_data);
        circularProgressSection1 = (LinearLayout) findViewById(R.id.ll_circularProgressSection1);
        circularProgressSection2 = (LinearLayout) findViewById(R.id.ll_circularProgressSection2);
        circularProgressSection3 = (LinearLayout) findViewById(R.id.ll_circularProgressSection3);
        pieChartLabelSection1 = (LinearLayout) findViewById(R.id.ll_pieChartLabel1);
        pieChartLabelSection2 = (LinearLayout) findViewById(R.id.ll_pieChartLabel2);
        pieChartLabelSection3 = (LinearLayout) findViewById(R.id.ll_pieChartLabel3);
        pieChartLabelSection4 = (LinearLayout) findViewById(R.id.ll_pieChartLabel4);
        pieChartLabelSection5 = (LinearLayout) findViewById(R.id.ll_pieChartLabel5);
        allScoreSection3 = (LinearLayout) findViewById(R.id.ll_allScore_Sec3);
        allScoreSection3Data = (LinearLayout) findViewById(R.id.ll_allScore_Sec3_data);
        allScoreSection4 = (LinearLayout) findViewById(R.id.ll_allScore_Sec4);
        allScoreSection4Data = (LinearLayout) findViewById(R.id.ll_allScore_Sec4_data);
        longestWordPlayedSection = (LinearLayout) findViewById(R.id.ll_longestWordPlayed);
        longestWordPlayedData1 = (LinearLayout) findViewById(R.id.ll_longestWordPlayed_data1);
        bestBingoScoreEverSection = (LinearLayout) findViewById(R.id.ll_bestBingoScoreEver);
        username = (TextView) findViewById(R.id.tv_username);
        currentRateLabel = (TextView) findViewById(R.id.tv_current_rate);
        currentRateData = (TextView) findViewById(R.id.tv_current_rate_data);
        bestEverLabel = (TextView) findViewById(R.id.tv_best_ever);
        bestEverData = (TextView) findViewById(R.id.tv_best_ever_data);
        streakLabel = (TextView) findViewById(R.id.tv_streak);
        streakData = (TextView) findViewById(R.id.tv_streak_data);
        bestLabel = (TextView) findViewById(R.id.tv_best);
        bestData = (TextView) findViewById(R.id.tv_best_data);
        completionRateLabel = (TextView) findViewById(R.id.tv_completionRate);
        completionRateData = (TextView) findViewById(R.id.tv_completionRate_data);
        wonLabel = (TextView) findViewById(R.id.tv_won);
        wonData = (TextView) findViewById(R.id.tv_won_data);
        tiedLabel = (TextView) findViewById(R.id.tv_tied);
        tiedData = (TextView) findViewById(R.id.tv_tied_data);
        lostLabel = (TextView) findViewById(R.id.tv_lost);
        lostData = (TextView) findViewById(R.id.tv_lost_data);
        highestScoreLabel = (TextView) findViewById(R.id.tv_highestScore);
        avgGameScoreLabel = (TextView) findViewById(R.id.tv_avgGameScore);
        avgScorePerMoveLabel = (TextView) findViewById(R.id.tv_avgScorePerMove);
        highestScoreData = (TextView) findViewById(R.id.tv_highestScore_data);
        avgGameScoreData = (TextView) findViewById(R.id.tv_avgGameScore_data);
        avgScorePerMoveData = (TextView) findViewById(R.id.tv_avgScorePerMove_data);
        totalBingosLabel = (TextView) findViewById(R.id.tv_totalBingos);
        avgBingoPerGameLabel = (TextView) findViewById(R.id.tv_avgBingoPerGame);
        mostBingosInAGameLabel = (TextView) findViewById(R.id.tv_mostBingosInAGame);
        totalBingosData = (TextView) findViewById(R.id.tv_totalBingos_data);
        avgBingoPerGameData = (TextView) findViewById(R.id.tv_avgBingoPerGame_data);
        mostBingosInAGameData = (TextView) findViewById(R.id.tv_mostBingosInAGame_data);
        twoLetterLabel = (TextView) findViewById(R.id.tv_2LetterLabel);
        threeLetterLabel = (TextView) findViewById(R.id.tv_3LetterLabel);
        uniqueWordsLabel = (TextView) findViewById(R.id.tv_uniqueWordsLabel);
        jqxzWordsLabel = (TextView) findViewById(R.id.tv_jqxzWordsLabel);
        winPercentageLabel = (TextView) findViewById(R.id.tv_winPercentageLabel);
        pointMove30Label = (TextView) findViewById(R.id.tv_PointMove30);
        pointMove50Label = (TextView) findViewById(R.id.tv_PointMove50);
        pointMove100Label = (TextView) findViewById(R.id.tv_PointMove100);
        pointMove30Data = (TextView) findViewById(R.id.tv_PointMove30_data);
        pointMove50Data = (TextView) findViewById(R.id.tv_PointMove50_data);
        pointMove100Data = (TextView) findViewById(R.id.tv_PointMove100_data);
        avgTimePerMoveLabel = (TextView) findViewById(R.id.tv_avgTimePerMove);
        bestWinEverLabel = (TextView) findViewById(R.id.tv_bestWinEver);
        avgTimePerMoveData = (TextView) findViewById(R.id.tv_avgTimePerMove_data);
        bestWinEverData = (TextView) findViewById(R.id.tv_bestWinEver_data);
        bestBingoScoreEverLabel = (TextView) findViewById(R.id.tv_bestBingoScoreEver);
        bestBingoScoreEverData = (TextView) findViewById(R.id.tv_bestBingoScoreEver_data);
        longestWordPlayedLabel = (TextView) findViewById(R.id.tv_longestWordPlayed);
        displayPoint = (TextView) findViewById(R.id.tv_displayPoint);
        winPercentageData = (TextView) findViewById(R.id.tv_winPercentage_data);
        twoLetterWordsPlayedData = (TextView) findViewById(R.id.tv_twoLetterWordsPlayed_data);
        threeLetterWordsPlayedData = (TextView) findViewById(R.id.tv_threeLetterWordsPlayed_data);
        uniqueWordsPlayedData = (TextView) findViewById(R.id.tv_uniqueWordsPlayed_data);
        jqxzWordsPlayedData = (TextView) findViewById(R.id.tv_jqxzWordsPlayed_data);
        statsBackButton = (ImageView) findViewById(R.id.iv_StatsContainerBack);
        statsBackButton.setOnClickListener(this);
        wordosaurImage = (ImageView) findViewById(R.id.iv_Wordosaur);
        barIndicator = (ImageView) findViewById(R.id.ivBarIndicator);
        twoLetterProgressBar = (ProgressBar) findViewById(R.id.twoLetterProgressbar);
        threeLetterProgressBar = (ProgressBar) findViewById(R.id.threeLetterProgressbar);
        winPercentageProgressBar = (ProgressBar) findViewById(R.id.winPercentageProgressbar);
        uniqueWordsProgressBar = (ProgressBar) findViewById(R.id.uniqueWordsProgressbar);
        jqxzWordsProgressBar = (ProgressBar) findViewById(R.id.jqxzWordsProgressbar);
        adManager = InterstitialAdManager.getInstance(this);
    }
    /**
     * Clearing the flag makes any later init skip setup and loading, so a restarted activity keeps
     * the stats already shown instead of fetching them again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        initPending = false;
    }
    /**
     * Does nothing unless GameConstants.pendingTarget and pendingMessage are both set, since every
     * request sends them as guid and uuid. Otherwise it resets the user session, replaces the
     * stats model and fixes the query window before starting the fetch. The window must be set
     * first because loadUniqueWordsPlayed, started later by the fetch runnable, reads it; the
     * getstats request itself does not send it.
     */
    public void loadStats() {
        try {
            if ((GameConstants.pendingTarget != null) && (GameConstants.pendingMessage != null)) {
                // Resetting the session and making a new GameStats keeps values from an earlier
                // load out of this one.
                appStorage.getUserSession().reset();
                statsModel = new GameStats();
                nowSeconds = System.currentTimeMillis() / 1000; // Current time in seconds
                // 90 × 24 × 60 × 60 × 2 = 15,552,000 seconds. With nowSeconds at 1,700,000,000,
                // the start is 1,684,448,000.
                sixMonthsAgoSeconds = nowSeconds - (90 * 24 * 60 * 60 * 2); // 180 days ago
                epochStartText = Long.toString(sixMonthsAgoSeconds);
                currentTimeText = Long.toString(nowSeconds);
                fetchStatsFromServer();
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }
    /**
     * On a new thread, posts a getstats request with the pending guid and uuid, retrying while
     * postJson returns null. A "FAILURE" check in any case plays the timeout sound, shows the
     * error dialog and stops. Otherwise, each object in the data array whose guid equals
     * pendingTarget, ignoring case, gets its own UI runnable that fills the model and views.
     * Entries that are not objects, or do not match, are skipped. With several matches, each runs
     * in turn and later ones overwrite earlier values.
     */
    public void fetchStatsFromServer() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonData = new JSONObject();
                    GameConstants.isDebugBuild = true;
                    jsonData.put("action", "getstats");
                    jsonData.put("uuid", GameConstants.pendingMessage);
                    jsonData.put("guid", GameConstants.pendingTarget);
                    jsonData.put("channel", "lxls");
                    JSONObject response = null;
                    // Up to three attempts while the server returns nothing
                    for (byte attempt = 0; attempt < 3; attempt++) {
                        response = HttpClient.postJson("https://api.mirenor.com/api/stats?", jsonData);
                        if (response != null) break;
                    }
                    if (response != null) {
                        // Any other check value, or none at all, goes on to parse the data array.
                        if (response.optString("check").equalsIgnoreCase("FAILURE")) {
                            prefs.playSound(GameConstants.moveTimeout);
                            showErrorDialog(R.string.d_oops, "Something went wrong please try restarting the app!");
                            return;
                        }
                        JSONArray jArray = response.optJSONArray("data");
                        if (jArray != null) {
                            for (int i = 0; i < jArray.length(); i++) {
                                final JSONObject entry = jArray.optJSONObject(i);
                                if (entry != null) {
                                    if (entry.optString("guid").equalsIgnoreCase(GameConstants.pendingTarget)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Each group is optional: a missing group leaves its
                                                    // views as laid out, but the rate math below still
                                                    // runs on whatever the model holds. Text comes back
                                                    // through getValue with the slot used here; for
                                                    // example, slot 8 is shown after setHighestScore
                                                    // stores avg_move_score.
                                                    final JSONObject moveStats = entry.optJSONObject("move_stats");
                                                    if (moveStats != null) {
                                                        statsModel.setHighestScore(moveStats.optString("avg_move_score"));
                                                        avgScorePerMoveData.setText(statsModel.getValue(8));
                                                        statsModel.setAvgMoveTime(moveStats.optString("avg_move_time_spend"));
                                                        avgTimePerMoveData.setText(statsModel.getValue(11));
                                                        // total_moves is stored only when the key is
                                                        // present.
                                                        if (moveStats.has("total_moves")) {
                                                            statsModel.setTotalMoves(moveStats.optString("total_moves", "0"));
                                                        }
                                                        // The unique-words request starts only when
                                                        // move_stats is present. It uses the window
                                                        // loadStats set before this fetch began.
                                                        loadUniqueWordsPlayed();
                                                    }
                                                    final JSONObject gameStats = entry.optJSONObject("game_stats");
                                                    if (gameStats != null) {
                                                        // The game_stats counters from drawn onward default
                                                        // to "0", so a missing counter reads as zero in the
                                                        // rate math below. The first two setters here take
                                                        // no default.
                                                        statsModel.setLowestScore(gameStats.optString("avg_game_score"));
                                                        avgGameScoreData.setText(statsModel.getValue(9));
                                                        statsModel.setBestScore(gameStats.optString("bingo_count"));
                                                        totalBingosData.setText(statsModel.getValue(6));
                                                        statsModel.setBonusPoints(gameStats.optString("drawn", "0"));
                                                        statsModel.setTotalWords(gameStats.optString("played", "0"));
                                                        statsModel.setWordsNotFound(gameStats.optString("lost", "0"));
                                                        statsModel.setWordsFound(gameStats.optString("won", "0"));
                                                        statsModel.setTotalTime(gameStats.optString("current_streak", "0"));
                                                        streakData.setText(statsModel.getValue(10));
                                                        statsModel.setBestStreak(gameStats.optString("best_streak", "0"));
                                                        bestData.setText(statsModel.getValue(13));
                                                        statsModel.setRank(gameStats.optString("active_game_count", "0"));
                                                        statsModel.setAborted(gameStats.optString("aborted", "0"));
                                                    }
                                                    final JSONObject ratingStats = entry.optJSONObject("rating_stats");
                                                    if (ratingStats != null) {
                                                        // bestrating is shown from slot 1 and rating from
                                                        // slot 0.
                                                        statsModel.setAverageScore(ratingStats.optString("bestrating"));
                                                        bestEverData.setText(statsModel.getValue(1));
                                                        statsModel.setScore(ratingStats.optString("rating"));
                                                        currentRateData.setText(statsModel.getValue(0));
                                                    }
                                                    final JSONObject miscStats = entry.optJSONObject("misc_stats");
                                                    if (miscStats != null) {
                                                        statsModel.setJoiningTime(miscStats.optString("joining_time"));
                                                    }
                                                    final JSONObject hgmsStats = entry.optJSONObject("hgms_stats");
                                                    if (hgmsStats != null) {
                                                        statsModel.setHighScore(hgmsStats.optString("score"));
                                                        highestScoreData.setText(statsModel.getValue(14));
                                                    }
                                                    // Completion is slot 2 times 100, divided by the sum
                                                    // of slots 27, 2 and 26, then rounded. For example,
                                                    // slots 27, 2 and 26 at 5, 40 and 5 give 4000 / 50 =
                                                    // 80, shown as "80%".
                                                    float totalGamePlayed = (Float.parseFloat(statsModel.getValue(2)) * 100);
                                                    float totalGameOutcome = (Float.parseFloat(statsModel.getValue(27))) +
                                                            (Float.parseFloat(statsModel.getValue(2))) +
                                                            (Float.parseFloat(statsModel.getValue(26)));
                                                    float completionRate = (totalGamePlayed / totalGameOutcome);
                                                    completionRate = Math.round(completionRate);
                                                    // Win rate is slot 3 divided by slot 2, times 100;
                                                    // 12 of 40 gives 30, shown as "30%".
                                                    float winRate = (Float.parseFloat(statsModel.getValue(3))) / (Float.parseFloat(statsModel.getValue(2))) * 100;
                                                    winPercentageText = String.valueOf(Math.round(winRate)) + "%";
                                                    winPercentageData.setText(winPercentageText);
                                                    // w is the rounded rate used for the progress bar.
                                                    // winRate stays unrounded for the threshold checks,
                                                    // so 8.9 counts as small and 9.1 does not, though
                                                    // both round to 9.
                                                    int w = Math.round(winRate);
                                                    // Only an exact 100, such as 40 wins in 40 games,
                                                    // gives the won figure a background rounded at all
                                                    // corners.
                                                    if (winRate == 100) {
                                                        wonData.setBackgroundResource(R.drawable.won_all_corner_rounded);
                                                    } else {
                                                        // A small nonzero win rate gets a fixed weight of 3
                                                        // and the one-letter label "W", and the tie section
                                                        // gives up 3 to make room. For example, won 5% and
                                                        // tie 20% give weights 3 and 17.
                                                        if (winRate <= 9 && winRate != 0) {
                                                            wonLabel.setText("W");
                                                            LinearLayout.LayoutParams wonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
                                                            wonSection.setLayoutParams(wonParams);
                                                            int width = 3;
                                                            float tiedRate = (Float.parseFloat(statsModel.getValue(5)) / (Float.parseFloat(statsModel.getValue(2)))) * 100;
                                                            // Math.max floors the tie weight at zero; a tie rate
                                                            // of 2 would give -1 and becomes 0.
                                                            LinearLayout.LayoutParams tiedParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, Math.max(0f, tiedRate - width));
                                                            tieSection.setLayoutParams(tiedParams);
                                                        } else {
                                                            // Otherwise the three sections take their rates as
                                                            // weights, for example 30, 20 and 50, so the bar
                                                            // splits in that proportion.
                                                            LinearLayout.LayoutParams wonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, winRate);
                                                            wonSection.setLayoutParams(wonParams);
                                                            float tiedRate = (Float.parseFloat(statsModel.getValue(5)) / (Float.parseFloat(statsModel.getValue(2)))) * 100;
                                                            LinearLayout.LayoutParams tiedParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, tiedRate);
                                                            tieSection.setLayoutParams(tiedParams);
                                                            float lostRate = (Float.parseFloat(statsModel.getValue(4)) / (Float.parseFloat(statsModel.getValue(2)))) * 100;
                                                            LinearLayout.LayoutParams lostParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, lostRate);
                                                            lostSection.setLayoutParams(lostParams);
                                                        }
                                                    }
                                                    // This block runs after the win block and overwrites
                                                    // the tie and lost weights set there. A small
                                                    // nonzero tie rate gets label "T", a 3-pixel base
                                                    // width and weight 3, and the lost weight drops by
                                                    // 3; a 6% tie with a 40% loss rate gives 3 and 37.
                                                    float tieRate = (Float.parseFloat(statsModel.getValue(5)) / (Float.parseFloat(statsModel.getValue(2)))) * 100;
                                                    if (tieRate <= 9 && tieRate != 0) {
                                                        tiedLabel.setText("T");
                                                        int width = 3;
                                                        LinearLayout.LayoutParams tiedParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
                                                        tieSection.setLayoutParams(tiedParams);
                                                        float lostRate = (Float.parseFloat(statsModel.getValue(4)) / (Float.parseFloat(statsModel.getValue(2)))) * 100;
                                                        LinearLayout.LayoutParams lostParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, lostRate - width);
                                                        lostSection.setLayoutParams(lostParams);
                                                    }
                                                    // This block runs last, so its won weight replaces
                                                    // any set above. Exactly 100 rounds all lost
                                                    // corners. A small nonzero rate gets label "L" and
                                                    // weight 3, and the won weight drops by 3; a 60% win
                                                    // rate becomes 57.
                                                    float lostRate = (Float.parseFloat(statsModel.getValue(4)) / (Float.parseFloat(statsModel.getValue(2)))) * 100;
                                                    if (lostRate == 100) {
                                                        lostData.setBackgroundResource(R.drawable.lost_all_corner_rounded);
                                                    } else {
                                                        if (lostRate <= 9 && lostRate != 0) {
                                                            lostLabel.setText("L");
                                                            int width = 3;
                                                            LinearLayout.LayoutParams lostParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
                                                            lostSection.setLayoutParams(lostParams);
                                                            float wonRate = (Float.parseFloat(statsModel.getValue(3)) / (Float.parseFloat(statsModel.getValue(2))) * 100);
                                                            LinearLayout.LayoutParams wonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, wonRate - width);
                                                            wonSection.setLayoutParams(wonParams);
                                                        }
                                                    }
                                                    // completionRate was already rounded above, so
                                                    // rounding again gives the same whole number.
                                                    completionRateData.setText(String.valueOf(Math.round(completionRate)) + "%");
                                                    // With zero games in slot 2, the float divisions
                                                    // above give NaN or infinity without throwing. NaN
                                                    // fails every comparison, so no threshold branch
                                                    // fires, and Math.round(NaN) gives 0, shown as "0%".
                                                    // Equal weights of 33 here then replace all three
                                                    // section weights, so the bar splits evenly.
                                                    if (Float.parseFloat(statsModel.getValue(2)) == 0) {
                                                        LinearLayout.LayoutParams tiedParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 33);
                                                        wonSection.setLayoutParams(tiedParams);
                                                        tieSection.setLayoutParams(tiedParams);
                                                        lostSection.setLayoutParams(tiedParams);
                                                        wonData.setText(statsModel.getValue(3));
                                                        lostData.setText(statsModel.getValue(4));
                                                        tiedData.setText(statsModel.getValue(5));
                                                    } else {
                                                        // When games exist, the three figures shrink to 10
                                                        // units before scaling; the zero-games case keeps
                                                        // the layout's size.
                                                        wonData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                                                        wonData.setText(statsModel.getValue(3));
                                                        tiedData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                                                        tiedData.setText(statsModel.getValue(5));
                                                        lostData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(10));
                                                        lostData.setText(statsModel.getValue(4));
                                                    }
                                                    // An "N/A" bingo count skips the division, which
                                                    // would throw on parse. Otherwise bingos per game is
                                                    // formatted to two decimals in the default locale;
                                                    // 10 bingos in 4 games shows "2.50".
                                                    if (!statsModel.getValue(6).equalsIgnoreCase("N/A")) {
                                                        float avgBingoPerGame = ((Float.parseFloat(statsModel.getValue(6))) / (Float.parseFloat(statsModel.getValue(2))));
                                                        avgBingoPerGameData.setText(String.format("%.2f", avgBingoPerGame));
                                                    } else {
                                                        avgBingoPerGameData.setText("N/A");
                                                    }
                                                    // The win bar takes the rounded rate, so 29.6% sets
                                                    // progress 30.
                                                    winPercentageProgressBar.setProgress(w);
                                                    // Every key in stats_ext1 is checked with has, so an
                                                    // absent key leaves that view with its layout text.
                                                    final JSONObject stats_ext_1 = entry.optJSONObject("stats_ext1");
                                                    if (stats_ext_1 != null) {
                                                        if (stats_ext_1.has("mvs30p")) {
                                                            statsModel.setMoves30Plus(stats_ext_1.optString("mvs30p", "0"));
                                                            pointMove30Data.setText(statsModel.getValue(20));
                                                        }
                                                        if (stats_ext_1.has("mvs50p")) {
                                                            statsModel.setMoves50Plus(stats_ext_1.optString("mvs50p", "0"));
                                                            pointMove50Data.setText(statsModel.getValue(21));
                                                        }
                                                        if (stats_ext_1.has("mvs100p")) {
                                                            statsModel.setMoves100Plus(stats_ext_1.optString("mvs100p", "0"));
                                                            // The 100-plus figure is shown straight from the
                                                            // JSON value; the 30- and 50-plus figures are read
                                                            // back from the model.
                                                            pointMove100Data.setText(stats_ext_1.optString("mvs100p", "0"));
                                                        }
                                                        final JSONObject bestbingo = stats_ext_1.optJSONObject("bestbingoever");
                                                        if (bestbingo != null) {
                                                            if (bestbingo.has("score")) {
                                                                // The best bingo score goes straight to the view and
                                                                // is not stored in the model.
                                                                bestBingoScoreEverData.setText(bestbingo.optString("score", "0"));
                                                            }
                                                        }
                                                        final JSONObject mostbingo = stats_ext_1.optJSONObject("mostbingosinagame");
                                                        if (mostbingo != null) {
                                                            if (mostbingo.has("cnt")) {
                                                                String count = mostbingo.optString("cnt", "0");
                                                                statsModel.setMostBingosInGame(mostbingo.optString("cnt", "0"));
                                                                mostBingosInAGameData.setText(count);
                                                            }
                                                        }
                                                        if (stats_ext_1.has("wds2Lpld")) {
                                                            statsModel.setTwoLetterWords(stats_ext_1.optString("wds2Lpld", "0"));
                                                            // Slots 16, 17 and 19 go through Integer.parseInt. A
                                                            // non-integer value throws, and the catch at the end
                                                            // skips every later step of this runnable, including
                                                            // the longest word and jqxz.
                                                            twoLetterProgressBar.setProgress(Integer.parseInt(statsModel.getValue(16)));
                                                            twoLetterWordsPlayedData.setText(statsModel.getValue(16) + "%");
                                                        }
                                                        if (stats_ext_1.has("wds3Lpld")) {
                                                            statsModel.setThreeLetterWords(stats_ext_1.optString("wds3Lpld", "0"));
                                                            threeLetterProgressBar.setProgress(Integer.parseInt(statsModel.getValue(17)));
                                                            threeLetterWordsPlayedData.setText(statsModel.getValue(17) + "%");
                                                        }
                                                        final JSONObject longestWordPlayed = stats_ext_1.optJSONObject("longestwordplayed");
                                                        if (longestWordPlayed != null) {
                                                            statsModel.setLongestWord(longestWordPlayed.optString("word"));
                                                            statsModel.setLongestWordScore(longestWordPlayed.optString("score","0"));
                                                            // Tiles come from slot 24 after setLongestWord; an
                                                            // "N/A" value draws nothing.
                                                            showWordTiles(statsModel.getValue(24));
                                                            String pointString = " Point";
                                                            // The score adds "s" only above 1: 12 shows "12
                                                            // Points" and 1 shows "1 Point".
                                                            if(Integer.parseInt(statsModel.getValue(25)) > 1) {
                                                                pointString = pointString + "s";
                                                            }
                                                            displayPoint.setText(statsModel.getValue(25) + pointString);
                                                        }
                                                        if (stats_ext_1.has("jqxz")) {
                                                            statsModel.setJqxzWords(stats_ext_1.optString("jqxz", "0"));
                                                            jqxzWordsProgressBar.setProgress(Integer.parseInt(statsModel.getValue(19)));
                                                            jqxzWordsPlayedData.setText(statsModel.getValue(19) + "%");
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    // One catch covers the whole runnable, so a failure
                                                    // stops at the failing step and keeps every view
                                                    // already set.
                                                    logException(ex);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                } catch (final Exception ex) {
                    // Request and parsing failures on the worker thread are only logged; no dialog
                    // is shown for them.
                    logException(ex);
                }
            }
        });
        thread.start();
    }
    /**
     * Only the back key is handled. If the overlay root is visible, it is hidden; otherwise the
     * screen leaves through goBack. Other keys do nothing.
     */
    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        //Handle back button event
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rootLayout.getVisibility() == View.VISIBLE) {
                hideViewWithAnimation(rootLayout);
            } else {
                goBack();
            }
        }
    }
    /**
     * Gets the ad manager again if the lookup in onCreate gave null, then passes the
     * "goPreviousScreen" key that logScreenView acts on. If the manager is still null, nothing
     * happens and the screen stays.
     */
    public void goBack() {
        if (adManager == null) {
            adManager = InterstitialAdManager.getInstance(this);
        }
        if (adManager != null) {
            adManager.showInterstitialOrProceed("goPreviousScreen");
        }
    }
}
