// Stand-in for the app's ad network start-up and consent helper (absent from the tree): it reports ready at once and asks no consent.
package com.mirenor.ads;

import android.app.Activity;
import android.content.Context;

public class AdNetworkInitializer {
    private static AdNetworkInitializer instance;

    public interface InitListener {
        void onInitialized();
    }

    public interface OnInitializedListener {
        void onInitialized();
    }

    private AdNetworkInitializer() {
    }

    public static synchronized AdNetworkInitializer getInstance() {
        if (instance == null) {
            instance = new AdNetworkInitializer();
        }
        return instance;
    }

    public void initialize(Activity activity, InitListener listener) {
        if (listener != null) {
            listener.onInitialized();
        }
    }

    public void initialize2(Activity activity, OnInitializedListener listener) {
        if (listener != null) {
            listener.onInitialized();
        }
    }

    public void configure(Activity activity) {
    }

    public void showConsentIfNeeded(Activity activity) {
    }

    public void showConsentForm(Activity activity) {
    }

    /** No consent region applies here. */
    public boolean isGdprUser(Context context) {
        return false;
    }
}
