package com.taldaro.viewer.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.taldaro.database.AnswerDao;
import com.taldaro.database.QuizResult;
import com.taldaro.database.StudyCompleteDb;
import com.taldaro.database.entity.T_LMS_COMPLETE;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.BookCopy;
import com.taldaro.testing.Shelf;
import com.taldaro.viewer.GlobalState;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import app.core.BusProvider;
import events.FlyinSheetEvents;

/** The question flag: set once every graded page has a right answer, the book's last page included. */
@RunWith(AppTestRunner.class)
public class CompletionTrackerTest {

    @Test
    public void questionsAreCompleteWhenEveryGradedPageIsRightUpToTheLastPage() throws Exception {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        // A variant of the sample book whose last page (7) holds the graded quizzes of page 6.
        File book = BookCopy.of(shelf, "1001", "graded-last-page", content -> content
                .replace("<page Index=\"7\">", "<page Index=\"8\">").replace("<page Index=\"6\">", "<page Index=\"7\">"));
        GlobalState.changeBook(shelf, book.getPath(), "1001");
        CompletionTracker.getInstance(shelf).start();

        answer(shelf, 4, true);
        answer(shelf, 5, true);
        assertNotEquals(StudyCompleteDb.COMPLETE, questions(shelf));
        answer(shelf, 7, false);
        assertNotEquals(StudyCompleteDb.COMPLETE, questions(shelf));
        answer(shelf, 7, true);
        assertEquals(StudyCompleteDb.COMPLETE, questions(shelf));
    }

    /** A page's quiz checked: its result saved as QuizView saves it, then AnswersRevealedEvent, as QuizLayer posts it. */
    private static void answer(Activity context, int page, boolean right) {
        QuizResult result = new QuizResult();
        result.bid = "1001";
        result.page = page;
        result.quizIndex = 1;
        result.quizResult = right;
        AnswerDao.getInstance(context).saveAnswer(result, false);
        BusProvider.post(new FlyinSheetEvents.AnswersRevealedEvent());
    }

    private static String questions(Activity context) {
        T_LMS_COMPLETE complete = StudyCompleteDb.getInstance(context).getComplete("1001");
        return complete == null ? null : complete.isQuestionComplete;
    }
}
