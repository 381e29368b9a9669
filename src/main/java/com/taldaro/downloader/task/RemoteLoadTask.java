/*
 * Turns a list of remote candidates into download entries while a counting dialog tracks progress.
 * Each candidate needs an http or https URL; its file size is fetched, and the URL becomes the
 * single item in the file list. The dialog is shown in onPreExecute, advanced by publishProgress
 * during buildItems, and dismissed after the base class has reported results. After that, a toast
 * flags unknown sizes, and a bus event is posted when any entry lacked space.
 */
package com.taldaro.downloader.task;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.taldaro.AppResources;
import com.taldaro.database.DownloadEntry;
import com.taldaro.downloader.model.CandidateBook;

import app.core.BusProvider;
import app.core.LinkParts;
import app.dialog.ProgressCountDialog;
import app.util.FileSizeReader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RemoteLoadTask extends BaseLoadTask {

    private final List<CandidateBook> items;
    private final int category;
    private final ProgressCountDialog progressDialog;

    public RemoteLoadTask(Context context, List<CandidateBook> items, int category) {
        super(context);
        this.items = items;
        // The dialog total equals the candidate count, which matches the final progress value when
        // every candidate builds.
        progressDialog = new ProgressCountDialog(context, "Preparing Download", items.size());
        this.category = category;
    }

    /**
     * Cleared in the background by any entry whose size comes back zero or negative, and read in
     * onPostExecute.
     */
    private boolean allSized = true;

    private boolean hasNoSpaceItem(ArrayList<DownloadEntry> downloads) {
        for (DownloadEntry download : downloads) {
            BaseLoadTask.ItemStatus status = getStatus(download.bid);
            if (status.equals(BaseLoadTask.ItemStatus.noSpace)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches bids ignoring case, returning the first match or null.
     */
    private CandidateBook findItem(String bid) {
        for (CandidateBook item : items) {
            if (item.bid.equalsIgnoreCase(bid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * "v" in any case gives 4; null, empty, "e" and any other value give 0.
     */
    private int kindCodeOf(String contentType) {
        if (!TextUtils.isEmpty(contentType) && !contentType.equalsIgnoreCase("e")) {
            if (contentType.equalsIgnoreCase("v")) {
                return 4;
            }
        }
        return 0;
    }

    @Override
    protected void enqueueDownload(String bid) {
        CandidateBook item = findItem(bid);
        // Candidates with no sale type are not queued.
        if (item != null && !TextUtils.isEmpty(item.saleType)) {
            BusProvider.post(new LinkParts.KeyValuePair(bid, item.saleType));
        }

    }

    @Override
    protected ArrayList<DownloadEntry> buildItems() throws InstantiationException {
        ArrayList<DownloadEntry> downloads = new ArrayList<>();
        int index = 0;
        for (CandidateBook item : items) {
            DownloadEntry download = new DownloadEntry();
            download.type = kindCodeOf(item.contentType);
            download.status = 1;
            download.bid = item.bid;
            download.bidHash = download.bid.hashCode();
            download.title = item.title;
            download.author = item.author;
            download.xml = item.downloadUrl;
            download.bookCover = item.coverUrl;
            download.expired = item.expiredDate;
            download.storage = category;
            download.accessCode = item.classcode;
            // Set only when the sale type is "c", ignoring case.
            download.fromCodeGenerator = item.saleType != null && item.saleType.equalsIgnoreCase("c");

            download.isZip = true;
            String url = item.downloadUrl;
            if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                LinkedList<String> urls = new LinkedList<>();
                download.fileList = urls;
                urls.add(url);

                // Get file size
                download.totalSize = FileSizeReader.getFileSize(url);
            } else {
                // A single URL that is not http or https aborts the whole batch: the base class
                // catches this, returns null and shows the failure dialog.
                throw new InstantiationException();
            }

            downloads.add(download);

            if (download.totalSize <= 0) {
                allSized = false;
            }
            publishProgress(++index);
        }
        return downloads;
    }

    @Override
    protected void onPostExecute(ArrayList<DownloadEntry> downloads) {
        super.onPostExecute(downloads);

        // The base class reports results first; only then is the progress dialog dismissed.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (!allSized) {
            Toast.makeText(getContext(), AppResources.StringIds.fileSizeUnavailable, Toast.LENGTH_LONG).show();
        }

        // A null list covers offline and failed builds, for which no status was recorded.
        if (downloads != null && hasNoSpaceItem(downloads)) {
            BusProvider.post(new LinkParts.EmptyPart());
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }
}
