package com.taldaro.downloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.core.BusProvider;
import app.core.ModelHolders.RecordHolders.CountedLabel;
import app.core.ModelHolders.RecordHolders.TimedLabel;
import app.util.DirectoryRegistry;
import app.util.FileSizeReader;
import app.util.StreamUtils;
import app.util.UrlUtils;

import org.apache.commons.io.IOUtils;

import com.taldaro.AppResources;
import com.taldaro.StoragePaths;
import com.taldaro.crypto.FileExtensions;
import com.taldaro.crypto.HeaderMarker;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;

import device.StorageInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Class DownloadTask.
 */
public class DownloadTask implements Runnable {

    private DownloadEntry task;

    private Context context;

    private NotificationCompat.Builder notificationBuilder;

    private DownloadLocks wakeLocks;

    private DownloadStore database;

    /**
     * Message 0 reports progress every 480 ms while downloading; message 1 shows a toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        // Kept per task. The handler uses the looper of the thread that creates the task, which is
        // the service's main-thread handler.
        private long lastNotifyTime = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The loop stops posting itself once the status leaves DOWNLOADING or progress
                    // reaches 1000.
                    if (task.status == DownloadStatus.STATUS_DOWNLOADING) {
                        if (calculateProgress() < 1000) {
                            int progressValue = calculateProgress();
                            // The notification and database write happen at most every 3 s. The
                            // bus event goes out every 480 ms.
                            if (System.currentTimeMillis() - lastNotifyTime > 3000) {
                                DownloadNotifications.notifyProgress(
                                        context,
                                        task.bidHash,
                                        notificationBuilder,
                                        progressValue / 10,
                                        progressValue);
                                lastNotifyTime = System.currentTimeMillis();
                                database.updateDownloaded(task.bid, task.downloaded);
                            }
                            BusProvider.post(new TimedLabel(task.bid, task.downloaded, progressValue));
                            sendEmptyMessageDelayed(0, 480);
                        }
                    }
                    break;
                case 1:
                    // arg1 is a string resource id. A Toast needs a looper, which is why it is
                    // posted here.
                    Toast.makeText(context, msg.arg1, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Instantiates a new books download task and do some initial work.
     *
     * @param context  the context
     * @param task the task
     */
    public DownloadTask(Context context, DownloadEntry task) {
        this.context = context;
        this.task = task;
        this.database = DownloadStore.getInstance(context);
        this.wakeLocks = new DownloadLocks();

        // Runs when the task is submitted, so the database shows WAITING before a thread picks the
        // task up.
        updateStatus(DownloadStatus.STATUS_WAITING);
    }

    /*************************************************************************************
     *
     * Instance Methods
     *
     *************************************************************************************/

    /**
     * Updates the status of the task.
     *
     * @param type Download status
     */
    private void updateStatus(int type) {
        // The in-memory status changes first, so observers of the bus see the new value. Codes not
        // listed below are only persisted.
        task.status = type;
        database.updateStatus(task.bid, type);

        switch (type) {
            case DownloadStatus.STATUS_FAILED:
            case DownloadStatus.STATUS_STOPPED:
                // Stays silent if the builder is still null (stopped before start), because
                // notifyError returns early.
                DownloadNotifications.notifyError(
                        context,
                        task.bidHash,
                        task.status,
                        notificationBuilder,
                        calculateProgress()
                );
                BusProvider.post(new CountedLabel(task.bid, task.status));
                break;
            case DownloadStatus.STATUS_COMPLETE:
                DownloadNotifications.notifyComplete(
                        context,
                        task.bidHash,
                        task.type,
                        task.bid,
                        notificationBuilder
                );
                BusProvider.post(new CountedLabel(task.bid, task.status));
                break;
            case DownloadStatus.STATUS_DOWNLOADING:
                DownloadNotifications.notifyDefault(context, task.bidHash, notificationBuilder);
                BusProvider.post(new CountedLabel(task.bid, DownloadStatus.STATUS_DOWNLOADING));
                break;
            case DownloadStatus.STATUS_UNPACKING:
                DownloadNotifications.notifyStatus(context, task.bidHash, task.status, notificationBuilder);
                BusProvider.post(new CountedLabel(task.bid, task.status));
                break;
            case DownloadStatus.STATUS_WAITING:
                BusProvider.post(new CountedLabel(task.bid, task.status));
                break;
        }
    }

