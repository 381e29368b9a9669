package com.taldaro.viewer.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Quizzes;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.answer.ChoiceButton;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** After a check, the toolbar button clears the page's answers; the Snackbar's Undo brings them back. */
@RunWith(AppTestRunner.class)
public class ClearAnswersTest {

    @Test
    public void clearedAnswersComeBackWithUndo() {
        BookActivity book = Quizzes.openAt(5);
        View tool = book.findViewById(com.taldaro.viewer.R.id.tool_button);
        CheckBox box = Quizzes.views(Quizzes.quiz(book, 5, 1), CheckBox.class).get(0);
        List<ChoiceButton> marks = Quizzes.views(Quizzes.layer(book, 5), ChoiceButton.class);
        box.performClick();
        marks.get(0).performClick();
        marks.get(2).performClick();
        tool.performClick();
        App.idle();

        tool.performClick();
        App.idle();
        assertFalse(box.isChecked());
        assertFalse(marks.get(0).isChecked());
        assertNull(Quizzes.saved(book, 5, 1));
        assertNull(Quizzes.saved(book, 5, 2));
        View decor = book.getWindow().getDecorView();
        TextView message = decor.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Answers cleared", message.getText().toString());

        TextView undo = decor.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Undo", undo.getText().toString());
        undo.performClick();
        App.idle();
        assertTrue(box.isChecked());
        assertTrue(marks.get(2).isChecked());
        assertEquals("true", Quizzes.saved(book, 5, 1).quizAnswer);
        assertEquals("1:true,2:false,3:true", Quizzes.saved(book, 5, 2).quizAnswer);
    }
}
