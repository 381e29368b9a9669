/*
 * Holds a settable static limit, 10 by default, and maps a media path to the extension used for
 * its protected copy.
 */
package com.taldaro.crypto;

import app.util.FileNameUtils;

import com.taldaro.util.MediaUtils;

public class FileExtensions {

    private static int limit = 10;

    public static int getLimit() {
        return limit;
    }

    public static void setLimit(int limit) {
        FileExtensions.limit = limit;
    }

    public static String extensionFor(String localPath) {
        // Later checks win. Audio gives .apf and anything else .ipf, a video path then switches to
        // .vpf, and a path MediaUtils reports as zip gets .zip regardless.
        String ext = MediaUtils.isAudioFile(localPath) ? ".apf" : ".ipf";
        ext = MediaUtils.isVideoFile(localPath) ? ".vpf" : ext;
        return FileNameUtils.replaceExtension(localPath, MediaUtils.isZipFile(localPath) ? ".zip" : ext);
    }

}
