/*
 * Tracks which of three bookshelf modes is active and hands out the matching ActionMode callback;
 * both callbacks are created once in the constructor and reused. Callers enter a selection mode
 * through startMode and forward edit choices through applyEditAction, which acts only in
 * action-select mode. They leave through resetMode, which finishes the open action mode before
 * returning to the plain bookshelf.
 */
package com.taldaro.container.bookshelf.action;

import android.content.Context;

import androidx.appcompat.view.ActionMode;

import com.taldaro.container.bookshelf.presenter.BookshelfPresenter;

public class BookshelfActionController {
    public enum BookshelfMode {
        BOOKSHELF, DOWNLOAD_SELECT, ACTION_SELECT
    }

    public enum EditItemAction {
        READ, MOVE, REMOVE
    }

    public BookshelfMode mode = BookshelfMode.BOOKSHELF;

    private final DownloadActionModeCallback downloadAction;
    private final EditActionModeCallback editAction;

    public BookshelfActionController(Context context, BookshelfPresenter presenter) {
        downloadAction = new DownloadActionModeCallback(context, presenter);
        editAction = new EditActionModeCallback(presenter);
    }

    public void resetMode() {
        if (mode == BookshelfMode.DOWNLOAD_SELECT) {
            downloadAction.finish();
        }

        if (mode == BookshelfMode.ACTION_SELECT) {
            editAction.finish();
        }

        mode = BookshelfMode.BOOKSHELF;
    }

    /**
     * The mode is stored before the switch, so passing BOOKSHELF makes it current and returns
     * null.
     */
    public ActionMode.Callback startMode(BookshelfMode mode) {
        this.mode = mode;
        switch (mode) {
            case ACTION_SELECT:
                return editAction;
            case DOWNLOAD_SELECT:
                return downloadAction;
            default:
                return null;
        }
    }

    public void applyEditAction(EditItemAction action) {
        if (action != null && mode == BookshelfMode.ACTION_SELECT) {
            editAction.updateMenuVisibility(action);
        }
    }
}
