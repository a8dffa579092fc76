/*
 * Completes a connect login once the /me response arrives. It clears the stored token-expire
 * action, resyncs the pin through GooglePinSync when a relogin was requested, and then notifies
 * listeners according to the flags held in LoginCallback. Any exception becomes a call to
 * LoginCallback.onError with a null error, so the listeners get the failure path instead.
 */
package app.game2;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

/**
 * Handles the /me request made after a successful login.
 */
class MeCallback implements GraphRequest.GraphJSONObjectCallback {
    final LoginCallback loginCallback;

    MeCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onCompleted(JSONObject jsonObject,
            GraphResponse response) {
        try {
            if (loginCallback.helper.activity.prefs != null) {
                loginCallback.helper.activity.prefs
                        .setFbTokenExpireAction(Boolean.FALSE);
            }

            if (loginCallback.helper.reloginRequested) {
                new GooglePinSync(loginCallback.helper.activity).syncGooglePin(
                        true,
                        loginCallback.helper.activity.prefs
                                .hasUserCredentials(), true, false);
            }
            // With notifyListener set, an empty download queue starts fetchMeAndFriends, and the
            // game listener gets onSuccess right away, before that fetch completes.
            if (loginCallback.notifyListener) {
                if (loginCallback.helper.activity.appStorage
                        .getDownloadQueue() != null && loginCallback.helper.activity.appStorage
                                .getDownloadQueue().size() == 0) {
                    loginCallback.helper.fetchMeAndFriends();
                }
                if (SessionManager
                        .getInstance(
                                loginCallback.helper.activity)
                        .getGameListener() != null) {
                    SessionManager
                            .getInstance(
                                    loginCallback.helper.activity)
                            .getGameListener().onSuccess();
                }
            }
            // The refresh callback is told once and then cleared, so a later refresh is not sent
            // to it.
            if (loginCallback.updateStats && SessionManager
                    .getInstance(loginCallback.helper.activity)
                    .getRefreshCallback() != null) {
                SessionManager
                        .getInstance(loginCallback.helper.activity)
                        .getRefreshCallback().onRefresh();
                SessionManager
                        .getInstance(loginCallback.helper.activity)
                        .setRefreshCallback(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loginCallback.onError(null);
        }
    }

};
