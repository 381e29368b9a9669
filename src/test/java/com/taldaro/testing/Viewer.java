package com.taldaro.testing;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;

/** The viewer as a learner uses it: the sample book opened from the shelf, the jump box, the page label. */
public final class Viewer {
    private Viewer() {
    }

    /** Logs in as learner01, who owns the sample book 1001, downloads it and opens it from its shelf cell. */
    public static BookActivity openSampleBook() {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        return Shelf.<BookActivity>read(shelf, "1001").get();
    }

    /** Goes to a page (1-based, as typed) through the jump box, and lets the page settle. */
    public static void jump(Activity book, String page) {
        book.findViewById(R.id.page_jump_button).performClick();
        ((EditText) book.findViewById(R.id.page_input)).setText(page);
        book.findViewById(R.id.go_button).performClick();
        App.idleFor(1000);
    }

    /** The page number the top menu shows. */
    public static String pageLabel(Activity book) {
        return ((TextView) book.findViewById(R.id.page_label)).getText().toString();
    }
}
