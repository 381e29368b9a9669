package com.taldaro.viewer.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;

import com.taldaro.database.StudyCompleteDb;
import com.taldaro.database.entity.T_LMS_COMPLETE;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Quizzes;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Checking the answers of every graded page (4, 5 and 6 of the sample book) records the book's
 * questions as complete; a page once checked stays done when an answer on it changes later.
 */
@RunWith(AppTestRunner.class)
public class QuizCompletionTest {

    @Test
    public void checkingEveryGradedPageCompletesTheBooksQuestions() {
        BookActivity book = Quizzes.openAt(4);
        check(book);
        Quizzes.show(book, 5);
        check(book);
        assertNull(complete(book));

        Quizzes.show(book, 6);
        check(book);
        assertEquals(StudyCompleteDb.COMPLETE, complete(book));
    }

    @Test
    public void anAnswerChangedAfterTheCheckLeavesThePageDone() {
        BookActivity book = Quizzes.openAt(4);
        check(book);
        Quizzes.show(book, 5);
        check(book);
        Quizzes.views(Quizzes.quiz(book, 5, 1), CheckBox.class).get(0).performClick();
        Quizzes.show(book, 6);
        check(book);
        assertEquals(StudyCompleteDb.COMPLETE, complete(book));
    }

    private static void check(BookActivity book) {
        book.findViewById(R.id.tool_button).performClick();
        App.idle();
    }

    private static String complete(BookActivity book) {
        T_LMS_COMPLETE row = StudyCompleteDb.getInstance(book).getComplete("1001");
        return row == null ? null : row.isQuestionComplete;
    }
}
