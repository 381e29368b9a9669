/*
 * Shows the books the device has downloaded. load sends every locally stored download entry to the
 * server in a ContentsItems request on the shared thread pool, caches the returned books and
 * merges download and progress data into them. loadCached builds the list from the stored
 * downloads alone, adding progress data only, and cancelLoad stops a request still running.
 */
package com.taldaro.container.bookshelf.model;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldaro.container.bookshelf.helper.BookListMerger;
import com.taldaro.container.data.Book;
import com.taldaro.container.rest.request.content.ContentsItems;
import com.taldaro.container.rest.response.BooksResponse;
import com.taldaro.database.BookDao;
import com.taldaro.database.DownloadEntry;
import com.taldaro.eplis.R;

import java.util.List;

import app.bookshelf.callback.BookshelfCallbacks.BookListCallback;
import app.facade.BookRepository;

public class DownloadShelfModel extends BookshelfModel {

    @Nullable private ContentsItems loadTask;

    /**
     * An empty list is not written, so the stored books remain.
     */
    private void saveBooks(@NonNull Context context, @NonNull List<Book> books) {
        if (books != null && books.size() > 0) {
            BookDao.getInstance(context).replaceAllBooks(books);
        }
    }

    @Override
    public void cancelLoad() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void load(@NonNull final Context context, @NonNull String id, @NonNull String title, @NonNull final BookListCallback callback) {
        // The entries are read once, before the request, so the request covers the downloads
        // present at call time.
        List<DownloadEntry> downloads = BookRepository.getAllBooks(context);
        loadTask = new ContentsItems(context, id, downloads, new ContentsItems.OnContentsListener() {

            @Override
            public void onSuccess(String id, BooksResponse response) {
                // A null response changes nothing and no callback is made.
                if (response != null) {
                    saveBooks(context, response.value);

                    books = response.value;
                    books = applyFilters(context);

                    callback.onLoaded(id, books);

                }
            }

            @Override
            public void onError() {
                // onError gives the no-downloads message; onFailed gives the network one.
                callback.onError(context.getString(R.string.bookshelf_no_download_books));
            }

            @Override
            public void onFailed() {
                callback.onError(context.getString(R.string.network_required_featured));
            }
        });

        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void loadCached(@NonNull Context context, String id, @NonNull String title) {
        // No network is used: the stored entries become books with progress merged in. allBooks is
        // left for setBooks, which loadShelf calls right after.
        books = BookListMerger.attachProgress(context, BookListMerger.toBooks(context, BookRepository.getAllBooks(context)));
    }
}
