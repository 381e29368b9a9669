package com.taldaro.container.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Grid or list, and the sort order, chosen in the shelf's header and kept for the next start. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ViewTypeAndSortTest {

    @Before
    public void fresh() {
        BookshelfSteps.fresh();
    }

    @After
    public void close() {
        BookshelfSteps.close();
    }

    @Test
    public void gridOrListAndTheSortOrderAreKept() {
        BookshelfSteps.login("learner01", "study-pass-1");
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.click(activity, R.id.nav_bookshelf_buy);
        BookshelfSteps.waitForTitles(activity, "Class Reader A1", "Old Harbour", "Rainy Day Words", "Sam's First Day", "The Lost Kite");
        assertTrue(BookshelfSteps.shelf(activity).getLayoutManager() instanceof LinearLayoutManager);

        BookshelfSteps.click(activity, R.id.header_view_type);
        assertTrue(BookshelfSteps.shelf(activity).getLayoutManager() instanceof GridLayoutManager);
        BookshelfSteps.click(activity, R.id.header_view_type);

        // Sort by series: series_sort, then book_sort.
        BookshelfSteps.click(activity, R.id.header_sort);
        BookshelfSteps.popupList().performItemClick(null, 2, 2);
        App.idle();
        assertEquals("By series", ((TextView) activity.findViewById(R.id.header_sort)).getText().toString());
        assertOrder(activity, "Sam's First Day", "The Lost Kite", "Old Harbour", "Rainy Day Words", "Class Reader A1");
        BookshelfSteps.click(activity, R.id.header_view_type);

        BookshelfSteps.close();
        Activity again = BookshelfSteps.start();
        App.waitFor("the grid", () -> BookshelfSteps.shelf(again).getLayoutManager() instanceof GridLayoutManager);
        assertEquals("By series", ((TextView) again.findViewById(R.id.header_sort)).getText().toString());
        BookshelfSteps.click(again, R.id.header_view_type);
        assertOrder(again, "Sam's First Day", "The Lost Kite", "Old Harbour", "Rainy Day Words", "Class Reader A1");
    }

    private static void assertOrder(Activity activity, String... titles) {
        App.waitFor("the shelf in order " + Arrays.toString(titles), () -> {
            java.util.List<String> shown = BookshelfSteps.titles(activity);
            if (shown.size() != titles.length) return false;
            for (int i = 0; i < titles.length; i++) if (!shown.get(i).startsWith(titles[i])) return false;
            return true;
        });
    }
}
