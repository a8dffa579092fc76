package com.mirenor.facebook;

/**
 * Constants used for Facebook.
 */
public class Const {

    public static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";

    public static final String FB_STATUS = "connected";

    public static final String LOGIN = "oauth";

    // Intent parameters names constants
    public static final String TOKEN = "access_token";
    /**
     * Seconds. FacebookLogin multiplies this by 1000 and adds it to the current time.
     */
    public static final String EXPIRES = "expires_in";
    public static final String SINGLE_SIGN_ON_DISABLED = "service_disabled";

    // Used to identify activity result
    public static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;

    // Answer to resolved single-sign on login error
    public static final int FORCE_DIALOG_AUTH = -1;

    public static final String FQL_BASE_URL = "https://api.facebook.com/method/fql.query";
    public static final String GRAPH_BASE_URL = "https://graph.facebook.com/";
    public static final String FQL_RESTSERVER_URL = "https://api.facebook.com/restserver.php";
    /**
     * Both rest server constants hold the same URL.
     */
    public static final String GRAPH_RESTSERVER_URL = "https://api.facebook.com/restserver.php";

    /**
     * The Dialog Base URL
     */
    public static final String DIALOG_BASE_URL = "https://m.facebook.com/dialog/";

    /**
     * The Login Success url.
     */
    public static final String REDIRECT_URI = "fbconnect://success";

    public static final String CANCEL_URI = "fbconnect://cancel";

    /**
     * The extended permissions.
     */
    public static final String[] PERMISSIONS = new String[] {"email"};

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms. The l suffixes keep the product in long arithmetic.
     */
    public static long REFRESH_TOKEN_BARRIER = 1000l * 60l * 60l * 24l;	// one day
}
