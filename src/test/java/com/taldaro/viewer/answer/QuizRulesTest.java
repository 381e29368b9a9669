package com.taldaro.viewer.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.viewer.layer.LayoutRect;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import content.model.ContentItem;
import xml.dom.ContentParser;

/** How each kind of quiz judges a stored answer (isAnswerCorrect) and when it counts as complete. */
@RunWith(AppTestRunner.class)
public class QuizRulesTest {

    @Test
    public void aChoiceIsRightOnlyForTheExactSetOfAnswers() {
        String quiz = "<mcq Index='2' Rect='0,0,100,50' ChoiceType='m0' ChoiceNum='5' Answer='1,3' Scorable='true'/>";
        assertTrue(choice(quiz, "1,3,").isAnswerCorrect());
        assertFalse(choice(quiz, "1,").isAnswerCorrect());
        assertFalse(choice(quiz, "1,2,3,").isAnswerCorrect());
        // An answer kept from before the book lost choices.
        assertFalse(choice(quiz.replace("'5'", "'3'"), "1,5,").isAnswerCorrect());
        assertTrue(choice(quiz, "").isComplete());
        assertFalse(choice(quiz.replace("'true'", "'false'"), "1,3,").isComplete());
        assertTrue(choice(quiz.replace(" Scorable='true'", ""), "").isComplete());

        String custom = "<mcq Index='3' Rect='0,0,100,50' ChoiceType='custom' Scorable='true'>"
                + "<custom answer='N'>red</custom><custom answer='Y'>blue</custom><custom answer='Y'>green</custom></mcq>";
        assertTrue(custom(custom, "2,3,").isAnswerCorrect());
        assertFalse(custom(custom, "2,").isAnswerCorrect());
    }

    @Test
    public void aShortAnswerNeedsALinePerGroupEachAnAcceptedText() {
        String quiz = "<saq Index='5' Rect='0,0,100,50' Answer='cat;kitten:dog' Scorable='true'/>";
        assertTrue(shortAnswer(quiz, "cat\ndog").isAnswerCorrect());
        assertTrue(shortAnswer(quiz, " Kitten\nDOG").isAnswerCorrect());
        assertTrue(shortAnswer(quiz, "dog\ncat").isAnswerCorrect());
        assertFalse(shortAnswer(quiz, "cat").isAnswerCorrect());
        assertFalse(shortAnswer(quiz, "cat\nbird").isAnswerCorrect());
        assertTrue(shortAnswer("<saq Index='1' Rect='0,0,100,50' Answer='9%3A30'/>", "9:30").isAnswerCorrect());

        WordAnswerView words = new WordAnswerView(context(), 4, 100, 50);
        bind(words, "<woq Index='6' Rect='0,0,100,50' Scorable='true'/>");
        words.setStoredAnswer("anything");
        assertFalse(words.isAnswerCorrect());
        assertFalse(words.isComplete());
    }

    @Test
    public void checkBoxesAreNeverRightAndOptionMarksMustMatchEachOption() {
        CheckBoxAnswerView box = new CheckBoxAnswerView(context(), 5);
        bind(box, "<cbq Index='1' Rect='0,0,50,50' Scorable='true'/>");
        box.setStoredAnswer("true");
        assertFalse(box.isAnswerCorrect());
        assertTrue(box.isComplete());
        CheckBoxAnswerView ungraded = new CheckBoxAnswerView(context(), 5);
        bind(ungraded, "<cbq Index='1' Rect='0,0,50,50'/>");
        assertFalse(ungraded.isComplete());

        String marks = "<cbq Index='2' CheckRect='0,0,300,50' Style='circle' MultiSelect='true' Scorable='true'>"
                + "<option Index='1' Rect='0,0,50,50' Answer='true'/><option Index='2' Rect='60,0,50,50' Answer='false'/>"
                + "<option Index='3' Rect='120,0,50,50' Answer='true'/></cbq>";
        assertTrue(marks(marks, "1:true,2:false,3:true").isAnswerCorrect());
        assertFalse(marks(marks, "1:true,2:true,3:true").isAnswerCorrect());
        assertFalse(marks(marks, "1:true").isAnswerCorrect());
    }

