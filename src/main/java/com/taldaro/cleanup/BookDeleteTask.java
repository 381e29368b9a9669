/*
 * Deletes a list of downloaded books off the UI thread behind a loading dialog. onPreExecute shows
 * the dialog and posts a TitleWrapper for each entry whose status isn't 4. doInBackground clears
 * every per-book store and the book's directory. onPostExecute dismisses the dialog and posts the
 * whole list as an ItemListWrapper.
 */
package com.taldaro.cleanup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import app.core.BusProvider;
import app.core.ModelHolders;
import app.core.ListWrappers;

import app.util.DirectoryRegistry;

import com.taldaro.StoragePaths;
import com.taldaro.database.AnswerDao;
import com.taldaro.database.BookmarkDao;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;
import com.taldaro.database.DrawingDao;
import com.taldaro.database.LastPageStore;
import com.taldaro.database.NoteStore;
import com.taldaro.database.ProgressStore;
import com.taldaro.viewer.view.LoadingDialog;

import java.util.List;

public class BookDeleteTask extends AsyncTask<Void, Void, Void> {
  @SuppressLint("StaticFieldLeak")
  private final Context context;
  private final List<DownloadEntry> books;
  private final LoadingDialog progressDialog;

  public BookDeleteTask(Context context, List<DownloadEntry> books) {
    this.context = context;
    this.books = books;
    progressDialog = new LoadingDialog(context);
  }

  @Override
  protected Void doInBackground(Void... params) {
    // For each bid, rows are removed from the download, last-page, answer, bookmark, drawing, note
    // and progress stores, then the folder from StoragePaths.buildFilePath is deleted, which needs
    // initPaths to have run.
    for (DownloadEntry downloadEntry : books) {
      String bid = downloadEntry.bid;
      DownloadStore.getInstance(context).deleteBook(bid);
      LastPageStore.getInstance(context).deleteBook(bid);
      AnswerDao.getInstance(context).deleteBook(bid);
      BookmarkDao.getInstance(context).deleteBook(bid);
      DrawingDao.getInstance(context).deleteBook(bid);
      NoteStore.getInstance(context).deleteBook(bid);
      ProgressStore.getInstance(context).deleteBook(bid);
      DirectoryRegistry.deleteDirectory(
          StoragePaths.buildFilePath(downloadEntry.storage, bid, downloadEntry.xml));
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void params) {
    super.onPostExecute(params);
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }

    // Posted after the background work finishes, so listeners see the stores already cleared.
    BusProvider.post(new ListWrappers.ItemListWrapper(books));
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    progressDialog.show();

    for (DownloadEntry downloadEntry : books) {
      // TitleWrapper is the event BaseApplication's onRemoveDownload subscribes to; entries with
      // status 4 are skipped.
      if (downloadEntry.status != 4) {
        BusProvider.post(new ModelHolders.ModelWrappers.TitleWrapper(downloadEntry.bid));
      }
    }
  }
}
