package com.taldaro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.taldaro.testing.App;
import com.taldaro.testing.GlHost;
import com.taldaro.testing.Shelf;
import com.taldaro.testing.Touches;
import com.taldaro.viewer.view.PinchZoomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Pages;

/** Turning the pages of the sample book: swipe, curl, spread, zoom. */
@RunWith(AppTestRunner.class)
public class PageTurnTest {

    @Test
    public void aSwipeTurnsThePageInSlideMode() {
        BookActivity book = open(false);
        View screen = book.getWindow().getDecorView();
        int w = screen.getWidth();
        int h = screen.getHeight();
        Touches.drag(book, w * .85f, h / 2f, w * .15f, h / 2f, 10);
        App.idleFor(1000);
        assertEquals("2", Pages.label(book));
        Touches.drag(book, w * .85f, h / 2f, w * .15f, h / 2f, 10);
        App.idleFor(1000);
        assertEquals("3", Pages.label(book));
        Touches.drag(book, w * .15f, h / 2f, w * .85f, h / 2f, 10);
        App.idleFor(1000);
        assertEquals("2", Pages.label(book));
    }

    /** With the page curl setting on, a drag curls the page over, through every page of the book. */
    @Test
    public void aDragCurlsThePageInCurlMode() {
        BookActivity book = open(true);
        GLSurfaceView curl = book.findViewById(com.taldaro.R.id.curl_view);
        GlHost.surface(curl);
        GlHost.frames(curl, 50);
        assertEquals("1", Pages.label(book));
        int w = curl.getWidth();
        int h = curl.getHeight();
        for (int page = 2; page <= 7; page++) {
            Touches.drag(book, w * .85f, h / 2f, w * .15f, h / 2f, 10);
            GlHost.frames(curl, 600);
            assertEquals(String.valueOf(page), Pages.label(book));
        }
        Touches.drag(book, w * .15f, h / 2f, w * .85f, h / 2f, 10);
        GlHost.frames(curl, 600);
        assertEquals("6", Pages.label(book));
    }

    /** In landscape a spread shows two pages; a double tap shows the tapped page alone, and back. */
    @Test
    public void landscapeShowsASpreadAndADoubleTapSwitchesToOnePage() {
        RuntimeEnvironment.setQualifiers("+land");
        BookActivity book = open(false);
        View left = book.findViewById(R.id.bookmark_left);
        assertEquals(View.VISIBLE, left.getVisibility());
        book.findViewById(R.id.next_page).performClick();
        App.idleFor(1000);
        assertEquals("3", Pages.label(book));

        View screen = book.getWindow().getDecorView();
        Touches.doubleTap(book, screen.getWidth() * .65f, screen.getHeight() * .6f);
        assertEquals("4", Pages.label(book));
        assertEquals(View.GONE, left.getVisibility());

        Touches.doubleTap(book, screen.getWidth() * .35f, screen.getHeight() * .6f);
        assertEquals("3", Pages.label(book));
        assertEquals(View.VISIBLE, left.getVisibility());
    }

    @Test
    public void twoFingersSpreadingZoomThePage() {
        BookActivity book = open(false);
        View screen = book.getWindow().getDecorView();
        Touches.pinch(book, 2, screen.getWidth() / 2f, screen.getHeight() / 2f, 20, 120, 10);
        PinchZoomView page = currentPage(book);
        assertTrue("scale " + page.getScaleX(), page.getScaleX() > 1.2f);
    }

    private static BookActivity open(boolean curl) {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        if (curl) {
            shelf.findViewById(com.taldaro.eplis.R.id.nav_setting_page_curl).performClick();
        }
        return Shelf.<BookActivity>read(shelf, "1001").get();
    }

    /** The zoom layer of the page the pager shows (its item starts where the pager is scrolled to). */
    private static PinchZoomView currentPage(BookActivity book) {
        ViewGroup pager = book.findViewById(com.taldaro.AppResources.IdRes.slider_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View item = pager.getChildAt(i);
            if (item.getLeft() == pager.getScrollX()) {
                return item.findViewById(com.taldaro.AppResources.IdRes.PINCH_LAYOUT);
            }
        }
        throw new AssertionError("no page shown");
    }
}
