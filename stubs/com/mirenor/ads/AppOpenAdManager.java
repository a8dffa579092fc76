// Stand-in for the app's app-open ad manager (absent from the tree): no app-open ad is ever ready, so showAd completes at once.
package com.mirenor.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.LifecycleObserver;

public class AppOpenAdManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private static AppOpenAdManager instance;

    public interface OnCompleteCallback {
        void onComplete();
    }

    private AppOpenAdManager() {
    }

    public static synchronized AppOpenAdManager getInstance() {
        if (instance == null) {
            instance = new AppOpenAdManager();
        }
        return instance;
    }

    public void showAd(Activity activity, OnCompleteCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
