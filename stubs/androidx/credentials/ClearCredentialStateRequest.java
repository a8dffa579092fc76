// Stand-in for the Credential Manager's request to forget the signed-in account.
package androidx.credentials;

public final class ClearCredentialStateRequest {
}
