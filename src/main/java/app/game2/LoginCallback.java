/*
 * Handles the outcome of the login started by FacebookHelper.connect. On success it makes a /me
 * request with the new token and hands the response to MeCallback, which reads this object's
 * helper and flags. On cancel or error it hides the loading dialog when no game listener is
 * registered, fails the refresh callback, and fails the game listener only when notifyListener is
 * set.
 */
package app.game2;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

/**
 * Login result handler used by FacebookHelper.connect.
 */
class LoginCallback implements FacebookCallback<LoginResult> {
    /**
     * Supplies the activity, flags and fetch methods used here and by MeCallback.
     */
    final FacebookHelper helper;
    /**
     * connect's notify value: it gates the game listener's onFailure here, and the friend fetch
     * and onSuccess in MeCallback.
     */
    final boolean notifyListener;
    /**
     * connect's refreshStats value: MeCallback tells and then clears the refresh callback only
     * when this is set.
     */
    final boolean updateStats;

    LoginCallback(FacebookHelper helper, boolean notifyListener,
            boolean updateStats) {
        this.helper = helper;
        this.notifyListener = notifyListener;
        this.updateStats = updateStats;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        String token = loginResult.getAccessToken()
                .getToken();
        AccessToken.setCurrentAccessToken(
                AccessToken.getCurrentAccessToken());
        // The /me request for the new token. MeCallback receives this object so that it can use
        // the same flags.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(), new MeCallback(this));

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        if (SessionManager.getInstance(helper.activity).getGameListener() == null) {
            helper.activity.hideLoadingDialogOnUi();
        }
        if (SessionManager.getInstance(helper.activity).getRefreshCallback() != null) {
            SessionManager.getInstance(helper.activity).getRefreshCallback()
                    .onFailure();
        }
        if (notifyListener
                && SessionManager.getInstance(helper.activity).getGameListener() != null) {
            SessionManager.getInstance(helper.activity).getGameListener().onFailure(false);
        }
    }

    /**
     * Reads nothing from the error, so MeCallback can pass null to reuse this failure path.
     */
    @Override
    public void onError(FacebookException error) {
        if (SessionManager.getInstance(helper.activity).getGameListener() == null) {
            helper.activity.hideLoadingDialogOnUi();
        }
        if (SessionManager.getInstance(helper.activity).getRefreshCallback() != null) {
            SessionManager.getInstance(helper.activity).getRefreshCallback()
                    .onFailure();
        }
        if (notifyListener
                && SessionManager.getInstance(helper.activity).getGameListener() != null) {
            SessionManager.getInstance(helper.activity).getGameListener().onFailure(false);
        }
    }

}
