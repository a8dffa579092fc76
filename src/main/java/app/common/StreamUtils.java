/*
 * Static helpers that copy all bytes between streams and close a stream while ignoring failures.
 */
package app.common;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static void copy(InputStream input, OutputStream output) {
        // Any error ends the copy silently.
        try {
            byte[] buffer = new byte[1024];
            while (true) {
                // Only count bytes are written, since a read may fill part of the buffer; -1 means
                // end.
                int count = input.read(buffer, 0, buffer.length);
                if (count == -1) {
                    break;
                }
                output.write(buffer, 0, count);
            }
        } catch (Exception ignore) {
        }
    }

    /** Closes a stream that may be null; a failure to close is dropped. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignore) {
            }
        }
    }
}
