package com.taldaro.viewer.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Quizzes;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.quizdots.SequenceDotView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** Ordering dots in a line on page 6: the right chain is 1, 3, 2, 4. */
@RunWith(AppTestRunner.class)
public class LineQuizTest {

    @Test
    public void dotsTappedInOrderMakeTheChainAndAnEarlierDotCutsIt() {
        BookActivity book = Quizzes.openAt(6);
        List<SequenceDotView> dots = Quizzes.views(Quizzes.quiz(book, 6, 2), SequenceDotView.class);
        dots.get(0).performClick();
        dots.get(2).performClick();
        dots.get(1).performClick();
        assertEquals("1,3,2", Quizzes.saved(book, 6, 2).quizAnswer);

        dots.get(2).performClick();
        assertEquals("1,3", Quizzes.saved(book, 6, 2).quizAnswer);
        dots.get(1).performClick();
        dots.get(3).performClick();
        assertEquals("1,3,2,4", Quizzes.saved(book, 6, 2).quizAnswer);

        Quizzes.show(book, 2);
        Quizzes.show(book, 6);
        LineQuizView again = Quizzes.quiz(book, 6, 2);
        assertEquals("1,3,2,4", again.getAnswer());
        assertTrue(again.isAnswerCorrect());
    }
}
