/*
 * Turns a list of local book paths into download entries by reading each path with BookInfo, and
 * queues a bid by posting its key on the bus. Paths whose BookInfo is not valid are skipped.
 */
package com.taldaro.downloader.task;

import android.annotation.SuppressLint;
import android.content.Context;

import com.taldaro.database.DownloadEntry;
import com.taldaro.viewer.util.BookInfo;

import app.core.BusProvider;
import app.core.LinkParts;

import java.util.ArrayList;
import java.util.List;

public class LocalLoadTask extends BaseLoadTask {

    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final List<String> paths;
    private final int category;

    public LocalLoadTask(Context context, List<String> paths, int category) {
        super(context);
        this.context = context;
        this.paths = paths;
        this.category = category;
    }

    @Override
    protected void enqueueDownload(String bookKey) {
        BusProvider.post(new LinkParts.LabelPart(bookKey));
    }

    @Override
    protected ArrayList<DownloadEntry> buildItems() {
        ArrayList<DownloadEntry> items = new ArrayList<>();
        int progress = 0;
        for (String bookPath : paths) {
            BookInfo book = new BookInfo(context, bookPath);
            if (book.isValid()) {
                String bookKey = book.getBid();
                DownloadEntry download = new DownloadEntry();

                download.bid = bookKey;
                download.bidHash = bookKey.hashCode();
                download.title = book.getTitle();
                download.author = book.getAuthor();
                download.bookCover = book.getCoverImage();
                download.totalSize = book.getSize();
                download.storage = category;
                // xml holds the local path, and the page list from BookInfo becomes the file list;
                // downloaded starts at 0.
                download.xml = bookPath;
                download.downloaded = 0;
                download.fileList = book.getPageUrls();
                download.fromCodeGenerator = true;

                items.add(download);
            }
            // Progress counts every path, skipped ones included, so the last value equals
            // paths.size().
            publishProgress(++progress);
        }
        return items;
    }
}
