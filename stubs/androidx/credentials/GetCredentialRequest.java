// Stand-in for the Credential Manager's request: the kinds of credential asked for.
package androidx.credentials;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;

import java.util.ArrayList;
import java.util.List;

public final class GetCredentialRequest {
    private final List<GetGoogleIdOption> credentialOptions;

    private GetCredentialRequest(List<GetGoogleIdOption> credentialOptions) {
        this.credentialOptions = credentialOptions;
    }

    List<GetGoogleIdOption> getCredentialOptions() {
        return credentialOptions;
    }

    public static final class Builder {
        private final List<GetGoogleIdOption> credentialOptions = new ArrayList<>();

        public Builder addCredentialOption(GetGoogleIdOption credentialOption) {
            credentialOptions.add(credentialOption);
            return this;
        }

        public GetCredentialRequest build() {
            return new GetCredentialRequest(new ArrayList<>(credentialOptions));
        }
    }
}
