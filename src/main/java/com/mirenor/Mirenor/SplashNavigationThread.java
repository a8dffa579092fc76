/*
 * Runs as a Runnable posted to the UI thread. When ads are purchased or disabled it opens the next
 * screen at once; otherwise it shows an app-open ad, and AdCompletionListener opens the screen
 * when the ad completes.
 */
package com.mirenor.Mirenor;

import com.mirenor.ads.AppOpenAdManager;

import app.common.GameConstants;

class SplashNavigationThread extends Thread {
    final SplashActivity activity;
    final boolean loggedIn;

    SplashNavigationThread(SplashActivity activity, boolean loggedIn) {
        this.activity = activity;
        this.loggedIn = loggedIn;
    }

    @Override
    public void run() {
        if (activity.prefs.isAdPurchased() || GameConstants.isAdsDisabled) {
            activity.openNextScreen(loggedIn);
        } else {
            AppOpenAdManager.getInstance().showAd(activity,
                    new AdCompletionListener(this));
        }
    }
}
