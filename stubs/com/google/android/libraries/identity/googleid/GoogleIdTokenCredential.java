// Stand-in for Google ID's token credential: the account id, its ID token and given name, read from a credential's data.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

public final class GoogleIdTokenCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    public static final String BUNDLE_KEY_ID = "id";
    public static final String BUNDLE_KEY_ID_TOKEN = "id_token";
    public static final String BUNDLE_KEY_GIVEN_NAME = "given_name";

    private final String id;
    private final String idToken;
    private final String givenName;

    private GoogleIdTokenCredential(String id, String idToken, String givenName) {
        this.id = id;
        this.idToken = idToken;
        this.givenName = givenName;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) throws GoogleIdTokenParsingException {
        String id = data.getString(BUNDLE_KEY_ID);
        String idToken = data.getString(BUNDLE_KEY_ID_TOKEN);
        if (id == null || idToken == null) {
            throw new GoogleIdTokenParsingException("The credential data holds no Google ID token");
        }
        return new GoogleIdTokenCredential(id, idToken, data.getString(BUNDLE_KEY_GIVEN_NAME));
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getGivenName() {
        return givenName;
    }
}
