package com.taldaro.container.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Loading a shelf: the cached books first, then the server's. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ShelfLoadTest {

    @Before
    public void fresh() {
        BookshelfSteps.fresh();
    }

    @After
    public void close() {
        BookshelfSteps.close();
    }

    @Test
    public void theOrderShelfComesFromTheServerThenFromTheCacheOffline() {
        BookshelfSteps.login("learner01", "study-pass-1");
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.waitForTitles(activity, "Counting Stars (sample)");

        BookshelfSteps.click(activity, R.id.nav_bookshelf_buy);
        BookshelfSteps.waitForTitles(activity, "Class Reader A1", "Old Harbour", "Rainy Day Words", "Sam's First Day", "The Lost Kite");
        assertEquals(BookshelfSteps.text(R.string.nav_bookshelf_buy),
                ((android.widget.TextView) activity.findViewById(R.id.header_bookshelf_title)).getText().toString());

        // The next start finds the order shelf again; offline it is read from the cache of
        // bought and rented books.
        BookshelfSteps.close();
        BookshelfSteps.offline();
        activity = BookshelfSteps.start();
        BookshelfSteps.waitForTitles(activity, "Old Harbour", "Rainy Day Words", "Sam's First Day", "The Lost Kite");
    }

    @Test
    public void anEmptyOrderShelfShowsItsMessage() {
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.login("learner01", "study-pass-1", false);
        BookshelfSteps.click(activity, R.id.nav_bookshelf_buy);
        BookshelfSteps.waitForTitles(activity, "Class Reader A1", "Old Harbour", "Rainy Day Words", "Sam's First Day", "The Lost Kite");

        // A login not kept ends with the next start; the order shelf then has nothing to show.
        BookshelfSteps.close();
        activity = BookshelfSteps.start();
        String message = BookshelfSteps.text(R.string.bookshelf_no_order_information);
        App.waitFor("the empty-shelf message", () -> ShadowToast.showedToast(message));
        assertTrue(BookshelfSteps.titles(activity).isEmpty());
    }
}
