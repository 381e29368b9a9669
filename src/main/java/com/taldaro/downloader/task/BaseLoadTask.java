/*
 * Prepares a batch of downloads on a background thread and reports the outcome on the UI thread.
 * Subclasses supply the entries through buildItems() and decide how a bid is queued through
 * enqueueDownload(). For each entry, doInBackground() looks up a running record and a saved record
 * in the store and picks an ItemStatus. It copies saved fields where needed and records the status
 * by bid. It then inserts and queues the entry if it is new, an update or changed. onPostExecute()
 * reads the same status map to post bus events, show a single low-space dialog or show failure
 * messages.
 */
package com.taldaro.downloader.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.taldaro.AppResources;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;
import com.taldaro.util.DialogUtils;

import app.core.BusProvider;
import app.core.ModelHolders;

import network.NetworkInfo;
import device.StorageInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseLoadTask extends AsyncTask<Void, Integer, ArrayList<DownloadEntry>> {

    private final WeakReference<Context> contextRef;
    private final HashMap<String, BaseLoadTask.ItemStatus> statusMap;
    /**
     * Sampled once in the constructor; if false, doInBackground returns null without building
     * anything.
     */
    private final boolean online;
    /**
     * Stays false unless doInBackground reaches its end with a non-empty list, so an offline run,
     * a failed build and an empty build all show the failure dialog.
     */
    private boolean succeeded = false;

    public BaseLoadTask(Context context) {
        contextRef = new WeakReference<>(context);
        statusMap = new HashMap<>();
        online = NetworkInfo.isConnected(context);
    }

    protected abstract ArrayList<DownloadEntry> buildItems() throws InstantiationException;

    protected abstract void enqueueDownload(String bid);

    public enum ItemStatus {
        download, update, active, finished, changed, stored, noSpace, unknown
    }

    /**
     * Checks in a fixed order: a running record first, then a saved record, then free space.
     * Status 4 on the running record gives finished, otherwise active; status 4 on the saved
     * record gives changed, otherwise update.
     */
    private BaseLoadTask.ItemStatus resolveStatus(DownloadEntry target, DownloadEntry active, DownloadEntry stored) {
        if (active != null) {
            return ((4 == active.status)
                    ? BaseLoadTask.ItemStatus.finished
                    : BaseLoadTask.ItemStatus.active);
        }

        if (stored != null) {
            return (4 == stored.status)
                    ? BaseLoadTask.ItemStatus.changed
                    : BaseLoadTask.ItemStatus.update;
        }

        return hasFreeSpace(getContext(), target.storage, target.totalSize)
                ? BaseLoadTask.ItemStatus.download
                : BaseLoadTask.ItemStatus.noSpace;
    }

    // A download needs three times its size free on the chosen storage.
    protected static boolean hasFreeSpace(Context context, int saveTo, long requiredSize) {
        // Example: a 100 MB download needs more than 300 MB free; any storage value other than 0
        // or 1 counts as no space.
        switch (saveTo) {
            case 0:
                return StorageInfo.getInternalFreeSpace() > 3f * requiredSize;

            case 1:
                return StorageInfo.getExternalFreeSpace(context) > 3f * requiredSize;

            default:
                return false;
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    protected Context getContext() {
        return contextRef.get();
    }

    /**
     * Returns null for a bid that doInBackground did not record.
     */
    protected BaseLoadTask.ItemStatus getStatus(String bid) {
        return statusMap.get(bid);
    }

    @Override
    protected ArrayList<DownloadEntry> doInBackground(Void... params) {
        if (!online) {
            return null;
        }

        ArrayList<DownloadEntry> items;
        DownloadStore store = DownloadStore.getInstance(contextRef.get());

        try {
            items = buildItems();
        } catch (InstantiationException e) {
            succeeded = false;
            return null;
        }

        if (items == null || items.size() <= 0) {
            return items;
        }

        // Entries sharing a bid share one map slot, so onPostExecute reads the status of the last
        // such entry.
        for (DownloadEntry target : items) {
            DownloadEntry running = store.findDownload(target.bid);
            DownloadEntry stored = store.getDownloadById(target.bid);
            BaseLoadTask.ItemStatus status = resolveStatus(target, running, stored);
            statusMap.put(target.bid, status);

            switch (status) {
                // Continues a saved download: takes the saved source, storage, file list and
                // progress, and sets status 1.
                case update:
                    target.xml = stored.xml;
                    target.storage = stored.storage;
                    target.fileList = stored.fileList;
                    target.downloaded = stored.downloaded;
                    target.status = 1;
                    break;
                // The saved record had status 4: marks the entry complete, with downloaded equal
                // to totalSize and no file list.
                case changed:
                    target.xml = stored.xml;
                    target.storage = stored.storage;
                    target.fileList = null;
                    target.downloaded = target.totalSize;
                    target.status = 4;
                    break;
                default:
                    break;
            }

            if (status == BaseLoadTask.ItemStatus.download
                    || status == BaseLoadTask.ItemStatus.update
                    || status == BaseLoadTask.ItemStatus.changed) {
                // noSpace, active, finished and unknown entries are neither stored nor queued.
                store.insertIfAbsent(target);
                enqueueDownload(target.bid);
            }
        }

        succeeded = true;
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<DownloadEntry> result) {
        Context context = contextRef.get();
        // Offline runs show both the network toast and the failure dialog, since succeeded is
        // still false.
        if (result == null || result.size() <= 0) {
            if (!online) {
                Toast.makeText(context, AppResources.StringIds.networkUnavailable, Toast.LENGTH_LONG).show();
            }
            if (!succeeded) {
                DialogUtils.createDialog(context,
                        AppResources.StringIds.downloadPrepareFailed, AppResources.StringIds.dialogConfirm,
                        (di, which) -> dismissDialog(di, which)).show();
            }
            return;

        }

        boolean noSpaceAlerted = false;

        for (DownloadEntry download : result) {
            BaseLoadTask.ItemStatus status = getStatus(download.bid);
            switch (status) {
                case download:
                case update:
                    BusProvider.post(new ModelHolders.RecordHolders.CountedLabel(download.bid, download.status));
                    BusProvider.post(new ModelHolders.RecordHolders.RecordWrapper(download));
                    break;

                case noSpace:
                    // Only the first noSpace entry shows the dialog, however many entries lack
                    // space.
                    if (!noSpaceAlerted) {
                        DialogUtils.createDismissDialog(context,
                                AppResources.StringIds.downloadNoSpace, AppResources.StringIds.dialogConfirm).show();
                        noSpaceAlerted = true;
                    }
                    break;

                case finished:
                    // The already-downloaded toast appears only for a single-entry batch.
                    if (result.size() == 1) {
                        Toast.makeText(context, AppResources.StringIds.alreadyDownloaded, Toast.LENGTH_LONG).show();
                    }
                    break;

                case changed:
                    BusProvider.post(new ModelHolders.RecordHolders.CountedLabel(download.bid, 4));
                    break;

                default:
                    break;

            }
        }

    }
}
