/*
 * Handles the bookshelf's purchase and refund bookkeeping, plus an app version check. checkVersion
 * fetches the latest version string, and handleVersionResponse shows an UpdateDialog when that
 * string parses to a float above the installed version. applyPurchase copies sale data from a
 * UsableBook into a DownloadEntry and persists it. refundBook marks books with status "999"
 * through BookStatusStore, either a whole group or a single book, and then posts either a reload
 * signal or a per-record event on BusProvider.
 */
package com.taldaro.container.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.taldaro.container.data.UsableBook;
import com.taldaro.container.popup.UpdateDialog;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.database.PurchaseDb;
import com.taldaro.database.DownloadEntry;
import com.taldaro.wrapper.HttpRequests;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;
import app.facade.BookRepository;
import app.preference.AccessCodeStore;

public class BookHelper {

    public static void checkVersion(Context context) {
        // The response arrives through the callback, so this method returns before the check has
        // finished.
        HttpRequests.fetchString(context, 0, AppConfig.VERSION_CHECK_URL,
            string -> BookHelper.handleVersionResponse(context, string));
    }

    /**
     * Joins the stored access codes with "|"; for example the codes a, b and c become "a|b|c", and
     * no codes give an empty string.
     */
    public static String getDeviceIdList(Context context) {
        ArrayList<String> accessCodes = new AccessCodeStore(context).getAccessCodes();

        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < accessCodes.size(); index++) {
            String id = accessCodes.get(index);
            builder.append(id);
            if (index < accessCodes.size() - 1) {
                builder.append("|");
            }
        }

        return builder.toString();
    }

    /**
     * Parses a yyyy-MM-dd date as midnight in the default zone, and returns -1 when the string
     * fails to parse.
     */
    @SuppressLint("SimpleDateFormat")
    public static long parseDateMillis(final String date) {
        long mills = -1;
        try {
            mills = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mills;
    }

    public static boolean hasRegisteredDevice(Context context) {
        return !new AccessCodeStore(context).getAccessCodes().isEmpty();
    }

    public static boolean isSampleCode(String classCode) {
        if (!TextUtils.isEmpty(classCode)) {
            return classCode.equals("sample");
        }
        return false;
    }

    /**
     * True when the entry's stored expiry falls before the book's expdt, and false when expdt is
     * empty. An entry date that fails to parse becomes -1, so it counts as earlier than any date
     * after 1970.
     */
    public static boolean isExpired(DownloadEntry entry, UsableBook book) {
        if (!TextUtils.isEmpty(book.expdt)) {
            return BookHelper.parseDateMillis(entry.expired) < BookHelper.parseDateMillis(book.expdt);
        }
        return false;
    }

    private static void handleVersionResponse(Context context, String string) {
        try {
            // A non-numeric response ends in the catch without a dialog, and an equal version also
            // shows nothing.
            float latestVersion = Float.parseFloat(string);
            float currentVersion = RequestHelper.getCurrentVersion(context);
            if (latestVersion > currentVersion) {
                showUpdateDialog(context, latestVersion);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private static boolean isSameClassCode(DownloadEntry entry, DownloadEntry downloadEntry) {
        // equals is called on the second argument's access code.
        return downloadEntry.accessCode.equals(entry.accessCode);
    }

    private static void resetBookStatuses(Context context, List<DownloadEntry> downloadedList) {
        if (downloadedList != null) {
            for (DownloadEntry entry : downloadedList) {
                BookStatusStore.setBookStatus(context, entry.bid, "999");
            }
        }
        // The reload signal is posted even when the list is null, so the shelf refreshes in either
        // case.
        BusProvider.post(new BookshelfArgs.ReloadSignal());
    }

    private static void showUpdateDialog(Context context, float latestVersion) {
        new UpdateDialog(context, null, latestVersion).show();
    }

    public static void applyPurchase(Context context, DownloadEntry entry, UsableBook book) {
        // An empty sale_type leaves the entry untouched. The entry's fields are set first so that
        // saveBook and the posted RecordHolder carry the new values.
        if (!TextUtils.isEmpty(book.sale_type)) {
            entry.expired = book.expdt;
            entry.accessCode = book.classcode;
            entry.fromCodeGenerator = book.purchasedByClassCode;
            BookRepository.saveBook(context, entry.bid, entry.expired, entry.accessCode, entry.fromCodeGenerator);
            PurchaseDb.getInstance(context).updatePurchaseType(entry.bid, book.sale_type);
            BusProvider.post(new BookshelfArgs.RecordHolder(entry));
        }
    }

    public static void refundBook(Context context, DownloadEntry downBook) {
        // A book from the code generator is refunded as a group: every stored book whose access
        // code equals this one's, including this book if it is stored.
        if(downBook.fromCodeGenerator) {
            List<DownloadEntry> downloadEntries = BookRepository.getAllBooks(context);
            List<DownloadEntry> sameCodeEntries = downloadEntries.stream()
                            .filter(entry -> BookHelper.isSameClassCode(downBook, entry))
                            .collect(Collectors.toList());

            BookHelper.resetBookStatuses(context, sameCodeEntries);
        } else {
            PurchaseDb purchaseDb = PurchaseDb.getInstance(context);
            String purchaseType = purchaseDb.getPurchaseType(downBook.bid);
            // Purchase type "s", in either case, refunds every download queried by that type. Any
            // other type refunds only this book and posts just its own record instead of a full
            // reload.
            if(purchaseType.equalsIgnoreCase("s")) {
                List<DownloadEntry> downloads = purchaseDb.queryDownloads(purchaseType);
                BookHelper.resetBookStatuses(context, downloads);
            } else {
                BookStatusStore.setBookStatus(context, downBook.bid, "999");
                BusProvider.post(new BookshelfArgs.RecordHolder(downBook));
            }
        }
    }
}
