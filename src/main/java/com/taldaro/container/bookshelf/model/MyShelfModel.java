/*
 * Lists the books on one user shelf, identified by the id passed to load or loadCached. load takes
 * that shelf's download entries from BookshelfDao, sends them in a ContentsItems request on the
 * shared thread pool, caches the returned books and merges download and progress data into them.
 * loadCached builds the list from the same entries without the network, and cancelLoad stops a
 * request still running.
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
import com.taldaro.database.BookshelfDao;
import com.taldaro.database.DownloadEntry;
import com.taldaro.eplis.R;

import java.util.ArrayList;
import java.util.List;

import app.bookshelf.callback.BookshelfCallbacks.BookListCallback;

public class MyShelfModel extends BookshelfModel {

    @Nullable private ContentsItems loadTask;

    /**
     * An empty list is not written, so the stored books remain.
     */
    public void saveBooks(@NonNull Context context, @NonNull List<Book> books) {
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
        // Only the entries of the shelf with this id are sent.
        ArrayList<DownloadEntry> downloads = BookshelfDao.getInstance(context).getShelfDownloads(id);
        loadTask = new ContentsItems(context, id, downloads, new ContentsItems.OnContentsListener() {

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
                // onError gives the empty-shelf message; onFailed gives the network one.
                callback.onError(context.getString(R.string.bookshelf_no_my_book));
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
        // Progress data is merged here, but download data is not.
        List<Book> list = BookListMerger.toBooks(context, BookshelfDao.getInstance(context).getShelfDownloads(id));
        list = BookListMerger.attachProgress(context, list);
        // Unlike the other cached loads, allBooks is set too, so name filtering works even before
        // setBooks is called.
        allBooks = books = list;
    }
}
