package com.taldaro.testing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taldaro.database.AnswerDao;
import com.taldaro.database.QuizResult;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;
import com.taldaro.viewer.answer.QuizView;
import com.taldaro.viewer.layer.QuizLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The quiz pages of the sample book 1001 as a learner reaches them: logged in, the book downloaded
 * and opened from its shelf cell, then a page shown through the jump box.
 */
public final class Quizzes {
    private Quizzes() {
    }

    /** Opens the sample book from the start and shows the given page (1-based). */
    public static BookActivity openAt(int page) {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        BookActivity book = Shelf.<BookActivity>read(shelf, "1001").get();
        show(book, page);
        return book;
    }

    /** Shows a page (1-based) through the jump box and lets the pager settle on it. */
    public static void show(Activity book, int page) {
        book.findViewById(R.id.page_jump_button).performClick();
        ((EditText) book.findViewById(R.id.page_input)).setText(String.valueOf(page));
        book.findViewById(R.id.go_button).performClick();
        settle(book);
    }

    /** Lets the main looper run for a second while the screen is drawn each frame (the pager scrolls in computeScroll). */
    public static void settle(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            App.idleFor(20);
            screen.draw(canvas);
        }
    }

    /** The quiz layer that shows a page (1-based). */
    public static QuizLayer layer(Activity book, int page) {
        for (QuizLayer layer : views(book.getWindow().getDecorView(), QuizLayer.class)) {
            if (layer.getPageNumber() == page && layer.isShown()) {
                return layer;
            }
        }
        throw new AssertionError("no quiz layer shows page " + page);
    }

    /** The quiz with the given Index on a page (1-based). */
    @SuppressWarnings("unchecked")
    public static <T extends QuizView> T quiz(Activity book, int page, int index) {
        for (QuizView quiz : layer(book, page).getQuizLinks()) {
            if (quiz.getQuizIndex() == index) {
                return (T) quiz;
            }
        }
        throw new AssertionError("no quiz " + index + " on page " + page);
    }

    /** The views of a class under a view (itself included), in drawing order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The saved row of a quiz of book 1001 (page 1-based), or null. */
    public static QuizResult saved(Activity book, int page, int index) {
        return AnswerDao.getInstance(book).getQuizAnswers("1001", page).get(index);
    }

    /** The centre of a view in the coordinates of one of its ancestors. */
    public static float[] centreIn(View ancestor, View view) {
        int[] a = new int[2];
        int[] v = new int[2];
        ancestor.getLocationInWindow(a);
        view.getLocationInWindow(v);
        return new float[]{v[0] - a[0] + view.getWidth() / 2f, v[1] - a[1] + view.getHeight() / 2f};
    }

    /** The colour at the centre of a drawable (the placeholder images are one solid colour each). */
    public static int colour(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        Drawable copy = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable().mutate() : drawable;
        copy.setState(drawable.getState());
        copy.setBounds(0, 0, 9, 9);
        copy.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }

    /** The colour at the centre of a drawable resource. */
    public static int colour(Activity activity, int drawable) {
        return colour(activity.getResources().getDrawable(drawable, activity.getTheme()));
    }
}
