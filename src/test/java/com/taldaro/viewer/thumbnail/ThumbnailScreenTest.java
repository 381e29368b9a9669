package com.taldaro.viewer.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Shelf;
import com.taldaro.testing.Touches;
import com.taldaro.testing.Pages;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The page screen: every page, the bookmarked pages, the pages with a drawing; a tap goes to the page. */
@RunWith(AppTestRunner.class)
public class ThumbnailScreenTest {

    @Test
    public void itsTabsShowThePagesAndATapGoesToOne() {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        ActivityController<BookActivity> viewer = Shelf.read(shelf, "1001");
        BookActivity book = viewer.get();
        Pages.jump(book, 3);
        book.findViewById(R.id.bookmark_top).performClick();

        book.findViewById(R.id.thumbnail_button).performClick();
        Intent intent = shadowOf(book).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("page", -1));
        viewer.pause();
        ActivityController<ThumbnailActivity> screen = Robolectric.buildActivity(ThumbnailActivity.class, intent).setup();
        ThumbnailActivity pages = screen.get();
        GridView grid = pages.findViewById(R.id.thumbnail_grid);
        assertEquals(7, grid.getAdapter().getCount());
        pages.findViewById(R.id.second_tab).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(2L, grid.getAdapter().getItemId(0));
        pages.findViewById(R.id.third_tab).performClick();
        assertEquals(0, grid.getAdapter().getCount());

        pages.findViewById(R.id.first_tab).performClick();
        grid.performItemClick(null, 5, grid.getAdapter().getItemId(5));
        assertTrue(pages.isFinishing());
        screen.pause().stop().destroy();
        viewer.resume();
        App.idleFor(1000);
        assertEquals("6", Pages.label(book));
    }

    @Test
    public void threeFingersPinchingInOpenIt() {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        BookActivity book = Shelf.<BookActivity>read(shelf, "1001").get();
        View screen = book.getWindow().getDecorView();
        Touches.pinch(book, 3, screen.getWidth() / 2f, screen.getHeight() / 2f, 140, 30, 10);
        Intent intent = shadowOf(book).getNextStartedActivity();
        assertEquals(ThumbnailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("page", -1));
    }
}
