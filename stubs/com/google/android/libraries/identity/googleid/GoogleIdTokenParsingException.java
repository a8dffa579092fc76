// Stand-in for Google ID's failure to read a token credential from its data.
package com.google.android.libraries.identity.googleid;

public class GoogleIdTokenParsingException extends Exception {
    public GoogleIdTokenParsingException(String message) {
        super(message);
    }
}
