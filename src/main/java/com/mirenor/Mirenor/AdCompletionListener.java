/*
 * Callback for the app-open ad that, when the ad completes, opens the splash's next screen using
 * the thread's stored loggedIn flag.
 */
package com.mirenor.Mirenor;

import com.mirenor.ads.AppOpenAdManager;

class AdCompletionListener implements AppOpenAdManager.OnCompleteCallback {

    final SplashNavigationThread navigationThread;

    AdCompletionListener(SplashNavigationThread thread) {
        this.navigationThread = thread;
    }

    @Override
    public void onComplete() {
        navigationThread.activity.openNextScreen(navigationThread.loggedIn);
    }
}
