package com.taldaro.viewer.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.taldaro.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Quizzes;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.answer.QuizView;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The toolbar's check on page 4: the complete (graded) quizzes get a right or wrong mark and are
 * saved as checked; the toolbar button shows the checked look, and both come back with the page.
 */
@RunWith(AppTestRunner.class)
public class CheckAnswersTest {

    @Test
    public void theToolbarMarksTheGradedQuizzesAndTheMarksComeBack() {
        BookActivity book = Quizzes.openAt(4);
        View tool = book.findViewById(com.taldaro.viewer.R.id.tool_button);
        assertTrue(tool.isEnabled());
        assertEquals(Quizzes.colour(book, R.drawable.answer_button_off), Quizzes.colour(tool.getBackground()));
        pick(book, 1, 1);
        pick(book, 2, 0);

        tool.performClick();
        App.idle();
        assertEquals(right(book), mark(book, 1));
        assertEquals(wrong(book), mark(book, 2));
        assertEquals(wrong(book), mark(book, 3));
        assertEquals(0, mark(book, 4));
        assertEquals(0, mark(book, 6));
        assertTrue(Quizzes.saved(book, 4, 1).quizResult);
        assertTrue(Quizzes.saved(book, 4, 3).quizResult);
        assertNull(Quizzes.saved(book, 4, 4));
        assertEquals(Quizzes.colour(book, R.drawable.answer_button_on), Quizzes.colour(tool.getBackground()));

        Quizzes.show(book, 2);
        Quizzes.show(book, 4);
        assertEquals(right(book), mark(book, 1));
        assertEquals(wrong(book), mark(book, 2));
        assertTrue(tool.isEnabled());
        assertEquals(Quizzes.colour(book, R.drawable.answer_button_on), Quizzes.colour(tool.getBackground()));
    }

    /** Picks a symbol of a choice quiz on page 4 (and closes a panel of several answers). */
    static void pick(BookActivity book, int quiz, int symbol) {
        Quizzes.quiz(book, 4, quiz).performClick();
        ViewGroup panels = book.findViewById(com.taldaro.viewer.R.id.quiz_panel_layer);
        Quizzes.views(panels, ToggleButton.class).get(symbol).performClick();
        for (Button done : Quizzes.views(panels, Button.class)) {
            if (!(done instanceof ToggleButton)) {
                done.performClick();
            }
        }
    }

    /** The colour of a quiz's check mark on page 4, 0 for none. */
    static int mark(BookActivity book, int quiz) {
        QuizView view = Quizzes.quiz(book, 4, quiz);
        ImageView check = Quizzes.views(view, ImageView.class).get(0);
        return check.getDrawable() == null ? 0 : Quizzes.colour(check.getDrawable());
    }

    static int right(BookActivity book) {
        return Quizzes.colour(book, R.drawable.check_correct);
    }

    static int wrong(BookActivity book) {
        return Quizzes.colour(book, R.drawable.check_wrong);
    }
}
