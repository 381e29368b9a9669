package com.taldaro.viewer.quiz.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseBooleanArray;

import com.taldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The stored forms of quiz answers: written by the quiz views, read back when a page is shown again. */
@RunWith(AppTestRunner.class)
public class QuizAnswerCodecTest {

    @Test
    public void choicesAreStoredAsOneBasedNumbersAndShownAsTheirSymbols() {
        boolean[] picked = {false, true, true};
        assertEquals("2,3,", QuizAnswerCodec.encodeSelections(picked));
        assertEquals("b, c", QuizAnswerCodec.describeSelection("m3", picked));
        assertEquals("\u2475, \u2476", QuizAnswerCodec.describeSelection("m2", picked));
        assertEquals("X", QuizAnswerCodec.describeSelection("s0", new boolean[]{false, true}));
        assertEquals("", QuizAnswerCodec.encodeSelections(new boolean[3]));
    }

    @Test
    public void matchingLinksRoundTripAndBadEntriesAreDropped() {
        SparseBooleanArray links = new SparseBooleanArray();
        links.put(1, true);
        links.put(2, false);
        links.put(3, true);
        assertEquals("2:1,3", QuizAnswerCodec.encodeSparseSelection(2, links));

        HashMap<Integer, SparseBooleanArray> read = QuizAnswerCodec.parseSparseSelections("1:2|2:1,3|x:1|3:|4:y");
        assertEquals(2, read.size());
        assertTrue(read.get(1).get(2));
        assertTrue(read.get(2).get(1) && read.get(2).get(3));
        assertFalse(read.get(2).get(2));
    }

    @Test
    public void crosswordWordsAndShortAnswerLinesSplitAsWritten() {
        ArrayList<String[]> words = QuizAnswerCodec.parseCrosswordAnswers("1::cat::false||2::cow::true||3::sun");
        assertEquals(2, words.size());
        assertArrayEquals(new String[]{"2", "cow", "true"}, words.get(1));
        assertEquals("cat\ndog", QuizAnswerCodec.joinLines(new ArrayList<>(Arrays.asList("cat", "dog"))));
    }
}
