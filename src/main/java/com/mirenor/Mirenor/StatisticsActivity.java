/*
 * Shows the statistics screen. On first start it sizes the header and builds a StatsLoader, whose
 * listener replaces the container's content once the stats view is ready. The display option comes
 * from the user session. Back navigation goes through goBack: with ads off it finishes directly,
 * and otherwise it hands the "movetoPreviousScreen" tag, the same one logScreenView handles to
 * finish the screen, to the interstitial ad manager. The playLive intent extra controls both the
 * redraw mode and whether game callbacks are registered.
 */
package com.mirenor.Mirenor;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenor.ads.InterstitialAdManager;
import app.common.TrackingScreen;
import app.common.GameConstants;
import app.game2.StatsLoader;

public class StatisticsActivity extends MainActivity {
	private RelativeLayout mainContainer = null;
	private RelativeLayout headingLayout = null;
	private StatsLoader statsView = null;
	/**
	 * Cleared by onRestart, so the header, stats view and screen tracking are built only once per
	 * instance.
	 */
	private boolean isFirstLaunch = true;
	private ImageView backIcon = null;
	private TextView titleText = null;
	/**
	 * Read from the "playlive" intent extra in onCreate, before init uses it.
	 */
	private boolean playLive = false;
	private InterstitialAdManager adManager = null;

	private void loadStatsView() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					// The callback posts to the UI thread again, so the container swap happens
					// there whichever thread delivers the view. Removing all views first leaves
					// only the latest stats view shown.
					statsView = new StatsLoader(StatisticsActivity.this, new StatsLoader.StatsViewListener() {
						@Override
						public void onViewReady(View view)
						{
							runOnUiThread(new Thread(){
								@Override
								public void run()
								{
									mainContainer.removeAllViews();
									mainContainer.addView(view);
								}
							});
						}
					});
					// Option 0 is for a finished session. Otherwise the option is 1 for an active
					// session and 2 for one that is neither finished nor active.
					if (appStorage.getUserSession().isFinished())
					{
						statsView.setDisplayOptions(0, true);
					}
					else
					{
						statsView.setDisplayOptions((appStorage.getUserSession().isActive()) ? 1 : 2, true);
					}
					statsView.redraw(playLive);	
				} catch (Exception e) {
					logException(e);
				}
			}
		});
	}

	private void applyHeaderLayout() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				headingLayout.getLayoutParams().height = scaleHeightPx(44);
				headingLayout.setPadding(0, 0, scaleWidthPx(16), 0);
				LinearLayout linearLayout = findViewById(R.id.backborder);
				linearLayout.setPadding(scaleWidthPx(16), 0, 0, 0);
				linearLayout.getLayoutParams().height = scaleWidthPx(44);
				linearLayout.getLayoutParams().width = scaleWidthPx(44);
				linearLayout.setOnClickListener(StatisticsActivity.this);
				backIcon.getLayoutParams().width = scaleWidthPx(12);
				backIcon.getLayoutParams().height = scaleWidthPx(20);
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(18));
				titleText.setTypeface(appStorage.getFonts().titleTypeface);
				// The title is filled with the session's last word through the stats_for format
				// string.
				titleText.setText(getString(R.string.stats_for, appStorage.getUserSession().getLastWord()));
			}
		});
	}

	@Override
	public void logScreenView(String customImpressionName) {
		// Only the "movetoPreviousScreen" tag has an effect: it finishes the screen with the
		// reverse slide. Any other name is ignored.
		switch (customImpressionName) {
		case "movetoPreviousScreen":
			finish();
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
			break;
		}
	}

	@Override
	public void applyOrientationSetting() {
		try {
			// Landscape is forced only when the stored mode is LAND and the device is not an Arc
			// device. An Arc device with LAND therefore falls through to unspecified, as do null
			// prefs and any other mode. Exceptions are logged rather than thrown.
			if (prefs != null && prefs.getDisplayMode().equalsIgnoreCase(GameConstants.OrientationMode.LAND.name()) && 
					isArcDevice() == false) {	
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);	
			} else if (prefs!=null && prefs.getDisplayMode().equalsIgnoreCase(GameConstants.OrientationMode.PORT.name())) { 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);				
			}
		} catch (Exception e) {
			logException(e);
		}		
	}

	@Override
	public void init() {
		if (isFirstLaunch) {
			applyHeaderLayout();
			loadStatsView();
			onGameMessage(TrackingScreen.STATS_SCREEN.getLabel());
		} 
		// Unlike the first-launch block, this registration runs on every init call when not in
		// live play.
		if (playLive == false)
		{
			registerGameCallbacks();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
		case R.id.backborder:
			goBack();
			break;

		case R.id.rlBottomDialogView:
			// Tapping the bottom dialog area hides it with an animation.
			hideViewWithAnimation(rootLayout);
			break;
		}	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyOrientationSetting();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newstat_info);
		playLive = getIntent().getBooleanExtra("playlive", false);
		applyOrientationSetting();
		mainContainer = findViewById(R.id.rl_main_container);
		headingLayout = findViewById(R.id.rlGamelistHeading);
		backIcon = findViewById(R.id.ivBack);
		backIcon.setOnClickListener(this);
		titleText = findViewById(R.id.ivMirenor);
		rootLayout = findViewById(R.id.rlBottomDialogView);
		rootLayout.setOnClickListener(this);
		contentLayout = findViewById(R.id.llAcceptRmchNotification);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isFirstLaunch = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad manager is fetched only when ads are neither purchased nor disabled, and only
		// once per instance.
		if (!prefs.isAdPurchased() && !GameConstants.isAdsDisabled) {
			if(adManager == null) {
				adManager = InterstitialAdManager.getInstance(this);
			}
		}
	}

	@Override
	public void onKeyPressed(int keyCode, KeyEvent event) {
		switch (keyCode) {	
			case KeyEvent.KEYCODE_BACK:
				// Back first closes a visible bottom dialog; only when the dialog is hidden does
				// it leave the screen. Other keys are ignored.
				if (rootLayout.getVisibility() == View.VISIBLE) {
					hideViewWithAnimation(rootLayout);
				} else {
					goBack();
				}
				break;
		}	
	}

	public void goBack() {
		if (prefs.isAdPurchased() || GameConstants.isAdsDisabled) {
			logScreenView("movetoPreviousScreen");
		} else {
			// If getInstance still yields null, back does nothing and the screen stays open.
			if(adManager == null) {
				adManager = InterstitialAdManager.getInstance(this);
			}
			if(adManager != null) {
				adManager.showInterstitialOrProceed("movetoPreviousScreen");
			}
		}
	}
}
