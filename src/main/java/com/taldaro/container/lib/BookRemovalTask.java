/*
 * Removes a list of books from one bookshelf as a background task. onPreExecute shows a loading
 * dialog on the UI thread before doInBackground deletes each entry inside one database
 * transaction. onPostExecute then closes the dialog and posts the shelf id so listeners can
 * refresh that shelf.
 */
package com.taldaro.container.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.taldaro.database.BookshelfDao;
import com.taldaro.database.DownloadEntry;
import com.taldaro.viewer.view.LoadingDialog;

import java.util.List;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;

public class BookRemovalTask extends AsyncTask<Void, Void, Void> {
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final List<DownloadEntry> books;
    private final String bookshelfId;
    private LoadingDialog progressDialog;

    public BookRemovalTask(Context context, List<DownloadEntry> books, String bookshelfId) {
        this.context = context;
        this.books = books;
        this.bookshelfId = bookshelfId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // All deletions share one transaction. An empty list still opens and ends it, and the
        // shelf event is still posted.
        BookshelfDao.getInstance(context).beginTransaction();

        for (DownloadEntry book : books) {
            BookshelfDao.getInstance(context).deleteFromShelf(bookshelfId, book.bid);
        }

        BookshelfDao.getInstance(context).endTransaction(true);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

        // Posted after the transaction ends, so any listener that reloads the shelf sees the
        // removals.
        BusProvider.post(new BookshelfArgs.StringHolder(bookshelfId));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new LoadingDialog(context);
        progressDialog.show();
    }
}
