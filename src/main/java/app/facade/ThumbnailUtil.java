package app.facade;

import android.content.Context;

import com.taldaro.StoragePaths;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;
import com.taldaro.cleanup.BookDeleteTask;

import java.io.File;
import java.util.List;

import app.util.DirectoryRegistry;

/**
 * /bookId/thumbnail directory contains all the thumbnail files.
 */
public class ThumbnailUtil {

    /**
     * Starts with a slash, so it is appended straight to the book directory path without adding a
     * separator.
     */
    public static final String THUMBNAIL_PATH = "/thumbnail/t_0001.ipf";

    /**
     * Starts a background task for the given downloads.
     * @param context to access resources, store other data.
     * @param zips downloads handed to the task.
     */
    public static void generateThumbnails(Context context, List<DownloadEntry> zips) {
        // Hands the list to BookDeleteTask and returns once it is started; no result comes back
        // through this method.
        new BookDeleteTask(context, zips).execute();
    }

    /** get path of the first thumbnail file, or an empty string if it is missing or empty. */
    public static String getThumbnailPath(Context context, String bid) {
        // A zero-length file is treated like a missing one, so callers get an empty string in both
        // cases.
        File file = new File(StoragePaths.getBookFilePathById(context, bid) + THUMBNAIL_PATH);
        return file.exists() && file.length() != 0 ?
                StoragePaths.getBookFilePathById(context, bid) + THUMBNAIL_PATH : "";

    }

    public static int countThumbnails(Context context, String bookId) {
        DownloadEntry entry = DownloadStore.getInstance(context).findDownload(bookId);
        // A book with no download record counts as 0 even if files exist on disk.
        if (entry == null) {
            return 0;
        }
        String path = StoragePaths.getBookFilePath(entry) + "/thumbnail";
        File file = new File(path);

        // Gives 0 when the directory is missing or list() returns null. Every entry in the
        // directory is counted, not only thumbnail files.
        return !file.exists() ? 0 : file.list() != null && file.list().length != 0 ? file.list().length : 0;
    }

    /** check if the entry exist in the local storage. */
    public static boolean isDownloaded(Context context, String bid) {
        return DirectoryRegistry.exists(StoragePaths.getBookFilePathById(context, bid));
    }

    /**
     * change the root storage directory.
     * @param rootDir the new root directory.
     */
    public static void removeBook(Context context, int rootDir) {
        // Only forwards rootDir to StoragePaths and deletes no files itself.
        StoragePaths.updateRootDir(context, rootDir);
    }

}
