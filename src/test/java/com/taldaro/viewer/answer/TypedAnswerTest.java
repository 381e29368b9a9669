package com.taldaro.viewer.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.taldaro.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Quizzes;
import com.taldaro.viewer.BookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDisplay;

/** Short and word answers on page 4, typed into the floating answer box (QuizOverlay, QuizInput). */
@RunWith(AppTestRunner.class)
public class TypedAnswerTest {

    @Test
    public void aShortAnswerTakesALinePerGroupIsSavedAsTypedAndComesBack() {
        BookActivity book = Quizzes.openAt(4);
        Quizzes.quiz(book, 4, 5).performClick();
        View box = book.findViewById(R.id.quiz_input_root);
        assertEquals(book.findViewById(R.id.content_container), box.getParent());

        EditorInfo keyboard = new EditorInfo();
        InputConnection typing = ((EditText) book.findViewById(R.id.quiz_edit_text)).onCreateInputConnection(keyboard);
        assertTrue((keyboard.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        typing.commitText("cat", 1);
        assertEquals("cat", Quizzes.saved(book, 4, 5).quizAnswer);
        typing.commitText("\ndog ", 1);
        assertEquals("cat\ndog", Quizzes.saved(book, 4, 5).quizAnswer);

        book.findViewById(R.id.quiz_close).performClick();
        App.idle();
        assertNull(book.findViewById(R.id.quiz_input_root));
        assertEquals("cat\ndog", ChoiceQuizTest.text(Quizzes.quiz(book, 4, 5)));

        Quizzes.show(book, 2);
        Quizzes.show(book, 4);
        ShortAnswerView again = Quizzes.quiz(book, 4, 5);
        assertEquals("cat\ndog", ChoiceQuizTest.text(again));
        assertTrue(again.isAnswerCorrect());
    }

    @Test
    public void aWordAnswerIsSavedButNeverGraded() {
        BookActivity book = Quizzes.openAt(4);
        WordAnswerView quiz = Quizzes.quiz(book, 4, 6);
        quiz.performClick();
        ((EditText) book.findViewById(R.id.quiz_edit_text)).setText("  my first day ");
        assertEquals("my first day", Quizzes.saved(book, 4, 6).quizAnswer);

        ((EditText) book.findViewById(R.id.quiz_edit_text)).setText("");
        assertNull(Quizzes.saved(book, 4, 6));
        assertFalse(quiz.isComplete());
    }

    @Test
    public void theKeyboardMovesThePageAndTheBoxSitsOnIt() {
        BookActivity book = Quizzes.openAt(4);
        View pages = book.findViewById(com.taldaro.viewer.R.id.book_container);
        int screen = pages.getHeight();
        Quizzes.quiz(book, 4, 5).performClick();
        View box = book.findViewById(R.id.quiz_dialog);
        assertNotEquals(View.VISIBLE, box.getVisibility());

        keyboard(book, 250);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(screen - 250, (int) (box.getY() + box.getHeight()));
        App.idleFor(500);
        assertEquals(screen - 250 - box.getHeight(), pages.getHeight());

        keyboard(book, 0);
        book.findViewById(R.id.quiz_close).performClick();
        App.idleFor(500);
        assertEquals(screen, pages.getHeight());
    }

    /** The soft keyboard takes the bottom of the screen: the visible frame loses that height. */
    private static void keyboard(BookActivity book, int height) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(book.getWindow().getDecorView().getHeight() - height);
        book.getWindow().getDecorView().requestLayout();
        App.idle();
    }
}
