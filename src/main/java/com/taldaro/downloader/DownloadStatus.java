package com.taldaro.downloader;

/**
 * Class to define different kind of download status code.
 */
public class DownloadStatus {

    /**
     * no status
     */
    public final static int STATUS_NONE = 0;

    /**
     * task is requested
     */
    public final static int STATUS_REQUESTED = 1;

    /**
     * task is waiting
     */
    public final static int STATUS_WAITING = 2;

    /**
     * task is downloading
     */
    public final static int STATUS_DOWNLOADING = 3;

    /**
     * task downloaded successfully
     */
    public final static int STATUS_COMPLETE = 4;

    /**
     * task failed to download
     */
    public final static int STATUS_FAILED = 5;

    /**
     * task download stopped
     */
    public final static int STATUS_STOPPED = 6;

    /**
     * Both lookups below describe this code as "Download".
     */
    public final static int STATUS_ACTIVE = 7;

    /**
     * Neither lookup lists this code, so both return null for it.
     */
    public final static int STATUS_PREPARING = 8;

    /**
     * book is unpacking
     */
    public final static int STATUS_UNPACKING = 9;

    /**
     * Has no description; both lookups return null.
     */
    public final static int STATUS_VERIFYING = 10;

    /**
     * Has no description; both lookups return null.
     */
    public final static int STATUS_REMOVED = 11;

    /**
     * Has no description; both lookups return null.
     */
    public final static int STATUS_CANCELLED = 12;

    /**
     * Gets the status description by the constants.
     *
     * @param type the download status type
     * @return the download status description
     */
    public static String describeStatus(int type) {
        // NONE, PREPARING, VERIFYING, REMOVED, CANCELLED and any unknown code fall through to
        // null. The notification code passes the result straight to setContentText.
        switch (type) {
            case DownloadStatus.STATUS_ACTIVE:
                return "Download";
            case DownloadStatus.STATUS_COMPLETE:
                return "Download : Complete";
            case DownloadStatus.STATUS_DOWNLOADING:
                return "Downloading";
            case DownloadStatus.STATUS_FAILED:
                return "Download : Failed";
            case DownloadStatus.STATUS_REQUESTED:
                return "Status: Requested";
            case DownloadStatus.STATUS_STOPPED:
                return "Download : Stopped";
            case DownloadStatus.STATUS_UNPACKING:
                return "Unpacking";
            case DownloadStatus.STATUS_WAITING:
                return "Download : Waiting";
            default:
        }
        // Returned for every code not listed above.
        return null;
    }

    /**
     * Gets the status name by the constants.
     *
     * @param type the download status type
     * @return the download status name
     */
    public String getStatusName(int type) {
        // An instance method, unlike describeStatus. REQUESTED and ACTIVE both map to "Download".
        switch (type) {
            case DownloadStatus.STATUS_ACTIVE:
                return "Download";
            case DownloadStatus.STATUS_COMPLETE:
                return "Complete";
            case DownloadStatus.STATUS_DOWNLOADING:
                return "Downloading";
            case DownloadStatus.STATUS_FAILED:
                return "Failed";
            case DownloadStatus.STATUS_REQUESTED:
                return "Download";
            case DownloadStatus.STATUS_STOPPED:
                return "Stopped";
            case DownloadStatus.STATUS_UNPACKING:
                return "Unpacking";
            case DownloadStatus.STATUS_WAITING:
                return "Waiting";
            default:
        }
        // Returned for every code not listed above.
        return null;
    }
}
