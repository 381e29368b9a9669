package com.taldaro.testing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.taldaro.AppResources;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;
import com.taldaro.viewer.main.slider.SliderPagerAdapter;

/** The sample book as a learner reads it: opened from the shelf, a page jumped to, the page shown. */
public final class Pages {
    private Pages() {
    }

    /** Logs in as learner01, downloads book 1001 and opens it from its shelf cell. */
    public static BookActivity openSampleBook() {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        return Shelf.<BookActivity>read(shelf, "1001").get();
    }

    /** Jumps to a page (1-based) with the page jump box. */
    public static void jump(Activity book, int page) {
        book.findViewById(R.id.page_jump_button).performClick();
        ((EditText) book.findViewById(R.id.page_input)).setText(String.valueOf(page));
        book.findViewById(R.id.go_button).performClick();
        App.idleFor(1000);
    }

    /** The page label of the viewer ("1" for the first page). */
    public static String label(Activity book) {
        return ((TextView) book.findViewById(R.id.page_label)).getText().toString();
    }

    /** The slider's item that shows the current page (on a spread, its left page). */
    public static View shown(Activity book) {
        ViewPager pager = book.findViewById(AppResources.IdRes.slider_pager);
        View item = ((SliderPagerAdapter) pager.getAdapter()).findCurrentPageView();
        if (item == null) {
            throw new AssertionError("no page shown");
        }
        return item;
    }

    /** The first child of that class, or null. */
    public static <T extends View> T child(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return type.cast(parent.getChildAt(i));
            }
        }
        return null;
    }

    /** Where a view is in its window: its left and top, plus (dx, dy). */
    public static float[] at(View view, float dx, float dy) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new float[] {location[0] + dx, location[1] + dy};
    }
}
