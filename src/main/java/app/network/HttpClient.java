package app.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * JSON over HTTP(S) for the game server. A request carries the JSON text in the form field "json"
 * (a POST body, or the query of a GET); the reply body is parsed as a JSON object. Every call returns null on any
 * failure (no connection, a status other than 200, an empty or non-JSON body), and the callers
 * retry on null.
 */
public class HttpClient {
    private static final int TIMEOUT_MILLIS = 20000;

    /**
     * Keeps the server's cookies for the whole process. Safe to call from every activity.
     */
    public static synchronized void initialize(Context context) {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

    /**
     * Legacy endpoints; every caller passes compress false, and the JSON goes as it is.
     */
    public static JSONObject post(boolean compress, String url, JSONObject json) {
        try {
            return parse(send(url, "json=" + URLEncoder.encode(json.toString(), "UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject postJson(boolean compress, String url, JSONObject json) {
        return post(compress, url, json);
    }

    public static JSONObject request(boolean compress, String url, JSONObject json) {
        return post(compress, url, json);
    }

    public static JSONObject fetchJson(boolean compress, String url, JSONObject json) {
        return post(compress, url, json);
    }

    public static JSONObject sendRequest(boolean compress, String url, JSONObject json) {
        return post(compress, url, json);
    }

    public static JSONObject requestJsonWithFlag(boolean compress, String url, JSONObject json) {
        return post(compress, url, json);
    }

    /**
     * API endpoints (".../api/user?" and the like), sent uncompressed.
     */
    public static JSONObject postJson(String url, JSONObject json) {
        return post(false, url, json);
    }

    public static JSONObject request(String url, JSONObject json) {
        return post(false, url, json);
    }

    public static JSONObject requestApi(String url, JSONObject json) {
        return post(false, url, json);
    }

    public static JSONObject requestJson(String url, JSONObject json) {
        return post(false, url, json);
    }

    /**
     * A GET carrying the JSON in the query: the URL ends with "?", the field "json" is appended.
     */
    public static JSONObject get(String url, JSONObject json) {
        try {
            return parse(send(url + "json=" + URLEncoder.encode(json.toString(), "UTF-8"), null));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A plain GET; returns the body as text, or null on failure.
     */
    public static String get(String url) {
        return send(url, null);
    }

    /**
     * POSTs the form body when one is given, else GETs. Returns the body of a 200 reply, else null.
     */
    private static String send(String url, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept-Encoding", "gzip");
            if (form != null) {
                byte[] body = form.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            if ("gzip".equalsIgnoreCase(connection.getHeaderField("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static JSONObject parse(String reply) {
        try {
            if (reply != null && reply.trim().length() > 0) {
                return new JSONObject(reply);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
