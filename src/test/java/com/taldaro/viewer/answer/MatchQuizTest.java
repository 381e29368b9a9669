package com.taldaro.viewer.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Quizzes;
import com.taldaro.testing.Touches;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.quizdots.ConnectorView;
import com.taldaro.viewer.quizdots.EndDot;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * Matching by connecting dots on page 6: start dot 1 goes to end dot 2, start dot 2 to end dots 1
 * and 3. A tap on a start dot then an end dot links them; a drag from a start dot to an end dot
 * adds a link.
 */
@RunWith(AppTestRunner.class)
public class MatchQuizTest {

    @Test
    public void tapsAndDragsLinkTheDotsAndTheLinksComeBack() {
        BookActivity book = Quizzes.openAt(6);
        MatchView quiz = Quizzes.quiz(book, 6, 1);
        List<ConnectorView> starts = Quizzes.views(quiz, ConnectorView.class);
        List<EndDot> ends = Quizzes.views(quiz, EndDot.class);

        starts.get(0).performClick();
        ends.get(1).performClick();
        starts.get(1).performClick();
        ends.get(0).performClick();
        assertEquals("1:2|2:1", Quizzes.saved(book, 6, 1).quizAnswer);

        drag(book, starts.get(1), ends.get(2), 0);
        assertEquals("1:2|2:1,3", Quizzes.saved(book, 6, 1).quizAnswer);
        assertTrue(quiz.isAnswerCorrect());

        Quizzes.show(book, 2);
        Quizzes.show(book, 6);
        MatchView again = Quizzes.quiz(book, 6, 1);
        assertEquals("1:2|2:1,3", again.getAnswer());
        assertTrue(again.isAnswerCorrect());
    }

    @Test
    public void aDragEndingWhereTwoEndDotsCanBeTouchedLinksTheNearer() {
        BookActivity book = Quizzes.openAt(6);
        MatchView quiz = Quizzes.quiz(book, 6, 1);
        List<ConnectorView> starts = Quizzes.views(quiz, ConnectorView.class);
        List<EndDot> ends = Quizzes.views(quiz, EndDot.class);
        // Past the middle between end dots 1 and 2, inside the touch margins of both.
        float gap = ends.get(1).getY() - ends.get(0).getY();
        drag(book, starts.get(0), ends.get(0), gap * .6f);
        assertEquals("1:2", Quizzes.saved(book, 6, 1).quizAnswer);
    }

    /** A finger from the centre of a dot to the centre of another, moved down by dy at the end. */
    private static void drag(BookActivity book, View from, View to, float dy) {
        QuizLayer layer = Quizzes.layer(book, 6);
        float[] a = Quizzes.centreIn(layer, from);
        float[] b = Quizzes.centreIn(layer, to);
        Touches.drag(layer, a[0], a[1], b[0], b[1] + dy, 10);
    }
}
