// Stand-in for the app's push-messaging token wrapper (absent from the tree): the token is the system property standin.pushToken, else "".
package app.services;

import android.app.Activity;

import app.common.SuccessCallback;

public class Analytics {
    private Analytics() {
    }

    public static void initialize(Activity activity) {
    }

    public static void requestToken(Activity activity, SuccessCallback callback) {
        callback.onSuccess(System.getProperty("standin.pushToken", ""));
    }
}
