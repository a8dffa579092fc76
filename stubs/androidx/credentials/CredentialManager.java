// Stand-in for the Credential Manager's Google sign-in: no account picker; the Google account is the one that the
// system properties google.id and google.token name (both needed; google.name gives its given name). With none named,
// getting a credential fails as it does with no account on the device.
package androidx.credentials;

import android.content.Context;
import android.os.Bundle;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

public class CredentialManager {
    private CredentialManager() {
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public GetCredentialResponse getCredential(Context context, GetCredentialRequest request)
            throws GetCredentialException {
        String id = System.getProperty("google.id");
        String idToken = System.getProperty("google.token");
        if (request.getCredentialOptions().isEmpty() || id == null || idToken == null) {
            throw new GetCredentialException("No credentials available");
        }
        Bundle data = new Bundle();
        data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID, id);
        data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, idToken);
        data.putString(GoogleIdTokenCredential.BUNDLE_KEY_GIVEN_NAME, System.getProperty("google.name"));
        return new GetCredentialResponse(
                new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data));
    }

    /** The account comes from the settings at each request, so there is no sign-in state to clear. */
    public void clearCredentialState(ClearCredentialStateRequest request) throws ClearCredentialException {
    }
}
