/*
 * Fetches the "all" listing of one series over the network, stores it in the local book table
 * under the series code, and exposes it as this model's book list after download and progress data
 * are merged in. load runs a ContentsSeries request on the shared thread pool and reports through
 * the callback. loadCached rebuilds the same list from the local table without the network, and
 * cancelLoad stops a request that is still running.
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

import java.util.List;

import app.bookshelf.callback.BookshelfCallbacks.BookListCallback;

/**
 * 전체보기
 */
public class AllShelfModel extends BookshelfModel {

    /**
     * Most recent request; null until load is first called.
     */
    @Nullable
    private ContentsSeries loadTask;

    /**
     * An empty list is not written, so the books already cached under this series code are kept.
     */
    private void saveBooks(@NonNull Context context, @NonNull List<Book> books, @NonNull String seriesCode) {
        if (books != null && books.size() > 0) {
            BookDao.getInstance(context).replaceBooksByKey(seriesCode, books);
        }
    }

    @Override
    public void cancelLoad() {
        // Only a request still in the RUNNING state is cancelled; a finished one is left alone.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void load(@NonNull final Context context, @NonNull String id, @NonNull final String seriesCode, @NonNull final BookListCallback callback) {
        loadTask = new ContentsSeries(context, id, "all", seriesCode, new ContentsItems.OnContentsListener() {

            @Override
            public void onSuccess(String id, BooksResponse response) {
                // The raw server books are stored before merging, so the cache holds the response
                // data rather than the merged view.
                saveBooks(context, response.value, seriesCode);

                books = response.value;
                // applyFilters works on the books field, so the field must be assigned first.
                books = applyFilters(context);

                callback.onLoaded(id, books);
            }

            @Override
            public void onError() {
                callback.onError(context.getString(R.string.network_required_featured));
            }

            @Override
            public void onFailed() {
                callback.onError(context.getString(R.string.network_required_featured));
            }
        });

        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void loadCached(@NonNull Context context, String id, @NonNull String seriesCode) {
        // Reads what an earlier successful load stored under the same key; allBooks is not set
        // here.
        books = BookDao.getInstance(context).findBooksByKey(seriesCode);
        books = applyFilters(context);
    }
}
