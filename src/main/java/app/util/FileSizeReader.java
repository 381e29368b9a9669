package app.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the size of a remote file without downloading it.
 */
public class FileSizeReader {

    /**
     * The Content-Length the server reports for the URL, or -1 when it reports none, answers with
     * another status than 200, or the request fails. Blocks, so it must not run on the main thread.
     */
    public static long getFileSize(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Only the headers are read; disconnecting drops the body. Asking for the plain
            // encoding makes the length that of the bytes a download writes to disk.
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            return connection.getContentLengthLong();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
