package com.taldaro.viewer.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Quizzes;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** Multiple choice on page 4 of the sample book: the symbol panel (one or several answers) and custom options. */
@RunWith(AppTestRunner.class)
public class ChoiceQuizTest {

    @Test
    public void aSymbolPickClosesThePanelIsSavedAndComesBack() {
        BookActivity book = Quizzes.openAt(4);
        ViewGroup panels = book.findViewById(R.id.quiz_panel_layer);
        Quizzes.quiz(book, 4, 1).performClick();
        List<ToggleButton> symbols = Quizzes.views(panels, ToggleButton.class);
        assertEquals(4, symbols.size());
        assertTrue(symbols.get(1).getBackground() instanceof StateListDrawable);

        symbols.get(1).performClick();
        assertEquals(0, panels.getChildCount());
        assertEquals("b", text(Quizzes.quiz(book, 4, 1)));
        assertEquals("2,", Quizzes.saved(book, 4, 1).quizAnswer);

        Quizzes.show(book, 2);
        Quizzes.show(book, 4);
        assertEquals("b", text(Quizzes.quiz(book, 4, 1)));
    }

    @Test
    public void severalAnswersStayOpenUntilDone() {
        BookActivity book = Quizzes.openAt(4);
        ViewGroup panels = book.findViewById(R.id.quiz_panel_layer);
        Quizzes.quiz(book, 4, 2).performClick();
        List<ToggleButton> symbols = Quizzes.views(panels, ToggleButton.class);
        symbols.get(0).performClick();
        symbols.get(2).performClick();
        assertEquals(1, panels.getChildCount());

        done(panels).performClick();
        assertEquals(0, panels.getChildCount());
        assertEquals("1, 3", text(Quizzes.quiz(book, 4, 2)));
        assertEquals("1,3,", Quizzes.saved(book, 4, 2).quizAnswer);
    }

    @Test
    public void customOptionsShowTheChosenText() {
        BookActivity book = Quizzes.openAt(4);
        ViewGroup panels = book.findViewById(R.id.quiz_panel_layer);
        Quizzes.quiz(book, 4, 3).performClick();
        List<CheckBox> options = Quizzes.views(panels, CheckBox.class);
        assertEquals("red", options.get(0).getText().toString());
        assertEquals("green", options.get(2).getText().toString());

        options.get(1).performClick();
        assertEquals(0, panels.getChildCount());
        assertEquals("blue", text(Quizzes.quiz(book, 4, 3)));
        assertEquals("2,", Quizzes.saved(book, 4, 3).quizAnswer);
    }

    static String text(QuizView quiz) {
        return Quizzes.views(quiz, TextView.class).get(0).getText().toString();
    }

    private static Button done(ViewGroup panels) {
        for (Button button : Quizzes.views(panels, Button.class)) {
            if (!(button instanceof ToggleButton)) {
                return button;
            }
        }
        throw new AssertionError("no Done button");
    }
}
