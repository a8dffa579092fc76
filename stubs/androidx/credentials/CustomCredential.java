// Stand-in for the Credential Manager's custom credential: a type name and the data of that type.
package androidx.credentials;

import android.os.Bundle;

public final class CustomCredential {
    private final String type;
    private final Bundle data;

    public CustomCredential(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Bundle getData() {
        return data;
    }
}
