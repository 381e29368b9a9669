package com.taldaro.viewer.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.taldaro.database.BookmarkDao;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Shelf;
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
        BookActivity book = open();
        jump(book, "3");
        CheckBox box = book.findViewById(R.id.bookmark_top);
        box.performClick();
        assertTrue(BookmarkDao.getInstance(book).hasPage("1001", 2));

        jump(book, "5");
        assertFalse(box.isChecked());
        jump(book, "3");
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(BookmarkDao.getInstance(book).hasPage("1001", 2));
    }

    @Test
    public void inASpreadEachPageHasItsBox() {
        RuntimeEnvironment.setQualifiers("+land");
        BookActivity book = open();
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

    private static void jump(BookActivity book, String page) {
        book.findViewById(R.id.page_jump_button).performClick();
        ((EditText) book.findViewById(R.id.page_input)).setText(page);
        book.findViewById(R.id.go_button).performClick();
        App.idleFor(1000);
    }

    private static BookActivity open() {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        return Shelf.<BookActivity>read(shelf, "1001").get();
    }
}
