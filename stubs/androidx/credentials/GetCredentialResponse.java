// Stand-in for the Credential Manager's response: the credential that was got.
package androidx.credentials;

public final class GetCredentialResponse {
    private final CustomCredential credential;

    GetCredentialResponse(CustomCredential credential) {
        this.credential = credential;
    }

    public CustomCredential getCredential() {
        return credential;
    }
}
