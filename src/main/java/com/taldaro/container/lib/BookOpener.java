/*
 * Decides whether and how to open a downloaded book in the viewer, starting from openBook or from
 * refreshBookStatus. It branches on the entry's origin, expiry, purchase type, connectivity and
 * service state. Online paths run one of three network requests behind a LoadingDialog and a
 * DialogTimer. A request's answer, its failure, or the timer firing first decides the next step.
 * Offline and failure paths fall back to handleBookStatus, which reads the last status code saved
 * in BookStatusStore and the device flag in AppConfig. Every successful path ends in
 * openBookViewer, which closes a running viewer, checks storage and starts BookActivity.
 */
package com.taldaro.container.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldaro.container.ContainerActionBar;
import com.taldaro.container.data.Book;
import com.taldaro.container.data.UsableBook;
import com.taldaro.container.bookshelf.helper.ClassCodeGate;
import com.taldaro.container.popup.SyncRequestDialog;
import com.taldaro.container.rest.request.CheckInternet;
import com.taldaro.container.rest.request.content.UsableBookOpen;
import com.taldaro.container.rest.request.device.DeviceCheckForViewer;
import com.taldaro.container.util.AppConfig;
import com.taldaro.container.util.BookHelper;
import com.taldaro.container.util.BookStatusStore;
import com.taldaro.container.util.DialogTimer;
import com.taldaro.database.BookDao;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.PurchaseDb;
import com.taldaro.eplis.R;
import com.taldaro.viewer.AbsBookActivity;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.view.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.core.BusProvider;
import app.bookshelf.args.BookshelfArgs;
import app.facade.BookRepository;
import app.facade.ThumbnailUtil;
import service.ServiceChecker;
import network.NetworkInfo;
import device.StorageInfo;

public class BookOpener {
    /**
     * Reached when the service is disabled for an "s" or "r" purchase. A 15-second timeout or a
     * failed check falls back to the stored status. A reachable internet only shows the need-login
     * toast and never opens the book.
     */
    private static void verifyInternetBeforeOpen(Context c, DownloadEntry d) {
        LoadingDialog loadingDialog = new LoadingDialog(c);
        DialogTimer.FinishFlag finishFlag = new DialogTimer.FinishFlag();
        DialogTimer dialogTimer = new DialogTimer(loadingDialog, finishFlag, 15 * 1000L);

        CheckInternet checker = new CheckInternet();
        // The timer callback cancels the request and uses the stored status, so a hung check still
        // ends in a decision.
        dialogTimer.start(() -> cancelInternetCheck(checker, c, d));

        loadingDialog.show();

        checker.setListener(new CheckInternet.OnCheckedInternetListener() {
            @Override
            public void onFailed() {
                dialogTimer.cancel();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                handleStatusError(c, d);
            }

            @Override
            public void onSuccess() {
                dialogTimer.cancel();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(c, R.string.alert_need_login, Toast.LENGTH_LONG).show();
            }
        });

        checker.execute();
    }

