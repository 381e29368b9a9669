/*
 * Static helpers that split file names at their last dot and URL paths at "/info", mostly
 * returning null or an empty string on bad input.
 */
package app.util;

import android.net.Uri;

public class FileNameUtils {

    public FileNameUtils() {
    }

    public static String getPathPrefix(String url) {
        try {
            // Keeps what precedes the first "/info", so path "/books/info/x" gives "books"; a path
            // of just "/info" splits to no pieces and a null path is caught, both yielding "".
            String[] splitsPrefix = Uri.parse(url).getPath().split("/info");
            if (splitsPrefix.length > 0) {
                return splitsPrefix[0].replaceFirst("/", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getExtension(String filename) {
        if (filename != null) {
            if (filename.contains(".")) {
                // The returned extension keeps its dot, and index > 0 rejects names like
                // ".hidden", so "a.tar.gz" gives ".gz".
                int index = filename.lastIndexOf(".");
                if (index > 0 && index < filename.length()) {
                    return filename.substring(index);
                }
            }
        }
        return null;
    }

    public static String stripExtension (String str) {
        // Throws if str has no dot, since lastIndexOf then returns -1.
        return str.substring(0, str.lastIndexOf("."));
    }

    public static String replaceExtension(String filename, String newExtension) {
        if (filename != null) {
            if (filename.contains(".")) {
                int index = filename.lastIndexOf(".");
                if (index > 0 && index < filename.length()) {
                    return filename.substring(0, index) + newExtension;
                }
            }
        }
        return null;
    }
}
