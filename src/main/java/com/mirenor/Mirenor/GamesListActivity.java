/*
 * Runs the main games-list screen: a tab bar (games, friends, stats, help, share), a
 * pull-to-refresh list, and sections of game rows for my turn, their turn and recent games, built
 * from the GameRepository held in shared application storage. reloadGames starts loads on worker
 * threads: the true-argument loads for saved credentials and the false-argument loads for a
 * logged-in Facebook session. Each worker sets one of four flags and calls the synchronized
 * onGamesLoaded, which installs the repository and rebuilds the views only once all four are set.
 * Later changes queued in storage (banners and responses) are applied row by row in
 * updateGameRows, without a full rebuild. Navigation goes through string route keys: when ads
 * apply, the key is handed to the interstitial manager, otherwise logScreenView starts the
 * matching activity. Launch data from a deep link or the "data" extra is parsed into
 * pendingLaunch, which decides whether init opens a board, a ticket, a word screen or the list.
 */
package com.mirenor.Mirenor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirenor.ads.AdNetworkInitializer;
import com.mirenor.ads.BannerAdManager;
import com.mirenor.ads.InterstitialAdManager;
import com.mirenor.ads.RewardedAds;
import com.mirenor.playlive.PlayLiveConnection;
import com.mirenor.plibrary.PullToRefreshBase;
import com.mirenor.plibrary.PullToRefreshListView;
import com.mirenor.support.ApplicationStorage;

import billing.BillingManager;
import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.common.TrackingSection;
import app.dialog.ContextHolder;
import app.dialog.DescendingValueComparator;
import app.dialog.FriendListView;
import app.dialog.GameAvatarLoader;
import app.dialog.GameRowBuilder;
import app.dialog.GamesListAdapter;
import app.dialog.GamesListRowBuilder;
import app.dialog.PushNotificationHelper;
import app.dialog.ShareDialog2;
import app.dialog.TextRowBuilder;
import app.game.Dictionary;
import app.game2.AuthController;
import app.game2.FacebookPhotoTask;
import app.game2.GameData;
import app.game2.GameData2;
import app.game2.GameInfo;
import app.game2.GameRepository;
import app.game2.GameRequest;
import app.game2.GooglePinSync;
import app.game2.MenuItemView;
import app.game2.NetworkChecker;
import app.game2.ChatMessage;
import app.game2.ReferralHandler;
import app.game2.ActivityRouter;
import app.game2.SessionManager;
import app.game2.ShareLinkBuilder;
import app.game2.StatsLoader;
import app.game2.TimeAgoFormatter;
import app.menu.MenuController;
import app.setup.AppSetup;
import app.settings.GameSettings;
import tracking.InstallTracker;

