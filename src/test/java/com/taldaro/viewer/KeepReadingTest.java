package com.taldaro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Shelf;
import com.taldaro.testing.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Keep reading: the books picked on the shelf open one after the other, each from its start. */
@RunWith(AppTestRunner.class)
public class KeepReadingTest {

    @Test
    public void thePickedBooksAreReadOneAfterTheOther() {
        Activity shelf = pickAndRead("1001", "1002");
        ActivityController<BookActivity> first = viewer(shelf, "1001");
        assertEquals("1", Pages.label(first.get()));
        Pages.jump(first.get(), 7);
        App.idleFor(2000);
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        ActivityController<BookActivity> second = viewer(shelf, "1002");
        assertEquals("1", Pages.label(second.get()));
        App.idleFor(4000);
        assertEquals("2", Pages.label(second.get()));
        App.idleFor(2000);
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
        App.idleFor(2000);
        assertNull(shadowOf(shelf).getNextStartedActivity());
        assertFalse(ContinueReading.isContinueReading(shelf));
    }

    @Test
    public void backStopsIt() {
        Activity shelf = pickAndRead("1001", "1002");
        ActivityController<BookActivity> first = viewer(shelf, "1001");
        first.get().onBackPressed();
        assertEquals(first.get().getString(R.string.keep_reading_stopped), ShadowToast.getTextOfLatestToast());
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        App.idleFor(3000);
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    /** Picks the books on the shelf (a long press, then taps) and chooses Read. */
    private static Activity pickAndRead(String... bids) {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        for (String bid : bids) {
            Shelf.download(shelf, bid);
        }
        Shelf.longPress(shelf, bids[0]);
        for (int i = 1; i < bids.length; i++) {
            Shelf.tap(shelf, bids[i]);
        }
        shelf.findViewById(com.taldaro.eplis.R.id.action_read).performClick();
        return shelf;
    }

    /** The viewer the shelf starts next, for the given book. */
    private static ActivityController<BookActivity> viewer(Activity shelf, String bid) {
        App.waitFor("the viewer of " + bid, () -> {
            App.idleFor(100);
            return shadowOf(shelf).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(bid, intent.getStringExtra("bid"));
        ActivityController<BookActivity> viewer = Robolectric.buildActivity(BookActivity.class, intent).setup();
        App.idle();
        return viewer;
    }
}
