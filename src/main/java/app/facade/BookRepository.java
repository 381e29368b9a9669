/*
 * Static entry points that hand book work to download tasks and to the DownloadStore singleton,
 * holding no state of their own. The two start methods build a RemoteLoadTask or a LocalLoadTask
 * from the given list and root directory and call execute() on it. The read and update methods
 * fetch DownloadStore.getInstance(context) on every call and pass their arguments through
 * unchanged.
 */
package app.facade;

import android.content.Context;

import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;
import com.taldaro.downloader.model.CandidateBook;
import com.taldaro.downloader.task.LocalLoadTask;
import com.taldaro.downloader.task.RemoteLoadTask;

import java.util.List;

public class BookRepository {

    /**
     * Each call creates and executes a new task, so calling twice with the same list starts two
     * tasks.
     */
    public static void startDownloads(Context context, List<CandidateBook> entries, int rootDir) {
        new RemoteLoadTask(context, entries, rootDir).execute();
    }

    public static void startBookDownloads(Context _context, List<String> names, int rootDir) {
        new LocalLoadTask(_context, names, rootDir).execute();
    }

    /**
     * The list order is whatever getAllByCreated returns.
     */
    public static List<DownloadEntry> getAllBooks(Context context) {
        return DownloadStore.getInstance(context).getAllByCreated();
    }

    /**
     * A missing id gives whatever findDownload returns; ThumbnailUtil.countThumbnails treats a
     * null from that same call as an unknown book.
     */
    public static DownloadEntry getBook(Context context, String bid) {
        return DownloadStore.getInstance(context).findDownload(bid);
    }

    /** update access info of a download. */
    public static void saveBook(Context context, String uid, String bid,
                                String examCategory, boolean withRegisteredAccess) {
        DownloadStore.getInstance(context).updateAccessInfo(uid, bid, examCategory, withRegisteredAccess);
    }

}