import java.io.File;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class GamesListActivity extends MainActivity {
	/**
	 * Short query parameter names looked for in the launch URI by parseReferralParams; each one
	 * found is stored under a full utm_* key.
	 */
	private static final String[] utmKeys = {"um", "ut", "uc"};

	/**
	 * Pull-to-refresh wrapper; its refresh listener (set in onCreate) starts reloadGames(false,
	 * false), and refreshGameViews or refreshRecentGamesAsync end the spinner with
	 * onRefreshComplete.
	 */
	private PullToRefreshListView gameListView;
	ContextHolder contextHolder;
	private MenuController menuController;

	SharedPreferences preferences = null;
	private LinearLayout tabHeadLayout = null, myGamesTabLayout = null, newsFeedLayout = null, myFriendsTabLayout = null, statsTabLayout = null, helpTabLayout = null, shareTabLayout = null;
	private LinearLayout myTurnLayout = null, theirTurnLayout = null, recentGamesLayout = null, challengeLayout = null;
	private LinearLayout loadingLayout = null, adLayout = null, friendContainerLayout = null;
	private LinearLayout fbTokenExpireLayout = null;
	private RelativeLayout headingLayout = null, bodyContainer = null, statsContainer = null, leftTopLayout = null, rightTopLayout = null;
	private RelativeLayout fbTokenExpireBanner = null;
	public TextView headingText = null, loadingText = null, myGamesTabText = null, myFriendsTabText = null, statsTabText = null, helpTabText = null, shareTabText = null;
	private ImageView settingsIcon = null, myGamesTabIcon = null, statsTabIcon = null, helpTabIcon = null, shareTabIcon = null;
	private ImageView mirenorLogo = null, newGameIcon = null, myFriendsTabIcon = null;
	private ImageView fbTokenExpireIcon = null;

	/**
	 * Starts true so the one-time block in init runs; init sets it false, and onNewIntent sets it
	 * back to true for a host_game intent so that block can run again.
	 */
	private boolean initDone = true;
	public LinearLayout gameListContainer = null;

	private FacebookPhotoTask fbSessionsTask = null;
	private GamesListRowBuilder gameRowAdapter = null;
	private GameRowBuilder recentRowAdapter = null;
	private ListView listView = null;
	private LinearLayout.LayoutParams rowLayoutParams = null;

	/**
	 * Set false by the pull gesture and back to true when the list is rebuilt; the row click
	 * listeners built in init ignore taps while it is false.
	 */
	private boolean listReady = true;

	/**
	 * Intent data captured in onCreate; parseLaunchData reads it once and then nulls it, so a
	 * later parse falls back to the "data" extra.
	 */
	private Uri pendingLaunchUri = null;
	/**
	 * Kept so updateFriendsText can rewrite the card's subtitle with the friends count without
	 * rebuilding the whole list.
	 */
	private View facebookCard = null;

	/**
	 * Set in onCreate when a saved state exists; while set, onActivityResult skips all its
	 * handling, and both onActivityResult and onPause clear it.
	 */
	private boolean resultPending = false;
	/**
	 * Guards against starting the same load twice: reloadGames shows the loading dialog only on
	 * the first request, and the onViewReady callbacks in init start a reload only if this is
	 * still false.
	 */
	private boolean loadRequested = false;
	/**
	 * Set while a loadFacebookGames worker is busy; a second call that starts during that time
	 * returns without loading.
	 */
	private boolean fbLoading = false;
	/**
	 * Set by openGameBoardScreen and cleared in onRestart; the deferred default reload in init is
	 * skipped while it is set, so a board opening from a launch is not followed by a list reload.
	 */
	private boolean gameBoardOpening = false;

	/**
	 * Prefix of the view tags used to find a game row; updateGameRows joins it with a response
	 * key, so key "123" looks up the tag "gl_123".
	 */
	private static final String VIEW_TAG_GAME = "gl_";

	/**
	 * Both arrays are replaced in onCreate by the m_fb and m_lex string arrays; optionNameSets[0]
	 * then holds the m_fb names and optionNameSets[1] the m_lex names.
	 */
	CharSequence[] fbOptionNames = new CharSequence[3];
	CharSequence[] lexOptionNames = new CharSequence[4];
	private CharSequence[][] optionNameSets = new CharSequence[2][];

	private ReferralHandler homeHelper = null;

	/**
	 * Registered for the local "fb_login" action in init and unregistered in onStop.
	 */
	private BroadcastReceiver fbLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("fb_login")) {
				if (intent.getStringExtra("todo").equals("init_login")) {
					SessionManager.getInstance(GamesListActivity.this).getUser().logout();
					prefs.setFbTokenExpireAction(Boolean.TRUE);
					logAnalyticsEvent(TrackingScreen.GAME_LIST_SCREEN.getLabel(), TrackingAction.GAMELIST_FB_TOKEN_EXP.getLabel(), null, -1L);
					openMainMenuScreen();
				}
			}
		}
	};

	/**
	 * When false, init defers its first reload until the pull list adapter reports its view ready;
	 * when true, init reloads at once.
	 */
	public boolean restored = false;
	/**
	 * Launch request from parseLaunchData; reloadGames, openLaunchGame, the goGameBoardScreen
	 * route and the screen openers read it and set it back to null once it is used.
	 */
	private GameInfo pendingLaunch = null;
	private GamesListAdapter pullHeaderAdapter = null;
	private GameAvatarLoader nativeAdHelper = null;
	private Intent pendingIntent = null;
	private static final int MY_GAMES_TAB = 1, MY_FRIENDS_TAB = 2, STATS_TAB = 3;

	/**
	 * Set by a tap on a recent row just before openGame and cleared by openGame's worker when it
	 * finishes, so a second recent-row tap during a load is dropped.
	 */
	private boolean refreshing = false;
	/**
	 * Each loader sets its own flag before calling onGamesLoaded; the list is built only on the
	 * call that finds all four set, and a side that is not loaded (no credentials, no session) has
	 * its flags set directly.
	 */
	boolean myGamesLoaded = false, myFriendsLoaded = false, fbGamesLoaded = false, fbFriendsLoaded = false;
	private InterstitialAdManager adsController = null;
	/**
	 * Set when the launch game could not be found or a board failed to load, and also by a normal
	 * reloadGames; reloadGames tries the launch path only while it is false, and refreshGameViews
	 * clears it after a successful build.
	 */
	private boolean loadFailed = false;
	private AlertDialog.Builder notFoundDialogBuilder = null;
	private BannerAdManager adBanner = null;
	private int myTurnRowCount = 0, theirTurnRowCount = 0;
	private TextRowBuilder myTurnHeader = null, theirTurnHeader = null, recentHeader = null;
	private boolean backgroundTaskStarted = false;
	/**
	 * Upper limit on recent rows and on the count shown in the recent header: with 5 archived
	 * games the header shows 3 and 3 rows are built; with 2 it shows 2 and 2 rows.
	 */
	private final static int RECENT_IN_HEADER = 3;
	/**
	 * Game chosen from a launch; resolvePendingGame swaps it for the repository's own instance
	 * with the same id, and the finally block of refreshGameViews clears it.
	 */
	GameData pendingGame = null;
	private Thread backgroundThread = null;

	private StatsLoader gameFilter = null;

	private FriendListView friendsAdapter = null;
	private int currentTab = MY_GAMES_TAB;
	private AlertDialog.Builder optionsBuilder = null;
	private AlertDialog optionsDialog = null;
	/**
	 * Keeps a second Google choice dialog from opening while one is shown; the dialog's dismiss
	 * listener sets it back to true.
	 */
	private boolean chooserReady = true;
	private Vector<String> fbChoices = null;
	/**
	 * Stored by openJoinHostScreen and by the friends flow so the route switch in logScreenView
	 * can pass them to the started activity as extras.
	 */
	boolean emailFriendList = false, joinHostData = false;
	boolean joinPlaylive = false;
	/**
	 * Created with the constructing thread's Looper, which is the main thread for an activity, so
	 * refreshGameViewsDelayed's postDelayed runs its work on the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Guards openGame so only one board load runs at a time; a tap that arrives while it is set
	 * does not start a load.
	 */
	boolean friendsRefreshing = false;

	private Vector<String> lexChoices = null;
	private ShareLinkBuilder pendingActions = null;
	private ShareDialog2 shareDialog = null;

	/**
	 * Asks for notification permission only on Android 13 (TIRAMISU) or later and only when it is
	 * not yet granted. If the system says a rationale should be shown, an explanation dialog comes
	 * first and its OK button makes the request; otherwise the request is made directly. Request
	 * code 57 is the one onRequestPermissionsResult filters on.
	 */
	private void requestNotificationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
					!= PackageManager.PERMISSION_GRANTED) {
				if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.notification_dialog_title));
					builder.setMessage(getResources().getString(R.string.notification_dialog_desc));
					builder.setPositiveButton(getResources().getString(R.string.ok_continue), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(GamesListActivity.this
									, new String[]{Manifest.permission.POST_NOTIFICATIONS}
									, 57);
						}
					});
					builder.show();
				} else {
					ActivityCompat.requestPermissions(this
							, new String[]{Manifest.permission.POST_NOTIFICATIONS}
							, 57);
				}
			}
		}
	}

	/**
	 * The dialog is kept in shareDialog until its dismiss callback clears it.
	 */
	private void showShareDialog() {
		(shareDialog = new ShareDialog2(this, new ShareDialog2.ShareDismissListener() {
			@Override
			public void onDismiss() {
				shareDialog = null;
			}
		})).show();
	}

	/**
	 * Applies queued changes to the rows already on screen without rebuilding the list. Banners
	 * (new my-turn games) are put at the top of the my-turn section. Each response entry, keyed by
	 * game id, finds its row by tag, restyles it for its new state, takes it out of its current
	 * section with removeGameRow and puts it at the top of the recent, my-turn or their-turn
	 * section, with that section's header rebuilt. Runs on the UI thread because it changes views.
	 */
	private void updateGameRows() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					// Needs both queued banners and a my-turn section; with no section the banners
					// stay queued for a later call.
					if ((appStorage.getBanners().size() > 0) && (myTurnLayout != null)) {
						// The section header always sits at index 0, so it is removed before rows
						// are inserted and re-added at index 0 afterwards.
						if (myTurnLayout.getChildCount() > 0)
							myTurnLayout.removeViewAt(0);
						// Each banner row is inserted at index 0, so the last banner ends up on
						// top: banners [A, B] give the order B, A, above the older rows.
						for (int i = 0; i < appStorage.getBanners().size(); i++)
							myTurnLayout.addView(gameRowAdapter.createGameRow(appStorage.getBanners().get(i)), 0);
						// The header count is taken from the repository's active-game list; the
						// banner rows are not added to that list here.
						myTurnLayout.addView(myTurnHeader.createView(getString(R.string.MYTURN), appStorage.getDataStore().getActiveGames().size(), true), 0);
						// The banners are cleared once shown so a later call does not insert the
						// same rows again.
						appStorage.getBanners().removeAllElements();
						appStorage.getBanners().clear();
					}

					if (appStorage.getResponses().size() > 0) {
						Set<Map.Entry<String, GameRequest>> set = appStorage.getResponses().entrySet();
						if (!set.isEmpty()) {
							for (Map.Entry<String, GameRequest> item : set) {
								// Row tags are the prefix plus the response key, matching the tag
								// the row builder put on each row.
								String key = VIEW_TAG_GAME + item.getKey();
								GameRequest gdata = item.getValue();
								if (gdata != null) {
									View gitem = null;
									if (gameListContainer != null) {
										gitem = gameListContainer.findViewWithTag(key);
									}
									if (gitem != null) {
										// The chat notification icon is hidden when the game is
										// marked visible and shown otherwise, whatever happens to
										// the row next.
										if (gdata.game.visible) {
											gitem.findViewById(R.id.iv_chatNotification).setVisibility(View.INVISIBLE);
										} else {
											gitem.findViewById(R.id.iv_chatNotification).setVisibility(View.VISIBLE);
										}
										// A response without a symbol only removes the row from
										// its section; it is not re-added anywhere.
										if (gdata.symbol == null)
											removeGameRow(gdata, gitem);
										else {
											// A response marked loaded leaves its row exactly as
											// it is.
											if (gdata.loaded)
												continue;
											else {
												// My-turn styling: dark grey name, a "-" separator
												// when active, green last move, and the play-now
												// text for games without chat.
												if (gdata.game.isMyTurn) {
													TextView tv = (TextView) gitem.findViewById(R.id.txtUserName);
													tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
													String desc = null;
													// Names longer than 12 characters are cut to 12 plus
													// "...": a 15-character name shows its first 12
													// characters; shorter names are used unchanged.
													if (gdata.symbol.length() > 12)
														desc = gdata.symbol.substring(0, 12) + "...";
													else
														desc = gdata.symbol;
													tv.setText(desc);
													tv.setTextColor(Color.parseColor("#444444"));
													LinearLayout.LayoutParams llparamsLinTxt = new LinearLayout.LayoutParams(
															LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
													llparamsLinTxt.setMargins(scaleWidthPx(4), 0, 0, 0);
													tv = (TextView) gitem.findViewById(R.id.txtPlayed);
													if (!gdata.active)
														tv.setText("");
													else {
														tv.setText("-");
														tv.setLayoutParams(llparamsLinTxt);
													}
													tv.setTextColor(Color.parseColor("#444444"));
													tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
													tv = (TextView) gitem.findViewById(R.id.txtLastMove);
													tv.setTextColor(Color.rgb(61, 148, 0));
													tv.setText(gdata.email);
													tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
													tv = (TextView) gitem.findViewById(R.id.txtTime);
													TimeAgoFormatter tf = gameRowAdapter.timeFormatter;
													String time = gdata.game.lastUpdate;
													// lastUpdate is passed through the elapsed-time
													// formatter unless it already contains the seconds
													// text, compared in lower case, so a value that is
													// already formatted is not formatted twice.
													if (!(time.toLowerCase().contains(getString(R.string.TIME_SECONDS_FORMAT))))
														time = tf.formatElapsed(time);
													// Games without chat get a comma after the time,
													// since the tile count and score follow on the same
													// line.
													if (!gdata.hasChat) {
														time = time + ",";
													}
													tv.setText(time);
													tv = (TextView) gitem.findViewById(R.id.txtTileCount);
													if (!gdata.hasChat) {
														if (gdata.score != null) {
															String tCount = getString(R.string.TILE_COUNT, gdata.score) + ",";
															tv.setText(tCount);
														}
													} else {
														tv.setText("");
														tv.setLayoutParams(llparamsLinTxt);
													}
													tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
													tv = (TextView) gitem.findViewById(R.id.txtScore);
													if (!gdata.hasChat) {
														if (gdata.name != null) {
															tv.setText(gdata.name);
														}
													} else {
														tv.setText("");
														tv.setLayoutParams(llparamsLinTxt);
													}
													tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
													LinearLayout llt = (LinearLayout) gitem.findViewById(R.id.llGameArea);
													// Games with chat have 100 scaled pixels taken from
													// the screen width and the rest have 135, which
													// leaves room for the play-now text shown only on
													// rows without chat.
													LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
															GameConstants.thumbnailWidth
																	- (gdata.hasChat ? scaleWidthPx(100) : scaleWidthPx(135)), LayoutParams.WRAP_CONTENT);
													ll_params.setMargins(scaleWidthPx(5), 0, scaleWidthPx(5), 0);
													llt.setLayoutParams(ll_params);
													ImageView iv = (ImageView) gitem.findViewById(R.id.ivArrow);
													iv.setBackgroundResource(gdata.hasChat ? R.drawable.archive_arrow_normal
															: R.drawable.right_arrow_normal);
													TextView playNowTxt = (TextView) (gitem.findViewById(R.id.playNowTxt));
													playNowTxt.setVisibility(gdata.hasChat ? View.GONE : View.VISIBLE);

													RelativeLayout rlGameButton = (RelativeLayout) (gitem.findViewById(R.id.rlIconName));
													rlGameButton.setVisibility(gdata.hasChat ? View.VISIBLE : View.GONE);
													// The row is detached from its current section and
													// repository list before being added below; a view
													// that still has a parent cannot be added to another
													// layout.
													removeGameRow(gdata, gitem);
												} else {
													// Their-turn styling: grey name with a trailing
													// space when short, a "played" label when active,
													// darker last move text, a fixed 100-pixel reduction
													// in width, and no play-now text.
													TextView tv = (TextView) gitem.findViewById(R.id.txtUserName);
													tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
													String desc = null;
													if (gdata.symbol.length() > 12)
														desc = gdata.symbol.substring(0, 12) + "...";
													else
														desc = gdata.symbol + " ";
													tv.setText(desc);
													tv.setTextColor(Color.parseColor("#808080"));
													LinearLayout.LayoutParams llparamsLinTxt = new LinearLayout.LayoutParams(
															LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
													llparamsLinTxt.setMargins(0, 0, 0, 0);
													tv = (TextView) gitem.findViewById(R.id.txtPlayed);
													if (!gdata.active) {
														tv.setText("");
														tv.setLayoutParams(llparamsLinTxt);
													} else {
														tv.setText(getString(R.string.played));
														tv.setLayoutParams(llparamsLinTxt);
													}
													tv.setTextColor(Color.parseColor("#808080"));
													tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
													tv = (TextView) gitem.findViewById(R.id.txtLastMove);
													tv.setTextColor(Color.parseColor("#333333"));
													tv.setText(gdata.email);
													tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
													tv = (TextView) gitem.findViewById(R.id.txtTime);
													TimeAgoFormatter tf = gameRowAdapter.timeFormatter;
													String time = gdata.game.lastUpdate;
													if (!(time.toLowerCase().contains(getString(R.string.TIME_SECONDS_FORMAT))))
														time = tf.formatElapsed(time);
													if (!gdata.hasChat) {
														time = time + ",";
													}
													tv.setText(time);
													tv = (TextView) gitem.findViewById(R.id.txtTileCount);
													if (!gdata.hasChat) {
														if (gdata.score != null) {
															String tCount = getString(R.string.TILE_COUNT, gdata.score) + ",";
															tv.setText(tCount);
														}
													} else {
														tv.setText("");
														tv.setLayoutParams(llparamsLinTxt);
													}
													tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
													tv = (TextView) gitem.findViewById(R.id.txtScore);
													if (!gdata.hasChat) {
														if (gdata.name != null) {
															tv.setText(gdata.name);
														}
													} else {
														tv.setText("");
														tv.setLayoutParams(llparamsLinTxt);
													}
													tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
													LinearLayout llt = (LinearLayout) gitem.findViewById(R.id.llGameArea);
													LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
															GameConstants.thumbnailWidth - scaleWidthPx(100), LayoutParams.WRAP_CONTENT);
													ll_params.setMargins(scaleWidthPx(5), 0, scaleWidthPx(5), 0);
													llt.setLayoutParams(ll_params);
													ImageView iv = (ImageView) gitem.findViewById(R.id.ivArrow);
													iv.setBackgroundResource(gdata.hasChat ? R.drawable.archive_arrow_normal
															: R.drawable.view_arrow_normal);
													TextView playNowTxt = (TextView) (gitem.findViewById(R.id.playNowTxt));
													playNowTxt.setVisibility(View.GONE);

													RelativeLayout rlGameButton = (RelativeLayout) (gitem.findViewById(R.id.rlIconName));
													rlGameButton.setVisibility(View.VISIBLE);
													removeGameRow(gdata, gitem);
												}
												// Rows with chat go to the recent section, but only
												// when archived games already exist and that section
												// is shown; otherwise the row, already removed
												// above, is not re-added.
												if (gdata.hasChat) {
													if (appStorage.getDataStore().getArchivedGames().size() > 0) {
														if (recentGamesLayout != null) {
															appStorage.getDataStore().getArchivedGames().add(gdata.game);
															int cnt = appStorage.getDataStore().getArchivedGames().size();
															// drop the oldest row once more than the shown number of recent games exist
															if (cnt > RECENT_IN_HEADER)
																recentGamesLayout.removeViewAt(RECENT_IN_HEADER);
															// After the oldest row is trimmed, the old header at
															// index 0 is dropped, the moved row goes to the top
															// and a new header with the count capped at
															// RECENT_IN_HEADER is put above it.
															if (recentGamesLayout.getChildCount() > 0)
																recentGamesLayout.removeViewAt(0);
															recentGamesLayout.addView(gitem, 0);
															recentGamesLayout.addView(recentHeader.createView(getString(R.string.RECENT),
																	cnt > RECENT_IN_HEADER ? RECENT_IN_HEADER : cnt, true), 0);
														}
													}
												} else {
													// Rows without chat are added to the active or other
													// list by their turn flag, placed at the top of the
													// matching section, and that section's header is
													// rebuilt with the list's new size.
													if (gdata.game.isMyTurn) {
														appStorage.getDataStore().getActiveGames().add(gdata.game);
														if (myTurnLayout.getChildCount() > 0)
															myTurnLayout.removeViewAt(0);
														myTurnLayout.addView(gitem, 0);
														myTurnLayout.addView(myTurnHeader.createView(getString(R.string.MYTURN),
																appStorage.getDataStore().getActiveGames().size(), true), 0);
													} else {
														appStorage.getDataStore().getOtherGames().add(gdata.game);
														if (theirTurnLayout.getChildCount() > 0)
															theirTurnLayout.removeViewAt(0);
														theirTurnLayout.addView(gitem, 0);
														theirTurnLayout.addView(theirTurnHeader.createView(getString(R.string.THEIR_TURN),
																appStorage.getDataStore().getOtherGames().size(), true), 0);
													}
												}
											}
										}
									}
								}
							}
							// The responses are cleared after one pass, so each queued change is
							// applied once.
							appStorage.getResponses().clear();
						}
					}
					// A one-time hint for a first login with no active games: both the login flag
					// and the first-time preference are cleared, so the pull-to-refresh message is
					// not shown again.
					if ((GameConstants.isLoggedIn && prefs.isFirstTimeNoActiveGames() && appStorage.getDataStore().getActiveGames().size() == 0)) {
						GameConstants.isLoggedIn = false;
						prefs.disableFirstTimeNoActiveGames();
						showErrorDialog(0, getString(R.string.pull_down_to_refresh));
					}
				} catch (Exception e) {
					logException(e);
					if ((appStorage != null) && (appStorage.getResponses() != null))
						appStorage.getResponses().clear();
				}
			}
		});
	}

	/**
	 * Builds the new-game chooser from optionNameSets[0], with a "play global game" item first
	 * when a global target is pending. Item positions therefore shift: with a target, 0 opens the
	 * global game, 1 finds a random game and 2 opens join-host; without one, 0 finds a random game
	 * and both 1 and 2 open join-host. Other positions only close the dialog.
	 */
	private void showGameChoiceDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				optionsBuilder = new AlertDialog.Builder(GamesListActivity.this);
				lexChoices = new Vector<String>();
				if (GameConstants.pendingTarget != null)
					lexChoices.addElement(getString(R.string.play_global_game_title));
				for (int i = 0; i < optionNameSets[0].length; i++)
					lexChoices.addElement(optionNameSets[0][i].toString());
				CharSequence[] lexAdpt = lexChoices.toArray(new CharSequence[lexChoices.size()]);
				optionsBuilder.setItems(lexAdpt, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0: {
								if (GameConstants.pendingTarget != null)
									openGlobalGameScreen();
								else
									findRandomGame(false);
								break;
							}
							case 1: {
								if (GameConstants.pendingTarget != null)
									findRandomGame(false);
								else
									openJoinHostScreen(false, false);
								break;
							}
							case 2: {
								openJoinHostScreen(false, false);
								break;
							}
						}
						dialog.cancel();
					}
				});
				optionsDialog = optionsBuilder.create();
				// The dismiss listener drops the item list so the next call builds a new one.
				optionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (lexChoices != null) {
							lexChoices.removeAllElements();
							lexChoices = null;
						}
					}
				});
				optionsDialog.show();
			}
		});
	}

	/**
	 * Rebuilds the news feed from the repository's news entries, where each entry is [text, url].
	 * Each entry becomes a text row followed by a one-pixel divider; a row is clickable, opening
	 * the URL with ACTION_VIEW, only when the URL is non-empty. An error stops the loop and keeps
	 * the rows already added.
	 */
	private void populateNewsFeed() {
		try {
			newsFeedLayout.removeAllViews();
			if (appStorage.getDataStore() != null) {
				if (appStorage.getDataStore().getNews() != null && appStorage.getDataStore().getNews().size() > 0) {
					for (String[] newsFeed : appStorage.getDataStore().getNews()) {
						final String url = newsFeed[1];
						TextView tv = new TextView(GamesListActivity.this);
						String str = newsFeed[0];
						tv.setText(str);
						tv.setTextColor(getResources().getColor(R.color.newsFeedTextColor));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(13));
						tv.setPadding(scaleWidthPx(5), scaleWidthPx(5), scaleWidthPx(5), scaleWidthPx(5));
						if (url != null && url.length() > 0)
							tv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									startActivity(browserIntent);
								}
							});
						newsFeedLayout.addView(tv);
						View v = new View(GamesListActivity.this);
						v.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));

						v.setBackgroundColor(getResources().getColor(R.color.viewDividerGameListElement));
						newsFeedLayout.addView(v);
					}
				}
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Runs on its own thread. The current version code is saved as the previous one before the
	 * sync starts, so the upgrade check in onGamesLoaded fires once per version even if the sync
	 * itself throws.
	 */
	private void syncGamesInBackground() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				GooglePinSync gps = new GooglePinSync(GamesListActivity.this);
				prefs.setPreviousVersionCode(getVersionCode());
				gps.setEnabled(true);
				gps.syncGooglePin(true, prefs.hasUserCredentials(), SessionManager.isLoggedIn(), false);
			}
		};
		thread.start();
	}

	/**
	 * Reads referral values from the launch URI. The whole URI is URL-decoded first and then split
	 * at "?", so an encoded "&" or "=" inside a value also acts as a separator. Exactly one "?" is
	 * needed: "...?um=mail&uc=spring" stores utm_medium=mail, utm_campaign=spring and
	 * utm_source=android in the ReferralParamsFile preferences.
	 */
	private void parseReferralParams() {

		if (getIntent().getData() != null) {

			String referralUrl = getIntent().getData().toString();

			try {

				referralUrl = URLDecoder.decode(referralUrl, "UTF-8");
				String[] split = referralUrl.split("\\?");

				for (String param : split) {
				}

				if (split.length == 2) {

					Map<String, String> paramsMap = new HashMap<String, String>();

					String[] values = split[1].split("&");

					for (String queryParam : values) {
						// A pair without "=" is skipped, and for "a=b=c" only "b" is kept, since
						// only the first two parts are used.
						String[] innerData = queryParam.split("=");
						if (innerData.length > 1)
							paramsMap.put(innerData[0], innerData[1]);
					}

					// utm_source is written only when at least one pair was parsed, even if none
					// of the three short keys is among them.
					if (paramsMap.size() > 0) {

						SharedPreferences pref = getSharedPreferences("ReferralParamsFile", MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();

						for (String utmKey : utmKeys) {
							String value = paramsMap.get(utmKey);
							if (value != null) {
								// Only the loop's local copy of the key is renamed; the utmKeys
								// array is not changed.
								switch (utmKey) {
									case "um":
										utmKey = "utm_medium";
										break;
									case "ut":
										utmKey = "utm_content";
										break;
									case "uc":
										utmKey = "utm_campaign";
										break;
								}

								editor.putString(utmKey, value);
							}
						}

						editor.putString("utm_source", "android");
						// commit writes synchronously, so the values are on disk before this
						// method returns.
						editor.commit();

					}

				}

			} catch (Exception exception) {
				logException(exception);
			}

		}

	}

	/**
	 * Drops queued banners and responses so updateGameRows does not apply stale changes after a
	 * full reload or a Facebook reload.
	 */
	private void clearPendingGames() {

		if (appStorage.getBanners().size() > 0) {
			appStorage.getBanners().removeAllElements();
			appStorage.getBanners().clear();
		}

		if (appStorage.getResponses().size() > 0) {
			appStorage.getResponses().clear();
		}

	}

	/**
	 * Colors the chosen tab blue and the others grey, shows only that tab's container, then loads
	 * what the tab needs. Friends: the first visit while logged in with no friend-list permission
	 * recorded saves that permission and refreshes the session, which creates the adapter in its
	 * callback; later visits create the adapter once or refresh it. Stats: a new StatsLoader is
	 * made on every selection and its fetch mode follows the login kinds present.
	 */
	private void selectTab(final int tab) {

		runOnUiThread(new Thread() {
			public void run() {
				myGamesTabIcon.setColorFilter(tab == MY_GAMES_TAB ? Color.parseColor("#2494f2") : Color.parseColor("#6A7180"));
				myGamesTabText.setTextColor(Color.parseColor(tab == MY_GAMES_TAB ? "#2494f2" : "#babdc2"));

				myFriendsTabIcon.setColorFilter(tab == MY_FRIENDS_TAB ? Color.parseColor("#2494f2") : Color.parseColor("#6A7180"));
				myFriendsTabText.setTextColor(Color.parseColor(tab == MY_FRIENDS_TAB ? "#2494f2" : "#babdc2"));

				statsTabIcon.setColorFilter(tab == STATS_TAB ? Color.parseColor("#2494f2") : Color.parseColor("#6A7180"));
				statsTabText.setTextColor(Color.parseColor(tab == STATS_TAB ? "#2494f2" : "#babdc2"));

				friendContainerLayout.setVisibility(tab == MY_FRIENDS_TAB ? View.VISIBLE : View.GONE);
				statsContainer.setVisibility(tab == STATS_TAB ? View.VISIBLE : View.GONE);
				bodyContainer.setVisibility(tab == MY_GAMES_TAB ? View.VISIBLE : View.GONE);

				switch (tab) {
					case MY_FRIENDS_TAB: {
						if (SessionManager.isLoggedIn() && !prefs.hasFacebookFriendlistPermission()) {
							prefs.setFacebookFriendlistPermission(true);
							refreshFbSession(false);
						} else if (friendsAdapter == null)
							friendsAdapter = new FriendListView(GamesListActivity.this, friendContainerLayout, 0);
						else
							friendsAdapter.refreshIfNeeded();
						break;

					}
					case STATS_TAB: {
						gameFilter = new StatsLoader(GamesListActivity.this,
								new StatsLoader.StatsViewListener() {

									@Override
									public void onViewReady(final View view) {
										// The stats view may arrive from a worker, so the swap is
										// posted to the UI thread; releaseViewReferences nulls
										// statsContainer, so a callback after release does
										// nothing.
										runOnUiThread(new Thread() {
											public void run() {
												if (statsContainer != null) {
													statsContainer.removeAllViews();
													statsContainer.addView(view);
												}
											}
										});
									}

								});
						// Credentials only gives fetch_eg, a Facebook session only gives fetch_fb,
						// and both or neither give fetch_all.
						if (prefs.hasUserCredentials() && !SessionManager.isLoggedIn())
							gameFilter.fetchStats(StatsLoader.FetchMode.fetch_eg, true);
						else if (!prefs.hasUserCredentials() && SessionManager.isLoggedIn())
							gameFilter.fetchStats(StatsLoader.FetchMode.fetch_fb, true);
						else
							gameFilter.fetchStats(StatsLoader.FetchMode.fetch_all, true);
					}
				}
			}
		});
	}

	/**
	 * Starts a fresh load into a new GameRepository. loader chooses GamesLoaderThread over
	 * startFbLoadThreads for the Facebook side, and loadingRefresh shows the loading dialog. With
	 * auto zoom on and a pending launch that is invited or loaded, only that game is loaded: the
	 * new repository is seeded with it and marked refreshing (which makes onGamesLoaded return
	 * early), and an active game opens at once. Otherwise the launch is dropped and all four loads
	 * are started.
	 */
	private void reloadGames(boolean loader, boolean loadingRefresh) {
		if (loadingRefresh) {
			if (loadRequested == false) {
				loadRequested = true;
				showLoadingDialog();
			}
		}
		GameRepository dataRep = new GameRepository(this);
		// The old store's refreshing flag is cleared first; onGamesLoaded checks the installed
		// store, so a flag left from an earlier launch load would block this one.
		if (appStorage.getDataStore() != null)
			appStorage.getDataStore().refreshing = false;
		pendingGame = null;
		if (GameConstants.isAutoZoomOn) {
			if ((pendingLaunch != null) && (loadFailed != true) && (pendingLaunch.invited || pendingLaunch.loaded)) {
				pendingGame = pendingLaunch.game;
				if (pendingGame != null) {
					dataRep = new GameRepository(this);
					dataRep.firstGame = pendingGame;
					dataRep.refreshing = true;
					appStorage.setDataStore(dataRep);
					// The pending game is looked up in the store just installed, so the board
					// opens on the repository's instance when one matches.
					resolvePendingGame();
					if (pendingGame.isActive())
						openGame(pendingGame, null);
					else
						startLoaderThread(dataRep);
				} else {
					// A launch without a game ends the attempt: loadFailed stops a retry, and the
					// not-found dialog's OK starts a full reload.
					pendingLaunch = null;
					loadFailed = true;
					hideLoadingDialogOnUi();
					showGameNotFoundDialog();
				}
				return;
			}
		}
		pendingLaunch = null;
		// Marks launch handling done and resets all four flags before any loader starts, so no
		// worker can find stale flags set.
		loadFailed = true;
		this.myGamesLoaded = false;
		this.myFriendsLoaded = false;
		this.fbGamesLoaded = false;
		this.fbFriendsLoaded = false;
		// The credential loads always start first; without credentials they set their flags
		// immediately.
		startLoadThreads(dataRep);
		if (SessionManager.isLoggedIn()) {
			if (loader)
				startLoaderThread(dataRep);
			else
				startFbLoadThreads(dataRep);
		} else {
			// Without a session the Facebook side counts as loaded, and onGamesLoaded is called
			// here in case the credential side has already finished.
			fbGamesLoaded = true;
			fbFriendsLoaded = true;
			onGamesLoaded(dataRep);
		}
	}

	/**
	 * A reminder time of 0 means none has been scheduled yet, so one is only scheduled; once the
	 * saved time has passed it is rescheduled and the profile sync runs. Called from the
	 * reloadGameList worker.
	 */
	private void checkTurnTimer() {
		if (prefs.getFacebookImageDeleteReminder() == 0L) {
			prefs.scheduleFacebookImageDeleteReminder();
		} else if (prefs.getFacebookImageDeleteReminder() <= System.currentTimeMillis()) {
			prefs.scheduleFacebookImageDeleteReminder();
			runProfileSync();
		}
	}

	/**
	 * Removes a row and its game from whichever section holds it. The game object is matched by
	 * identity in the active list, then in the other list, then by a case-insensitive gameId match
	 * in each list, which covers a response that carries a different instance of the same game.
	 * After removal the header at index 0 is rebuilt with the new count, or the whole section is
	 * cleared when its list is empty.
	 */
	private void removeGameRow(GameRequest gdata, View gitem) {
		if (appStorage.getDataStore().getActiveGames().contains(gdata.game)) {
			if (myTurnLayout != null) {
				myTurnLayout.removeView(gitem);
				appStorage.getDataStore().getActiveGames().remove(gdata.game);
				if (appStorage.getDataStore().getActiveGames().size() > 0) {
					// The section's header sits at index 0, so it is replaced rather than a new
					// one being added on top.
					if (myTurnLayout.getChildCount() > 0)
						myTurnLayout.removeViewAt(0);
					myTurnLayout.addView(myTurnHeader.createView(getString(R.string.MYTURN), appStorage.getDataStore().getActiveGames().size(), true), 0);
				} else {
					myTurnLayout.removeAllViews();
				}
			}
		} else {
			if (appStorage.getDataStore().getOtherGames().contains(gdata.game)) {
				if (theirTurnLayout != null) {
					theirTurnLayout.removeView(gitem);
					appStorage.getDataStore().getOtherGames().remove(gdata.game);
					if (appStorage.getDataStore().getOtherGames().size() > 0) {
						if (theirTurnLayout.getChildCount() > 0)
							theirTurnLayout.removeViewAt(0);
						theirTurnLayout.addView(theirTurnHeader.createView(getString(R.string.THEIR_TURN), appStorage.getDataStore().getOtherGames().size(), true), 0);
					} else {
						theirTurnLayout.removeAllViews();
					}
				}
			} else {
				boolean found = false;
				// Removing by index inside the loop is safe here because the loop breaks right
				// after the removal.
				for (int j = 0; j < appStorage.getDataStore().getActiveGames().size(); j++) {
					if (appStorage.getDataStore().getActiveGames().get(j).gameId
							.equalsIgnoreCase(gdata.game.gameId)) {
						if (myTurnLayout != null) {
							myTurnLayout.removeView(gitem);
							appStorage.getDataStore().getActiveGames().remove(j);
							if (appStorage.getDataStore().getActiveGames().size() > 0) {
								if (myTurnLayout.getChildCount() > 0)
									myTurnLayout.removeViewAt(0);
								myTurnLayout.addView(myTurnHeader.createView("MY TURN", appStorage.getDataStore().getActiveGames().size(), true), 0);
							} else {
								myTurnLayout.removeAllViews();
							}
						}
						found = true;
						break;
					}
				}

				if (!found) {
					for (int j = 0; j < appStorage.getDataStore().getOtherGames().size(); j++) {

						if (appStorage.getDataStore().getOtherGames().get(j).gameId
								.equalsIgnoreCase(gdata.game.gameId)) {
							if (theirTurnLayout != null) {
								theirTurnLayout.removeView(gitem);
								appStorage.getDataStore().getOtherGames().remove(j);
								if (appStorage.getDataStore().getOtherGames().size() > 0) {
									if (theirTurnLayout.getChildCount() > 0)
										theirTurnLayout.removeViewAt(0);
									theirTurnLayout.addView(theirTurnHeader.createView("THEIR TURN", appStorage.getDataStore().getOtherGames().size(), true), 0);
								} else {
									theirTurnLayout.removeAllViews();
								}
							}
							break;
						}
					}
				}
			}

		}
	}

	/**
	 * Shows the recent section only while the archive-list preference is on; posted to the UI
	 * thread because it may be called from a worker.
	 */
	private void showRecentBar() {
		runOnUiThread(new Thread() {
			public void run() {
				if (recentGamesLayout != null)
					recentGamesLayout.setVisibility(prefs.isArchiveList() ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * With saved credentials, two workers run the true-argument loads: one the game list, the
	 * other the archive when that preference is on. Each sets its flag and then calls
	 * onGamesLoaded, whose synchronization makes the two completions run one after the other.
	 * Without credentials both flags are set and onGamesLoaded is called at once.
	 */
	private void startLoadThreads(final GameRepository dataRep) {
		if (prefs.hasUserCredentials()) {
			new Thread() {
				@Override
				public void run() {
					dataRep.loadGames(true);
					myGamesLoaded = true;
					onGamesLoaded(dataRep);
				}
			}.start();
			new Thread() {
				@Override
				public void run() {
					if (prefs.isArchiveList())
						dataRep.loadArchive(true);
					myFriendsLoaded = true;
					onGamesLoaded(dataRep);
				}
			}.start();
		} else {
			myGamesLoaded = true;
			myFriendsLoaded = true;
			onGamesLoaded(dataRep);
		}
	}

	/**
	 * The same pair of loads with false arguments, started only while a session is logged in; if
	 * it is not, nothing sets the two Facebook flags, so reloadGames calls this only when logged
	 * in.
	 */
	final void startFbLoadThreads(final GameRepository dataRep) {
		if (SessionManager.isLoggedIn()) {
			new Thread() {
				@Override
				public void run() {
					dataRep.loadGames(false);
					fbGamesLoaded = true;
					onGamesLoaded(dataRep);
				}
			}.start();
			new Thread() {
				@Override
				public void run() {
					if (prefs.isArchiveList())
						dataRep.loadArchive(false);
					fbFriendsLoaded = true;
					onGamesLoaded(dataRep);
				}
			}.start();
		}
	}

	/**
	 * Logs in silently and, on success, turns silent mode off and either builds or refreshes the
	 * friends list (loader false) or opens the friend list screen (loader true). onFailure does
	 * nothing, so on failure the user stays in silent mode.
	 */
	private void refreshFbSession(final boolean loader) {
		SessionManager.getInstance(this).getUser().loginCancelled = false;
		SessionManager.getInstance(this).getUser().silent = true;
		SessionManager.getInstance(this).setRefreshCallback(new SessionManager.RefreshCallback() {

			@Override
			public void onRefresh() {
				SessionManager.getInstance(GamesListActivity.this).getUser().silent = false;
				if (!loader) {
					if (friendsAdapter == null)
						friendsAdapter = new FriendListView(GamesListActivity.this, friendContainerLayout, 0);
					else {
						friendsAdapter.markDirty();
						friendsAdapter.refreshIfNeeded();
					}
				} else
					openFriendListScreen();

				setScreenDimension(2, "Yes");
			}

			@Override
			public void onFailure() {
			}

		});
		SessionManager.getInstance(this).getUser().login(true, false);
	}

	/**
	 * The repository is handed to GamesLoaderThread, which runs in place of startFbLoadThreads.
	 */
	private void startLoaderThread(GameRepository dataRep) {
		new GamesLoaderThread(this, dataRep).start();
	}

	/**
	 * Called from several workers and directly, hence synchronized. If storage is gone, the splash
	 * screen is restarted and this activity finishes. A store marked refreshing means a launch
	 * load owns the repository, so the call returns. Once all four flags are set: with neither
	 * side loaded, both logins are dropped and the main menu opens; otherwise only the failed side
	 * is dropped (a session that loaded nothing is logged out, credentials whose load failed are
	 * cleared), the repository is installed and the list is rebuilt.
	 */
	final synchronized void onGamesLoaded(final GameRepository dataRep) {
		try {
			if (appStorage == null) {
				GameConstants.mainActivityClass = SplashActivity.class;
				(launchIntent = new Intent(this, GameConstants.mainActivityClass)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(launchIntent);
				overridePendingTransition(R.anim.slideinfromleft,
						R.anim.slideouttoright);
				finish();
			}
			if (appStorage != null && appStorage.getDataStore() != null && appStorage.getDataStore().refreshing)
				return;
			if (myGamesLoaded && myFriendsLoaded && fbGamesLoaded && fbFriendsLoaded) {
				// The first call to see all four flags consumes this load.
				myGamesLoaded = false;
				// Example: credentials saved and session logged in, the credential games load but
				// the session games do not, so only the session is logged out and the list is
				// built from the credential games.
				if ((dataRep.emailGamesLoaded == false) && (dataRep.gamesLoaded == false)) {
					if (SessionManager.isLoggedIn()) {
						SessionManager.getInstance(this).getUser().logout();
					}
					if (prefs.hasUserCredentials()) {
						prefs.clearAvatarAndCredentials();
					}
					openMainMenuScreen();
				} else {
					if (dataRep.gamesLoaded == false) {
						if (SessionManager.isLoggedIn()) {
							SessionManager.getInstance(this).getUser().logout();
						}
					}
					if (dataRep.emailGamesLoaded == false) {
						if (prefs.hasUserCredentials()) {
							prefs.clearAvatarAndCredentials();
						}
					}
					setCrashlyticsUser();

					if (appStorage != null)
						appStorage.setDataStore(dataRep);
					// The upgrade sync runs once per version: previous 41 and current 42 starts
					// it, and syncGamesInBackground saves 42 so the next call skips it.
					if (prefs.getPreviousVersionCode() < getVersionCode()) {
						if (prefs.isNewUserPlayedMove() == false)
							prefs.markNewUserPlayedMove();
						syncGamesInBackground();
					}
					// While GameConstants.isDisplayModeDark is set, the pull spinner is stopped
					// and the network error dialog is shown before the rebuild.
					if (GameConstants.isDisplayModeDark) {
						refreshRecentGamesAsync();
						showErrorDialog(R.string.d_oops, this.getResources()
								.getString(R.string.network_err_msg));
					}

					refreshGameViews();
				}
				// The loading dialog is hidden on every completed load, including the path back to
				// the main menu.
				hideLoadingDialogOnUi();
			}
		} catch (Exception e) {
			logException(e);
			hideLoadingDialogOnUi();
		}
	}

	/**
	 * Sizes the header, tab bar and icons from design-pixel values through scaleWidthPx and
	 * scaleHeightPx, on the UI thread. The tab fonts come from shared storage, so storage must be
	 * set before this runs.
	 */
	private void applyLayoutSizes() {

		runOnUiThread(new Thread() {
			public void run() {

				headingLayout.getLayoutParams().height = scaleHeightPx(44);
				mirenorLogo.getLayoutParams().width = scaleWidthPx(126);
				mirenorLogo.getLayoutParams().height = scaleWidthPx(28);
				rightTopLayout.getLayoutParams().width = scaleWidthPx(44);
				rightTopLayout.getLayoutParams().height = scaleWidthPx(44);
				rightTopLayout.setPadding(0, 0, scaleWidthPx(16), 0);
				leftTopLayout.getLayoutParams().width = scaleWidthPx(44);
				leftTopLayout.getLayoutParams().height = scaleWidthPx(44);
				leftTopLayout.setPadding(scaleWidthPx(16), 0, 0, 0);
				settingsIcon.getLayoutParams().width = scaleWidthPx(20);
				settingsIcon.getLayoutParams().height = scaleWidthPx(20);
				newGameIcon.getLayoutParams().width = scaleWidthPx(20);
				newGameIcon.getLayoutParams().height = scaleWidthPx(20);
				tabHeadLayout.getLayoutParams().height = scaleWidthPx(50);

				int tabWidth = GameConstants.thumbnailWidth / 5;
				myGamesTabLayout.getLayoutParams().height = scaleWidthPx(50);
				statsTabLayout.getLayoutParams().height = scaleWidthPx(50);
				myFriendsTabLayout.getLayoutParams().height = scaleWidthPx(50);
				helpTabLayout.getLayoutParams().height = scaleWidthPx(50);
				shareTabLayout.getLayoutParams().height = scaleWidthPx(50);
				// Every tab except My Games gets the same 33-pixel scaled left padding.
				int tabPad = scaleWidthPx(33);
				myFriendsTabLayout.setPadding(tabPad, 0, 0, 0);
				statsTabLayout.setPadding(tabPad, 0, 0, 0);
				helpTabLayout.setPadding(tabPad, 0, 0, 0);
				shareTabLayout.setPadding(tabPad, 0, 0, 0);

				myGamesTabIcon.getLayoutParams().width = scaleWidthPx(22);
				myGamesTabIcon.getLayoutParams().height = scaleWidthPx(22);

				statsTabIcon.getLayoutParams().width = scaleWidthPx(22);
				statsTabIcon.getLayoutParams().height = scaleWidthPx(22);

				myFriendsTabIcon.getLayoutParams().width = scaleWidthPx(26);
				myFriendsTabIcon.getLayoutParams().height = scaleWidthPx(22);

				helpTabIcon.getLayoutParams().width = scaleWidthPx(22);
				helpTabIcon.getLayoutParams().height = scaleWidthPx(22);
				helpTabIcon.setPadding(scaleWidthPx(2), scaleWidthPx(2), scaleWidthPx(2), scaleWidthPx(2));

				shareTabIcon.getLayoutParams().width = scaleWidthPx(22);
				shareTabIcon.getLayoutParams().height = scaleWidthPx(22);

				myGamesTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(12));
				myGamesTabText.setTypeface(appStorage.getFonts().typeface);

				myFriendsTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(12));
				myFriendsTabText.setTypeface(appStorage.getFonts().typeface);

				statsTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(12));
				statsTabText.setTypeface(appStorage.getFonts().typeface);

				helpTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(12));
				helpTabText.setTypeface(appStorage.getFonts().typeface);

				shareTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(12));
				shareTabText.setTypeface(appStorage.getFonts().typeface);
			}
		});
	}

	/**
	 * Refreshes the list after a board or the global-game screen returns. When the store is
	 * refreshing or the channel is RFC_ECL or RFC_FCL, the store and queued changes are dropped
	 * and a full reload runs; otherwise the queued changes are applied row by row. The ad listener
	 * is bound to this screen again, the friends list is refreshed, and a second full reload runs
	 * when the router reports a resume.
	 */
	private void restoreGameState() {
		try {
			if (GameConstants.isPurchased) {
				if ((appStorage.getDataStore().refreshing) || (appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_ECL)
						|| (appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_FCL)) {
					appStorage.setDataStore(null);
					clearPendingGames();
					reloadGames(true, true);
				} else
					updateGameRows();
			}
			if (appStorage.getAdListener() != null)
				appStorage.getAdListener().setActivity(this);
			GameConstants.settingsActivityClass = null;
			if (friendsAdapter == null) {
				friendsAdapter = new FriendListView(this, friendContainerLayout, 0);
			} else {
				friendsAdapter.markDirty();
				friendsAdapter.refreshIfNeeded();
			}
			if (ActivityRouter.getInstance().isResumed()) {
				ActivityRouter.getInstance().setResumed(false);
				reloadGames(true, true);
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Replaces pendingGame with the repository's instance that has the same id (case-insensitive),
	 * searching active games before other games; if none matches, pendingGame is left as it is.
	 * Errors, such as a missing store, are only printed.
	 */
	private void resolvePendingGame() {
		try {
			boolean active = false;
			for (int j = 0; j < this.appStorage.getDataStore().getActiveGames().size(); j++) {
				if (this.appStorage.getDataStore().getActiveGames().get(j).gameId
						.equalsIgnoreCase(this.pendingGame.gameId)) {
					pendingGame = this.appStorage.getDataStore().getActiveGames().get(j);
					active = true;
					break;
				}
			}
			if (!active) {
				for (int j = 0; j < this.appStorage.getDataStore().getOtherGames().size(); j++) {
					if (this.appStorage.getDataStore().getOtherGames().get(j).gameId
							.equalsIgnoreCase(this.pendingGame.gameId)) {
						pendingGame = this.appStorage.getDataStore().getOtherGames().get(j);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A return on the Facebook channel reloads only the Facebook games and resets the channel; any
	 * other channel rebuilds the views from the current store.
	 */
	private void handleNewGameIntent() {
		if (appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_FB) {
			clearPendingGames();
			loadFacebookGames(false);
			appStorage.setRfcMode(GameConstants.ConnectionChannel.RFC_NULL);
		} else {
			refreshGameViewsAsync();
		}
	}

	/**
	 * Opens the archive list screen through the goArchiveGameListScreen route, behind an
	 * interstitial when ads apply. Exceptions are ignored.
	 */
	private void loadDictionaryAsync() {
		try {
			if ((!prefs.isAdPurchased())
					&& (GameConstants.isNotificationsOn == false)) {
				if (adsController == null)
					adsController = InterstitialAdManager.getInstance(this);
				if (adsController != null)
					adsController.showInterstitialOrProceed("goArchiveGameListScreen");
			} else
				logScreenView("goArchiveGameListScreen");
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the friend list route on the UI thread, with an interstitial when ads apply; the
	 * screen returns with request code 10006.
	 */
	private void openFriendListScreen() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					if ((!prefs.isAdPurchased())
							&& (GameConstants.isNotificationsOn == false)) {
						if (adsController == null)
							adsController = InterstitialAdManager
									.getInstance(GamesListActivity.this);
						if (adsController != null)
							adsController.showInterstitialOrProceed("goFriendListScreen");
					} else
						logScreenView("goFriendListScreen");
				} catch (Exception e) {
					logException(e);
				}
			}

		});

	}

	/**
	 * Leaves for the main menu route, which also finishes this activity.
	 */
	private void openMainMenuScreen() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					if ((!prefs.isAdPurchased())
							&& (GameConstants.isNotificationsOn == false)) {
						// getInstance binds the shared manager back to this screen (settings used it last)
							adsController = InterstitialAdManager
									.getInstance(GamesListActivity.this);
						if (adsController != null)
							adsController
									.showInterstitialOrProceed("goMainMenuScreen");
					} else
						logScreenView("goMainMenuScreen");
				} catch (Exception e) {
					logException(e);
				}
			}
		});

	}

	/**
	 * Picks the new-game entry by the login kinds present: credentials only opens the Google
	 * chooser, a session only opens the game chooser, and both or neither open the new-game
	 * options screen, with an interstitial when ads apply.
	 */
	private void openNewGameScreen() {
		try {
			if (prefs.hasUserCredentials() && !SessionManager.isLoggedIn()) {
				showGoogleChoiceDialog();
			} else if (!prefs.hasUserCredentials() && SessionManager.isLoggedIn()) {
				showGameChoiceDialog();
			} else if ((!prefs.isAdPurchased())
					&& (GameConstants.isNotificationsOn == false)) {
				if (adsController == null)
					adsController = InterstitialAdManager
							.getInstance(GamesListActivity.this);
				if (adsController != null)
					adsController
							.showInterstitialOrProceed("goNewGameListScreen");
			} else
				logScreenView("goNewGameListScreen");

		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Opens the ticket screen with the id in the "tckt" extra, clearing any activity above it, and
	 * consumes the launch.
	 */
	private void openLiveTicketScreen(String id) {
		try {
			(launchIntent = new Intent(this, PlayliveTicketDetailsActivity.class)).putExtra("tckt", id);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(launchIntent);
			pendingLaunch = null;
			this.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Opens the play-live ticket details route without a ticket id, with an interstitial when ads
	 * apply.
	 */
	private void openPlayLiveScreen() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					if ((!prefs.isAdPurchased())
							&& (GameConstants.isNotificationsOn == false)) {
						if (adsController == null)
							adsController = InterstitialAdManager
									.getInstance(GamesListActivity.this);
						if (adsController != null)
							adsController
									.showInterstitialOrProceed(
											"goPlayLiveTicketDetailsScreen");
					} else
						logScreenView(
								"goPlayLiveTicketDetailsScreen");
				} catch (Exception e) {
					logException(e);
				}
			}
		});

	}

	/**
	 * Opens the settings route (request 10003); its result decides which lists are reloaded in
	 * onActivityResult.
	 */
	private void showSettingsDialog() {
		try {
			if ((!prefs.isAdPurchased())
					&& (GameConstants.isNotificationsOn == false)) {
				if (adsController == null)
					adsController = InterstitialAdManager
							.getInstance(GamesListActivity.this);
				if (adsController != null)
					adsController
							.showInterstitialOrProceed("showSettingsContentDialog");
			} else
				logScreenView("showSettingsContentDialog");
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * load is passed in the "isLoding" extra. The cold-start call from init passes false and
	 * finishes this activity so the word screen replaces it; the onNewIntent call passes true and
	 * keeps the list underneath.
	 */
	private void openWordOfDayScreen(boolean load, String message) {
		try {
			GameConstants.purchaseActivityClass = WordOfDayActivity.class;
			(launchIntent = new Intent(this, GameConstants.purchaseActivityClass)).putExtra("data", message);
			launchIntent.putExtra("isLoding", load);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(launchIntent);
			pendingLaunch = null;
			this.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
			if (!load)
				finish();
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Opens the global-game route (request 10029), with an interstitial when ads apply.
	 */
	private void openGlobalGameScreen() {
		if ((!prefs.isAdPurchased())
				&& (GameConstants.isNotificationsOn == false)) {
			if (adsController == null)
				adsController = InterstitialAdManager
						.getInstance(GamesListActivity.this);
			if (adsController != null)
				adsController
						.showInterstitialOrProceed("gotoGlobalIdStartGame");
		} else
			logScreenView("gotoGlobalIdStartGame");
	}

	/**
	 * Loads the dictionary for a game code on its own thread. The state goes to LOADING first and
	 * ends as LOADED or NULL, so board code can wait on it. twl, sow and fr load a built-in
	 * dictionary only when a different one is active; it needs the Italian.trie file in the app's
	 * files directory; an unknown or null code, a missing file or any exception clears the nodes
	 * and leaves the state NULL.
	 */
	private void loadDictionary(final String dictId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					appStorage.getDownloader().dictionaryState = GameConstants.DictionaryState.DIC_LOADING;
					String code = dictId;
					if (code != null) {
						switch (code) {
							case "twl":
								appStorage.getDownloader().dictionaryCode = GameConstants.DictionaryCode.twl.name();
								if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_TWL) {
									Dictionary.loadDictionary((byte) 1, GamesListActivity.this);
									appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_TWL);
								}
								appStorage.getDownloader().dictionaryState = GameConstants.DictionaryState.DIC_LOADED;
								break;
							case "sow":
								appStorage.getDownloader().dictionaryCode = GameConstants.DictionaryCode.sow.name();
								if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_SOW) {
									Dictionary.loadDictionary((byte) 0, GamesListActivity.this);
									appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_SOW);
								}
								appStorage.getDownloader().dictionaryState = GameConstants.DictionaryState.DIC_LOADED;
								break;
							case "it":
								appStorage.getDownloader().dictionaryCode = GameConstants.DictionaryCode.it.name();
								if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_IT) {
									if (new File(GamesListActivity.this.getFilesDir(), "Italian.trie").exists()) {
										Dictionary.loadDictionaryFile("Italian.trie", 169520, GamesListActivity.this);
										appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_IT);
										appStorage.getDownloader().dictionaryState = GameConstants.DictionaryState.DIC_LOADED;
									} else {
										Dictionary.nodes = null;
										appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_NULL);
										appStorage.getDownloader().dictionaryState = GameConstants.DictionaryState.DIC_NULL;
									}
								} else
									appStorage.getDownloader().dictionaryState = GameConstants.DictionaryState.DIC_LOADED;
								break;
							case "fr":
								appStorage.getDownloader().dictionaryCode = GameConstants.DictionaryCode.fr.name();
								if (appStorage.getDictionaryMode() != GameConstants.DictionaryType.DICTIONARY_FR) {
									Dictionary.loadDictionary((byte) 2, GamesListActivity.this);
									appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_FR);
								}
								appStorage.getDownloader().dictionaryState = GameConstants.DictionaryState.DIC_LOADED;
								break;
							default:
								Dictionary.nodes = null;
								appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_NULL);
								appStorage.getDownloader().dictionaryState = GameConstants.DictionaryState.DIC_NULL;
						}
					} else {
						Dictionary.nodes = null;
						appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_NULL);
						appStorage.getDownloader().dictionaryState = GameConstants.DictionaryState.DIC_NULL;
					}
				} catch (Exception e) {
					logException(e);
					if (appStorage != null && appStorage.getDownloader() != null) {
						Dictionary.nodes = null;
						appStorage.setDictionaryMode(GameConstants.DictionaryType.DICTIONARY_NULL);
						appStorage.getDownloader().dictionaryState = GameConstants.DictionaryState.DIC_NULL;
					}
				}
			}
		}).start();
	}

	/**
	 * Loads a board's data and then opens the board screen; it does nothing unless auto zoom is on
	 * and a game is given. The dictionary load is started alongside the game refresh after its
	 * state and code are reset, so a code left from the previous game is never read. On failure
	 * the refreshing flag is cleared and either the not-found dialog (when a launch is pending) or
	 * an error message is shown. The loading dialog and the row's progress bar are cleared on
	 * every outcome.
	 */
	private void loadGameBoardData(final GameData game, final ViewGroup View) {
		if (!(GameConstants.isAutoZoomOn) || (game == null))
			return;
		try {
			startProgressBar(View);
			GameData2 gameInfo = appStorage.getDownloader();
			// A missing downloader is created and stored, since the dictionary state below is
			// written through storage.
			if (gameInfo == null) {
				gameInfo = new GameData2(this);
				appStorage.setDownloader(gameInfo);
			}
			appStorage.getDownloader().dictionaryState = GameConstants.DictionaryState.DIC_NULL;
			appStorage.getDownloader().dictionaryCode = null;
			loadDictionary(game.dictionary);
			appStorage.getDataStore().currentGame = game;
			gameInfo.refreshGame(game, false, new GameData2.CompletionListener() {
				@Override
				public void onComplete() {
					try {
						GameData2 gdata = appStorage.getDownloader();
						if ((gdata != null) && (gdata.loaded)) {
							appStorage.setDownloader(gdata);
							// Ended games with more than two players start a photo task for each
							// player before the board opens.
							if (!game.isActive() && game.players.size() > 2) {
								for (int i = 0; i < game.players.size(); i++)
									new FacebookPhotoTask(GamesListActivity.this, game.players.get(i).getId());
							}
							openGameBoardScreen();
						} else {
							loadFailed = true;
							prefs.playSound(GameConstants.moveTimeout);
							if (appStorage.getDataStore() != null)
								appStorage.getDataStore().refreshing = false;
							if (pendingLaunch != null) {
								showGameNotFoundDialog();
								pendingLaunch = null;
							} else {
								if (appStorage.getDataStore() != null)
									appStorage.getDataStore().refreshing = false;
								// The server's message is shown once and then cleared; without
								// one, the generic network error is used.
								String msg = gdata.errorMessage;
								if (msg == null) {
									showErrorDialog(R.string.d_oops, GamesListActivity.this
											.getResources().getString(R.string.network_err_msg));
								} else {
									showErrorDialog(R.string.d_message, msg);
									gdata.errorMessage = null;
								}
							}
						}
					} catch (Exception e) {
						// Storage is fetched again from the application context in case the field
						// is null, so the refreshing flag can still be cleared.
						if (appStorage == null)
							appStorage = (ApplicationStorage) getApplicationContext();
						if (appStorage.getDataStore() != null)
							appStorage.getDataStore().refreshing = false;
						pendingLaunch = null;
						loadFailed = true;
						logException(e);
					} finally {
						hideLoadingDialogOnUi();
						stopProgressBar(View);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			hideLoadingDialogOnUi();
			stopProgressBar(View);
		}
	}

	/**
	 * Drops the open board's render cache, as onDestroy does, so the next board builds its own.
	 */
	private void closeCurrentGame() {
		// The bitmaps are recycled first and the handler is then dropped, since recycled bitmaps
		// can no longer be drawn.
		appStorage.getHandler().recycleBitmaps();
		appStorage.setHandler(null);
	}

	/**
	 * Reads the display size into the thumbnail sizes, with the width as the shorter side, so the
	 * layout sizes are right on this first start.
	 */
	private void initScreenMetrics() {
		// For 1080x2340 the width is 1080 and the height 2340, whether the device is in portrait
		// or in landscape.
		android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
		GameConstants.thumbnailWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
		GameConstants.thumbnailHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Drops the view fields listed here when the screen is released; view fields not listed keep
	 * their references.
	 */
	private void releaseViewReferences() {
		tabHeadLayout = null;
		loadingLayout = null;
		headingLayout = null;
		bodyContainer = null;
		statsContainer = null;
		friendContainerLayout = null;
		rightTopLayout = null;
		headingText = null;
		loadingText = null;
		settingsIcon = null;
		myGamesTabIcon = null;
		statsTabIcon = null;
		mirenorLogo = null;
		newGameIcon = null;
		gameListView = null;
		rowLayoutParams = null;
	}

	/**
	 * Turns launch input into pendingLaunch and resets the four timer, tile, rack and board
	 * counters to zero each time. A deep link is read first: its first "gid" parameter (name
	 * matched case-insensitively) is used and the URI is consumed. Otherwise the "data" extra is
	 * split on "." and its first part selects the kind: "gbd" and "cht" take two more parts plus
	 * the "json" extra, while "wod" and "tckt" take one. An unknown kind leaves an empty GameInfo.
	 */
	private void parseLaunchData() {
		try {
			GameConstants.timerSeconds = 0;
			GameConstants.tileCount = 0;
			GameConstants.rackSize = 0;
			GameConstants.boardSize = 0;
			if (pendingLaunchUri != null) {
				pendingLaunch = new GameInfo();
				String[] params = pendingLaunchUri.toString().split("\\?");
				if (params.length == 2) {
					String[] values = params[1].split("&");
					for (int i = 0; i < values.length; i++) {
						String s = values[i];
						// Example: "?a=1&gid=abc" gives setLoaded("abc"); a "gid" with no "="
						// throws here and is caught, leaving an empty GameInfo.
						if (s != "") {
							String[] data = s.split("=");
							if (data[0].equalsIgnoreCase("gid")) {
								pendingLaunch.setLoaded(data[1]);
								break;
							}
						}
					}
				}
				pendingLaunchUri = null;
			} else {
				String bundle = getIntent().getStringExtra("data");
				if (bundle != null) {
					pendingLaunch = new GameInfo();
					String[] values = bundle.split("\\.");
					// Too few dot-separated parts throws an index error; it is caught and printed,
					// and pendingLaunch stays as created.
					if (values[0].equalsIgnoreCase("gbd")) {
						pendingLaunch.setLoadedWithData(values[1],
								values[2], getIntent().getStringExtra("json"));
					} else if (values[0].equalsIgnoreCase("cht")) {
						pendingLaunch.setInvite(values[1],
								values[2], getIntent().getStringExtra("json"));
					} else if (values[0].equalsIgnoreCase("wod"))
						pendingLaunch.setEndedBy(values[1]);
					else if (values[0].equalsIgnoreCase("tckt"))
						pendingLaunch.setRemoved(values[1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * hideAdLayout nulls the banner, so it is fetched again here before being attached.
	 */
	private void loadAds() {
		if ((!prefs.isAdPurchased())
				&& (GameConstants.isNotificationsOn == false)) {
			if (adBanner == null)
				adBanner = BannerAdManager.getInstance(this);
			adBanner.attachTo(adLayout);
		} else {
			this.hideAdLayout();
		}
	}

	/**
	 * Ends the pull spinner only if a pull refresh was in progress, then marks the list ready for
	 * taps again.
	 */
	private void refreshRecentGamesAsync() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (listReady == false)
					if (gameListView != null) {
						gameListView.onRefreshComplete();
					}
				listReady = true;
			}
		});
	}

	/**
	 * Runs when the friend fetch finishes: the Facebook card subtitle shows the friends count when
	 * the download queue has entries. The friends list is marked dirty, but it is redrawn only if
	 * its tab is showing; otherwise the next visit to the tab redraws it.
	 */
	final void updateFriendsText() {
		runOnUiThread(new Thread() {
			public void run() {
				if ((facebookCard != null) && (appStorage.getDownloadQueue().size() > 0)) {
					try {
						TextView tv = (TextView) facebookCard.findViewById(R.id.tvSubHeading1);
						String desc;
						if (appStorage.getDownloadQueue().size() > 0)
							desc = getString(R.string.friends_are_already_playing_Mirenor,
									appStorage.getDownloadQueue().size());
						else
							desc = getString(R.string.match_your_friends);
						tv.setText(desc);
						if (friendsAdapter != null) {
							friendsAdapter.markDirty();
							if (currentTab == MY_FRIENDS_TAB)
								friendsAdapter.refreshIfNeeded();
						}
					} catch (Exception e) {
						logException(e);
					}
				}
			}
		});
	}

	/**
	 * Builds the chooser from optionNameSets[1], with the same item positions as the game chooser
	 * but passing true to findRandomGame and openJoinHostScreen. An item click closes the list
	 * dialog, and its dismiss listener resets chooserReady and drops the item list.
	 */
	private void showGoogleChoiceDialog() {
		runOnUiThread(new Thread() {
			public void run() {
				if (chooserReady == true) {
					chooserReady = false;
					fbChoices = new Vector<String>();
					if (GameConstants.pendingTarget != null)
						fbChoices.addElement(getString(R.string.play_global_game_title));
					AlertDialog.Builder builder = new AlertDialog.Builder(GamesListActivity.this);
					for (int i = 0; i < optionNameSets[1].length; i++)
						fbChoices.addElement(optionNameSets[1][i].toString());
					CharSequence[] fbAdpt = fbChoices.toArray(new CharSequence[fbChoices.size()]);
					builder.setItems(fbAdpt, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
								case 0: {
									if (GameConstants.pendingTarget != null)
										openGlobalGameScreen();
									else
										findRandomGame(true);
									break;
								}
								case 1: {
									if (GameConstants.pendingTarget != null)
										findRandomGame(true);
									else
										openJoinHostScreen(true, false);
									break;
								}
								case 2: {
									openJoinHostScreen(true, false);
									break;
								}
							}
						}
					});
					Dialog fbOptionsDialog = builder.create();
					fbOptionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							chooserReady = true;
							fbChoices.removeAllElements();
							fbChoices = null;
						}
					});
					fbOptionsDialog.show();
				}
			}
		});
	}

	/**
	 * Non-cancelable dialog; OK clears the shared download and completed queues and the store,
	 * then runs a full reload with the loader.
	 */
	public void showGameNotFoundDialog() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					notFoundDialogBuilder = new AlertDialog.Builder(GamesListActivity.this);
					notFoundDialogBuilder.setMessage(getString(R.string.game_not_found)).setCancelable(false).setPositiveButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									if (appStorage.getDownloadQueue() != null)
										appStorage.getDownloadQueue().clear();
									if (appStorage.getCompletedItems() != null)
										appStorage.getCompletedItems().clear();
									appStorage.setDataStore(null);
									reloadGames(true, true);
									dialog.cancel();
									notFoundDialogBuilder = null;
								}
							});
					notFoundDialogBuilder.create().show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Worker started once per activity by refreshGameViews: it asks for the avatar, checks the
	 * reminder timer, then posts the challenge view into the list.
	 */
	public void reloadGameList() {
		(backgroundThread = new Thread(new Runnable() {
			public void run() {
				try {
					if (nativeAdHelper != null)
						nativeAdHelper.requestAvatar();
					checkTurnTimer();
					showChallengeView();
				} catch (Exception e) {
					logException(e);
				}
			}
		})).start();
	}

	/**
	 * Route switch keyed by the same strings the interstitial manager is given. Request codes:
	 * friends 10006, board 10005 (10010 in robot-list mode), tutorial 10018, join host 10020,
	 * settings 10003, new game and archive 10004, username 10009, global game 10029. "Back"
	 * finishes this activity and opens the exit screen when ads apply. Unknown keys do nothing.
	 */
	@Override
	public void logScreenView(String screen) {
		switch (screen) {
			case "goFriendListScreen":
				GameConstants.achievementActivityClass = FriendActivity.class;
				(launchIntent = new Intent(this, GameConstants.achievementActivityClass)).putExtra("isEmailFrdList", emailFriendList);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(launchIntent, 10006);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			case "goMainMenuScreen":
				GameConstants.mainMenuActivityClass = MainMenuActivity.class;
				(launchIntent = new Intent(this, GameConstants.mainMenuActivityClass)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(launchIntent);
				overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
				finish();
				break;
			case "showDeveloperDialog":
				GameConstants.shareActivityClass = DevelopersInformationActivity.class;
				(launchIntent = new Intent(this, GameConstants.shareActivityClass)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(launchIntent);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			case "loadGameBoardFRomMain":
				// A board left open is released before a new board starts.
				if (appStorage.getHandler() != null) {
					closeCurrentGame();
				}
				GameConstants.settingsActivityClass = GameBoardActivity.class;
				(launchIntent = new Intent(this, GameConstants.settingsActivityClass)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Robot-list mode returns with 10010; onActivityResult handles 10005 but not
				// 10010.
				startActivityForResult(launchIntent, appStorage.getStcMode() == GameConstants.ScreenTarget.STC_ROBOT_LIST ? 10010 : 10005);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			case "goTutorialScreen":
				GameConstants.tutorialActivityClass = TutorialActivity.class;
				(launchIntent = new Intent(this, GameConstants.tutorialActivityClass)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(launchIntent, 10018);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			case "goJoinHostGameScreen":
				GameConstants.feedbackActivityClass = JoinHostGameActivity.class;
				(launchIntent = new Intent(this, GameConstants.feedbackActivityClass)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				launchIntent.putExtra("data", joinHostData);
				launchIntent.putExtra("playlive", joinPlaylive);
				startActivityForResult(launchIntent, 10020);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			case "showSettingsContentDialog":
				GameConstants.settingsActivityClass = SettingsActivity.class;
				(launchIntent = new Intent(this, GameConstants.settingsActivityClass)).putExtra("isLoggedin", true);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(launchIntent, 10003);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				logAnalyticsEvent(TrackingScreen.GAME_LIST_SCREEN.getLabel(), TrackingAction.GAMELIST_SETTINGS_BUTTON.getLabel(), null, -1L);
				break;
			case "goNewGameListScreen":
				GameConstants.newGameActivityClass = NewGameOptionsActivity.class;
				(launchIntent = new Intent(this, GameConstants.newGameActivityClass)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(launchIntent, 10004);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			case "Back":
				finish();
				if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
					Intent intent = new Intent(this, AppExitActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			case "goArchiveGameListScreen":
				GameConstants.archiveActivityClass = AllArchiveGameListActivity.class;
				(launchIntent = new Intent(this, GameConstants.archiveActivityClass)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(launchIntent, 10004);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			case "goPlayLiveTicketDetailsScreen":
				startActivity(new Intent(this, PlayliveTicketDetailsActivity.class));
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			case "goPlayWithUserNameScreen":
				(launchIntent = new Intent(this, UsernameActivity.class)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(launchIntent, 10009);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			case "goGameBoardScreen": {
				GameConstants.settingsActivityClass = GameBoardActivity.class;
				Intent intent = launchIntent = new Intent(this, GameConstants.settingsActivityClass);
				GameInfo launch = pendingLaunch;
				if (launch != null) {
					// An invited launch adds the "cht" extra; the launch is consumed either way.
					if (launch.invited) {
						intent.putExtra("cht", true);
					}
					pendingLaunch = null;
				}
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(launchIntent, 10005);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			}
			case "gotoGlobalIdStartGame":
				startActivityForResult(new Intent(this, StartGlobalGameActivity.class), 10029);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			case "goEmailUserNameScreen":
				GameConstants.usernameActivityClass = UsernameActivity.class;
				(launchIntent = new Intent(this, GameConstants.usernameActivityClass)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(launchIntent, 10009);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			default:
				break;
		}
	}

	/**
	 * Clears both session callbacks, then sends the saved user name, secret, device "AP" and pin
	 * as a REQ_NDLGN request; on success the ad layout is hidden and onLoginComplete runs. The
	 * analytics event is logged when the request is sent, whatever the result.
	 */
	public void sendDeviceLogin() {
		SessionManager.getInstance(this).setRefreshCallback(null);
		SessionManager.getInstance(this).setAuthCallback(null);
		HashMap<Object, Object> map = new HashMap<>();
		map.put("authuser", prefs.getUserName());
		map.put("authsecret", prefs.getUserPwd());
		map.put("device", "AP");
		map.put("pin", getPin());
		new AuthController(this).sendAuthRequest("https://game-server.example/new/emailgame/", GameConstants.NetworkRequestType.REQ_NDLGN, map,
				new AuthController.AuthCallback() {
					@Override
					public void onResult(boolean success) {
						if (success) {
							hideAdLayout();
							onLoginComplete();
						}
					}
				});
		logAnalyticsEvent(TrackingSection.GAMELIST_SECTION.name(), TrackingAction.EMAIL_OK_BUTTON.getLabel(), null, -1L);
	}

	/**
	 * Opens the pending game only with auto zoom on, after swapping in the repository's instance,
	 * and then clears it.
	 */
	public void openPendingGame() {
		if (pendingGame != null && GameConstants.isAutoZoomOn) {
			resolvePendingGame();
			openGame(pendingGame, null);
			pendingGame = null;
		}
	}

	/**
	 * Opens a board through the loadGameBoardFRomMain route, which releases any open board first.
	 */
	@Override
	public void ensureGameManager() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					if ((!prefs.isAdPurchased())
							&& (GameConstants.isNotificationsOn == false)) {
						if (adsController == null)
							adsController = InterstitialAdManager
									.getInstance(GamesListActivity.this);
						if (adsController != null)
							adsController.showInterstitialOrProceed("loadGameBoardFRomMain");
					} else
						logScreenView("loadGameBoardFRomMain");
				} catch (Exception e) {
					logException(e);
				}
			}
		});
	}

	/**
	 * Worker that shows the loading dialog, waits 500 ms, posts the rebuild to the UI thread and
	 * then hides the dialog.
	 */
	public void refreshGameViewsAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showLoadingDialog();
				try {
					Thread.sleep(500L);
					refreshGameViews();
				} catch (Exception e) {
					logException(e);
				}
				hideLoadingDialogOnUi();
			}
		}).start();
	}

	/**
	 * Reloads only the Facebook side into the current store: its data is cleared and then loaded
	 * with false arguments, and the views are rebuilt. showChoices opens the game chooser
	 * afterwards. Nothing is loaded when the session is not logged in, and a missing store throws
	 * and is logged; either way the dialog is hidden and the guard released.
	 */
	public void loadFacebookGames(final boolean showChoices) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!fbLoading) {
					fbLoading = true;
					showLoadingDialog();
					try {
						if (SessionManager.isLoggedIn()) {
							appStorage.getDataStore().clearFacebookData();
							appStorage.getDataStore().loadGames(false);
							if (prefs.isArchiveList()) {
								appStorage.getDataStore().loadArchive(false);
							}
							refreshGameViews();
							if (showChoices) {
								showGameChoiceDialog();
							}
						}
					} catch (Exception e) {
						logException(e);
					}
					hideLoadingDialogOnUi();
					fbLoading = false;
				}
			}
		}).start();
	}

	/**
	 * With archived games already present only the section's visibility is updated; otherwise the
	 * archive is loaded for each logged-in side and the recent section rebuilt.
	 */
	public void loadRecentGames() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (appStorage.getDataStore().getArchivedGames().size() > 0) {
						showRecentBar();
					} else {
						showLoadingDialog();
						if (prefs.hasUserCredentials()) {
							appStorage.getDataStore().loadArchive(true);
						}
						if (SessionManager.isLoggedIn()) {
							appStorage.getDataStore().loadArchive(false);
						}
						refreshRecentList();
						hideLoadingDialogOnUi();
					}
				} catch (Exception e) {
					logException(e);
				}
			}
		}).start();
	}

	/**
	 * Removes saved chat messages whose "date" field is 30 or more days old: 30 × 24 × 3600 × 1000
	 * = 2,592,000,000 ms. Entries with no date (0) are kept. The try wraps the whole loop, so one
	 * value that is not JSON stops the scan for the rest.
	 */
	void cleanOldChatMessages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SharedPreferences chatPrefs = getSharedPreferences("chat_msg_preferences", MODE_PRIVATE);
					SharedPreferences.Editor editor = chatPrefs.edit();
					for (String key : chatPrefs.getAll().keySet()) {
						if (key != null) {
							String json = chatPrefs.getString(key, null);
							if (json != null) {
								long date = new JSONObject(json).optLong("date", 0L);
								// messages older than 30 days are removed
								if (date != 0L && System.currentTimeMillis() - date >= 2592000000L) {
									editor.remove(key);
									editor.commit();
								}
							}
						}
					}
				} catch (Exception e) {
					logException(e);
				}
			}
		}).start();
	}

	/**
	 * Tears the screen down. The first block cancels the photo task, empties the containers and
	 * empties the shared queues and game lists in storage before dropping the store, so other
	 * screens find them empty. Errors in that block are ignored. Then the base release runs,
	 * further references are dropped, the billing connection is ended when isShowMeanings is set,
	 * the friends list and menu controller are stopped, old notifications are pruned and PlayLive
	 * is disabled.
	 */
	@Override
	public void releaseCallbacks() {
		try {
			AsyncTask task = fbSessionsTask;
			if (task != null) {
				task.cancel(true);
				fbSessionsTask = null;
			}
			if (gameListContainer != null) {
				gameListContainer.removeAllViews();
				gameListContainer = null;
			}
			if (recentGamesLayout != null) {
				recentGamesLayout.removeAllViews();
				recentGamesLayout = null;
			}
			if (challengeLayout != null) {
				challengeLayout.removeAllViews();
				challengeLayout = null;
			}
			recentRowAdapter = null;
			gameRowAdapter = null;
			if (appStorage.getDownloadQueue() != null) {
				appStorage.getDownloadQueue().removeAllElements();
			}
			if (appStorage.getCompletedItems() != null) {
				appStorage.getCompletedItems().removeAllElements();
			}
			if (appStorage.getFailedItems() != null) {
				appStorage.getFailedItems().removeAllElements();
			}
			if (appStorage.getPausedItems() != null) {
				appStorage.getPausedItems().removeAllElements();
			}
			if (appStorage.getLexBlocked() != null) {
				appStorage.getLexBlocked().removeAllElements();
			}
			if (appStorage.getFbBlocked() != null) {
				appStorage.getFbBlocked().removeAllElements();
			}
			if (appStorage.getDataStore() != null && appStorage.getDataStore().getActiveGames() != null) {
				appStorage.getDataStore().getActiveGames().removeAllElements();
			}
			if (appStorage.getDataStore() != null && appStorage.getDataStore().getOtherGames() != null) {
				appStorage.getDataStore().getOtherGames().removeAllElements();
			}
			appStorage.setDataStore(null);
			gameFilter = null;
			if (nativeAdHelper != null) {
				nativeAdHelper.releaseBitmap();
				nativeAdHelper = null;
			}
			pendingIntent = null;
		} catch (Exception e) {
		}
		super.releaseCallbacks();
		GameConstants.profileActivityClass = null;
		pullHeaderAdapter = null;
		listView = null;
		optionsBuilder = null;
		optionsDialog = null;
		backgroundThread = null;
		pendingLaunch = null;
		releaseViewReferences();
		if (appStorage.getAdListener() != null) {
			if (GameConstants.isShowMeanings) {
				try {
					appStorage.getAdListener().endConnection();
				} catch (Exception e) {
				}
			}
			appStorage.setAdListener(null);
		}
		if (friendsAdapter != null) {
			friendsAdapter.release();
			friendsAdapter = null;
		}
		if (adBanner != null) {
			adBanner = null;
		}
		if (menuController != null) {
			menuController.stop();
			menuController = null;
		}
		PushNotificationHelper.pruneOldNotifications(this);
		PlayLiveConnection.getInstance(this).setEnabled(false);
	}

	/**
	 * Full rebuild of the games tab, in this order: my turn, their turn, recent, ad slot,
	 * new-game header, menu cards. Section lists are sorted with DescendingValueComparator before rows are made.
	 * Row counters and layouts are recreated, so the indexes used by updateGameRows start fresh.
	 */
	public void refreshGameViews() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					myTurnRowCount = 0;
					theirTurnRowCount = 0;
					if (recentGamesLayout != null)
						recentGamesLayout.removeAllViews();
					if (myTurnLayout != null)
						myTurnLayout.removeAllViews();
					if (theirTurnLayout != null)
						theirTurnLayout.removeAllViews();
					if (gameListContainer != null)
						gameListContainer.removeAllViews();
					// A new challenge layout is made only while the avatar helper has no view yet;
					// otherwise the existing layout, with its view, is reused.
					if (nativeAdHelper != null && nativeAdHelper.getView() == null)
						challengeLayout = new LinearLayout(GamesListActivity.this);
					GameRepository dataRep = appStorage.getDataStore();
					int total = dataRep.getActiveGames().size() + dataRep.getOtherGames().size();
					myTurnLayout = new LinearLayout(GamesListActivity.this);
					myTurnLayout.setOrientation(LinearLayout.VERTICAL);
					myTurnHeader = new TextRowBuilder(GamesListActivity.this);
					theirTurnLayout = new LinearLayout(GamesListActivity.this);
					theirTurnLayout.setOrientation(LinearLayout.VERTICAL);
					theirTurnHeader = new TextRowBuilder(GamesListActivity.this);
					if (total > 0) {
						// The repository's own lists are sorted in place, so later index-based
						// reads see the sorted order.
						Collections.sort(dataRep.getActiveGames(), new DescendingValueComparator());
						Collections.sort(dataRep.getOtherGames(), new DescendingValueComparator());
						if (dataRep.getActiveGames().size() > 0) {
							myTurnLayout.addView(myTurnHeader.createView(getString(R.string.MYTURN),
									dataRep.getActiveGames().size(), true));
							for (int i = 0; i < dataRep.getActiveGames().size(); i++)
								myTurnLayout.addView(gameRowAdapter.createGameRow(dataRep.getActiveGames().get(i)));
						}
						if (dataRep.getOtherGames().size() > 0) {
							theirTurnLayout.addView(theirTurnHeader.createView(getString(R.string.THEIR_TURN),
									dataRep.getOtherGames().size(), true));
							for (int i = 0; i < dataRep.getOtherGames().size(); i++)
								theirTurnLayout.addView(gameRowAdapter.createGameRow(dataRep.getOtherGames().get(i)));
						}
					}
					// With a null container this throws; the catch and finally run, and the code
					// after them still starts the background task and the news feed.
					gameListContainer.addView(myTurnLayout);
					gameListContainer.addView(theirTurnLayout);
					recentGamesLayout = new LinearLayout(GamesListActivity.this);
					recentGamesLayout.setOrientation(LinearLayout.VERTICAL);
					recentHeader = new TextRowBuilder(GamesListActivity.this);
					if (prefs.isArchiveList()) {
						int size = dataRep.getArchivedGames().size();
						if (size > 0) {
							recentGamesLayout.addView(recentHeader.createView(getString(R.string.RECENT),
									size > RECENT_IN_HEADER ? RECENT_IN_HEADER : size, true));
							Collections.sort(dataRep.getArchivedGames(), new DescendingValueComparator());
							int shown = 0;
							for (int i = 0; i < size; i++) {
								recentGamesLayout.addView(recentRowAdapter.buildRow(dataRep.getArchivedGames().get(i)));
								if (++shown == RECENT_IN_HEADER)
									break;
							}
						}
					}
					gameListContainer.addView(recentGamesLayout);
					if (challengeLayout != null)
						gameListContainer.addView(challengeLayout);
					// Any running sessions task is cancelled before a new one starts, so only one
					// is active.
					if (SessionManager.isLoggedIn()) {
						if (fbSessionsTask != null) {
							fbSessionsTask.cancel(true);
							fbSessionsTask = null;
						}
						fbSessionsTask = new FacebookPhotoTask(GamesListActivity.this, GameConstants.FacebookRequestType.FB_SESSIONS);
						fbSessionsTask.execute(new String[0]);
					}
					// Counts list visits until the review is accepted: count 0 becomes 1 with no
					// prompt, and count 1 becomes 2, which arms the review popup if archived games
					// exist.
					if (!sessionTracker.reviewAccepted) {
						int visits = sessionTracker.getReviewPopupCount() + 1;
						if (visits > 1 && dataRep.getArchivedGames().size() > 0) {
							sessionTracker.resetTimer();
							sessionTracker.setReviewPopupShown(true);
						}
						sessionTracker.setReviewPopupCount(visits);
					}
					final NetworkChecker networkChecker = new NetworkChecker();
					MenuItemView menuItems = new MenuItemView(GamesListActivity.this);
					menuItems.setListener(new MenuItemView.MenuItemListener() {
						@Override
						public void onItemSelected(GameConstants.MessageType action) {
							switch (action) {
								// The card shown after a token expiry: when online, the session is
								// reset and a login starts whose success reloads the Facebook
								// games; offline shows an error.
								case M_FACEBOOK_LOGIN_REQUIRE:
									appStorage.setStcMode(GameConstants.ScreenTarget.STC_NULL);
									if (networkChecker.isOnline(GamesListActivity.this)) {
										SessionManager.getInstance(GamesListActivity.this).getUser().resetSession();
										SessionManager.getInstance(GamesListActivity.this).setRefreshCallback(new SessionManager.RefreshCallback() {
											@Override
											public void onRefresh() {
												loadFacebookGames(false);
												setScreenDimension(2, "Yes");
												hideLoadingDialogOnUi();
											}

											@Override
											public void onFailure() {
												hideLoadingDialogOnUi();
											}
										});
										showLoadingDialog();
										SessionManager.getInstance(GamesListActivity.this).getUser().login(true, false);
									} else {
										showErrorDialog(R.string.d_oops, getString(R.string.network_err_msg));
									}
									logAnalyticsEvent(TrackingScreen.GAME_LIST_SCREEN.getLabel(), TrackingAction.GAMELIST_FB_TOKEN_EXP_LOGIN.getLabel(),
											null, -1L);
									break;
								// A logged-in session opens the chooser at once; otherwise a login
								// starts, and on success loadFacebookGames(true) loads and then
								// opens it.
								case M_FACEBOOK:
									appStorage.setStcMode(GameConstants.ScreenTarget.STC_NULL);
									if (SessionManager.isLoggedIn()) {
										showGameChoiceDialog();
									} else if (networkChecker.isOnline(GamesListActivity.this)) {
										SessionManager.getInstance(GamesListActivity.this).getUser().resetSession();
										SessionManager.getInstance(GamesListActivity.this).setRefreshCallback(new SessionManager.RefreshCallback() {
											@Override
											public void onRefresh() {
												loadFacebookGames(true);
												setScreenDimension(2, "Yes");
												hideLoadingDialogOnUi();
											}

											@Override
											public void onFailure() {
												hideLoadingDialogOnUi();
											}
										});
										showLoadingDialog();
										SessionManager.getInstance(GamesListActivity.this).getUser().login(true, false);
									} else {
										showErrorDialog(R.string.d_oops, getString(R.string.network_err_msg));
									}
									logAnalyticsEvent(TrackingScreen.GAME_LIST_SCREEN.getLabel(), TrackingAction.GAMELIST_FACEBOOK_TAB.getLabel(), null,
											-1L);
									break;
								case M_MIRENOR:
									appStorage.setStcMode(GameConstants.ScreenTarget.STC_NULL);
									openNewGameScreen();
									logAnalyticsEvent(TrackingScreen.GAME_LIST_SCREEN.getLabel(), TrackingAction.GAMELIST_NEW_GAME_BUTTON.getLabel(),
											null, -1L);
									break;
								case M_PLAY_OFFLINE: {
									// Robot-list mode makes the board route return with request
									// code 10010.
									appStorage.setStcMode(GameConstants.ScreenTarget.STC_ROBOT_LIST);
									TrackingScreen screen = TrackingScreen.GAME_LIST_SCREEN;
									promptResumeGame(screen.getLabel());
									logAnalyticsEvent(screen.getLabel(), TrackingAction.GAMELIST_QUICKPLAY_TAB.getLabel(), null, -1L);
									break;
								}
								case M_ARCHIVE_LIST:
									appStorage.setStcMode(GameConstants.ScreenTarget.STC_NULL);
									loadDictionaryAsync();
									logAnalyticsEvent(TrackingScreen.GAME_LIST_SCREEN.getLabel(), TrackingAction.GAMELIST_ARCHIVE_TAB.getLabel(), null,
											-1L);
									break;
								case M_GOOGLE_PLAY_GAME: {
									Intent intent = new Intent(GamesListActivity.this, LeaderBoardsActivity.class);
									startActivity(intent);
									overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
									break;
								}
								case M_PLAY_LIVE:
									openPlayLiveScreen();
									break;
								default:
									break;
							}
						}
					});
					gameListContainer.addView(new TextRowBuilder(GamesListActivity.this)
							.createView(getString(R.string.NEW_GAME), 0, false));
					gameListContainer.addView(menuItems.createView(GameConstants.MessageType.M_MIRENOR,
							getString(R.string.start_new_game),
							getString(R.string.match_friends_or_random),
							R.drawable.new_game));
					// The Facebook card is added only while logged in; its subtitle shows the
					// friends count when the download queue has entries.
					if (SessionManager.isLoggedIn()) {
						facebookCard = menuItems.createView(GameConstants.MessageType.M_FACEBOOK,
								getString(R.string.facebook),
								SessionManager.isLoggedIn()
										? appStorage.getDownloadQueue().size() > 0
										? getString(R.string.friends_are_already_playing_Mirenor,
										"" + appStorage.getDownloadQueue().size())
										: getString(R.string.match_your_friends)
										: getString(R.string.quickest_way),
								R.drawable.facebook_logo_big);
						gameListContainer.addView(facebookCard);
					}
					gameListContainer.addView(menuItems.createView(GameConstants.MessageType.M_PLAY_LIVE,
							getString(R.string.play_live),
							getString(R.string.play_live_words),
							R.drawable.play_live));
					gameListContainer.addView(menuItems.createView(GameConstants.MessageType.M_PLAY_OFFLINE,
							getString(R.string.play_offline),
							getString(R.string.ai_mode),
							R.drawable.offline));
					gameListContainer.addView(menuItems.createView(GameConstants.MessageType.M_ARCHIVE_LIST,
							getString(R.string.analyse_games),
							getString(R.string.missed_words),
							R.drawable.allarchive));
					// The leaderboard card is added when the GOOGLE store value is "google".
					if ("google".equalsIgnoreCase(GameConstants.StoreType.GOOGLE.getValue())) {
						gameListContainer.addView(menuItems.createView(GameConstants.MessageType.M_GOOGLE_PLAY_GAME,
								getString(R.string.google_play_game_header),
								getString(R.string.google_play_game_sub_header),
								R.drawable.google_play_game_icon));
					}
					// The expired-login banner is hidden and emptied first, then shown again only
					// while the saved token-expire flag is set; fbLoginReceiver sets it and
					// DISCONNECT clears it.
					fbTokenExpireBanner.setVisibility(View.GONE);
					fbTokenExpireLayout.removeAllViews();
					if (prefs.isFbTokenExpireAction()) {
						fbTokenExpireBanner.setVisibility(View.VISIBLE);
						View view = menuItems.createView(GameConstants.MessageType.M_FACEBOOK_LOGIN_REQUIRE, "You have been logged out",
								"Tap to login & access your games", R.drawable.facebook_logo_big);
						fbTokenExpireLayout.addView(view);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fbTokenExpireIcon.getLayoutParams();
						layoutParams.width = scaleWidthPx(25);
						layoutParams.height = scaleWidthPx(25);
						layoutParams.setMargins(0, scaleHeightPx(10), 0, 0);
						fbTokenExpireIcon.setLayoutParams(layoutParams);
						fbTokenExpireBanner.getLayoutParams().height = scaleHeightPx(50);
					}
					gameListView.onRefreshComplete();
					listReady = true;
					if (homeHelper == null)
						homeHelper = new ReferralHandler(GamesListActivity.this);
					homeHelper.checkInstallReferrer();
					if (loadFailed)
						loadFailed = false;
				} catch (Exception e) {
					logException(e);
				} finally {
					pendingGame = null;
				}
				// Runs outside the try so a failed build still starts the background task, once
				// per activity instance.
				if (!backgroundTaskStarted) {
					backgroundTaskStarted = true;
					reloadGameList();
				}
				populateNewsFeed();
			}
		});
	}

	/**
	 * Adds the avatar helper's view to the challenge layout when storage, the store, the view and
	 * the layout all exist.
	 */
	public void showChallengeView() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					if (appStorage != null && appStorage.getDataStore() != null && nativeAdHelper != null
							&& nativeAdHelper.getView() != null && challengeLayout != null) {
						challengeLayout.addView(nativeAdHelper.getView());
					}
				} catch (Exception e) {
					logException(e);
				}
			}
		});
	}

	/**
	 * Offers to log in again or to drop the expired-login prompt. LOGIN runs the same login flow
	 * as the expired card; DISCONNECT clears the saved flag and hides the banner. The dialog is
	 * not shown while the activity is finishing.
	 */
	public void showFbTokenExpiredDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Disconnect Facebook? You will lose access to your games.");
			builder.setPositiveButton("LOGIN", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					appStorage.setStcMode(GameConstants.ScreenTarget.STC_NULL);
					if (new NetworkChecker().isOnline(GamesListActivity.this)) {
						SessionManager.getInstance(GamesListActivity.this).getUser().resetSession();
						SessionManager.getInstance(GamesListActivity.this).setRefreshCallback(new SessionManager.RefreshCallback() {
							@Override
							public void onRefresh() {
								loadFacebookGames(false);
								setScreenDimension(2, "Yes");
								hideLoadingDialogOnUi();
							}

							@Override
							public void onFailure() {
								hideLoadingDialogOnUi();
							}
						});
						showLoadingDialog();
						SessionManager.getInstance(GamesListActivity.this).getUser().login(true, false);
					} else {
						showErrorDialog(R.string.d_oops, getString(R.string.network_err_msg));
					}
					logAnalyticsEvent(TrackingScreen.GAME_LIST_SCREEN.getLabel(), TrackingAction.GAMELIST_FB_TOKEN_EXP_LOGIN_BUTTON.getLabel(), null,
							-1L);
				}
			});
			builder.setNegativeButton("DISCONNECT", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					GameSettings appPrefs = prefs;
					if (appPrefs != null) {
						appPrefs.setFbTokenExpireAction(Boolean.FALSE);
					}
					if (fbTokenExpireBanner != null) {
						fbTokenExpireBanner.setVisibility(View.GONE);
					}
					logAnalyticsEvent(TrackingScreen.GAME_LIST_SCREEN.getLabel(), TrackingAction.GAMELIST_FB_TOKEN_EXP_DISCONNECT.getLabel(), null, -1L);
				}
			});
			if (!isFinishing()) {
				builder.show();
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Runs the board load on a worker, guarded so only one load runs; refreshing is cleared
	 * afterwards in both cases, which lets recent-row taps through again.
	 */
	public void openGame(final GameData game, final ViewGroup view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!friendsRefreshing) {
					friendsRefreshing = true;
					loadGameBoardData(game, view);
					friendsRefreshing = false;
				}
				refreshing = false;
			}
		}).start();
	}

	@Override
	public void onGameStart() {
		refreshGameViews();
	}

	/**
	 * Opens a launch game delivered through onNewIntent. A launch without a game ends with the
	 * not-found message and the store's refreshing flag cleared; with auto zoom on, the game is
	 * resolved against the store and opened.
	 */
	public void openLaunchGame() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showLoadingDialog();
				loadFailed = false;
				if (!GameConstants.isAutoZoomOn) {
					appStorage.attachActivity(GamesListActivity.this);
				}
				if (pendingLaunch != null) {
					pendingGame = pendingLaunch.game;
				} else {
					pendingGame = null;
				}
				if (pendingGame == null) {
					pendingLaunch = null;
					hideLoadingDialogOnUi();
					if (appStorage.getDataStore() != null) {
						appStorage.getDataStore().refreshing = false;
					}
					showErrorDialog(R.string.d_message, getString(R.string.game_not_found));
				} else if (pendingGame != null && GameConstants.isAutoZoomOn) {
					resolvePendingGame();
					openGame(pendingGame, null);
					pendingGame = null;
				}
			}
		}).start();
	}

	/**
	 * Replaces the list with a single loading row, 80 scaled pixels tall; refreshGameViewsDelayed
	 * shows this during its 500 ms wait.
	 */
	public void showListLoading() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				if (recentGamesLayout != null)
					recentGamesLayout.removeAllViews();
				if (gameListContainer != null)
					gameListContainer.removeAllViews();
				loadingLayout = new LinearLayout(GamesListActivity.this);
				rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaleHeightPx(80));
				loadingLayout.setGravity(Gravity.CENTER);
				loadingText = new TextView(GamesListActivity.this);
				loadingText.setText(getString(R.string.com_facebook_loading));
				loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(12));
				loadingText.setTextColor(Color.rgb(0, 0, 0));
				loadingText.setTypeface(appStorage.getFonts().typeface);
				loadingLayout.addView(loadingText);
				loadingLayout.setLayoutParams(rowLayoutParams);
				if (gameListContainer != null)
					gameListContainer.addView(loadingLayout);
			}
		});
	}

	/**
	 * The flag is set before the route is posted, so init's deferred reload sees it even if the
	 * board has not started yet.
	 */
	public void openGameBoardScreen() {
		gameBoardOpening = true;
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					if ((!prefs.isAdPurchased())
							&& (GameConstants.isNotificationsOn == false)) {
						if (adsController == null)
							adsController = InterstitialAdManager
									.getInstance(GamesListActivity.this);
						if (adsController != null)
							adsController.showInterstitialOrProceed("goGameBoardScreen");
					} else
						logScreenView("goGameBoardScreen");
				} catch (Exception e) {
					logException(e);
				}
			}
		});
	}

	/**
	 * Screen setup. The part outside the initDone block handles a pending logout, registers the
	 * fb_login receiver, starts the friend fetch and binds billing and ads. The one-time block
	 * runs device login, parses the launch, sizes the views, builds the row builders and routes
	 * the launch: a ticket opens the ticket screen; an invited or loaded launch, or a start from
	 * the service or the splash, reloads with the loader; a word launch opens the word screen; a
	 * start from a new game runs handleNewGameIntent; anything else reloads without the loader.
	 * When not restored, a reload waits until the pull adapter reports its view ready.
	 */
	@Override
	public void init() {
		registerGameCallbacks();
		// A pending logout sends the user to the main menu and finishes this activity; the rest of
		// init still runs.
		if (prefs.isLogoutPending() && SessionManager.isLoggedIn()) {
			SessionManager.getInstance(this).getUser().logout();
			prefs.clearLogoutPending();
			GameConstants.mainMenuActivityClass = MainMenuActivity.class;
			(launchIntent = new Intent(this, GameConstants.mainMenuActivityClass)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(launchIntent);
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
			finish();
		} else {
			prefs.clearLogoutPending();
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(fbLoginReceiver, new IntentFilter("fb_login"));
		if (SessionManager.isLoggedIn()) {
			// An empty download queue means friends were not fetched yet; after the fetch,
			// updateFriendsText updates the card.
			if (appStorage.getDownloadQueue().size() == 0) {
				SessionManager.getInstance(this).setBoardState(new SessionManager.DoneListener() {
					@Override
					public void onDone() {
						updateFriendsText();
					}
				});
				SessionManager.getInstance(this).getUser().fetchMeAndFriends();
			} else {
				SessionManager.getInstance(this).getUser().sendBuddyStats();
			}
		}
		if (GameConstants.isShowMeanings && appStorage.getAdListener() != null) {
			appStorage.getAdListener().setActivity(this);
		}
		if (GameConstants.isShowMeanings) {
			appStorage.getAdListener().setListener(new BillingManager.PurchaseCallback() {
				@Override
				public void onFailure() {
					prefs.playSound(GameConstants.moveTimeout);
					showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
				}

				@Override
				public void onSuccess(String sku) {
					// The purchased SKU is matched against the yearly and monthly ids for
					// analytics; any success hides the ad layout.
					if (sku.equalsIgnoreCase(appStorage.getAdListener().adFreeYearlyId)) {
						logAnalyticsEvent(TrackingSection.PURCHASE.name(), TrackingAction.ADV_ONE_YEAR_PURCHASE.name(), null, -1L);
					} else if (sku.equalsIgnoreCase(appStorage.getAdListener().noAdsMonthlyId)) {
						logAnalyticsEvent(TrackingSection.PURCHASE.name(), TrackingAction.ADV_HALF_YEAR_PURCHASE.name(), null, -1L);
					}
					hideAdLayout();
				}
			});
		}
		loadAds();
		if (initDone) {
			initDone = false;
			if (!getIntent().getBooleanExtra("mainmenu", false)) {
				syncAccountIds();
			}
			if (prefs.hasUserCredentials()) {
				sendDeviceLogin();
			}
			parseLaunchData();
			applyLayoutSizes();
			selectTab(MY_GAMES_TAB);
			(recentRowAdapter = new GameRowBuilder(this)).setListener(new GameRowBuilder.RowClickListener() {
				@Override
				public void onRowClick(GameData game, ViewGroup group) {
					appStorage.setStcMode(GameConstants.ScreenTarget.STC_NULL);
					// Recent-row taps need both the refreshing guard and a ready list; game-row
					// taps need only a ready list and rely on openGame's own guard.
					if (!refreshing && listReady) {
						refreshing = true;
						openGame(game, group);
					}
				}
			});
			(gameRowAdapter = new GamesListRowBuilder(this)).setListener(new GamesListRowBuilder.GameRowListener() {
				@Override
				public void onRowAction(GameData game, ViewGroup group) {
					appStorage.setStcMode(GameConstants.ScreenTarget.STC_NULL);
					if (listReady) {
						openGame(game, group);
					}
				}
			});
			(nativeAdHelper = new GameAvatarLoader(this, GameConstants.thumbnailWidth, gameRowAdapter.getRowHeight())).setListener(new GameAvatarLoader.AvatarLoadListener() {
			});
			GameInfo launch = pendingLaunch;
			if (launch != null && launch.hasTicket) {
				openLiveTicketScreen(launch.ticketId);
			} else if (launch != null && (launch.invited || launch.loaded)
					|| getIntent().getStringExtra("param") != null
					&& getIntent().getStringExtra("param").equalsIgnoreCase("fromService")
					|| getIntent().getStringExtra("direction") != null
					&& getIntent().getStringExtra("direction").equalsIgnoreCase("splashtogamelist")) {
				// On a fresh start the load waits until the pull list adapter reports ready.
				// loadRequested keeps onViewReady from starting a second reload.
				if (!restored) {
					showLoadingDialog();
					pullHeaderAdapter.setAvatarLoader(new GamesListAdapter.ViewReadyListener() {
						@Override
						public void onViewReady() {
							if (!loadRequested) {
								loadRequested = true;
								reloadGames(true, true);
							}
						}
					});
				} else {
					reloadGames(true, true);
				}
			} else {
				GameInfo wordLaunch = pendingLaunch;
				if (wordLaunch != null && wordLaunch.hasWordOfDay) {
					openWordOfDayScreen(false, wordLaunch.wordOfDayData);
				} else if (getIntent().getStringExtra("param") != null
						&& getIntent().getStringExtra("param").equalsIgnoreCase("fromNewGame")) {
					if (!restored) {
						showLoadingDialog();
						pullHeaderAdapter.setAvatarLoader(new GamesListAdapter.ViewReadyListener() {
							@Override
							public void onViewReady() {
								handleNewGameIntent();
							}
						});
					} else {
						handleNewGameIntent();
					}
				} else {
					setCrashlyticsUser();
					if (!restored) {
						showLoadingDialog();
						pullHeaderAdapter.setAvatarLoader(new GamesListAdapter.ViewReadyListener() {
							@Override
							public void onViewReady() {
								if (!gameBoardOpening) {
									reloadGames(false, true);
								}
							}
						});
					} else {
						reloadGames(false, true);
					}
				}
			}
			// Login type: Google when a Google login exists, MIRENOR_DOT_COM when only credentials
			// exist, and null when neither exists.
			if (!prefs.hasGoogleLogin() && !prefs.hasUserCredentials()) {
				prefs.setLoginType(null);
			} else if (prefs.hasGoogleLogin()) {
				prefs.setLoginType(GameConstants.LoginProvider.GOOGLE.name());
			} else {
				prefs.setLoginType(GameConstants.LoginProvider.MIRENOR_DOT_COM.name());
			}
			// A stored invite is used only with a Google login, and is then cleared and marked
			// handled so it is not created twice.
			if (!prefs.isInviteHandled()) {
				String invite = prefs.getPendingInvite();
				if (invite != null && prefs.hasGoogleLogin()) {
					createGameOnServer(new ChatMessage(invite, GameConstants.ScreenTarget.STC_EG), null);
					prefs.setPendingInvite(null);
					prefs.setInviteHandled(Boolean.TRUE);
				}
			}
			(gameFilter = new StatsLoader(this, new StatsLoader.StatsViewListener() {
				@Override
				public void onViewReady(View view) {
				}
			})).fetchStats(StatsLoader.FetchMode.fetch_all, false);
			onGameMessage(TrackingScreen.GAME_LIST_SCREEN.getLabel());
			cleanOldChatMessages();
			InstallTracker.track(this);
			requestNotificationPermission();
		}
	}

	/**
	 * Handles returns from the screens started here, only while a store exists and no restore is
	 * pending. After a handled result the channel is reset to RFC_NULL, and resultPending is
	 * cleared in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (appStorage.getDataStore() != null && !resultPending) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
				case 666:
					if (resultCode != RESULT_OK) {
						showErrorDialog(0, "Failed to send app invite!");
					}
					break;
				// 10013: updates credential records and refreshes stats and friends where
				// credentials exist.
				case 10013:
					if (prefs.hasUserCredentials()) {
						updateGameRecords(false, false);
					}
					if (currentTab == STATS_TAB && gameFilter != null && prefs.hasUserCredentials()) {
						GameConstants.reloadEmailStats = false;
						GameConstants.statsUpdated = true;
						gameFilter.refresh();
					}
					if (friendsAdapter != null && prefs.hasUserCredentials()) {
						friendsAdapter.markDirty();
						if (currentTab == MY_FRIENDS_TAB) {
							friendsAdapter.refreshIfNeeded();
						}
					}
					break;
				case 10018:
					GameConstants.tutorialActivityClass = null;
					break;
				case 10020:
					if (friendsAdapter == null) {
						friendsAdapter = new FriendListView(this, friendContainerLayout, 0);
					} else {
						friendsAdapter.markDirty();
						friendsAdapter.refreshIfNeeded();
					}
					break;
				case 10027:
					if (resultCode == RESULT_OK && data.getBooleanExtra("socketCon", false)) {
						refreshActiveGames(false);
					}
					break;
				case 10029:
					if (data != null && data.getBooleanExtra("fromboard", false)) {
						restoreGameState();
					}
					break;
				// These results are passed to the session's callback manager, and the friends list
				// is dropped so its next use builds a new one.
				case 30015:
				case 64206:
					SessionManager.getInstance(this).getUser().getCallbackManager().onActivityResult(requestCode, resultCode, data);
					friendsAdapter = null;
					break;
				// The settings return re-checks the login: with no login at all the main menu
				// opens, otherwise the channel set by settings decides which lists and stats
				// reload. Ads are restored or hidden to match the purchase state.
				case 10003:
					onLoginComplete();
					if (!prefs.hasUserCredentials() && !SessionManager.isLoggedIn()) {
						openMainMenuScreen();
					} else if (appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_AR) {
						loadRecentGames();
					} else if (appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_FB) {
						loadFacebookGames(false);
						if (currentTab == STATS_TAB) {
							if (gameFilter != null) {
								GameConstants.reloadFbStats = false;
								gameFilter.refresh();
							}
						}
						if (friendsAdapter != null && SessionManager.isLoggedIn()) {
							friendsAdapter.markDirty();
							if (currentTab == MY_FRIENDS_TAB) {
								friendsAdapter.refreshIfNeeded();
							}
						}
					} else if (appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_ECL || appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_FCL
							|| appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_EG) {
						refreshGameViewsDelayed();
						if (friendsAdapter != null) {
							friendsAdapter.markDirty();
							if (currentTab == MY_FRIENDS_TAB) {
								friendsAdapter.refreshIfNeeded();
							}
						}
						if (currentTab == STATS_TAB && gameFilter != null) {
							if (!prefs.hasUserCredentials()) {
								GameConstants.reloadEmailStats = true;
							}
							if (!SessionManager.isLoggedIn()) {
								GameConstants.reloadFbStats = true;
							}
							gameFilter.refresh();
						}
					}
					if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
						if (adBanner == null) {
							loadAds();
						}
					} else {
						hideAdLayout();
					}
					GameConstants.settingsActivityClass = null;
					break;
				// New-game and archive returns: the Facebook channel reloads the Facebook games
				// and the EG channel refreshes stats and friends. Any other channel except ECL and
				// FCL applies queued changes row by row, while ECL and FCL drop them and run a
				// full reload.
				case 10004:
					if (appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_FB) {
						clearPendingGames();
						loadFacebookGames(false);
						if (currentTab == STATS_TAB) {
							if (gameFilter != null) {
								GameConstants.reloadFbStats = false;
								gameFilter.refresh();
							}
						}
						if (friendsAdapter != null && SessionManager.isLoggedIn()) {
							friendsAdapter.markDirty();
							if (currentTab == MY_FRIENDS_TAB) {
								friendsAdapter.refreshIfNeeded();
							}
						}
					} else if (appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_EG) {
						if (currentTab == STATS_TAB) {
							if (gameFilter != null) {
								GameConstants.reloadEmailStats = false;
								gameFilter.refresh();
							}
						}
						if (friendsAdapter != null && prefs.hasUserCredentials()) {
							friendsAdapter.markDirty();
							if (currentTab == MY_FRIENDS_TAB) {
								friendsAdapter.refreshIfNeeded();
							}
						}
						// With nothing queued, the EG branch rebuilds the list after a delay; with
						// changes queued, they are dropped and the credential records updated
						// instead.
						if (appStorage.getBanners().size() <= 0 && appStorage.getResponses().size() <= 0) {
							clearPendingGames();
							refreshGameViewsDelayed();
						} else {
							clearPendingGames();
							if (prefs.hasUserCredentials()) {
								updateGameRecords(true, true);
							}
						}
					} else if (appStorage.getRfcMode() != GameConstants.ConnectionChannel.RFC_ECL && appStorage.getRfcMode() != GameConstants.ConnectionChannel.RFC_FCL) {
						updateGameRows();
					} else {
						clearPendingGames();
						reloadGames(false, true);
					}
					GameConstants.newGameActivityClass = null;
					break;
				// A board return refreshes the login and then restores the list, reloading it or
				// applying queued changes.
				case 10005:
					onLoginComplete();
					restoreGameState();
					break;
				default:
					break;
			}
			appStorage.setRfcMode(GameConstants.ConnectionChannel.RFC_NULL);
		}
		resultPending = false;
	}

	/**
	 * Every click plays a sound first. Each tab responds to its icon, its layout and its label.
	 * The help tab opens settings. The friends and games tabs switch only when not already active,
	 * and switching back to games reloads by the channel left by the last screen. The stats tab
	 * opens a separate screen rather than the stats container.
	 */
	@Override
	public void onClick(View view) {
		prefs.playSound(GameConstants.tilesLeft);
		switch (view.getId()) {
			case R.id.ivFbTokenExpire:
				showFbTokenExpiredDialog();
				break;
			case R.id.ivNewGameList:
			case R.id.rlleftTop:
				openNewGameScreen();
				logAnalyticsEvent(TrackingScreen.GAME_LIST_SCREEN.getLabel(), TrackingAction.GAMELIST_NEW_GAME_BUTTON.getLabel(), null, -1L);
				break;
			case R.id.ivGameListSettings:
			case R.id.rlrightTop:
			case R.id.iv_helptab:
			case R.id.ll_helptab:
			case R.id.txt_helptab:
				showSettingsDialog();
				break;
			case R.id.iv_myfriendstab:
			case R.id.ll_myfriendstab:
			case R.id.txt_myfriendstab:
				if (currentTab != MY_FRIENDS_TAB) {
					currentTab = MY_FRIENDS_TAB;
					selectTab(MY_FRIENDS_TAB);
					logAnalyticsEvent(TrackingScreen.GAME_LIST_SCREEN.getLabel(), TrackingAction.GAMELIST_FRIENDS_TAB.getLabel(), null, -1L);
				}
				break;
			case R.id.iv_mygamestab:
			case R.id.ll_mygamestab:
			case R.id.txt_mygamestab:
				if (currentTab != MY_GAMES_TAB) {
					currentTab = MY_GAMES_TAB;
					if (appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_FB) {
						loadFacebookGames(false);
					} else if (appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_ECL || appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_FCL
							|| appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_EG) {
						refreshGameViewsDelayed();
					}
					appStorage.setRfcMode(GameConstants.ConnectionChannel.RFC_NULL);
					selectTab(MY_GAMES_TAB);
				}
				break;
			case R.id.iv_sharetab:
			case R.id.ll_sharetab:
			case R.id.txt_sharetab:
				showShareDialog();
				break;
			case R.id.iv_statstab:
			case R.id.ll_statstab:
			case R.id.txt_statstab:
				openStatsScreen();
				logAnalyticsEvent(TrackingScreen.GAME_LIST_SCREEN.getLabel(), TrackingAction.GAMELIST_STATS_TAB.getLabel(), null, -1L);
				break;
			case R.id.rlBottomDialogView:
				hideViewWithAnimation(rootLayout);
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the screen in order: theme and layout, login state, app setup, then screen metrics,
	 * which applyLayoutSizes later uses. The launch URI is captured before the referral parse, the
	 * views are bound with this activity as their click listener, the pull list gets a one-item
	 * adapter, and the chooser names are loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyThemeSetting();
		setContentView(R.layout.gamelist_layout);
		onLoginComplete();
		AppSetup.initialize(this);
		initScreenMetrics();
		adBanner = BannerAdManager.getInstance(this);
		// On a new instance the field is still null here, so the interstitial manager is created
		// with its endpoint; later screens only fetch it with getInstance.
		if (adsController == null) {
			adsController = InterstitialAdManager.createInstance(this, "https://ads.example/index.php");
		}
		// Banner and interstitial loads wait for the ad network's init callback and are skipped
		// when ads do not apply.
		AdNetworkInitializer.getInstance().initialize(this, new AdNetworkInitializer.InitListener() {
			@Override
			public void onInitialized() {
				AdNetworkInitializer.getInstance().configure(GamesListActivity.this);
				RewardedAds.loadAd(getResources().getString(R.string.reward_ad_unit_id), GamesListActivity.this, null);
				if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
					if (adBanner != null) {
						adBanner.load();
					}
					if (adsController != null) {
						adsController.loadInterstitial();
					}
				}
			}
		});
		pendingLaunchUri = getIntent().getData();
		parseReferralParams();
		adLayout = (LinearLayout) findViewById(R.id.llAdlayout);
		contextHolder = new ContextHolder(getApplicationContext());
		headingLayout = (RelativeLayout) findViewById(R.id.rlGamelistHeading);
		mirenorLogo = (ImageView) findViewById(R.id.ivMirenor);
		(rightTopLayout = (RelativeLayout) findViewById(R.id.rlrightTop)).setOnClickListener(this);
		(leftTopLayout = (RelativeLayout) findViewById(R.id.rlleftTop)).setOnClickListener(this);
		(settingsIcon = (ImageView) findViewById(R.id.ivGameListSettings)).setOnClickListener(this);
		(myFriendsTabLayout = (LinearLayout) findViewById(R.id.ll_myfriendstab)).setOnClickListener(this);
		(myFriendsTabIcon = (ImageView) findViewById(R.id.iv_myfriendstab)).setOnClickListener(this);
		fbTokenExpireBanner = (RelativeLayout) findViewById(R.id.rlFbTokenExpire);
		(fbTokenExpireIcon = (ImageView) findViewById(R.id.ivFbTokenExpire)).setOnClickListener(this);
		(helpTabLayout = (LinearLayout) findViewById(R.id.ll_helptab)).setOnClickListener(this);
		(shareTabLayout = (LinearLayout) findViewById(R.id.ll_sharetab)).setOnClickListener(this);
		(helpTabIcon = (ImageView) findViewById(R.id.iv_helptab)).setOnClickListener(this);
		(shareTabIcon = (ImageView) findViewById(R.id.iv_sharetab)).setOnClickListener(this);
		(newGameIcon = (ImageView) findViewById(R.id.ivNewGameList)).setOnClickListener(this);
		bodyContainer = (RelativeLayout) findViewById(R.id.rlGamelistBodyContainerTab2);
		statsContainer = (RelativeLayout) findViewById(R.id.rlStatsContainerTab2);
		friendContainerLayout = (LinearLayout) findViewById(R.id.rlFriendContainerTab2);
		fbTokenExpireLayout = (LinearLayout) findViewById(R.id.llFbTokenExpire);
		findViewById(R.id.view_tab_head).getLayoutParams().height = scaleHeightPx(1);
		tabHeadLayout = (LinearLayout) findViewById(R.id.ll_tab_head);
		(myGamesTabLayout = (LinearLayout) findViewById(R.id.ll_mygamestab)).setOnClickListener(this);
		newsFeedLayout = (LinearLayout) findViewById(R.id.llNewFeedBody);
		(myGamesTabIcon = (ImageView) findViewById(R.id.iv_mygamestab)).setOnClickListener(this);
		(statsTabLayout = (LinearLayout) findViewById(R.id.ll_statstab)).setOnClickListener(this);
		(statsTabIcon = (ImageView) findViewById(R.id.iv_statstab)).setOnClickListener(this);
		(myGamesTabText = (TextView) findViewById(R.id.txt_mygamestab)).setOnClickListener(this);
		(myFriendsTabText = (TextView) findViewById(R.id.txt_myfriendstab)).setOnClickListener(this);
		(statsTabText = (TextView) findViewById(R.id.txt_statstab)).setOnClickListener(this);
		(helpTabText = (TextView) findViewById(R.id.txt_helptab)).setOnClickListener(this);
		(shareTabText = (TextView) findViewById(R.id.txt_sharetab)).setOnClickListener(this);
		(rootLayout = (RelativeLayout) findViewById(R.id.rlBottomDialogView)).setOnClickListener(this);
		contentLayout = (LinearLayout) findViewById(R.id.llAcceptRmchNotification);
		(gameListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list))
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Row taps are blocked until the rebuild finishes; the pull reload shows
						// no dialog, and account ids are synced only when no global target or
						// message is pending.
						listReady = false;
						reloadGames(false, false);
						logAnalyticsEvent(TrackingScreen.GAME_LIST_SCREEN.getLabel(), TrackingAction.GAMELIST_PULL_TO_REFRESH.getLabel(), null, -1L);
						if (GameConstants.pendingTarget == null && GameConstants.pendingMessage == null) {
							syncAccountIds();
						}
					}
				});
		listView = gameListView.getRefreshableView();
		Vector<String> vector = new Vector<>();
		vector.add(getString(R.string.pull_release_to_refresh));
		GamesListAdapter adapter = pullHeaderAdapter = new GamesListAdapter(this, R.layout.scroll, vector);
		listView.setAdapter(adapter);
		listView.setVerticalFadingEdgeEnabled(false);
		resultPending = false;
		// A saved state means the next result comes from before the restore, so onActivityResult
		// skips it once.
		if (savedInstanceState != null) {
			resultPending = true;
		}
		fbOptionNames = getResources().getStringArray(R.array.m_fb);
		String[] lexNames = getResources().getStringArray(R.array.m_lex);
		lexOptionNames = lexNames;
		CharSequence[][] sets = optionNameSets;
		CharSequence[] fbNames = fbOptionNames;
		// The arrays made here are replaced on the next two lines, leaving sets[0] as the m_fb
		// names and sets[1] as the m_lex names.
		sets[0] = new CharSequence[fbNames.length];
		sets[1] = new CharSequence[lexNames.length];
		sets[0] = fbNames;
		sets[1] = lexNames;
		(menuController = new MenuController(this)).start();
	}

	/**
	 * PlayLive is enabled again, since releaseCallbacks disables it. A host_game intent keeps the
	 * old intent and only re-arms the one-time setup in init; any other intent becomes the current
	 * one and its launch data is routed, with a referral check when it carries no launch.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PlayLiveConnection.getInstance(this).setEnabled(true);
		if (intent.hasExtra("host_game") && intent.getBooleanExtra("host_game", false)) {
			initDone = true;
			return;
		}
		setIntent(intent);
		parseLaunchData();
		GameInfo launch = pendingLaunch;
		if (launch != null && (launch.invited || launch.loaded)) {
			openLaunchGame();
		} else if (launch != null && launch.hasWordOfDay) {
			openWordOfDayScreen(true, launch.wordOfDayData);
		} else if (launch != null && launch.hasTicket) {
			openLiveTicketScreen(launch.ticketId);
		} else {
			parseReferralParams();
			if (homeHelper == null) {
				homeHelper = new ReferralHandler(this);
			}
			homeHelper.checkInstallReferrer();
		}
	}

	/**
	 * A pending restore flag is cleared so results after this pause are handled normally.
	 */
	@Override
	protected void onPause() {
		resultPending = false;
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 57, used by requestNotificationPermission, is looked at.
		if (requestCode != 57) {
			return;
		}
		if (grantResults.length > 0) {
			int result = grantResults[0];
		}
	}

	@Override
	protected void onRestart() {
		// Counts each return to this screen; clearing gameBoardOpening lets later deferred reloads
		// run.
		prefs.incrementAppRunCount();
		super.onRestart();
		gameBoardOpening = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) { // binds the shared manager back to this screen
			adsController = InterstitialAdManager.getInstance(this);
		}
	}

	/**
	 * Matches the registration in init; any error from unregistering is ignored.
	 */
	@Override
	protected void onStop() {
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(fbLoginReceiver);
		} catch (Exception e) {
		}
		super.onStop();
	}

	/**
	 * Stores the flags so the goJoinHostGameScreen route can pass them as extras.
	 */
	@Override
	void openJoinHostScreen(boolean data, boolean playlive) {
		joinHostData = data;
		joinPlaylive = playlive;
		super.openJoinHostScreen(data, playlive);
	}

	/**
	 * Opens the stats screen in place of the stats tab, reordered to the front with no animation.
	 */
	public void openStatsScreen() {
		try {
			Intent intent = new Intent(this, NewStatsDesignActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Back from another tab returns to the games tab, reloading by the channel as the games tab
	 * click does. Back on the games tab exits: when ads apply, the current manager is released and
	 * a fresh one shows the interstitial before the "Back" route; otherwise the route runs
	 * directly.
	 */
	@Override
	public void onKeyPressed(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentTab != MY_GAMES_TAB) {
				currentTab = MY_GAMES_TAB;
				if (appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_FB) {
					loadFacebookGames(false);
				} else if (appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_ECL || appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_FCL
						|| appStorage.getRfcMode() == GameConstants.ConnectionChannel.RFC_EG) {
					refreshGameViewsDelayed();
				}
				appStorage.setRfcMode(GameConstants.ConnectionChannel.RFC_NULL);
				selectTab(MY_GAMES_TAB);
			} else if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
				InterstitialAdManager ads = this.adsController;
				if (ads != null) {
					ads.release();
					(this.adsController = InterstitialAdManager.getInstance(this)).showInterstitialOrProceed("Back");
				} else {
					logScreenView("Back");
				}
			} else {
				logScreenView("Back");
			}
		}
	}

	/**
	 * Shows the loading row at once and rebuilds 500 ms later on the main thread through
	 * uiHandler; the Thread object is only used as a Runnable and is never started.
	 */
	public void refreshGameViewsDelayed() {
		showListLoading();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				refreshGameViews();
			}
		});
		uiHandler.postDelayed(thread, 500L);
	}

	/**
	 * Drops the banner reference and empties and hides the ad layout on the UI thread; loadAds
	 * fetches the banner again if ads come back.
	 */
	public void hideAdLayout() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					if (adBanner != null) {
						adBanner = null;
					}
					if (adLayout != null) {
						adLayout.removeAllViews();
						adLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					logException(e);
				}
			}
		});
	}

	/**
	 * Rebuilds only the recent section, up to RECENT_IN_HEADER rows, and restarts the sessions
	 * task while logged in. It needs recentGamesLayout to exist; any exception is ignored without
	 * logging.
	 */
	public void refreshRecentList() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					GameRepository dataRep = appStorage.getDataStore();
					recentHeader = new TextRowBuilder(GamesListActivity.this);
					if (prefs.isArchiveList()) {
						recentGamesLayout.removeAllViews();
						int size = dataRep.getArchivedGames().size();
						if (size > 0) {
							recentGamesLayout.addView(recentHeader.createView(getString(R.string.RECENT),
									size > RECENT_IN_HEADER ? RECENT_IN_HEADER : size, true));
							Collections.sort(dataRep.getArchivedGames(), new DescendingValueComparator());
							int shown = 0;
							for (int i = 0; i < size; i++) {
								recentGamesLayout.addView(recentRowAdapter.buildRow(dataRep.getArchivedGames().get(i)));
								if (++shown == RECENT_IN_HEADER)
									break;
							}
						}
						if (SessionManager.isLoggedIn()) {
							if (fbSessionsTask != null) {
								fbSessionsTask.cancel(true);
								fbSessionsTask = null;
							}
							fbSessionsTask = new FacebookPhotoTask(GamesListActivity.this, GameConstants.FacebookRequestType.FB_SESSIONS);
							fbSessionsTask.execute(new String[0]);
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
