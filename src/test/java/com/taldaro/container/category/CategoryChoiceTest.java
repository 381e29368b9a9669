package com.taldaro.container.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldaro.container.bookshelf.BookshelfSteps;
import com.taldaro.container.category.view.CategorySubListView;
import com.taldaro.container.data.CategoryItem;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The category popup, from the shelf's title or the drawer, and the chosen category's books. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CategoryChoiceTest {

    @Before
    public void fresh() {
        BookshelfSteps.fresh();
    }

    @After
    public void close() {
        BookshelfSteps.close();
    }

    @Test
    public void aSeriesChosenInTheDrawersPopupFillsTheShelf() {
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.waitForTitles(activity, "Counting Stars (sample)");

        BookshelfSteps.click(activity, R.id.nav_bookshelf_reading_club);
        BookshelfSteps.later(500);
        ExpandableListView roots = popup();
        clickRow(roots, "Readers");
        clickRow(find(popupWindow().getContentView(), CategorySubListView.class), "Level 1 (5)");
        clickRow(find(popupWindow().getContentView(), CategorySubListView.class), "Level 1 > First Steps (4)");

        assertFalse(popupWindow().isShowing());
        BookshelfSteps.waitForTitles(activity, "Counting Stars (sample)", "Old Harbour", "Sam's First Day", "The Lost Kite");
        assertEquals("Readers > Level 1 > First Steps (4권)",
                ((TextView) activity.findViewById(R.id.header_bookshelf_title)).getText().toString());
    }

    @Test
    public void offlineThePopupComesFromTheCachedTreeWhenItStartsWithTheHeader() {
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.waitForTitles(activity, "Counting Stars (sample)");
        BookshelfSteps.click(activity, R.id.header_bookshelf_title);
        popup();
        popupWindow().dismiss();

        // The server sends no header entry; the app adds it before keeping the tree.
        BookshelfSteps.offline();
        BookshelfSteps.click(activity, R.id.header_bookshelf_title);
        ExpandableListView roots = popup();
        assertEquals(BookshelfSteps.text(R.string.category_header),
                ((TextView) roots.getChildAt(0).findViewById(R.id.category_root_title)).getText().toString());
        popupWindow().dismiss();

        // A kept tree without it (as kept by an older build) is not trusted.
        ArrayList<CategoryItem> headless = new ArrayList<>(CategoryItem.cache(activity));
        headless.remove(0);
        CategoryItem.cache(activity, headless);
        App.waitFor("the tree kept", () -> CategoryItem.cache(activity).size() == headless.size());
        BookshelfSteps.click(activity, R.id.header_bookshelf_title);
        assertEquals(BookshelfSteps.text(R.string.network_required_featured), ShadowToast.getTextOfLatestToast());
        assertFalse(popupWindow().isShowing());
    }

    private static PopupWindow popupWindow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ExpandableListView popup() {
        App.waitFor("the category popup", () -> popupWindow() != null && popupWindow().isShowing()
                && popupWindow().getContentView() instanceof ExpandableListView
                && ((ExpandableListView) popupWindow().getContentView()).getChildCount() > 0);
        return (ExpandableListView) popupWindow().getContentView();
    }

    /** Taps the row of the list showing this text, as a finger does. */
    private static void clickRow(ExpandableListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = find(row, TextView.class);
            if (label != null && label.getText().toString().equals(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                BookshelfSteps.later(100);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + App.describe(list));
    }

    private static <T extends View> T find(View root, Class<T> type) {
        return BookshelfSteps.find(root, type);
    }
}
