package com.taldaro.viewer.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Quizzes;
import com.taldaro.viewer.BookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** Check boxes and option marks on page 5 of the sample book. */
@RunWith(AppTestRunner.class)
public class CheckBoxQuizTest {

    @Test
    public void aCheckBoxIsSavedAsTrueOrFalse() {
        BookActivity book = Quizzes.openAt(5);
        CheckBox box = Quizzes.views(Quizzes.quiz(book, 5, 1), CheckBox.class).get(0);
        box.performClick();
        assertEquals("true", Quizzes.saved(book, 5, 1).quizAnswer);
        box.performClick();
        assertEquals("false", Quizzes.saved(book, 5, 1).quizAnswer);
    }

    @Test
    public void aCheckedBoxKeepsItsMarkWhenThePageIsShownAgain() {
        BookActivity book = Quizzes.openAt(5);
        Quizzes.views(Quizzes.quiz(book, 5, 1), CheckBox.class).get(0).performClick();
        book.findViewById(com.taldaro.viewer.R.id.tool_button).performClick();
        App.idle();
        for (int time = 0; time < 2; time++) {
            Quizzes.show(book, 2);
            Quizzes.show(book, 5);
            CheckBoxAnswerView quiz = Quizzes.quiz(book, 5, 1);
            assertTrue(Quizzes.views(quiz, CheckBox.class).get(0).isChecked());
            assertTrue(quiz.isChecked());
            assertTrue(Quizzes.saved(book, 5, 1).quizResult);
        }
    }

    @Test
    public void optionMarksSaveEachOptionAndComeBack() {
        BookActivity book = Quizzes.openAt(5);
        List<ChoiceButton> marks = Quizzes.views(Quizzes.layer(book, 5), ChoiceButton.class);
        assertEquals(5, marks.size());
        marks.get(0).performClick();
        marks.get(2).performClick();
        assertEquals("1:true,2:false,3:true", Quizzes.saved(book, 5, 2).quizAnswer);
        // The radio marks of quiz 3 take one option: a second pick drops the first.
        marks.get(3).performClick();
        marks.get(4).performClick();
        assertEquals("1:false,2:true", Quizzes.saved(book, 5, 3).quizAnswer);

        Quizzes.show(book, 2);
        Quizzes.show(book, 5);
        marks = Quizzes.views(Quizzes.layer(book, 5), ChoiceButton.class);
        assertTrue(marks.get(0).isChecked());
        assertFalse(marks.get(1).isChecked());
        assertTrue(marks.get(2).isChecked());
        assertFalse(marks.get(3).isChecked());
        assertTrue(marks.get(4).isChecked());
    }
}
