package app.util;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Folder and file helpers on plain path strings.
 */
public class DirectoryRegistry {

    /**
     * Creates the folder and any missing parents. An existing folder is left as it is.
     */
    public static void createDirectory(String path) {
        new File(path).mkdirs();
    }

    /**
     * Deletes everything inside the folder and keeps the folder itself.
     */
    public static void clearDirectory(String path) {
        File directory = new File(path);
        if (directory.isDirectory()) {
            try {
                FileUtils.cleanDirectory(directory);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the folder with everything inside it. A missing path is ignored.
     */
    public static void deleteDirectory(String path) {
        if (path != null) {
            FileUtils.deleteQuietly(new File(path));
        }
    }

    /**
     * Deletes one file. A null or missing path is ignored.
     */
    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The absolute paths of the folder's entries in name order, or null when the folder cannot be
     * listed.
     */
    public static String[] listFiles(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return null;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        Arrays.sort(paths);
        return paths;
    }

    /**
     * Writes the whole stream to the file, creating missing parent folders and replacing an
     * existing file. The stream is closed.
     */
    public static void writeToFile(String path, InputStream in) throws IOException {
        FileUtils.copyInputStreamToFile(in, new File(path));
    }
}
