/*
 * Routes book download requests from the app to DownloadService over a bound Messenger, and
 * adjusts stored download statuses at startup. enqueueDownload sends an entry at once when the
 * service is running and bound. Otherwise it queues the entry in pendingDownloads, starts and
 * binds the service, and onServiceConnected drains the queue once the Messenger exists. Stopping a
 * book sends a cancel message, marks the record in DownloadStore and announces the change on the
 * event bus. Subclasses supply the bus handlers for cancel, start and remove events.
 */
package com.taldaro;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.core.BusProvider;
import app.core.ModelHolders;

import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;
import com.taldaro.downloader.DownloadService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends Application implements ServiceConnection {
    /**
     * Set in onServiceConnected and cleared on disconnect; while it is null, sendServiceMessage
     * drops messages without error.
     */
    private Messenger messenger = null;
    /**
     * Holds entries requested before the service was bound; they are sent in insertion order once
     * it connects.
     */
    private ArrayList<DownloadEntry> pendingDownloads = new ArrayList<>();

    /**
     * Bind downloader service.
     */
    private void bindDownloadService() {
        Intent intent = new Intent(this, DownloadService.class);
        // Flag 0 binds without creating the service, which is why enqueueDownload also starts it.
        bindService(intent, this, 0);
    }

    /**
     * Send pending downloads. This is called after service is connected.
     */
    private void sendPendingDownloads() {
        while (pendingDownloads != null && pendingDownloads.size() > 0) {
            // Removing from index 0 keeps the first-requested order; message type 10000 is the
            // same one enqueueDownload uses for a direct send.
            sendServiceMessage(10000, pendingDownloads.remove(0));
        }
    }

    private void pauseUnfinishedDownloads() {
        // At startup, moves every stored entry with status 3 to status 5, the status
        // stopBookDownload also writes.
        List<DownloadEntry> downloadEntries = DownloadStore.getInstance(this).getByStatus(3);
        for (DownloadEntry downloadEntry: downloadEntries) {
            if (downloadEntry != null) {
                DownloadStore.getInstance(this).updateStatus(downloadEntry.bid, 5);
            }
        }
    }

    private void requeueDownloads() {
        // Likewise moves every entry with status 9 to status 10.
        List<DownloadEntry> warning = DownloadStore.getInstance(this).getByStatus(9);
        for (DownloadEntry warningEntry: warning) {
            if (warningEntry != null) {
                DownloadStore.getInstance(this).updateStatus(warningEntry.bid, 10);
            }
        }
    }

    /**
     * Return true if there is any pending downloads.
     *
     * @return true if there is any pending download
     */
    private boolean hasPendingDownloads() {
        return pendingDownloads != null && pendingDownloads.size() > 0;
    }

    /**
     * Send service message to perform operations, like download, cancel downloads, etc.
     *
     * @param type type of message
     * @param data data to send
     */
    private void sendServiceMessage(int type, Object data) {
        if (messenger != null) {
            try {
                messenger.send(Message.obtain(null, type, data));
            } catch(RemoteException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Start downloader service.
     */
    private void startDownloadService() {
        Intent intent = new Intent(this, DownloadService.class);
        startService(intent);
    }

    /**
     * Unbind download service.
     */
    private void unbindDownloadService() {
        unbindService(this);
    }

    protected void stopBookDownload(String bid) {
        if (DownloadService.isBound()) {
            // The service is sent the bid's hashCode, not the bid itself, under message type
            // 10001.
            sendServiceMessage(10001, bid.hashCode());
        }

        // The store update and the bus post run even when the service is not bound.
        DownloadStore.getInstance(getBaseContext()).updateStatus(bid, 5);
        BusProvider.post(new ModelHolders.RecordHolders.CountedLabel(bid, 5));
    }

    protected void enqueueDownload(DownloadEntry downloadEntry) {
        if (DownloadService.isRunning() && DownloadService.isBound()) {
            sendServiceMessage(10000, downloadEntry);
        } else {
            pendingDownloads.add(downloadEntry);

            if (!DownloadService.isRunning()) {
                startDownloadService();
            }

            if (!DownloadService.isBound()) {
                bindDownloadService();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (DownloadService.isRunning()) {
            bindDownloadService();
        }

        pauseUnfinishedDownloads();
        requeueDownloads();

        StoragePaths.initPaths(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Assigned before draining, since sendServiceMessage skips sending while messenger is
        // null.
        messenger = new Messenger(service);

        if (hasPendingDownloads()) {
            sendPendingDownloads();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        messenger = null;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (DownloadService.isRunning()) {
            unbindDownloadService();
        }
    }

    @Subscribe
    public abstract void onCancelDownload(ModelHolders.ModelWrappers.NameWrapper wrapper);

    @Subscribe
    public abstract void onStartDownload(ModelHolders.ModelWrappers.DatabaseRecordWrapper wrapper);

    @Subscribe
    public abstract void onRemoveDownload(ModelHolders.ModelWrappers.TitleWrapper wrapper);
}
