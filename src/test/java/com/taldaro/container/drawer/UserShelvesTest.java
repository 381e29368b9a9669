package com.taldaro.container.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.taldaro.container.bookshelf.BookshelfSteps;
import com.taldaro.container.bookshelf.DrawerSteps;
import com.taldaro.database.BookshelfDao;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The user's own shelves in the drawer: add, rename, reorder, delete when empty. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class UserShelvesTest {

    @Before
    public void fresh() {
        BookshelfSteps.fresh();
    }

    @After
    public void close() {
        BookshelfSteps.close();
    }

    @Test
    public void addRenameReorderAndDeleteShelves() {
        BookshelfSteps.login("learner01", "study-pass-1");
        BookshelfSteps.stored("1001", 4, "b");
        Activity activity = BookshelfSteps.start();
        DrawerSteps.addShelf(activity, "Tom's #1");
        DrawerSteps.addShelf(activity, "Poems");
        DrawerSteps.addShelf(activity, "Poems");
        assertEquals(BookshelfSteps.text(R.string.shelve_already_exist, "Poems"), ShadowToast.getTextOfLatestToast());
        assertEquals("Tom's #1|Poems", shown(activity));
        BookshelfDao.getInstance(activity).addToShelf("Tom's #1", "1001");

        BookshelfSteps.click(activity, R.id.nav_shelve_list_edit);
        // Rename: tap the name, type, done.
        DrawerSteps.shelfName(activity, "Poems").performClick();
        BookshelfSteps.later(50);
        EditText field = BookshelfSteps.find(DrawerSteps.shelves(activity), EditText.class);
        field.setText("Rhymes");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        BookshelfSteps.later(50);
        assertEquals("Tom's #1|Rhymes", shown(activity));

        // Reorder by dragging the first shelf below the second.
        BookshelfSteps.click(activity, R.id.nav_shelve_list_edit);
        DrawerSteps.shelves(activity).moveItem(0, 1);
        BookshelfSteps.later(50);
        assertEquals("Rhymes|Tom's #1", shown(activity));

        // A shelf holding a book is kept; an empty one goes.
        deleteIcon(activity, "Tom's #1").performClick();
        assertEquals(BookshelfSteps.text(R.string.shelve_contain_books), ShadowToast.getTextOfLatestToast());
        deleteIcon(activity, "Rhymes").performClick();
        BookshelfSteps.later(50);
        assertEquals("Tom's #1", shown(activity));

        // The next start finds the shelves as they were left, and the shelf its book.
        BookshelfSteps.close();
        Activity again = BookshelfSteps.start();
        assertEquals("Tom's #1", shown(again));
        DrawerSteps.shelfName(again, "Tom's #1").performClick();
        BookshelfSteps.waitForTitles(again, "Sam's First Day");
    }

    private static View deleteIcon(Activity activity, String shelf) {
        View row = (View) DrawerSteps.shelfName(activity, shelf).getParent();
        View icon = row.findViewById(R.id.shelve_delete_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        return icon;
    }

    /** The shelves the drawer lists, in order. */
    private static String shown(Activity activity) {
        BookshelfSteps.later(50);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < DrawerSteps.shelves(activity).getChildCount(); i++) {
            TextView name = DrawerSteps.shelves(activity).getChildAt(i).findViewById(R.id.shelve_name);
            if (name != null && name.getVisibility() == View.VISIBLE) names.add(name.getText().toString());
        }
        return String.join("|", names);
    }
}
