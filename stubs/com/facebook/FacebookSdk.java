// Stand-in for the Facebook SDK's set-up: it has nothing to set up, so it is ready from the start.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return true;
    }

    public static void sdkInitialize(Context context) {
    }
}
