package common.io.util.streams;

import java.io.Closeable;
import java.io.IOException;

public class StreamCloser {

    /**
     * Closes without throwing; null is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // the caller has nothing left to do with it
            }
        }
    }
}