    /**
     * Copies the stream into a file.
     *
     * @param stream The input stream
     * @param file   The file stream
     * @return true if the entire stream was copied, false otherwise.
     * @throws IOException on read or write failure
     */
    private boolean copyStream(InputStream stream, RandomAccessFile file) throws IOException {
        byte[] data = new byte[8192];
        BufferedInputStream in = new BufferedInputStream(stream);
        int count = 0;
        // The stop check runs after each read. A chunk read after a stop is dropped and the method
        // returns false.
        while ((count = in.read(data)) != -1 && !isCancelled()) {
            file.write(data, 0, count);
            // Counts bytes across all files of the task, not per file.
            task.downloaded += count;
        }
        StreamUtils.closeStreamAsync(in, true);
        // True only when end of stream was reached.
        return count == -1;
    }

    /**
     * Checks whether an URL is completely downloaded to a file, by comparing the
     * size reported for the URL with the given size.
     *
     * @param url          The target
     * @param expectedSize The size
     * @return Whether the size of the file downloaded matches that of the URL.
     */
    private boolean isFileComplete(String url, long expectedSize) {
        // Used on HTTP 416. The file is complete if the size reported for the URL equals the local
        // length.
        long fileSize = FileSizeReader.getFileSize(url);
        return (fileSize == expectedSize);
    }

    /**
     * Download a file into a {@code file}, with up to three retries.
     *
     * @param url  The url of the target file.
     * @param file Where to write the downloaded content.
     * @param pos  At what position to write the content (for resume).
     * @return true if the download is successful, false otherwise.
     * @throws IOException On I/O exception
     */
    private boolean downloadWithRetry(String url, RandomAccessFile file,long pos) throws IOException {
        boolean success = false;
        int retryCount = 0;
        // Where the file's content begins: pos bytes before the resume point.
        long start = file.getFilePointer() - pos;
        do {
            URL source = new URL(DownloadUrls.getDownloadUrl(context, url));
            HttpURLConnection connection = (HttpURLConnection) source.openConnection();
            try {
                // Resumes from pos. A 206 reply carries only the rest of the file, a 200 reply all of it.
                connection.setRequestProperty("Range", "bytes=" + pos + "-");
                connection.setConnectTimeout(120 * 1000);
                connection.setReadTimeout(120 * 1000);
                connection.connect();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK
                        || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The server ignored the range and sends the whole file again.
                        file.seek(start);
                    }
                    if (connection.getContentLength() != 0) {
                        success = copyStream(connection.getInputStream(), file);
                    } else {
                        success = true;
                    }
                } else if (responseCode == 416) {
                    success = this.isFileComplete(url, pos);
                }
            } finally {
                connection.disconnect();
            }

