/*
 * Builds and posts the status notification for each download, keyed by the task's hash id so that
 * each book updates or cancels its own entry. A task first gets a builder from
 * createNotificationBuilder, then passes that same builder to the notify methods as its state
 * changes. Each notify call rewrites text, icon, progress and dismissal flags on the builder and
 * reposts it under the same id. Progress bars use a 0 to 1000 scale, matching the task's progress
 * value.
 */
package com.taldaro.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.taldaro.AppResources;

import java.text.DecimalFormat;

/**
 * Builds and posts download notifications.
 */
public class DownloadNotifications {

    /**
     * Creates the notification builder.
     *
     * @param context  the context
     * @param bookName the title name
     * @param status   the status
     * @return the builder
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, String bookName, int status) {
        Intent notificationIntent = createLaunchIntent(context);
        // FLAG_UPDATE_CURRENT lets a later call replace the extras of an existing PendingIntent
        // with the same request code. Android 12 and later require an explicit mutability flag,
        // hence FLAG_IMMUTABLE there.
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 means every download notification built here shares one launch
        // PendingIntent.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, notificationIntent, pendingFlags);

        NotificationCompat.Builder builder = createChannelBuilder(context);
        builder.setContentTitle(bookName);

        // describeStatus returns null for codes it has no text for, such as STATUS_VERIFYING,
        // which leaves the content text empty.
        String statusText = DownloadStatus.describeStatus(status);
        builder.setContentText(statusText);
        builder.setContentIntent(contentIntent);
        // Determinate bar out of 1000, starting empty.
        builder.setProgress(1000, 0, false);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setAutoCancel(false);
        // Ongoing and not auto-cancelled, so the user cannot swipe it away while the download
        // runs.
        builder.setOngoing(true);
        return builder;
    }

    /**
     * Cancel all notifications.
     *
     * @param context the context
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app posted, not only download ones.
        mNotificationManager.cancelAll();
    }

    /**
     * Cancel notification.
     *
     * @param context the context
     * @param hashId  the hash id
     */
    public static void cancelNotification(Context context, int hashId) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // hashId must be the id the notify methods used, which is the task's bidHash.
        mNotificationManager.cancel(hashId);
    }

    /**
     * Notify current status.
     *
     * @param context the context
     * @param hashId  the hash id
     * @param type    the type
     * @param builder the builder
     */
    public static void notifyStatus(Context context, int hashId, int type, NotificationCompat.Builder builder) {
        // Returns without posting when either argument is null.
        if (context == null || builder == null) return;

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String statusText = DownloadStatus.describeStatus(type);
        builder.setContentText(statusText);
        // Shows an indeterminate bar, used for unpacking, where no byte count is tracked.
        builder.setProgress(0, 0, true);
        builder.setAutoCancel(false);
        builder.setOngoing(true);

        Notification notification = builder.build();
        mNotificationManager.notify(hashId, notification);
    }

    public static void notifyError(Context context, int hashId, int type, NotificationCompat.Builder builder, int progress) {
        // markStopped on a waiting task reaches here before onTaskStarted has built a builder;
        // this guard turns that call into a no-op.
        if (context == null || builder == null) return;

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String statusText = DownloadStatus.describeStatus(type);
        builder.setContentText(statusText);
        // Keeps the bar where the download stopped (progress 420 shows 42% filled) and makes the
        // entry dismissable.
        builder.setSmallIcon(android.R.drawable.stat_notify_error);
        builder.setProgress(1000, progress, false);
        builder.setAutoCancel(true);
        builder.setOngoing(false);

        Notification notification = builder.build();
        mNotificationManager.notify(hashId, notification);
    }


    /**
     * Notify when download is complete.
     *
     * @param context the context
     * @param hashId  the hash id
     * @param type    the type
     * @param bookId  bookId
     * @param builder the builder
     */
    public static void notifyComplete(Context context, int hashId, int type, String bookId, NotificationCompat.Builder builder) {
        if (context == null || builder == null) return;

        Intent notificationIntent = createLaunchIntent(context);
        notificationIntent.putExtra("type", type);
        notificationIntent.putExtra("bid", bookId);
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Using the current time as the request code gives each completion its own PendingIntent,
        // so one finished book's type and bid extras are not overwritten by the next. The cast to
        // int keeps only the low 32 bits.
        PendingIntent contentIntent = PendingIntent.getActivity(
                        context,
                        (int) System.currentTimeMillis(),
                        notificationIntent,
                        pendingFlags);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String statusText = DownloadStatus.describeStatus(DownloadStatus.STATUS_COMPLETE);
        builder.setContentText(statusText);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(AppResources.DrawableIds.downloadComplete);
        // A zero max with indeterminate false removes the bar.
        builder.setProgress(0, 0, false);
        builder.setAutoCancel(true);
        builder.setOngoing(false);

        Notification notification = builder.build();
        mNotificationManager.notify(hashId, notification);
    }

    /**
     * Notify in default status.
     *
     * @param context the context
     * @param hashId  the hash id
     * @param builder the builder
     */
    public static void notifyDefault(Context context, int hashId, NotificationCompat.Builder builder) {
        // Callers must pass a non-null context and builder. Only the icon is reset, so the text
        // and progress stay as last set.
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);

        Notification notification = builder.build();
        mNotificationManager.notify(hashId, notification);
    }

    /**
     * Notify progress.
     *
     * @param context  the context
     * @param hashId   the hash id
     * @param builder  the builder
     * @param percent  the percent
     * @param progress the progress
     */
    public static void notifyProgress
    (Context context, int hashId, NotificationCompat.Builder builder, float percent, int progress) {
        if (context == null || builder == null) return;

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // With percent 53, from the task's progress 537 divided by 10, the text reads "Downloading
        // 53%". The pattern omits decimals that are zero.
        String statusText =
                DownloadStatus.describeStatus(DownloadStatus.STATUS_DOWNLOADING) +
                        "  " + new DecimalFormat("###.##").format(percent) + "%";
        builder.setContentText(statusText);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        // progress is on the 0 to 1000 scale, so 537 fills just over half the bar.
        builder.setProgress(1000, progress, false);
        builder.setAutoCancel(false);
        builder.setOngoing(true);

        Notification notification = builder.build();
        mNotificationManager.notify(hashId, notification);
    }

    /**************************************************************************************
     *
     * Private Methods
     *
     **************************************************************************************/

    /**
     * Creates the launch intent to launch the app.
     *
     * @param context the context
     * @return the intent
     */
    private static Intent createLaunchIntent(Context context) {
        // Names an explicit component in this package, so a tap opens that activity.
        Intent notificationIntent = new Intent("android.intent.action.MAIN");
        notificationIntent.setComponent(
                new ComponentName(context.getPackageName(),
                        "com.taldaro.container.ContainerActivity"));
        return notificationIntent;
    }

    /**
     * Creates the channel builder according to android version.
     *
     * @param context the context
     * @return the builder
     */
    private static NotificationCompat.Builder createChannelBuilder(Context context) {
        // Notification channels exist only from Android O.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            String channelId = context.getPackageName();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // IMPORTANCE_LOW shows the notification without sound.
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Download Notification",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("Provide the download status and progress");

            // Creating a channel whose id already exists does not add a second one, so repeating
            // this for each builder only refreshes its name and description.
            notificationManager.createNotificationChannel(channel);

            return new NotificationCompat.Builder(context, channelId);
        } else {
            // Uses the pre-O constructor, which takes no channel id.
            return new NotificationCompat.Builder(context);
        }
    }
}
