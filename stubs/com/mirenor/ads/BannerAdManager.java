// Stand-in for the app's banner ad manager (absent from the tree): no banner is ever served, so none is shown.
package com.mirenor.ads;

import android.app.Activity;
import android.view.ViewGroup;

public class BannerAdManager {
    private static BannerAdManager instance;

    private BannerAdManager() {
    }

    public static synchronized BannerAdManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    /** There is no banner to place, so the screen's ad slot stays empty. */
    public void attachTo(ViewGroup container) {
    }

    public void load() {
    }

    public void loadBannerAd() {
    }

    public void destroy() {
        instance = null;
    }
}
