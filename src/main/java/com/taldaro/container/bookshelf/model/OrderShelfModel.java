/*
 * Lists ordered books. load runs a ContentsSeries request of kind "order" for the series on the
 * shared thread pool, caches the result and merges download and progress data into it. loadCached
 * instead reads stored books matching two fixed codes, using neither the shelf id nor the title.
 * An error reply empties the list before it is reported.
 */
package com.taldaro.container.bookshelf.model;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldaro.container.data.Book;
import com.taldaro.container.rest.request.content.ContentsItems;
import com.taldaro.container.rest.request.content.ContentsSeries;
import com.taldaro.container.rest.response.BooksResponse;
import com.taldaro.database.BookDao;
import com.taldaro.eplis.R;

import java.util.ArrayList;
import java.util.List;

import app.bookshelf.callback.BookshelfCallbacks.BookListCallback;

public class OrderShelfModel extends BookshelfModel {

    /**
     * Fixed codes handed to findBooksByIds by loadCached.
     */
    private final String[] statusCodes = {"r", "b"};

    @Nullable private ContentsSeries loadTask;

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
    public void load(@NonNull final Context context, @NonNull String id, @NonNull final String seriesCode, @NonNull final BookListCallback callback) {
        loadTask = new ContentsSeries(context, id, "order", seriesCode, new ContentsItems.OnContentsListener() {

            @Override
            public void onSuccess(String id, BooksResponse response) {
                saveBooks(context, response.value);

                // books is assigned before applyFilters because that method works on the field.
                books = response.value;
                books = applyFilters(context);

                callback.onLoaded(id, books);
            }

            @Override
            public void onError() {
                // The list is emptied so books from an earlier load are not shown alongside the
                // no-order message.
                books = new ArrayList<>();
                callback.onError(context.getString(R.string.bookshelf_no_order_information));
            }

            @Override
            public void onFailed() {
                // A failed request leaves the current list as it is.
                callback.onError(context.getString(R.string.network_required_featured));
            }
        });

        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void loadCached(@NonNull Context context, String id, @NonNull String title) {
        // The cached list depends only on these codes, never on the shelf id or title.
        books = BookDao.getInstance(context).findBooksByIds(statusCodes);
        books = applyFilters(context);
    }
}
