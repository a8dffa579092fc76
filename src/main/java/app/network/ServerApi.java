package app.network;

import android.content.Context;

import org.json.JSONObject;

/**
 * The app's client for the server's API actions. A request is posted through HttpClient on a
 * background thread, and the callback runs on that thread with (reply != null, reply), so a
 * caller may make its own blocking fallback requests from the callback.
 */
public class ServerApi {
    private static ServerApi instance = null;

    public enum ApiAction {
        GAME_FEED_FB("https://fb.wordgame.example/fbgame/engine/mob_gamefeed_v11.php?ver=IPH_4_0"),
        GAME_FEED_LEX_COM("https://emailgame.wordgame.example/new/gamefeed?ver=IPH_4_0"),
        WORD_DEFINITION("https://dictionary.example/engine/dictionary_search.php");

        private final String url;

        ApiAction(String url) {
            this.url = url;
        }

        public String getEndpoint() {
            return url;
        }

        public String getValue() {
            return url;
        }

        public String getPath() {
            return url;
        }
    }

    public interface ApiCallback {
        void onResult(boolean ok, JSONObject reply);
    }

    public static synchronized ServerApi getInstance(Context context) {
        if (instance == null) {
            instance = new ServerApi();
        }
        return instance;
    }

    public static ServerApi get(Context context) {
        return getInstance(context);
    }

    /**
     * With no endpoint the callback gets (false, null) at once.
     */
    public void send(final String endpoint, final JSONObject params, final ApiCallback callback) {
        if (endpoint == null) {
            callback.onResult(false, null);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                JSONObject reply = HttpClient.post(false, endpoint, params);
                callback.onResult(reply != null, reply);
            }
        }).start();
    }

    public void request(String endpoint, JSONObject params, ApiCallback callback) {
        send(endpoint, params, callback);
    }
}