            if (success) {
                return true;
            } else {
                retryCount++;
            }
        } while (retryCount < 4);
        return success;
    }

    /**
     * Process a download queue.
     */
    private void processQueue() {
        String dir = StoragePaths.getRootDir(task.storage);
        // A failed file stays at the head of the list. The loop ends because the failure sets
        // FAILED, which isActiveStatus rejects.
        while (task.fileList != null && task.fileList.size() > 0) {
            if (!isActiveStatus())
                break;

            String source = task.fileList.element();
            String fileName = UrlUtils.getFileNameFromUrl(source);
            String target;
            // Zip files are stored flat in the book folder. Other files keep the directory path
            // from their URL.
            if (task.isZip) {
                String fullPath = dir + task.bid;
                target = fullPath + File.separator + fileName;
            } else {
                String folder = UrlUtils.getDirectoryPath(source);
                String path = dir + task.bid + folder;
                DirectoryRegistry.createDirectory(path);
                target = path + FileExtensions.extensionFor(fileName);
            }

            RandomAccessFile rf = null;
            try {
                rf = new RandomAccessFile(target, "rw");
                boolean isImage = HeaderMarker.isImagePath(target);
                // The resume offset comes from what already exists on disk.
                long pos = HeaderMarker.seekPastMarker(rf, rf.length(), isImage);
                boolean success = downloadWithRetry(source, rf, pos);
                IOUtils.closeQuietly(rf);
                this.onDownloadFinished(success, source, target);
            } catch (IOException e) {
                if (rf != null) IOUtils.closeQuietly(rf);
                updateStatus(DownloadStatus.STATUS_FAILED);
                long available = StorageInfo.getInternalFreeSpace();
                // Warns when free space is below twice the total size. For example, a 300 MB task
                // warns under 600 MB free.
                if (available < task.totalSize * 2) {
                    Message.obtain(progressHandler, 1, AppResources.StringIds.lowStorageMessage, 0).sendToTarget();
                }
            }
        }
    }

    /**
     * Calculate task progress. The return value ranges between 0 and 1000.
     *
     * @return the progress from 0 to 1000
     */
    private int calculateProgress() {
        long progress = 0;
        if (task.totalSize > 0) {
            // Done in long arithmetic. For example, 1,234,567 of 2,469,134 bytes gives 500. Values
            // over 1000 are clamped, and an unknown size of 0 gives 0.
            progress = task.downloaded * 1000 / task.totalSize;
            return Math.min(1000, (int) progress);
        }
        return 0;
    }


    /*************************************************************************************
     *
     * Requests
     *
     *************************************************************************************/

    /**
     * Checks whether the task has been already cancelled.
     *
     * @return whether the task is cancelled or not.
     */
    private boolean isCancelled() {
        // Only STOPPED counts as cancelled; FAILED does not interrupt copyStream.
        return (task.status == DownloadStatus.STATUS_STOPPED);
    }

    /**
     * Checks whether the download queue is empty.
     *
     * @return whether the file queue is empty.
     */
    private boolean isQueueEmpty() {
        return (task.fileList == null || task.fileList.size() == 0);
    }

    /**
     * Checks whether the task has downloaded any data.
     */
    private boolean hasDownloadedData() {
        return task.downloaded > 0;
    }

    /**
     * Checks whether task is still active (downloading or unpacking).
     *
     * @return true if the task is active.
     */
    private boolean isActiveStatus() {
        return task.status == DownloadStatus.STATUS_DOWNLOADING
                || task.status == DownloadStatus.STATUS_UNPACKING;
    }

    /*************************************************************************************
     *
     * Threading Call Backs
     *
     *************************************************************************************/

    public void onTaskFinished() {
        // Called from afterExecute on the worker thread. It releases the locks and ends the
        // progress loop before publishing.
        wakeLocks.releaseWakeLock();
        wakeLocks.releaseWifiLock();
        progressHandler.removeMessages(0);

        // run() sets the final status without notifying anyone, so this call persists it and posts
        // it.
        updateStatus(task.status);
        // A task that fetched nothing leaves no notification behind.
        if (!hasDownloadedData()) {
            DownloadNotifications.cancelNotification(context, task.bidHash);
        }
    }

    public void onTaskStarted() {
        String bookSubDir = StoragePaths.getRootDir(task.storage);
        // Creates this book's folder under the storage root; what is already there stays for resume.
        DirectoryRegistry.createDirectory(bookSubDir + task.bid + File.separator);

        wakeLocks.acquireWakeLock(context);
        wakeLocks.acquireWifiLock(context);

        notificationBuilder = DownloadNotifications.createNotificationBuilder(
                context,
                task.title,
                DownloadStatus.STATUS_DOWNLOADING);
        progressHandler.sendEmptyMessage(0);
        updateStatus(DownloadStatus.STATUS_DOWNLOADING);
    }

    /**
     * Called from the executor on another thread. copyStream sees the change at its next chunk.
     */
    public void markStopped() {
        updateStatus(DownloadStatus.STATUS_STOPPED);
    }

    public int getId() {
        // This id is also the notification id and the key for MSG_CANCEL.
        return task.bidHash;
    }

    @Override
    public void run() {
        // A task stopped before it starts does nothing, and its status stays STOPPED.
        if (!isCancelled()) {
            processQueue();
            // The main archive is unpacked only when every file arrived and the task was not
            // stopped or failed.
            if (task.isZip && task.status == DownloadStatus.STATUS_DOWNLOADING && isQueueEmpty()) {
                updateStatus(DownloadStatus.STATUS_UNPACKING);
                // Set directly; onTaskFinished publishes it.
                task.status = DownloadStarter.unpackTask(context, task) ?
                        DownloadStatus.STATUS_COMPLETE : DownloadStatus.STATUS_FAILED;
            } else if (!isCancelled()) {
                // Any task whose queue is empty counts as complete.
                task.status = isQueueEmpty() ? DownloadStatus.STATUS_COMPLETE : DownloadStatus.STATUS_FAILED;
            }
        }
    }

    /**
     * Runs after each download, on the same thread.
     *
     * @param success Whether the download succeeded or not.
     * @param url     The URL that just finished downloading.
     * @param path    The final file path.
     */
    private void onDownloadFinished(boolean success, String url, String path) {
        if (success) {
            // Archives other than task.xml are unpacked into their own folder as soon as they
            // arrive.
            if (url.endsWith(".zip") && !url.equals(task.xml)) {
                DownloadStarter.unpackTaskWithName(context, task, url);
            }
            // The head is removed only on success, so a resume restarts at the file that failed.
            task.fileList.remove();
        } else if (!isCancelled()) {
            updateStatus(DownloadStatus.STATUS_FAILED);
        }
        // Saved after every file, so the remaining list and byte count survive a restart.
        database.updateFileList(task.bid, task.fileList, task.downloaded);
    }
}
