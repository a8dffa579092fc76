/*
 * Shows the player's archived games as rows on a pull-to-refresh screen and opens a tapped game on
 * the game board. On first load, init creates the row builder and calls reloadGames. reloadGames
 * rebuilds the archive on a background thread, then populateList sorts it and redraws the rows on
 * the UI thread. A row tap sets gameLoading and runs loadGameAsync, which calls openGame; after a
 * successful refresh, launchGameBoard starts GameBoardActivity. gameLoading and canRefresh
 * together block row taps while a game load or a pull refresh is still running.
 */
package com.mirenor.Mirenor;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirenor.plibrary.PullToRefreshBase;
import com.mirenor.plibrary.PullToRefreshListView;

import java.util.Collections;
import java.util.Vector;

import billing.BillingManager;
import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.common.TrackingSection;
import app.dialog.ArchiveGameListAdapter;
import app.dialog.DescendingValueComparator;
import app.dialog.GameRowBuilder;
import app.game2.FacebookPhotoTask;
import app.game2.GameAnalyzer;
import app.game2.GameData;
import app.game2.GameData2;
import app.game2.GameRepository;
import app.game2.SessionManager;

public class AllArchiveGameListActivity extends MainActivity {

	private PullToRefreshListView refreshList = null;
	private RelativeLayout headerLayout = null;
	public TextView titleText = null;
	public TextView subtitleText = null;
	public TextView tabTitleText = null;
	private ImageView backIcon = null;
	private ImageView logoIcon = null;
	/**
	 * Starts true and is set false only in onRestart, so init does its setup and reload once and
	 * skips them when the screen comes back.
	 */
	private boolean firstLoad = true;
	public ScrollView scrollView = null;
	public LinearLayout gameListContainer = null;
	public LinearLayout tabBody = null;
	private FacebookPhotoTask fbSessionTask = null;
	private GameRowBuilder gameListAdapter = null;
	private ListView listView = null;
	/**
	 * Set false when a pull refresh starts and true again at the end of populateList; row taps are
	 * ignored while it is false.
	 */
	private boolean canRefresh = true;
	public boolean isGameOpening = false;
	private ArchiveGameListAdapter listAdapter = null;
	private GameAnalyzer purchaseHandler = null;
	/**
	 * Game whose analysis is waiting for a purchase; set in onUnsupported and read by the billing
	 * onSuccess callback.
	 */
	private GameData pendingPurchase = null;
	/**
	 * True from a row tap until openGame's completion, its catch block, or loadGameAsync clears
	 * it; a second tap meanwhile is ignored.
	 */
	private boolean gameLoading = false;
	GameData2 gameLoader = null;