    /**
     * A book whose files are not on the device gets only a toast. Otherwise free space above
     * 200000000, in whatever unit StorageInfo reports, opens the book at once. Anything lower, for
     * example 150000000, shows a warning first and still opens the book.
     */
    private static void openBookWithSpaceCheck(Context context, String bid) {
        if (!ThumbnailUtil.isDownloaded(context, bid)) {
            Toast.makeText(context, R.string.not_found_directory, Toast.LENGTH_LONG).show();
        } else {
            long freeSpace = StorageInfo.getInternalFreeSpace();
            if (freeSpace > 200000000) {
                startBookActivity(context, bid);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.not_enough_space_for_lms);
                // OK dismisses the message, and the dismissal opens the book (once).
                builder.setPositiveButton(R.string.okay, null);
                builder.setOnDismissListener(dialogInterface -> onSpaceDialogDismissed(context, bid, dialogInterface));
                builder.show();
            }
        }
    }

    // A book stays valid until the end of its expiry day; unparsable dates count as expired.
    @SuppressLint("SimpleDateFormat")
    private static boolean isExpired(String expiredDt) {
        boolean isExpired = true;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date expiredDate = dateFormat.parse(expiredDt);
            Date currentDate = new Date();
            // The parsed date is midnight at the start of the expiry day, and adding 86,400,000 ms
            // moves it to the next midnight. So the book stays valid whenever the current time is
            // before that instant, including the whole expiry day.
            long expiredMilli = expiredDate.getTime() + 24 * 60 * 60 * 1000;
            long currentMilli = currentDate.getTime();
            if (expiredMilli - currentMilli > 0) {
                isExpired = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isExpired;
    }

    /**
     * Timeout path of verifyInternetBeforeOpen: stops the check and decides from the stored status
     * instead.
     */
    private static void cancelInternetCheck(CheckInternet internetCheck, Context context, DownloadEntry entry) {
        if (internetCheck != null) internetCheck.cancel(true);
        handleBookStatus(context, entry);
    }

    static void handleStatusError(Context context, DownloadEntry entry) {
        handleBookStatus(context, entry);
    }

    private static void onSpaceDialogConfirmed(Context context, String bid, DialogInterface dialogInterface, int i) {
        startBookActivity(context, bid);
    }

    private static void onSpaceDialogDismissed(Context context, String bid, DialogInterface dialogInterface) {
        startBookActivity(context, bid);
    }

    /**
     * Runs after the short delay in openBookViewer, once the previous viewer has been asked to
     * finish.
     */
    private static void delayedSpaceCheck(Context context, String bid) {
        openBookWithSpaceCheck(context, bid);
    }

    static void openBookById(Context context, String bid) {
        openBookViewer(context, bid);
    }

    private static void cancelUsableBookOpen(UsableBookOpen bookOpen, Context context, DownloadEntry entry) {
        if (bookOpen != null) bookOpen.cancel(true);
        handleBookStatus(context, entry);
    }

    static void openUsableBookDirect(Context context, DownloadEntry entry, UsableBook book) {
        saveAndOpenBook(context, entry, book);
    }

    /**
     * Timeout path of checkDeviceAndOpen: with no server answer, the availability flag saved by an
     * earlier check decides between opening the book and posting the limit-exceeded event.
     */
    private static void cancelDeviceCheck(DeviceCheckForViewer checkForViewer, Context context, DownloadEntry entry) {
        if (checkForViewer != null) checkForViewer.cancel(true);
        if (AppConfig.isAvailable(context)) {
            openBookViewer(context, entry.bid);
        } else {
            BusProvider.post(new ContainerActionBar.ExceedLimitEvent());
        }
    }

    /**
     * Offline or failure fallback that works only from the code last saved for this book. Any code
     * other than "400", "999", "0" or "600" does nothing, so the book stays closed with no
     * message.
     */
    private static void handleBookStatus(Context context, DownloadEntry entry) {
        String bookStatus = BookStatusStore.getBookStatus(context, entry.bid);
        switch (bookStatus) {
            case "400":
                if (NetworkInfo.isConnected(context)) {
                    Toast.makeText(context, R.string.out_of_service, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                }
                break;
            case "999":
                if (NetworkInfo.isConnected(context)) {
                    ServiceChecker.showServiceError(context);
                } else {
                    Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                }
                break;
            // "0" is written after a usable answer and "600" after a device-limit answer. Either
            // one lets an unexpired book open offline.
            case "0":
            case "600":
                if (isExpired(entry.expired)) {
                    if (NetworkInfo.isConnected(context)) {
                        ServiceChecker.showServiceError(context);
                    } else {
                        Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Books from the code generator skip the device-registration flag; other books
                    // also need AppConfig to report the device as available.
                    if (entry.fromCodeGenerator) {
                        openBookViewer(context, entry.bid);
                    } else {
                        if (AppConfig.isAvailable(context)) {
                            openBookViewer(context, entry.bid);
                        } else {
                            Toast.makeText(context, R.string.unregistered_device, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Every successful path ends here. If a viewer is in the foreground it is finished first.
     */
    private static void openBookViewer(Context context, String bid) {
        if (AbsBookActivity.isViewerResumed()) {
            AbsBookActivity.finishActivity();
            // The 32 ms delay gives the finishing viewer time to close before the new one starts.
            // The no-argument Handler posts to the calling thread's Looper, so this must run on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(() -> delayedSpaceCheck(context, bid), 32L);
        } else {
            openBookWithSpaceCheck(context, bid);
        }
    }

    private static void startBookActivity(Context context, String bid) {
        Intent intent = new Intent(context, BookActivity.class);
        // NEW_TASK is needed because the context passed in may not be an Activity, and starting an
        // activity from a non-Activity context requires this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bid", bid);
        context.startActivity(intent);
    }

    /**
     * The purchase data from the server is applied before the viewer opens, so the viewer sees the
     * updated record.
     */
    private static void saveAndOpenBook(Context context, DownloadEntry entry, UsableBook book) {
        BookHelper.applyPurchase(context, entry, book);
        openBookViewer(context, entry.bid);
    }

    /**
     * Sample books skip the service-availability check. A missing Book record gives an empty sale
     * type, which counts as not sample. Only a downloaded entry with status 4 goes on to the
     * class-code check.
     */
    public static void refreshBookStatus(Context context, DownloadEntry entry) {
        Book book = BookDao.getInstance(context).getBook(entry.bid);
        String saleType = book != null ? book.sale_type : "";
        boolean isSample = saleType.equalsIgnoreCase("sample");
        if (!isSample && !ServiceChecker.isServiceAvailable(context)) {
            return;
        }

        String bid = entry.bid;
        if (bid != null) {
            DownloadEntry downloadedBook = BookRepository.getBook(context, bid);
            if (4 == downloadedBook.status) {
                if (downloadedBook.storage == 1) {
                    // For storage 1, removeBook runs first. If external storage is then
                    // unavailable, the user gets a toast and the class-code check is skipped.
                    ThumbnailUtil.removeBook(context, 1);
                    if (!StorageInfo.isExternalStorageAvailable(context)) {
                        Toast.makeText(context, R.string.is_not_available_sdcard,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                ClassCodeGate.checkClassCodeForBook(context, downloadedBook);
            }
        }
    }

    /**
     * Asks the server whether the book may be opened, using a 15-second timeout that falls back to
     * the stored status. Each listener callback cancels the timer and closes the loading dialog
     * before acting.
     */
    private static void fetchAndOpenBook(Context context, DownloadEntry entry) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        DialogTimer.FinishFlag finishFlag = new DialogTimer.FinishFlag();
        DialogTimer dialogTimer = new DialogTimer(loadingDialog, finishFlag, 15 * 1000L);

        UsableBookOpen bookOpen = new UsableBookOpen(context, entry.bid);
        dialogTimer.start(() -> cancelUsableBookOpen(bookOpen, context, entry));

        loadingDialog.show();

        bookOpen.setListener(new UsableBookOpen.OnUsableBookInfoListener() {
            @Override
            public void onUsableBook(UsableBook usableBook) {
                dialogTimer.cancel();

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (usableBook != null) {
                    // An "s" or "r" sale marks the device as available, and offline opens later
                    // rely on that flag.
                    if (usableBook.sale_type.equals("s") || usableBook.sale_type.equals("r")) {
                        AppConfig.setAvailable(context, true);
                    }
                    // When BookHelper.isExpired returns true, the expiry date is empty, or the
                    // stored status is "999", the user must first go through SyncRequestDialog,
                    // and the book opens from its callback. Otherwise the book opens straight
                    // away.
                    boolean isValidBook = BookHelper.isExpired(entry, usableBook);
                    if (isValidBook || TextUtils.isEmpty(usableBook.expdt)
                            || BookStatusStore.getBookStatus(context, entry.bid).equals("999")) {
                        SyncRequestDialog dialog = new SyncRequestDialog(context,
                                () -> openBookDirect(context, entry, usableBook));
                        dialog.show();
                    } else {
                        openBookDirect(context, entry, usableBook);
                    }
                    // The status resets to "0" as soon as the dialog is shown, before the user
                    // responds, so later offline opens treat the book as usable.
                    BookStatusStore.setBookStatus(context, entry.bid, "0");
                }
            }

            private void openBookDirect(Context context, DownloadEntry entry, UsableBook book) {
                openUsableBookDirect(context, entry, book);
            }

            @Override
            public void onUnUsableBook(UsableBook usableBook) {
                dialogTimer.cancel();

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Each error code is handled in a different way. "400" is also stored so offline
                // opens repeat the out-of-service message. "600" clears the device flag. "999"
                // refunds the book. Any other code only closes the dialog.
                String status_code = usableBook.error;
                switch (status_code) {
                    case "400":
                        Toast.makeText(context, R.string.out_of_service, Toast.LENGTH_LONG).show();
                        BookStatusStore.setBookStatus(context, entry.bid, "400");
                        BusProvider.post(new BookshelfArgs.RecordHolder(entry));
                        break;
                    case "600":
                        AppConfig.setAvailable(context, false);
                        BusProvider.post(new ContainerActionBar.ExceedLimitEvent());
                        break;
                    case "999":
                        ServiceChecker.showServiceError(context);
                        BookHelper.refundBook(context, entry);
                        break;
                }
            }

            @Override
            public void onFailed() {
                dialogTimer.cancel();

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                handleStatusError(context, entry);
            }
        });

        bookOpen.execute();
    }

    /**
     * Shared by both entry kinds once an expiry date exists. A true AppConfig.isValidNow blocks
     * the open with the manipulate-time toast, and everything else runs only when it is false.
     */
    private static void openBookByStatus(Context context, DownloadEntry entry, String purchaseType) {
        if (!AppConfig.isValidNow(context)) {
            // Sample-code books never go to the network: a date that is not in the future refunds
            // the book, and any other date opens it.
            if (BookHelper.isSampleCode(purchaseType)) {
                if (AppConfig.isDateNotFuture(entry.expired)) {
                    Toast.makeText(context, R.string.class_code_book_expired, Toast.LENGTH_LONG).show();
                    BookHelper.refundBook(context, entry);
                } else {
                    openBookViewer(context, entry.bid);
                }
            } else {
                if (NetworkInfo.isConnected(context)) {
                    if (entry.fromCodeGenerator) {
                        fetchAndOpenBook(context, entry);
                    } else {
                        // For non-generator entries, purchase types other than "s" or "r" fall
                        // through without opening anything or showing a message.
                        if (purchaseType.equals("s") || purchaseType.equals("r")) {
                            if (ServiceChecker.isServiceEnabled(context)) {
                                fetchAndOpenBook(context, entry);
                            } else {
                                verifyInternetBeforeOpen(context, entry);
                            }
                        }
                    }
                } else {
                    // Offline: the decision rests entirely on the status code saved by the last
                    // online check.
                    handleBookStatus(context, entry);
                }
            }
        } else {
            Toast.makeText(context, R.string.manipulate_time, Toast.LENGTH_LONG).show();
        }
    }

    private static void openBookCached(Context context, DownloadEntry entry) {
        // An entry with no expiry date opens directly, with no purchase, device or network checks.
        if (TextUtils.isEmpty(entry.expired)) {
            openBookViewer(context, entry.bid);
        } else {
            String purchaseType = PurchaseDb.getInstance(context).getPurchaseType(entry.bid);
            openBookByStatus(context, entry, purchaseType);
        }
    }

    private static void openBookLegacy(Context context, DownloadEntry entry) {
        if (TextUtils.isEmpty(entry.expired)) {
            String purchaseType = PurchaseDb.getInstance(context).getPurchaseType(entry.bid);
            // A null or empty purchase type ends the call silently. "sample" opens directly, and
            // any other type needs the device check.
            if (purchaseType != null && purchaseType.length() > 0) {
                if (purchaseType.equals("sample")) {
                    openBookViewer(context, entry.bid);
                } else {
                    checkDeviceAndOpen(context, entry, purchaseType);
                }
            }
        } else {
            String purchaseType = PurchaseDb.getInstance(context).getPurchaseType(entry.bid);
            openBookByStatus(context, entry, purchaseType);
        }
    }

    /**
     * Public entry point. Code-generator entries and other entries differ only when the expiry
     * date is empty.
     */
    public static void openBook(Context context, DownloadEntry entry) {
        if (entry.fromCodeGenerator) {
            openBookCached(context, entry);
        } else {
            openBookLegacy(context, entry);
        }
    }

    /**
     * Online with the service enabled, the server decides whether this device may open the book.
     * With the service disabled the book opens directly. Offline, the availability flag saved by a
     * previous check decides.
     */
    private static void checkDeviceAndOpen(Context context, DownloadEntry entry, String purchaseType) {
        if (NetworkInfo.isConnected(context)) {
            if (ServiceChecker.isServiceEnabled(context)) {
                LoadingDialog loadingDialog = new LoadingDialog(context);
                DialogTimer.FinishFlag finishFlag = new DialogTimer.FinishFlag();
                // This timer is built without an explicit duration, unlike the 15-second timers
                // elsewhere in this class.
                DialogTimer dialogTimer = new DialogTimer(loadingDialog, finishFlag);
                DeviceCheckForViewer checkForViewer = new DeviceCheckForViewer(context, purchaseType, null);
                dialogTimer.start(() -> cancelDeviceCheck(checkForViewer, context, entry));

                loadingDialog.show();
                checkForViewer.setListener(new DeviceCheckForViewer.OnCheckedListener() {
                    @Override
                    public void onAvailabilityChecked(boolean available) {
                        dialogTimer.cancel();

                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The timeout already handled the result.
                        if (finishFlag.finished) return;
                        if (available) {
                            openBookById(context, entry.bid);
                        } else {
                            BusProvider.post(new ContainerActionBar.ExceedLimitEvent());
                        }
                        // The answer is stored so that later offline opens and timeouts can use
                        // it.
                        AppConfig.setAvailable(context, available);
                    }

                    @Override
                    public void onFailed() {
                        dialogTimer.cancel();

                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // A failed request falls back to the saved availability flag, the same as
                        // a timeout does.
                        if (AppConfig.isAvailable(context)) {
                            openBookById(context, entry.bid);
                        } else {
                            BusProvider.post(new ContainerActionBar.ExceedLimitEvent());
                        }
                    }
                });
                checkForViewer.execute();
            } else {
                openBookViewer(context, entry.bid);
            }
        } else if (AppConfig.isAvailable(context)) {
            openBookViewer(context, entry.bid);
        } else {
            Toast.makeText(context, R.string.unregistered_device, Toast.LENGTH_LONG).show();
        }
    }
}
