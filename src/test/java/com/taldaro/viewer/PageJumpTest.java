package com.taldaro.viewer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Shelf;
import com.taldaro.testing.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Finding a page: the jump box, the jump history, the page arrows of landscape. */
@RunWith(AppTestRunner.class)
public class PageJumpTest {

    @Test
    public void theJumpBoxGoesToAPageAndABadNumberGivesItsMessage() {
        BookActivity book = Pages.openSampleBook();
        book.findViewById(R.id.page_jump_button).performClick();
        View box = book.findViewById(R.id.page_jump_view);
        assertEquals(View.VISIBLE, box.getVisibility());

        go(book, "8");
        assertEquals(book.getString(R.string.page_out_of_range_message), ShadowToast.getTextOfLatestToast());
        go(book, "99999999999");
        assertEquals(book.getString(R.string.invalid_page_message), ShadowToast.getTextOfLatestToast());
        assertEquals("1", Pages.label(book));

        go(book, "5");
        assertEquals("5", Pages.label(book));
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void previousGoesBackThroughTheJumpHistory() {
        BookActivity book = Pages.openSampleBook();
        View previous = book.findViewById(R.id.previous_container);
        assertEquals(View.GONE, previous.getVisibility());
        book.findViewById(R.id.page_jump_button).performClick();
        go(book, "3");
        book.findViewById(R.id.page_jump_button).performClick();
        go(book, "6");
        assertEquals("p.3", ((TextView) book.findViewById(R.id.previous_label)).getText().toString());

        previous.performClick();
        App.idleFor(1000);
        assertEquals("3", Pages.label(book));
        assertEquals("p.1", ((TextView) book.findViewById(R.id.previous_label)).getText().toString());
        previous.performClick();
        App.idleFor(1000);
        assertEquals("1", Pages.label(book));
        assertEquals(View.GONE, previous.getVisibility());
    }

    @Test
    public void inLandscapeTheArrowsTurnSpreads() {
        RuntimeEnvironment.setQualifiers("+land");
        BookActivity book = Pages.openSampleBook();
        View next = book.findViewById(R.id.next_page);
        View prev = book.findViewById(R.id.prev_page);
        prev.performClick();
        App.idleFor(1000);
        assertEquals("1", Pages.label(book));
        next.performClick();
        App.idleFor(1000);
        assertEquals("3", Pages.label(book));
        next.performClick();
        App.idleFor(1000);
        assertEquals("5", Pages.label(book));
        prev.performClick();
        App.idleFor(1000);
        assertEquals("3", Pages.label(book));
    }

    private static void go(BookActivity book, String page) {
        ((EditText) book.findViewById(R.id.page_input)).setText(page);
        book.findViewById(R.id.go_button).performClick();
        App.idleFor(1000);
    }
}
