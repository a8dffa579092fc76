// Stand-in for the Facebook SDK's Graph request. No Graph server is reached: a request is answered from the account that
// the settings name (see AccessToken): "me" or its id gives its id and name, "me/friends" and "me/invitable_friends"
// give empty lists. Any other token is refused, any other path is unknown.
package com.facebook;

import android.os.Bundle;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET,
                response -> callback.onCompleted(
                        response.getJSONObject() != null ? response.getJSONObject().optJSONArray("data") : null,
                        response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new GraphRequestBatch(this).executeAsync();
    }

    public static void executeBatchAsync(GraphRequest... requests) {
        new GraphRequestBatch(requests).executeAsync();
    }

    /** Answers the request and hands the answer to its callback. */
    void complete() {
        GraphResponse response = answer();
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    private GraphResponse answer() {
        AccessToken account = AccessToken.fromSettings();
        if (accessToken == null || accessToken.isExpired() || account == null
                || !account.getToken().equals(accessToken.getToken())) {
            return new GraphResponse(null, new FacebookRequestError(FacebookRequestError.Category.LOGIN_RECOVERABLE,
                    "Error validating access token"));
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if (path.equals("me") || path.equals(account.getUserId())) {
                // Without a fields parameter the user comes with its default fields, id and name.
                String fields = parameters != null ? parameters.getString("fields") : null;
                JSONObject user = new JSONObject().put("id", account.getUserId());
                if (fields == null || Arrays.asList(fields.replace(" ", "").split(",")).contains("name")) {
                    user.put("name", System.getProperty(AccessToken.USER_NAME_PROPERTY));
                }
                return new GraphResponse(user, null);
            }
            if (path.equals("me/friends") || path.equals("me/invitable_friends")) {
                return new GraphResponse(new JSONObject().put("data", new JSONArray()), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(FacebookRequestError.Category.OTHER, e.getMessage()));
        }
        return new GraphResponse(null, new FacebookRequestError(FacebookRequestError.Category.OTHER,
                "Unknown path components: /" + path));
    }
}
