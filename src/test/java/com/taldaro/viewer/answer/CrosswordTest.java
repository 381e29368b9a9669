package com.taldaro.viewer.answer;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldaro.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Quizzes;
import com.taldaro.viewer.BookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The crossword on page 5: CAT across and COW down share their C; SUN is shown as a hint. */
@RunWith(AppTestRunner.class)
public class CrosswordTest {

    @Test
    public void aWordTypedInItsCellsIsSavedAndComesBack() {
        BookActivity book = Quizzes.openAt(5);
        List<TableRow> rows = Quizzes.views(Quizzes.quiz(book, 5, 4), TableRow.class);
        assertEquals("SUN", hints(rows.get(3), 3, 6));

        type(book, cell(rows, 0, 1), "cat");
        type(book, cell(rows, 1, 0), "cow");
        assertEquals("cat", letters(rows.get(0), 0, 3));
        assertEquals("o", cell(rows, 1, 0).getText().toString());
        assertEquals("w", cell(rows, 2, 0).getText().toString());
        assertEquals("1::cat::false||2::cow::false", Quizzes.saved(book, 5, 4).quizAnswer);

        Quizzes.show(book, 2);
        Quizzes.show(book, 5);
        rows = Quizzes.views(Quizzes.quiz(book, 5, 4), TableRow.class);
        assertEquals("cat", letters(rows.get(0), 0, 3));
        assertEquals("w", cell(rows, 2, 0).getText().toString());
    }

    private static void type(BookActivity book, TextView cell, String word) {
        cell.performClick();
        ((EditText) book.findViewById(R.id.quiz_edit_text)).setText(word);
        book.findViewById(R.id.quiz_close).performClick();
        App.idle();
    }

    private static TextView cell(List<TableRow> rows, int row, int column) {
        return (TextView) rows.get(row).getChildAt(column);
    }

    private static String letters(TableRow row, int from, int to) {
        StringBuilder word = new StringBuilder();
        for (int column = from; column < to; column++) {
            word.append(((TextView) row.getChildAt(column)).getText());
        }
        return word.toString();
    }

    private static String hints(TableRow row, int from, int to) {
        StringBuilder word = new StringBuilder();
        for (int column = from; column < to; column++) {
            word.append(((TextView) row.getChildAt(column)).getHint());
        }
        return word.toString();
    }
}
