/*
 * Thin wrappers over Commons IO that close streams quietly, optionally on a new thread, and read
 * files or streams whole into memory, printing the error and returning null on IOException.
 */
package app.util;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    public static void closeStreamAsync(final InputStream stream, boolean async) {

        if (async) {
            // With async true the method returns before the close happens, and each call starts a
            // new thread.
            new Thread(() -> closeStreamNow(stream)).start();
        } else {
            closeStream(stream);
        }
    }

    public static void closeStream(InputStream stream) {
        IOUtils.closeQuietly(stream);
    }

    private static void closeStreamNow(final InputStream stream) {
        IOUtils.closeQuietly(stream);
    }

    public static byte[] readFile(File file) {

        try {
            return FileUtils.readFileToByteArray(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readStreamBytes(InputStream stream) {

        try {
            // Reads to the end of the stream but leaves it open, so the caller must still close
            // it, for example with closeStream.
            return IOUtils.toByteArray(stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readFileFromPath(String path) {
        return readFile(new File(path));
    }

    public static String readStreamString(InputStream stream) {

        try {
            // Decodes with the platform default charset.
            return IOUtils.toString(stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
