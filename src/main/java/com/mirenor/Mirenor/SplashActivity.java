/*
 * Shows the splash screen and then picks the next screen. A user with no session, no Google login
 * and no stored credentials waits two seconds on a background thread and then goes to the main
 * menu. Any other user is sent on at once: to the games list when the network is reachable,
 * otherwise to the main menu. Every route goes through SplashNavigationThread on the UI thread,
 * which may show an app-open ad before calling openNextScreen. releaseCallbacks drops the view
 * references and closes the database helper.
 */
package com.mirenor.Mirenor;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import billing.BillingManager;
import com.mirenor.ads.InterstitialAdManager;
import com.mirenor.support.ApplicationStorage;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.common.GameConstants;
import app.database.DatabaseHelper;
import app.game2.NetworkChecker;
import app.game2.SessionManager;

@SuppressLint("InlinedApi")
public class SplashActivity extends MainActivity {
	private ImageView splashImage = null;
	private TextView headingText = null;
	private TextView subHeadingText = null;
	private LinearLayout splashContainer = null;
	InterstitialAdManager adManager = null;
	private NetworkChecker autoLoginHelper = null;
	private ContentValues pendingValues = null;
	private Cursor pendingCursor = null;
	private DatabaseHelper screenResources = null;

	/**
	 * Sleeping on a separate thread keeps the UI thread free during the two-second splash.
	 * launchNextScreen then posts the navigation back to the UI thread.
	 */
	private void scheduleDelayedNavigation() {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					launchNextScreen(false);
				} catch (Exception e) {
					logException(e);
				}
			}
		}.start();
	}

	private void applySplashLayout() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				splashContainer.setPadding(0, 0, 0, scaleHeightPx(5));
				splashImage.getLayoutParams().width = scaleWidthPx(120);
				splashImage.getLayoutParams().height = scaleWidthPx(25);
				headingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(12));
				headingText.setTypeface(appStorage.getFonts().bodyTypeface);
				headingText.setText(getString(R.string.fun_crossword_game));
				subHeadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(7));
				subHeadingText.setTypeface(appStorage.getFonts().bodyTypeface);
				subHeadingText.setText(getString(R.string.for_android, "v" + GameConstants.defaultScoreText));
			}
		});
	}

	/**
	 * true leads to the games list and false to the main menu, as openNextScreen shows.
	 */
	private void launchNextScreen(boolean showMainMenu) {
		runOnUiThread(new SplashNavigationThread(this, showMainMenu));
	}

	@Override
	public void ensureGameManager() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				GameConstants.gameBoardActivityClass = GameBoardActivity.class;
				launchIntent = new Intent(SplashActivity.this, GameConstants.gameBoardActivityClass);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(launchIntent);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				finish();
			}
		});
	}

	@Override
	public void releaseCallbacks() {
		splashContainer = null;
		headingText = null;
		subHeadingText = null;
		splashImage = null;
		autoLoginHelper = null;
		if (screenResources != null) {
			screenResources.close();
			screenResources = null;
		}
		pendingCursor = null;
		pendingValues = null;
	}

	@Override
	public void init() {
		// The run count grows on every init call, before any branch.
		prefs.incrementAppRunCount();
		if (appStorage != null) {
			// A BillingManager is installed as the ad listener only when storage exists and has no
			// listener yet, so an existing listener is kept.
			if (appStorage.getAdListener() == null) {
				appStorage.setAdListener(new BillingManager(this));
			}
		}
		applySplashLayout();
		// All three login signals must be absent to take the delayed path. Any one of them leads
		// to immediate navigation.
		if (SessionManager.isLoggedIn() == false && prefs.hasGoogleLogin() == false &&
				prefs.hasUserCredentials() == false) {
			scheduleDelayedNavigation();
		} else {
			autoLoginHelper =  new NetworkChecker();
			if (autoLoginHelper.isOnline(this)) {
				launchNextScreen(true);		
			} else {
				launchNextScreen(false);
			}
			MainActivity.logAnalyticsEvent(TrackingScreen.SPLASH_SCREEN.getLabel(), TrackingAction.AUTO_LOGIN.getLabel(), null, -1L);
			// Custom dimension 2 is set only for an active session, and dimension 3 only for a
			// Google login or stored credentials. Both can be set on the same run.
			if (SessionManager.isLoggedIn()) {
				setScreenDimension(2, "Yes");
			}
			if (prefs.hasGoogleLogin() || prefs.hasUserCredentials() ) {
				setScreenDimension(3, "Yes");
			}
		}
		onGameMessage(TrackingScreen.SPLASH_SCREEN.getLabel());
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		applyThemeSetting();
		applyOrientationSetting();
		setContentView(R.layout.splash);

		splashImage = findViewById(R.id.ivSplashImage);
		headingText = findViewById(R.id.tvSplashHeading);
		subHeadingText = findViewById(R.id.tvSplashSubHeading);
		splashContainer = findViewById(R.id.ivllSplashContainer);
	}

	/**
	 * Besides choosing the target, each branch stores the activity class in a GameConstants field.
	 * If anything throws, the error is logged and the splash stays open.
	 */
	public void openNextScreen(boolean showMainMenu) {
		try {
			if (showMainMenu) {
				GameConstants.profileActivityClass = GamesListActivity.class;
				launchIntent = new Intent(this, GameConstants.profileActivityClass);
				launchIntent.putExtra("direction", "splashtogamelist");
			} else {
				GameConstants.mainMenuActivityClass = MainMenuActivity.class;
				launchIntent = new Intent(this, GameConstants.mainMenuActivityClass);
			}
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(launchIntent);
			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
			// Finishing after the start, together with CLEAR_TOP, keeps the splash out of the back
			// stack.
			finish();
		} catch (Exception e) {
			logException(e);
		}
	}
}
