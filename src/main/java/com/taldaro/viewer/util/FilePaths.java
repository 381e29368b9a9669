/*
 * Builds file paths for page note images and audio recordings. It joins a directory string from
 * GlobalState with page numbers, ids and extensions. The directory strings are used as they are,
 * with no separator added between them and the file name.
 */
package com.taldaro.viewer.util;

import com.taldaro.viewer.GlobalState;

public class FilePaths {
    public static String pageImagePath(int pageNum) {
        return GlobalState.getPageNotesDir() + pageNum + ".png";
    }

    /**
     * For example, page 3 with id 42 gives the recording directory followed by page_3_42.m4a.
     */
    public static String recordingPath(int pageNum, long id) {
        return pagePath(pageNum, id, ".m4a");
    }

    public static String pagePath(int pageNum, long id, String ext) {
        return GlobalState.getRecordingDir() + "page_" + pageNum + "_" + id + ext;
    }

    public static String namedRecordingPath(String name) {
        return GlobalState.getRecordingDir() + name + ".m4a";
    }

    public static String previewImagePath(int pageNum) {
        return GlobalState.getPageNotesDir() + "preview_" + pageNum + ".png";
    }

    public static String newRecordingPath(int pageNum) {
        // Uses the current time in milliseconds as the id, so two calls for the same page within
        // one millisecond give the same path.
        return FilePaths.recordingPath(pageNum, System.currentTimeMillis());
    }
}
