package com.taldaro.container.bookshelf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;

/** Steps in the drawer's list of user shelves. */
public final class DrawerSteps {
    private DrawerSteps() {
    }

    public static DragSortListView shelves(Activity activity) {
        return activity.findViewById(R.id.nav_shelve_drag_list);
    }

    /** Adds a shelf the way a user does: the footer's add entry, a name, then done on the keyboard. */
    public static void addShelf(Activity activity, String name) {
        View footer = activity.findViewById(R.id.shelve_add_title);
        footer.performClick();
        EditText input = activity.findViewById(R.id.shelve_add_input);
        input.setText(name);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        BookshelfSteps.later(50);
    }

    /** The name of a shelf as the drawer's list shows it. */
    public static TextView shelfName(Activity activity, String name) {
        BookshelfSteps.later(50);
        TextView found = BookshelfSteps.findText(shelves(activity), name);
        if (found == null) throw new AssertionError("no shelf " + name + " in\n" + App.describe(shelves(activity)));
        return found;
    }
}
