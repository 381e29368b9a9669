package com.taldaro.container.bookshelf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.taldaro.eplis.R;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Searching from the action bar: the server's search online, the shelf's own books offline. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w600dp-h1200dp")
public class ShelfSearchTest {

    @Before
    public void fresh() {
        BookshelfSteps.fresh();
    }

    @After
    public void close() {
        BookshelfSteps.close();
    }

    @Test
    public void searchOnlineOfflineAndClear() {
        BookshelfSteps.login("learner01", "study-pass-1");
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.waitForTitles(activity, "Counting Stars (sample)");

        search(activity, "kite");
        BookshelfSteps.waitForTitles(activity, "The Lost Kite");
        BookshelfSteps.click(activity, R.id.menu_search_exit);
        BookshelfSteps.waitForTitles(activity, "Counting Stars (sample)");

        BookshelfSteps.click(activity, R.id.nav_bookshelf_buy);
        BookshelfSteps.waitForTitles(activity, "Class Reader A1", "Old Harbour", "Rainy Day Words", "Sam's First Day", "The Lost Kite");
        BookshelfSteps.offline();
        search(activity, "moon");
        BookshelfSteps.waitForTitles(activity);
        type(activity, "OLD");
        BookshelfSteps.waitForTitles(activity, "Old Harbour");
        BookshelfSteps.click(activity, R.id.menu_search_exit);
        BookshelfSteps.waitForTitles(activity, "Old Harbour", "Rainy Day Words", "Sam's First Day", "The Lost Kite");
    }

    private static void search(Activity activity, String words) {
        BookshelfSteps.click(activity, R.id.menu_search);
        type(activity, words);
    }

    private static void type(Activity activity, String words) {
        EditText field = activity.findViewById(R.id.search_widget);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        BookshelfSteps.later(10);
    }
}
