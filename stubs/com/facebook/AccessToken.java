// Stand-in for the Facebook SDK's access token. The account is named by system properties: fb.user.id and fb.token
// (both needed), fb.user.name (the profile name). They are read at first use, as the SDK reads its cached token, and at
// each login; with them unset nobody is signed in.
package com.facebook;

public final class AccessToken {
    static final String USER_ID_PROPERTY = "fb.user.id";
    static final String USER_NAME_PROPERTY = "fb.user.name";
    static final String TOKEN_PROPERTY = "fb.token";
    /** A long-lived token lasts 60 days. */
    private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static AccessToken current;
    private static boolean currentRead;

    private final String token;
    private final String userId;
    private final long expires;

    AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
        this.expires = System.currentTimeMillis() + LIFETIME_MS;
    }

    /** The token of the account that the settings name, or null when they name none. */
    public static AccessToken fromSettings() {
        String token = System.getProperty(TOKEN_PROPERTY);
        String userId = System.getProperty(USER_ID_PROPERTY);
        return token != null && userId != null ? new AccessToken(token, userId) : null;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        if (!currentRead) {
            current = fromSettings();
            currentRead = true;
        }
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = getCurrentAccessToken();
            current = accessToken;
        }
        if (old != accessToken) {
            AccessTokenTracker.notifyChanged(old, accessToken);
        }
    }

    public static boolean isCurrentAccessTokenActive() {
        AccessToken accessToken = getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
