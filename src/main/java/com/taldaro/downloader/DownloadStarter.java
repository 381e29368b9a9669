package com.taldaro.downloader;

import android.content.Context;

import app.util.FileNameUtils;
import app.util.UrlUtils;

import com.taldaro.StoragePaths;
import com.taldaro.database.DownloadEntry;

public class DownloadStarter {

    /**
     * Unpacks the task's main archive into the task folder.
     *
     * @param context Context
     * @param task    Task being unpacked
     * @return Whether the unpacking is succeeded or not.
     */
    public static boolean unpackTask(Context context, DownloadEntry task) {
        // The main archive is the file named in task.xml. It sits in, and is extracted into, the
        // book's folder (root + bid).
        String location = StoragePaths.getRootDir(task.storage) + task.bid;
        String fileName = UrlUtils.getFileNameFromUrl(task.xml);
        String filePath = location + "/" + fileName;
        ArchiveExtractor extractor = new ArchiveExtractor(context, filePath, location, 1);
        return extractor.extract();
    }

    /**
     * Unpacks the downloaded file to a folder with the same name of the file.
     *
     * @param context Context
     * @param task    Task being unpacked
     * @param zip     the zip file URL
     * @return Whether the unpacking is succeeded or not.
     */
    public static boolean unpackTaskWithName(Context context, DownloadEntry task, String zip) {
        String location = StoragePaths.getRootDir(task.storage) + task.bid;
        String fileName = UrlUtils.getFileNameFromUrl(zip);
        String filePath = location + "/" + fileName;
        // Extracts into a folder named after the archive without its extension. For example,
        // bid/audio.zip goes into bid/audio.
        String dirPath = location + "/" +
                FileNameUtils.stripExtension(UrlUtils.getFileNameFromUrl(zip));
        ArchiveExtractor extractor = new ArchiveExtractor(context, filePath, dirPath, 2);
        return extractor.extract();
    }
}
