package com.taldaro.viewer.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Shelf;
import com.taldaro.testing.Touches;
import com.taldaro.testing.Pages;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The viewer's menus: the top one with the page, the bottom toolbar, the handle that slides both. */
@RunWith(AppTestRunner.class)
public class MenuTest {

    @Test
    public void theTopMenuShowsThePageAndTheHandleSlidesTheMenusAway() {
        BookActivity book = Pages.openSampleBook();
        assertEquals("1", text(book, R.id.page_label));
        assertEquals("7", text(book, R.id.total_page_label));
        View top = book.findViewById(R.id.menu_inform);
        View bottom = book.findViewById(R.id.function_menu);
        float bottomShown = bottom.getY();

        View handle = book.findViewById(R.id.menu_slide_handle);
        Touches.tap(handle, 5, 5);
        App.idleFor(1000);
        Touches.tap(handle, 5, 5);
        App.idleFor(1000);
        assertEquals(-top.getHeight(), top.getY(), 0.5f);
        assertTrue(bottom.getY() > bottomShown);
        assertEquals(View.INVISIBLE, book.findViewById(R.id.inform_menu_content).getVisibility());
        assertEquals(View.INVISIBLE, book.findViewById(R.id.function_menu_layout).getVisibility());

        Touches.tap(handle, 5, 5);
        App.idleFor(1000);
        assertEquals(0, top.getY(), 0.5f);
        assertEquals(bottomShown, bottom.getY(), 0.5f);
        assertEquals(View.VISIBLE, book.findViewById(R.id.inform_menu_content).getVisibility());
    }

    @Test
    public void inLandscapeTheMenusStandAtTheSidesAndSlideAway() {
        RuntimeEnvironment.setQualifiers("+land");
        BookActivity book = Pages.openSampleBook();
        View left = book.findViewById(R.id.menu_inform);
        View right = book.findViewById(R.id.function_menu);
        View handle = book.findViewById(R.id.menu_slide_handle);
        int width = book.getWindow().getDecorView().getWidth();
        assertEquals(0, left.getX(), 0.5f);
        assertEquals(width - right.getWidth(), right.getX(), 0.5f);

        Touches.tap(handle, 5, 5);
        App.idleFor(1000);
        Touches.tap(handle, 5, 5);
        App.idleFor(1000);
        assertEquals(-left.getWidth(), left.getX(), 0.5f);
        assertEquals(width - handle.getWidth(), right.getX(), 0.5f);
    }

    /** Check and Answers need the page's quizzes; on a page without any they say so. A second tap closes a panel. */
    @Test
    public void theToolbarButtonsOpenTheirPanelsOrSayWhyNot() {
        BookActivity book = Pages.openSampleBook();
        book.findViewById(R.id.tool_button).performClick();
        assertEquals(book.getString(R.string.tool_not_allowed), ShadowToast.getTextOfLatestToast());
        book.findViewById(R.id.answer_page_button).performClick();
        assertEquals(book.getString(R.string.answer_not_allowed), ShadowToast.getTextOfLatestToast());

        View contents = book.findViewById(R.id.toc_view);
        book.findViewById(R.id.toc_button).performClick();
        assertEquals(View.VISIBLE, contents.getVisibility());
        book.findViewById(R.id.toc_button).performClick();
        App.idleFor(1000);
        assertEquals(View.GONE, contents.getVisibility());

    }

    private static String text(Activity book, int id) {
        return ((TextView) book.findViewById(id)).getText().toString();
    }
}
