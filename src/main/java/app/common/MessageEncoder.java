package app.common;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Carries user-typed text to and from the server: URL encoding of the UTF-8 bytes, so the text
 * travels safely inside JSON and query strings. decode is the inverse of encode.
 */
public class MessageEncoder {
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Text that is not validly encoded comes back unchanged.
     */
    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
