/*
 * Runs one background sync at a time for download entries that carry a non-empty expiry value,
 * reporting through toasts and bus signals. startSync checks the network and any running task,
 * collects the entries, starts a watchdog DialogTimer, then runs UsableBookSync on the thread
 * pool. Each way a sync ends (a result, a failure, the timer firing or cancelSync) posts a
 * SyncSignal, and the task's callbacks cancel the timer.
 */
package com.taldaro.container.bookshelf.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;
import app.facade.BookRepository;
import network.NetworkInfo;
import com.taldaro.container.data.UsableBook;
import com.taldaro.container.rest.request.content.UsableBookSync;
import com.taldaro.container.util.DialogTimer;
import com.taldaro.database.DownloadEntry;
import com.taldaro.eplis.R;

import java.util.ArrayList;
import java.util.List;

public class UsableBookSyncManager {
    /**
     * Replaced on every started sync; its RUNNING status blocks a second start and is what
     * cancelSync checks.
     */
    private UsableBookSync syncTask;
    private DialogTimer syncTimer;


    private static List<DownloadEntry> filterSyncable(Context context) {
        List<DownloadEntry> source = BookRepository.getAllBooks(context);
        List<DownloadEntry> result = new ArrayList<>();

        for (DownloadEntry item : source) {
            if (!TextUtils.isEmpty(item.expired)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Run by the timer when it fires; cancels the task if one exists before reporting failure.
     */
    private void onSyncFailed(Context context) {
        if (syncTask != null) {
            syncTask.cancel(true);
        }

        Toast.makeText(context, R.string.sync_failed_message, Toast.LENGTH_LONG).show();
        BusProvider.post(new BookshelfArgs.SyncSignal());
    }

    public void cancelSync() {
        // Does nothing unless the task is running, so a finished or never-started sync posts no
        // signal.
        if (syncTask != null && syncTask.getStatus() == AsyncTask.Status.RUNNING) {
            syncTask.cancel(true);
            if (syncTimer != null) {
                syncTimer.cancel();
            }
            BusProvider.post(new BookshelfArgs.SyncSignal());
        }
    }

    public void startSync(Context context) {
        boolean isNetworkAvailable = NetworkInfo.isNetworkAvailable(context);
        if (!isNetworkAvailable) {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            return;
        }

        if (syncTask != null && syncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Toast.makeText(context, R.string.sync_progress_message, Toast.LENGTH_LONG).show();
            return;
        }

        List<DownloadEntry> itemsToSync = filterSyncable(context);
        // With nothing to sync, the method returns without a toast or signal.
        if (itemsToSync.isEmpty()) {
            return;
        }

        Toast.makeText(context, R.string.sync_start_message, Toast.LENGTH_LONG).show();
        BusProvider.post(new BookshelfArgs.RefreshSignal());

        DialogTimer.FinishFlag finishFlag = new DialogTimer.FinishFlag();
        // The timeout argument is 120 * 1000 = 120000; if no callback cancels the timer first,
        // onSyncFailed runs.
        DialogTimer timer = new DialogTimer(finishFlag, 120 * 1000);
        syncTimer = timer;
        syncTask = new UsableBookSync(context, itemsToSync);

        // Run a timer for if something goes wrong
        timer.start(() -> this.onSyncFailed(context));

        // Both callbacks cancel the captured timer; a result posts ReloadSignal and a success
        // toast only when non-empty, yet always ends with SyncSignal.
        syncTask.setListener(new UsableBookSync.OnUsableBookSyncListener() {
            @Override
            public void onSyncBook(List<UsableBook> books) {
                timer.cancel();
                if (books != null && !books.isEmpty()) {
                    BusProvider.post(new BookshelfArgs.ReloadSignal());
                    Toast.makeText(context, R.string.sync_success_message, Toast.LENGTH_LONG).show();
                }
                BusProvider.post(new BookshelfArgs.SyncSignal());
            }

            @Override
            public void onFailed() {
                timer.cancel();
                Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                BusProvider.post(new BookshelfArgs.SyncSignal());
            }
        });

        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
