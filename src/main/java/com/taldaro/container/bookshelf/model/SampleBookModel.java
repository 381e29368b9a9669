/*
 * Loads the sample books for a category with a ContentsSeries background task, saves a non-empty
 * result to the local book database, filters it and passes it to the caller's callback. loadCached
 * reads the same sample books back from the database without using the network. Both paths assign
 * the inherited books field before calling applyFilters, which takes only the context, and then
 * store its result in that field.
 */
package com.taldaro.container.bookshelf.model;

import android.content.Context;
import android.os.AsyncTask;

import app.bookshelf.callback.BookshelfCallbacks;

import com.taldaro.container.data.Book;
import com.taldaro.container.rest.request.content.ContentsItems;
import com.taldaro.container.rest.request.content.ContentsSeries;
import com.taldaro.container.rest.response.BooksResponse;
import com.taldaro.database.BookDao;
import com.taldaro.eplis.R;

import java.util.List;

public class SampleBookModel extends BookshelfModel {

    /**
     * Holds the most recent task started by load, so cancelLoad can stop it; it is null until load
     * runs.
     */
    private ContentsSeries contentsTask;

    @Override
    public void cancelLoad() {
        // A task that is pending, finished or never created is left alone; cancel(true) may
        // interrupt a running one.
        if (contentsTask != null && contentsTask.getStatus() == AsyncTask.Status.RUNNING)
            contentsTask.cancel(true);
    }

    @Override
    public void load(final Context context, String categoryName, final String categoryTitle, final BookshelfCallbacks.BookListCallback callback) {
        contentsTask = new ContentsSeries(context, categoryName, "sample", categoryTitle,
                new ContentsItems.OnContentsListener() {
                    @Override
                    public void onSuccess(String seriesName, BooksResponse response) {
                        // Saving happens before the list is filtered, so the database keeps the
                        // full unfiltered response.
                        saveBooks(context, response.value);
                        books = response.value;
                        books = applyFilters(context);
                        callback.onLoaded(seriesName, books);
                    }

                    @Override
                    public void onError() {
                        // Both the error and failure paths report the same network-required
                        // message.
                        callback.onError(context.getString(R.string.network_required_featured));
                    }

                    @Override
                    public void onFailed() {
                        callback.onError(context.getString(R.string.network_required_featured));
                    }
                });
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        contentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void saveBooks(Context context, List<Book> items) {
        // Only a non-empty list replaces the stored books, so a null or empty response keeps the
        // books saved earlier.
        if (items != null && items.size() > 0) {
            BookDao.getInstance(context).replaceAllBooks(items);
        }
    }

    @Override
    public void loadCached(Context context, String categoryName, String categoryTitle) {
        books = BookDao.getInstance(context).findBooks("sample");
        books = applyFilters(context);
    }

}
