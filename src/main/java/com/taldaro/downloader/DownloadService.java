/*
 * Bound service that receives download and cancel requests as Messenger messages and hands them to
 * a DownloadExecutor created in onCreate. A download request puts the service in the foreground
 * and queues a DownloadTask. The executor calls stopDownloadService once its last task ends.
 * Static running and bound flags let other code check the service state without holding a
 * reference. Removing the app's task from recents cancels all downloads and clears their
 * notifications.
 */
package com.taldaro.downloader;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.taldaro.database.DownloadEntry;

/**
 * The Class DownloadService.
 */
@SuppressLint("HandlerLeak")
public class DownloadService extends Service {

    /**************************************************************************************
     *
     * Static Class Variables
     *
     **************************************************************************************/

    /**
     * A constant indicating download task.
     */
    public final static int MSG_DOWNLOAD = 10000;

    /**
     * A constant indicating cancel task.
     */
    public final static int MSG_CANCEL = 10001;

    /**
     * Indicate whether service is running.
     */
    private static boolean running = false;

    /**
     * Indicate whether service is bound.
     */
    private static boolean bound = false;


    /**************************************************************************************
     *
     * Static Method
     *
     **************************************************************************************/

    public static boolean isBound() {
        return bound;
    }

    public static boolean isRunning() {
        return running;
    }

    /**************************************************************************************
     *
     * Instance Class Variables
     *
     **************************************************************************************/

    /**
     * The thread executor.
     */
    private DownloadExecutor executor;

    /**
     * Handler for {@link Messenger}.
     */
    private Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A Handler built with no looper binds to the thread that creates the service, which
            // is the main thread. These cases therefore run there and only hand work to the pool.
            switch (msg.what) {
                case MSG_DOWNLOAD:
                    // msg.obj must be a DownloadEntry; the task's constructor already records it
                    // as waiting.
                    DownloadTask task = new DownloadTask(getApplicationContext(), (DownloadEntry) msg.obj);
                    // In the foreground while it downloads, so that leaving the app does not stop it;
                    // stopDownloadService takes it out once no task is left.
                    startForeground(MSG_DOWNLOAD, DownloadNotifications.createNotificationBuilder(DownloadService.this,
                            getApplicationInfo().loadLabel(getPackageManager()).toString(),
                            DownloadStatus.STATUS_DOWNLOADING).build());
                    // Starts at once if fewer than two tasks are running; otherwise the task waits
                    // in the executor's queue.
                    executor.execute(task);
                    break;
                case MSG_CANCEL:
                    // msg.obj must be an Integer matching a task's bidHash; an unknown id does
                    // nothing.
                    executor.cancelById((Integer) msg.obj);
                    break;
            }
        }
    });

    /**
     * Stays -1 until onStartCommand runs.
     */
    private int startId = -1;

    /**************************************************************************************
     *
     * Instance Methods
     *
     **************************************************************************************/

    public void stopDownloadService() {
        // Called from afterExecute on a pool thread. stopSelfResult stops the service only when
        // startId is the latest one delivered, so a newer start request keeps it alive.
        stopService(new Intent(this, DownloadService.class));
        stopForeground(true);
        stopSelfResult(startId);
    }

    /*************************************************************************************
     * Overriding
     * {@link Service} Methods
     *************************************************************************************/

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(final Intent intent) {
        // Clients wrap this binder in their own Messenger to send MSG_DOWNLOAD and MSG_CANCEL.
        bound = true;
        return messenger.getBinder();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
        executor = new DownloadExecutor(this);
        running = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        bound = false;
        messenger = null;
        stopForeground(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRebind(final Intent intent) {
        bound = true;
        super.onRebind(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        this.startId = startId;
        // If the process is killed, the system restarts the service and delivers the last start
        // intent again.
        return START_REDELIVER_INTENT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Stops queued and running tasks; a running task ends when its copy loop next sees the
        // stopped status.
        executor.cancelAll();
        running = false;
        bound = false;

        // Clean up all notifications after tasks
        DownloadNotifications.cancelAllNotifications(getBaseContext());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onUnbind(final Intent intent) {
        bound = false;
        // Returning true makes the system call onRebind, not onBind, for the next client.
        return true;
    }
}