    @Test
    public void aCrosswordGradesItsWordsIgnoringCaseButNotItsHints() {
        String quiz = "<cwq Index='4' Rect='0,0,240,160' row_size='4' column_size='6' Scorable='true'>"
                + "<question index='1' answer='CAT' start_column='0' start_row='0' length='3' hint='false'/>"
                + "<question index='2' answer='COW' direction='V' start_column='0' start_row='0' length='3' hint='false'/>"
                + "<question index='3' answer='SUN' start_column='3' start_row='3' length='3' hint='true'/></cwq>";
        assertTrue(crossword(quiz, "1::cat::false||2::Cow::false").isAnswerCorrect());
        assertFalse(crossword(quiz, "1::cat::false||2::cot::false").isAnswerCorrect());
        assertFalse(crossword(quiz, "1::cat::false").isAnswerCorrect());
        assertTrue(crossword(quiz, "").isComplete());
    }

    @Test
    public void matchingNeedsEachStartDotsExactEndsAndScoresByStartDot() {
        String quiz = "<cdq Index='1' Rect='0,0,300,200' Scorable='true'>"
                + "<enddot Index='1' Rect='250,0,20,20'/><enddot Index='2' Rect='250,50,20,20'/><enddot Index='3' Rect='250,100,20,20'/>"
                + "<startdot Index='1' Rect='10,0,20,20' Answer='2'/><startdot Index='2' Rect='10,100,20,20' Answer='1,3'/></cdq>";
        MatchView right = match(quiz, "1:2|2:1,3");
        assertTrue(right.isAnswerCorrect());
        assertEquals(2, right.getScore());
        MatchView half = match(quiz, "1:2|2:1");
        assertFalse(half.isAnswerCorrect());
        assertEquals(1, half.getScore());
        assertEquals(0, match(quiz, "1:1,2|2:1,2,3").getScore());
        assertTrue(match(quiz.replace("'1,3'", "'1, 3'"), "1:2|2:1,3").isAnswerCorrect());
    }

    @Test
    public void anOrderingChainMustHaveEveryDotAtItsPlace() {
        String quiz = "<ddq Index='2' Rect='0,0,300,200' Scorable='true'><dot Index='1' Rect='0,0,20,20' Answer='1'/>"
                + "<dot Index='2' Rect='100,0,20,20' Answer='3'/><dot Index='3' Rect='200,0,20,20' Answer='2'/>"
                + "<dot Index='4' Rect='250,0,20,20' Answer='4'/></ddq>";
        assertTrue(line(quiz, "1,3,2,4").isAnswerCorrect());
        assertFalse(line(quiz, "1,2,3,4").isAnswerCorrect());
        assertFalse(line(quiz, "1,3,2").isAnswerCorrect());
        assertFalse(line(quiz, "1,3,2,4,1").isAnswerCorrect());
    }

    private static Context context() {
        return App.context();
    }

    private static <T extends QuizView> T bind(T view, String xml) {
        ContentItem data = new ContentParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        ContentItem quiz = null;
        for (String tag : new String[]{"mcq", "saq", "woq", "cbq", "cwq", "cdq", "ddq"}) {
            if (data.getChild(tag) != null) {
                quiz = data.getChild(tag);
            }
        }
        view.bindQuiz(quiz, new LayoutRect.PageTransform(1));
        return view;
    }

    private static MultipleChoiceView choice(String xml, String answer) {
        MultipleChoiceView view = bind(new MultipleChoiceView(context(), 4, 100, 50), xml);
        view.setStoredAnswer(answer);
        return view;
    }

    private static MultiSelectView custom(String xml, String answer) {
        MultiSelectView view = bind(new MultiSelectView(context(), 4, 100, 50), xml);
        view.setStoredAnswer(answer);
        return view;
    }

    private static ShortAnswerView shortAnswer(String xml, String answer) {
        ShortAnswerView view = bind(new ShortAnswerView(context(), 4, 100, 50), xml);
        view.setStoredAnswer(answer);
        return view;
    }

    private static MultiChoiceAnswerView marks(String xml, String answer) {
        MultiChoiceAnswerView view = bind(new MultiChoiceAnswerView(context(), new FrameLayout(context()), 5), xml);
        view.setStoredAnswer(answer);
        return view;
    }

    private static TableView crossword(String xml, String answer) {
        TableView view = bind(new TableView(context(), 5), xml);
        view.setStoredAnswer(answer);
        return view;
    }

    private static MatchView match(String xml, String answer) {
        MatchView view = bind(new MatchView(context(), 6), xml);
        view.setStoredAnswer(answer);
        return view;
    }

    private static LineQuizView line(String xml, String answer) {
        LineQuizView view = bind(new LineQuizView(context(), 6), xml);
        view.setStoredAnswer(answer);
        return view;
    }
}
