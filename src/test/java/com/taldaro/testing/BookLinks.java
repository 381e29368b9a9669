package com.taldaro.testing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;
import com.taldaro.viewer.layer.LinkLayer;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import content.model.ContentItem;

/** The sample book 1001 opened from the shelf, its pages and the link buttons on them. */
public final class BookLinks {
    private BookLinks() {
    }

    /** Logs in, downloads book 1001, opens it from its shelf cell and goes to the page (1-based). */
    public static ActivityController<BookActivity> open(int page) {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        ActivityController<BookActivity> controller = Shelf.read(shelf, "1001");
        if (page != 1) {
            goTo(controller.get(), page);
        }
        return controller;
    }

    /** Goes to a page (1-based) through the page jump box. */
    public static void goTo(Activity book, int page) {
        book.findViewById(R.id.page_jump_button).performClick();
        ((EditText) book.findViewById(R.id.page_input)).setText(String.valueOf(page));
        book.findViewById(R.id.go_button).performClick();
        App.idle();
    }

    /** The nth (0-based) link button of that kind ("audio", "video", ...) on a page (1-based) of the book. */
    public static View link(Activity book, int page, String kind, int nth) {
        List<View> found = new ArrayList<>();
        collect(book.getWindow().getDecorView(), page, kind, found);
        if (found.size() <= nth) {
            throw new AssertionError("page " + page + " shows " + found.size() + " " + kind + " links");
        }
        return found.get(nth);
    }

    private static void collect(View view, int page, String kind, List<View> found) {
        if (view instanceof LinkLayer && ((LinkLayer) view).getPageNumber() == page) {
            ViewGroup layer = (ViewGroup) view;
            for (int i = 0; i < layer.getChildCount(); i++) {
                Object item = layer.getChildAt(i).getTag();
                if (item instanceof ContentItem && kind.equals(((ContentItem) item).name)) {
                    found.add(layer.getChildAt(i));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), page, kind, found);
            }
        }
    }
}
