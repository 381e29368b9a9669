/*
 * ActionMode callback for the download-selection mode: it inflates the download menu and stores
 * the mode so finish can close it from outside. It posts a stop signal on the bus whenever the
 * mode is destroyed, and any item click ends the mode one second later.
 */
package com.taldaro.container.bookshelf.action;

import android.content.Context;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;
import com.taldaro.container.bookshelf.helper.BookshelfPreferences;
import com.taldaro.container.bookshelf.presenter.BookshelfPresenter;
import com.taldaro.eplis.R;

public class DownloadActionModeCallback implements ActionMode.Callback {
    private final Context context;
    private final BookshelfPresenter presenter;
    private ActionMode actionMode;

    public DownloadActionModeCallback(Context context, BookshelfPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        BusProvider.post(new BookshelfArgs.StopSignal());
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.download, menu);
        actionMode = mode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was left unchanged by this call.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The shelf type picks the download rule: a sample shelf needs only a network, others also
        // need a verified class code. Loading is hidden only when that check passes.
        String bookshelfType = presenter.getCategoryName();
        if (BookshelfPreferences.canDownload(context, bookshelfType)) {
            presenter.hideLoading();
        }
        // The Handler is bound to the current thread's looper, so the mode finishes on that thread
        // 1000 ms after the click, whatever the check decided.
        new Handler().postDelayed(mode::finish, 1000);
        return true;
    }

    public void finish() {
        actionMode.finish();
    }
}
