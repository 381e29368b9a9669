package com.taldaro.viewer.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.taldaro.database.BookmarkDao;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Shelf;
import com.taldaro.testing.Pages;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Bookmarks: one box for the page on screen, or one for each page of a spread. */
@RunWith(AppTestRunner.class)
public class BookmarkTest {

    @Test
    public void theBoxBookmarksThePageOnScreen() {
        BookActivity book = Pages.openSampleBook();
        Pages.jump(book, 3);
        CheckBox box = book.findViewById(R.id.bookmark_top);
        box.performClick();
        assertTrue(BookmarkDao.getInstance(book).hasPage("1001", 2));

        Pages.jump(book, 5);
        assertFalse(box.isChecked());
        Pages.jump(book, 3);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(BookmarkDao.getInstance(book).hasPage("1001", 2));
    }

    @Test
    public void inASpreadEachPageHasItsBox() {
        RuntimeEnvironment.setQualifiers("+land");
        BookActivity book = Pages.openSampleBook();
        book.findViewById(R.id.next_page).performClick();
        App.idleFor(1000);
        CheckBox left = book.findViewById(R.id.bookmark_left);
        CheckBox right = book.findViewById(R.id.bookmark_right);
        right.performClick();
        assertFalse(BookmarkDao.getInstance(book).hasPage("1001", 2));
        assertTrue(BookmarkDao.getInstance(book).hasPage("1001", 3));
        left.performClick();
        assertTrue(BookmarkDao.getInstance(book).hasPage("1001", 2));

        book.findViewById(R.id.next_page).performClick();
        App.idleFor(1000);
        assertFalse(left.isChecked() || right.isChecked());
        book.findViewById(R.id.prev_page).performClick();
        App.idleFor(1000);
        assertTrue(left.isChecked() && right.isChecked());
        assertEquals(2, BookmarkDao.getInstance(book).getPages("1001").size());
    }
}