	/**
	 * Posts the sizing to the UI thread and scales the header, back area and tab by screen size.
	 * Icons scale by height in debug builds and by width otherwise.
	 */
	private void applyLayoutSizes() {
		runOnUiThread(new Thread() {
			public void run() {

				headerLayout.getLayoutParams().height = scaleHeightPx(44);
				headerLayout.setPadding(0, 0, scaleWidthPx(16), 0);

				LinearLayout backborder = (LinearLayout) findViewById(R.id.backborder);
				backborder.setPadding(scaleWidthPx(16), 0, 0, 0);
				backborder.getLayoutParams().height = scaleWidthPx(44);
				backborder.getLayoutParams().width = scaleWidthPx(44);
				backborder.setOnClickListener(AllArchiveGameListActivity.this);

				tabBody.setPadding(scaleWidthPx(10), 0, 0, 0);

				backIcon.getLayoutParams().width = GameConstants.isDebugBuild ? scaleHeightPx(12) : scaleWidthPx(12);
				backIcon.getLayoutParams().height = GameConstants.isDebugBuild ? scaleHeightPx(20) : scaleWidthPx(20);
				logoIcon.getLayoutParams().width = GameConstants.isDebugBuild ? scaleHeightPx(126) : scaleWidthPx(126);
				logoIcon.getLayoutParams().height = GameConstants.isDebugBuild ? scaleHeightPx(28) : scaleWidthPx(28);

				if (appStorage.getFonts() != null)
					tabTitleText.setTypeface(appStorage.getFonts().primaryFont);

				tabTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));

			}
		});
	}

	/**
	 * Drops the header, tab and list view references; gameListContainer and listView are cleared
	 * separately in releaseCallbacks.
	 */
	private void resetViews() {

		headerLayout = null;
		titleText = null;
		subtitleText = null;
		tabTitleText = null;
		backIcon = null;
		logoIcon = null;
		scrollView = null;
		refreshList = null;
		tabBody = null;
	}

	public void populateList() {
				runOnUiThread(new Thread() {
					public void run() {
						if (gameListContainer == null)
							return; // not laid out yet: ArchiveGameListAdapter.getView fills it when it sets it
						try {

							// Old rows are removed first, so each reload starts from an empty
							// container.
							gameListContainer.removeAllViews();

							GameRepository gameRepo = appStorage.getDataStore();

							// Sorts the repository's own archive list in place, so the rows are
							// added in that order.
							Collections.sort(gameRepo.getArchivedGames(), new DescendingValueComparator());
							for (int i = 0; i < gameRepo.getArchivedGames().size(); i++)
								gameListContainer.addView(gameListAdapter.buildRow(gameRepo.getArchivedGames().get(i)));

							if (SessionManager.isLoggedIn()) {
								// Any earlier session task is cancelled before a new one starts,
								// so only one of these tasks runs at a time.
								if (fbSessionTask != null) {
									fbSessionTask.cancel(true);
									fbSessionTask = null;
								}

								fbSessionTask = new FacebookPhotoTask(AllArchiveGameListActivity.this,
										GameConstants.FacebookRequestType.FB_SESSIONS);

								fbSessionTask.execute();
							}

							// Reached only after the rows are built; it ends the pull-refresh
							// animation and lets row taps through again.
							refreshList.onRefreshComplete();
							canRefresh = true;
							tabBody.getLayoutParams().height = scaleHeightPx(30);
							// The tab shows the archive size, for example "(3)" when three games
							// were loaded.
							tabTitleText.setText(
									getString(R.string.recent_small) + " (" + gameRepo.getArchivedGames().size() + ")");

						} catch (Exception ex) {
							logException(ex);
						}
					}
				});
	}

	/**
	 * showDialog is true from init; a pull refresh passes false because the list shows its own
	 * refresh animation.
	 */
	public void reloadGames(boolean showDialog) {

		new Thread(new Runnable() {

			public void run() {
				if (showDialog)
					showLoadingDialog();
				try {
					GameRepository gameRepo = appStorage.getDataStore();
					if (gameRepo != null) {
						// The archive is emptied before loading. loadArchive(true) runs when
						// stored credentials exist and loadArchive(false) runs when a session is
						// logged in, so both can run in turn.
						gameRepo.getArchivedGames().removeAllElements();

						if (prefs.hasUserCredentials())
							gameRepo.loadArchive(true);
						if (SessionManager.isLoggedIn())
							gameRepo.loadArchive(false);
						appStorage.setDataStore(gameRepo);
					}

				} catch (Exception ex) {
					logException(ex);
				}
				// Called even when loading threw, so the rows still match the repository and the
				// refresh animation still ends.
				populateList();
				if (showDialog)
					hideLoadingDialogOnUi();
			}
		}).start();

	}

	/**
	 * gameLoading is cleared once the game load finishes, or at once when openGame starts none,
	 * which re-enables row taps.
	 */
	public void loadGameAsync(final GameData game, final ViewGroup v) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				openGame(game, v);
				if (!GameConstants.isAutoZoomOn || game == null)
					gameLoading = false;
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stores GameBoardActivity in the shared settingsActivityClass, then starts it with request
	 * code 10005. REORDER_TO_FRONT brings an existing instance forward.
	 */
	public void launchGameBoard() {

		runOnUiThread(new Thread() {
			public void run() {
				try {
					GameConstants.settingsActivityClass = GameBoardActivity.class;
					launchIntent = new Intent(AllArchiveGameListActivity.this, GameConstants.settingsActivityClass);

					launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(launchIntent, 10005);
					overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				} catch (Exception ex) {

				}
			}
		});

	}

	@Override
	public void ensureGameManager() {

		runOnUiThread(new Thread() {
			public void run() {
				try {
					GameConstants.settingsActivityClass = GameBoardActivity.class;
					launchIntent = new Intent(AllArchiveGameListActivity.this, GameConstants.settingsActivityClass);

					launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

					// Request code 10010 is used only when the screen target is STC_ROBOT_LIST;
					// any other mode gets 10005.
					startActivityForResult(launchIntent,
							(appStorage.getStcMode() == GameConstants.ScreenTarget.STC_ROBOT_LIST) ? 10010
									: 10005);

					overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				} catch (Exception e) {
					logException(e);
				}
			}
		});
	}

	/**
	 * Slides back out in the opposite direction to the forward transition used when launching.
	 */
	public void closeActivity() {
		finish();
		overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
	}

	public void openGame(final GameData game, final ViewGroup v) {

		// Does nothing unless auto zoom is on and a game was given. The caller then clears
		// gameLoading.
		if (GameConstants.isAutoZoomOn) {
			if (game != null) {
				boolean animateNext = false;
				try {
					// v is the tapped row; onAnalyzed passes null.
					startProgressBar(v);
					// Reuses the downloader shared through appStorage and creates and stores one
					// only if none exists.
					gameLoader = appStorage.getDownloader();
					if (gameLoader == null) {
						gameLoader = new GameData2(this);
						appStorage.setDownloader(gameLoader);
					}
					appStorage.getDataStore().currentGame = game; // as the games list's loadGameBoardData: GameOverView reads it
					gameLoader.refreshGame(game, animateNext, new GameData2.CompletionListener() {
						@Override
						public void onComplete()
						{

							try {
								// On success, the downloader is stored again and the game board is
								// launched.
								if (gameLoader.loaded) {

									appStorage.setDownloader(gameLoader);
									if (!game.isActive() && game.players.size() > 2) {
										for (int i = 0; i < game.players.size(); i++) {
											FacebookPhotoTask gameBoardFacebookTask = new FacebookPhotoTask(
													AllArchiveGameListActivity.this, game.players.get(i).getId());
										}
									}
									launchGameBoard();
								} else {

									// On failure, the loader's own errorMessage is shown if it has
									// one, otherwise a generic network error. The message is
									// cleared on the shared downloader so a later load does not
									// show it again.
									prefs.playSound(GameConstants.moveTimeout);
									if (gameLoader.errorMessage == null)
										showErrorDialog(R.string.d_oops,
												getResources().getString(R.string.network_err_msg));
									else {
										showErrorDialog(R.string.d_message, gameLoader.errorMessage);

										gameLoader.errorMessage = null;
									}
								}
							} catch (Exception e) {
								logException(e);
							} finally {
								gameLoader = null;
								stopProgressBar(v);
								gameLoading = false;
							}
						}

					});

				} catch (Exception e) {
					// If starting the load throws, gameLoading is cleared so rows can be tapped
					// again.
					logException(e);
					hideLoadingDialogOnUi();
					gameLoading = false;
				}

			}
		}
	}

	@Override
	public void releaseCallbacks() {

		// Cancels the pending session task and drops the adapters, containers and views held by
		// this screen.
		if (fbSessionTask != null) {
			fbSessionTask.cancel(true);
			fbSessionTask = null;
		}

		gameListAdapter = null;

		if (gameListContainer != null) {
			gameListContainer.removeAllViews();
			gameListContainer = null;
		}

		listAdapter = null;

		listView = null;
		resetViews();

		purchaseHandler = null;

	}

	@Override
	public void init() {

		// One-time setup: size the layout, create the row builder with its tap listener, do the
		// first reload with a dialog, and report the archive screen.
		if (firstLoad) {
			applyLayoutSizes();

			gameListAdapter = new GameRowBuilder(this);
			gameListAdapter.setListener(new GameRowBuilder.RowClickListener() {
				@Override
				public void onRowClick(final GameData game, final ViewGroup v) {
					// gameLoading is set here on the UI thread before the worker thread starts, so
					// a second quick tap sees it and is ignored.
					if (!gameLoading && canRefresh) {
						gameLoading = true;
						appStorage.setStcMode(GameConstants.ScreenTarget.STC_NULL);
						loadGameAsync(game, v);
					}
				}
			});

			reloadGames(true);
			
			onGameMessage(TrackingScreen.ARCHIVE_SCREEN.getLabel());
		}


		// The billing and analysis wiring runs on every init, not only the first, and re-points
		// the ad listener at this activity.
		if (supportsAds() && appStorage != null && appStorage.getAdListener() != null) {
			 {

				appStorage.getAdListener().setActivity(this);

				// Unsupported analysis stores the game and starts a purchase. A finished analysis
				// opens the game with no row view.
				purchaseHandler = new GameAnalyzer(this, new GameAnalyzer.AnalyzeListener() {
					@Override
					public void onUnsupported(final GameData game) {
						pendingPurchase = game;
						appStorage.getAdListener().purchaseAnalyzeTenGames();
					}

					@Override
					public void onAnalyzed(final GameData game) {
						openGame(game, null);
					}
				});

				appStorage.getAdListener().setListener(new BillingManager.PurchaseCallback() {

					@Override
					public void onSuccess(String data) {
						// A successful purchase resumes the stored game's analysis; with no stored
						// game it shows the generic network error.
						if (pendingPurchase != null) {
							if (purchaseHandler != null) {
								purchaseHandler.analyzeTransaction(pendingPurchase);
								logAnalyticsEvent(TrackingSection.PURCHASE.name(), TrackingAction.ANALYZE_PURCHASE.name(), null, -1L);

							}
						} else {

							prefs.playSound(GameConstants.moveTimeout);
							showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));

						}
					}

					@Override
					public void onFailure() {
						prefs.playSound(GameConstants.moveTimeout);
						showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));

					}
				});
			}
		}

		registerGameCallbacks();
	}

	@Override
	public void onClick(View v) {
		// Every click plays the sound before the click is dispatched.
		prefs.playSound(GameConstants.tilesLeft);

		switch (v.getId()) {

			case R.id.rlBottomDialogView:
				hideViewWithAnimation(rootLayout);
				break;

			case R.id.backborder:
			case R.id.ivBack:
				closeActivity();
				break;

			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		applyThemeSetting();
		setContentView(R.layout.all_archive_gamelist_layout);
		applyOrientationSetting();
		headerLayout = (RelativeLayout) findViewById(R.id.rlGamelistHeading);
		backIcon = (ImageView) findViewById(R.id.ivBack);
		backIcon.setOnClickListener(this);
		logoIcon = (ImageView) findViewById(R.id.ivMirenor);

		tabBody = (LinearLayout) findViewById(R.id.ll_tab_body);
		tabTitleText = (TextView) findViewById(R.id.tv_rkivegamestab);

		contentLayout = (LinearLayout) findViewById(R.id.llAcceptRmchNotification);
		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Blocks row taps until populateList finishes the reload.
				canRefresh = false;
				// Do work to refresh the list here.
				reloadGames(false);
			}
		});

		listView = refreshList.getRefreshableView();

		// The list holds one placeholder item; according to the comment in populateList, the
		// adapter's getView supplies gameListContainer, where the game rows are actually added.
		Vector<String> list = new Vector<String>();
		list.add(getString(R.string.pull_release_to_refresh));
		listAdapter = new ArchiveGameListAdapter(this, R.layout.scroll, list);

		listView.setAdapter(listAdapter);
		listView.setVerticalFadingEdgeEnabled(false);

		rootLayout = (RelativeLayout) findViewById(R.id.rlBottomDialogView);
		rootLayout.setOnClickListener(this);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Makes the next init skip the one-time setup and reload.
		firstLoad = false;
	}

	@Override
	public void onKeyPressed(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the bottom dialog if it is showing, and only otherwise leaves the
			// screen.
			if (rootLayout.getVisibility() == View.VISIBLE) {
				hideViewWithAnimation(rootLayout);
			} else
				closeActivity();
		}
	}
}
