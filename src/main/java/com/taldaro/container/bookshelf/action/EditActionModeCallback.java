/*
 * ActionMode callback for the edit-selection mode. onCreateActionMode inflates the edit menu and
 * keeps references to its items. updateMenuVisibility later toggles those items so only the one
 * for the chosen action shows, and clicks are routed by item id to presenter calls. Destroying the
 * mode posts a stop signal on the bus, and finish closes the stored mode from outside.
 */
package com.taldaro.container.bookshelf.action;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;
import com.taldaro.container.bookshelf.presenter.BookshelfPresenter;
import com.taldaro.eplis.R;

public class EditActionModeCallback implements ActionMode.Callback {
    private final BookshelfPresenter presenter;

    private MenuItem readItem;
    private MenuItem moveItem;
    private MenuItem removeItem;
    private ActionMode actionMode;

    public EditActionModeCallback(BookshelfPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        BusProvider.post(new BookshelfArgs.StopSignal());
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.edit, menu);
        // Items are bound by position, so updateMenuVisibility treats the first three menu entries
        // as read, move and remove in that order.
        readItem = menu.getItem(0);
        moveItem = menu.getItem(1);
        removeItem = menu.getItem(2);
        actionMode = mode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // An id that matches no case makes no presenter call but is still reported as handled.
        switch (item.getItemId()) {
            case R.id.action_read:
                presenter.refresh();
                break;
            case R.id.action_move:
                presenter.scrollToTop();
                break;
            case R.id.action_delete:
                presenter.dismissDialog();
                break;
        }
        return true;
    }

    public void finish() {
        actionMode.finish();
    }

    public void updateMenuVisibility(BookshelfActionController.EditItemAction action) {
        // Exactly one of the three items stays visible; for MOVE, read and remove are hidden and
        // move is shown.
        readItem.setVisible(action == BookshelfActionController.EditItemAction.READ);
        moveItem.setVisible(action == BookshelfActionController.EditItemAction.MOVE);
        removeItem.setVisible(action == BookshelfActionController.EditItemAction.REMOVE);
    }

}
