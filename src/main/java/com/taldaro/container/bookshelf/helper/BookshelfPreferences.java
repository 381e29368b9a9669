/*
 * Stores bookshelf settings (the current shelf's title, type and series, the sort option and the
 * view type) in a private SharedPreferences file, and applies the download rules that depend on
 * them. The preference handle is fetched through the first Context passed in and cached in a
 * static field shared by every getter and setter. canDownload gates downloads on the network and,
 * outside the sample shelf, on class-code verification. addToDownloads filters books and queues
 * them with the configured storage type, and openBook posts a book's download entry on the bus
 * unless its SD card is missing.
 */
package com.taldaro.container.bookshelf.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import auth.ClassCodeChecker;
import app.core.BusProvider;
import app.core.ModelHolders;
import app.facade.BookRepository;
import network.NetworkInfo;
import device.StorageInfo;
import com.taldaro.container.data.Book;
import com.taldaro.downloader.model.CandidateBook;
import com.taldaro.eplis.R;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Bookshelf specified store device-specific settings
 */
public class BookshelfPreferences {
    private static final String PREFS_NAME = "bookshelf";

    private static final String KEY_SHELF_TITLE = "shelf_title";
    private static final String KEY_VIEW_TYPE = "view_type";

    private static final String KEY_SORT_OPTION = "sort_option";
    private static final String KEY_SHELF_TYPE = "shelf_type";
    private static final String KEY_SHELF_SERIES = "shelf_series";

    /**
     * Set lazily by whichever accessor runs first and then reused by all later calls, whatever
     * Context they pass.
     */
    private static SharedPreferences prefs;

    public static final int VIEW_TYPE_COMPACT = 100;
    public static final int VIEW_TYPE_LIST = 200;

    // Constant for sorting options
    public static final int SORT_TITLE = 1;
    public static final int SORT_DATE = 2;
    public static final int SORT_RECENT = 3;
    public static final int SORT_PROGRESS = 4;

    // Get a value which current bookshelf is based on network availability and classcode verification.
    public static boolean canDownload(Context context, String shelfType) {
        // The shelf type is compared case-insensitively; for other types the && short-circuits, so
        // the class code is checked only when the network is available.
        if (shelfType.equalsIgnoreCase("sample")) {
            return checkNetwork(context);
        }
        return checkNetwork(context) && ClassCodeChecker.isVerified(context);
    }

    private static CandidateBook toDownloadItem(Book bookItem) {
        // Copies id, title, content type, author, download and cover URLs, expiry date, class code
        // and sale type from the book into a download candidate.
        return CandidateBook.builder()
                .bid(bookItem.bid)
                .title(bookItem.goodsnm)
                .contentType(bookItem.book_type)
                .author(bookItem.ebook_author)
                .downloadUrl(bookItem.download_url)
                .coverUrl(bookItem.cover_img_url)
                .expiredDate(bookItem.expdt)
                .classcode(bookItem.classcode)
                .saleType(bookItem.sale_type)
                .build();
    }

    public static String getSeries(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getString(KEY_SHELF_SERIES, "");
    }

    public static String getTitle(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // Without a stored title, the nav_bookshelf_free string resource is returned.
        return prefs.getString(KEY_SHELF_TITLE, context.getString(R.string.nav_bookshelf_free));
    }

    public static String getType(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // An unset type reads as "sample", which canDownload treats as needing only a network.
        return prefs.getString(KEY_SHELF_TYPE, "sample");
    }

    public static int getSortOption(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // Defaults to SORT_TITLE, which is 1.
        return prefs.getInt(KEY_SORT_OPTION, SORT_TITLE);
    }

    public static int getViewType(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // Defaults to VIEW_TYPE_LIST, which is 200.
        return prefs.getInt(KEY_VIEW_TYPE, VIEW_TYPE_LIST);
    }

    // Checks whether a network is available in order to run the download function.
    private static boolean checkNetwork(Context context) {
        // A long toast appears when offline; availability is then queried again for the return
        // value.
        if (!NetworkInfo.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.offline_download_require_network, Toast.LENGTH_LONG).show();
        }
        return NetworkInfo.isNetworkAvailable(context);
    }

    private static boolean isDownloadable(Book item) {
        // A book passes only with status 7 and a non-empty download URL; for example, of three
        // books with status 7, 7 and 3 where the second has an empty URL, only the first is
        // queued.
        return item.status == 7 && !TextUtils.isEmpty(item.download_url);
    }

    public static void setShelf(Context context, String shelfTitle, String shelfType, String shelfSeries) {
        // The three keys are written through three separate edits, each applied on its own.
        setTitle(context, shelfTitle);
        setType(context, shelfType);
        setSeries(context, shelfSeries);
    }

    public static void setSeries(Context context, String series) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        prefs.edit().putString(KEY_SHELF_SERIES, series).apply();
    }

    public static void setTitle(Context context, String title) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        prefs.edit().putString(KEY_SHELF_TITLE, title).apply();
    }

    public static void setType(Context context, String type) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        prefs.edit().putString(KEY_SHELF_TYPE, type).apply();
    }

    public static void setSortOption(Context context, int sortOption) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        prefs.edit().putInt(KEY_SORT_OPTION, sortOption).apply();
    }

    public static void setViewType(Context context, int viewType) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        prefs.edit().putInt(KEY_VIEW_TYPE, viewType).apply();
    }


    public static void addToDownloads(Context context, List<Book> books) {
        // Storage type 1 comes from the external-storage setting; when no SD card path is found,
        // the whole batch is refused with a toast and nothing is queued.
        int storageType = StorageTypePreferences.getStorageType(context);

        if (storageType == 1 && TextUtils.isEmpty(StorageInfo.getSdCardPath(context))) {
            Toast.makeText(context, R.string.not_found_sd_card, Toast.LENGTH_LONG).show();
            return;
        }

        // Books that fail isDownloadable are dropped without notice, and the rest are converted;
        // an empty candidate list is still passed on.
        BookRepository.startDownloads(context,
                books.stream().filter(book -> isDownloadable(book))
                        .map(book -> toDownloadItem(book)).collect(Collectors.toList()),
                storageType
        );
    }

    /**
     * Open a book
     */
    public static void openBook(Context context, Book bookItem) {
        // Only a book whose attached entry has storage 1 needs an SD card path; a book with no
        // entry skips this check.
        if (bookItem.item != null &&
                bookItem.item.storage == 1 &&
                TextUtils.isEmpty(StorageInfo.getSdCardPath(context))) {
            Toast.makeText(context, R.string.not_found_sd_card, Toast.LENGTH_LONG).show();
        } else {
            // With no entry attached yet, one is looked up by bid first; the bus post then sends
            // whatever entry the book holds.
            if (bookItem.item == null) {
                bookItem = BookListMerger.attachDownload(context, bookItem);
            }

            BusProvider.post(new ModelHolders.ModelWrappers.DatabaseRecordWrapper(bookItem.item));
        }
    }
}
