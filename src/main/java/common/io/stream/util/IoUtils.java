package common.io.stream.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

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
