/*
 * Keeps two independent websocket connections, a global one and a play-live one, behind one lazily
 * created shared instance. connect builds a JSON login payload, URL-encodes it into the query
 * string of the matching endpoint, creates the matching socket subclass and starts it. Each
 * subclass passes open, message and error events to the listener stored for its connection. On
 * close it waits an exponentially growing delay on the main thread before calling onClosed, and
 * skips the call when the close reason is LOGOUT, which is the reason disconnect sends. Outgoing
 * game messages go only through the play-live socket, and only while it is open.
 */
package com.mirenor.playlive;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.mirenor.Mirenor.MainActivity;
import app.common.GameConstants;

import java.net.URI;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class PlayLiveConnection {

    /**
     * disconnect sends the LOGOUT name as the close reason, and both onClose handlers compare
     * against it case-insensitively so a requested logout does not notify the listener.
     */
    public enum CloseReason {
        LOGOUT
    }

    /**
     * Wire values for the "action" field of JSON messages; they are sent exactly as written, so
     * mixed cases such as "REMATCH" and "TTL" against lowercase ones must be kept.
     */
    public enum Action {
        LOGIN("login"),
        START_NEW_GAME("startnewgame"),
        HOST_GAME("hostagame"),
        GET_HOSTED_GAME("gethostedgames"),
        ADD_HOSTED_GAME("addhostedgame"),
        JOIN_HOST_GAME("joinhostedgame"),
        DELETE_HOST_GAME("deletehostedgame"),
        GAMEFEED("gamefeed"),
        DELETE_GAME("deletegame"),
        REMATCH("REMATCH"),
        MOVE("move"),
        SWAP("swap"),
        PASS("pass"),
        RESIGN("resign"),
        TTL("TTL"),
        CHAT("gamechat"),
        FEEDBACK("userfeedback"),
        ACCEPT_REMATCH("acceptmatch"),
        CANCEL_MATCH("cancelmatch"),
        GET_STATS("getstats"),
        GET_TOP_BINGO("gettopnbingos"),
        GET_H2H_STATS("geth2hstats"),
        GET_CHANGE_RATING_Ck("chkratingchng"),
        GET_NOTIFICATION("wssntf"),
        LEAVE_HOSTED_GAME("leavehostedgame");

        String value = null;
        Action(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Shared instance returned by getInstance; reset sets it back to null so the next getInstance
     * call builds a new one.
     */
    private static PlayLiveConnection instance;

    /**
     * Static and overwritten on every getInstance call, so getAppVersion reads whichever context
     * was passed last.
     */
    private static Context context;

    private WebSocketClient globalSocket;
    private WebSocketClient playLiveSocket;

    private final String fallbackVersion = "90";
    private boolean enabled = true;

    /**
     * Each counter goes up once per close of its socket and back to zero on open; it sets the
     * backoff delay before onClosed is delivered.
     */
    private int globalRetryCount = 0;
    private int playLiveRetryCount = 0;

    private ConnectionListener globalListener;
    private ConnectionListener playLiveListener;


    public PlayLiveConnection() {

    }

    /**
     * Stores the given context even when the instance already exists, then creates the instance on
     * first use only.
     */
    public static PlayLiveConnection getInstance(Context context) {
        PlayLiveConnection.context = context;
        if (instance == null) {
            instance = new PlayLiveConnection();
        }
        return instance;
    }

    /**
     * Get and return the app version
     *
     * @return Installed app version code
     */
    public static int getAppVersion() {
        // Returned when there is no context yet or when the package lookup throws.
        String version = "90";
        try {
            if (context != null) {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                version = pInfo.versionCode + "";

            }
        } catch (Exception e) {
            // noop
        }
        // Parsing cannot fail here because the string is either the literal or an int versionCode.
        return Integer.parseInt(version);
    }

    /**
     * Clears only the static reference; this object and any sockets it holds are left as they are.
     */
    public void reset() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Routes events of the global connection to globalListener and resets or advances
     * globalRetryCount.
     */
    class GlobalSocket extends WebSocketClient {
        public GlobalSocket(URI serverUri) {
            super(serverUri);
        }

        @Override
        public void onOpen(ServerHandshake serverHandshake) {
            System.out.println("!--!MyWebSocketGlobalClient.onOpen");
            globalRetryCount = 0;
            if (globalListener != null) {
                globalListener.onOpen();
            }
        }

        @Override
        public void onMessage(String message) {
            System.out.println("!--!MyWebSocketGlobalClient.onMessage message: " + message);

            if (globalListener != null) {
                globalListener.onMessage(message);
            }
        }

        @Override
        public void onClose(int code, final String reason, boolean remote) {
            System.out.println("!--!MyWebSocketGlobalClient.onClose");

            // Backoff in minutes is 2 to the power of the retry count, capped at exponent 6: first
            // close gives 2 minutes (120000 ms), third gives 8, the sixth and later give 64
            // minutes.
            globalRetryCount++;
            long intervalMs = TimeUnit.MINUTES.toMillis((long)
                    Math.pow(2.0, Math.min(6, globalRetryCount)));

            // Posted to the main looper so onClosed runs on the UI thread; a null reason also
            // suppresses the callback, not only LOGOUT.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (globalListener != null && reason != null
                            && !reason.equalsIgnoreCase(CloseReason.LOGOUT.name())) {
                        globalListener.onClosed();
                    }
                }
            }, intervalMs);
        }

        @Override
        public void onError(Exception ex) {
            System.out.println("!--!MyWebSocketGlobalClient.Error " + ex.getMessage());
            if (globalListener != null) {
                globalListener.onError();
            }
        }
    }

    /**
     * Same event routing as GlobalSocket, but uses playLiveListener and its own
     * playLiveRetryCount, so the two backoffs grow independently.
     */
    class PlayLiveSocket extends WebSocketClient {

        public PlayLiveSocket(URI serverUri) {
            super(serverUri);
        }

        @Override
        public void onOpen(ServerHandshake serverHandshake) {
            System.out.println("!--!MyWebSocketPlayLiveClient.onOpen");
            playLiveRetryCount = 0;
            if (playLiveListener != null) {
                playLiveListener.onOpen();
            }
        }

        @Override
        public void onMessage(String message) {
            System.out.println("!--!MyWebSocketPlayLiveClient.onMessage message: " + message);
            if (playLiveListener != null) {
                playLiveListener.onMessage(message);
            }
        }

        @Override
        public void onClose(int code, final String reason, boolean remote) {
            System.out.println("!--!MyWebSocketPlayLiveClient.onClose");

            // Same 2, 4, 8 up to 64 minute schedule as the global socket, counted separately.
            playLiveRetryCount++;
            long intervalMs = TimeUnit.MINUTES.toMillis((long)
                    Math.pow(2.0, Math.min(6, playLiveRetryCount)));

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playLiveListener != null && reason != null
                            && !reason.equalsIgnoreCase(CloseReason.LOGOUT.name())) {
                        playLiveListener.onClosed();
                    }
                }
            }, intervalMs);
        }

        @Override
        public void onError(Exception ex) {
            System.out.println("!--!MyWebSocketPlayLiveClient.Error " + ex.getMessage());
            if (playLiveListener != null) {
                playLiveListener.onError();
            }
        }
    }

    /**
     * Replaces the listener and socket reference for the chosen connection, then starts
     * connecting. Any JSON, encoding or URI exception is logged and no socket is started. Only the
     * global login carries "altntf".
     */
    public void connect(boolean isGlobalScoket, ConnectionListener listener) {

        try {
            JSONObject jsonMsg = new JSONObject();

            jsonMsg.put("action", Action.LOGIN.getValue());
            jsonMsg.put("guid", GameConstants.pendingTarget);
            jsonMsg.put("uuid", GameConstants.pendingMessage);
            jsonMsg.put("ver", String.valueOf(getAppVersion()));
            jsonMsg.put("device", "AP");
            jsonMsg.put("channel",  "lxls");

            if (isGlobalScoket) {
                globalListener = listener;
                // indicate the alternate notification to server
                jsonMsg.put("altntf", "y");

                // The whole JSON login is sent as the single "params" query value, so it must be
                // URL-encoded to survive characters such as quotes and braces.
                String auth = URLEncoder.encode(jsonMsg.toString(), "UTF-8");
                String finalUrl = "wss://live.tilegame.example/svccon?params=" + auth;

                URI uri = new URI(finalUrl);
                globalSocket = new GlobalSocket(uri);

                // For wss the default SSL socket factory is installed; if that fails the error is
                // printed and connect is still attempted.
                if (uri.getScheme().equalsIgnoreCase("wss")) {
                    try {
                        SSLContext sslContext = SSLContext.getDefault();
                        globalSocket.setSocketFactory(sslContext.getSocketFactory());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The library connects on its own thread and returns at once, so isOpen2 may still
                // be false right after this call; readiness is signalled through onOpen.
                globalSocket.connect();
            } else {
                playLiveListener = listener;

                String auth = URLEncoder.encode(jsonMsg.toString(), "UTF-8");
                String finalUrl = "wss://live.tilegame.example/live?params=" + auth;

                URI uri = new URI(finalUrl);
                playLiveSocket = new PlayLiveSocket(uri);

                if (uri.getScheme().equalsIgnoreCase("wss")) {
                    try {
                        SSLContext sslContext = SSLContext.getDefault();
                        playLiveSocket.setSocketFactory(sslContext.getSocketFactory());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                playLiveSocket.connect();
            }
        } catch (Exception ex) {
            MainActivity.logException(ex);
        }
    }

    /**
     * Closes with the normal closure code 1000 and the LOGOUT reason, which stops onClosed from
     * being delivered; it does nothing when the socket is not open.
     */
    public void disconnect(boolean isGlobalScoket) {
        try {
            if (isOpen2(isGlobalScoket)) {
                if(isGlobalScoket) {
                    globalSocket.close(1000, CloseReason.LOGOUT.name());
                }
                else {
                    playLiveSocket.close(1000, CloseReason.LOGOUT.name());
                }
            }
        } catch (Exception ex) {
            MainActivity.logException(ex);
        }
    }

    /**
     * True only when the chosen socket exists and its underlying connection reports open.
     */
    public boolean isOpen2(boolean isGlobalScoket) {
        boolean status = false;
        if (isGlobalScoket) {
            if (globalSocket != null && globalSocket.getConnection().isOpen()) {
                status = true;
            }
        } else {
            if (playLiveSocket != null && playLiveSocket.getConnection().isOpen()) {
                status = true;
            }
        }
        return status;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sends on the play-live socket only; the message is dropped without notice when that socket
     * is not open.
     */
    public void send(JSONObject obj){
        try {
            if (isOpen2(false)) {
                playLiveSocket.send(obj.toString());
            }
        } catch (Exception ex) {
            MainActivity.logException(ex);
        }
    }

    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * Callbacks come from the socket thread for onOpen, onMessage and onError, but from the main
     * thread for onClosed.
     */
    public interface ConnectionListener {
        void onOpen();
        void onClosed();
        void onMessage(String msg);
        void onError();
    }

}
