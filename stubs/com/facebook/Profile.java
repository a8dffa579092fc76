// Stand-in for the Facebook SDK's user profile: the signed-in account's id and the name that fb.user.name gives.
package com.facebook;

public final class Profile {
    private static Profile current;
    private static boolean currentRead;

    private final String id;
    private final String name;

    Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The profile of the account that the settings name (see AccessToken), or null when they name none. */
    public static Profile fromSettings() {
        AccessToken accessToken = AccessToken.fromSettings();
        return accessToken != null
                ? new Profile(accessToken.getUserId(), System.getProperty(AccessToken.USER_NAME_PROPERTY)) : null;
    }

    public static synchronized Profile getCurrentProfile() {
        if (!currentRead) {
            current = fromSettings();
            currentRead = true;
        }
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = getCurrentProfile();
            current = profile;
        }
        if (old != profile) {
            ProfileTracker.notifyChanged(old, profile);
        }
    }

    public String getName() {
        return name;
    }
}
