/*
 * Builds the on-page view for one quiz content item: createQuizView chooses a QuizView subclass
 * from the item's type code and sizes and places it from a LayoutRect. restoreAnswer then reloads
 * a saved result into that view, and parseIndex reads the item's numeric Index attribute.
 */
package com.taldaro.viewer.quiz.util;

import content.model.ContentItem;

import android.content.Context;

import com.taldaro.database.QuizResult;
import com.taldaro.viewer.answer.CheckBoxAnswerView;
import com.taldaro.viewer.answer.LineQuizView;
import com.taldaro.viewer.answer.MatchView;
import com.taldaro.viewer.answer.MultiChoiceAnswerView;
import com.taldaro.viewer.answer.MultiSelectView;
import com.taldaro.viewer.answer.MultipleChoiceView;
import com.taldaro.viewer.answer.QuizView;
import com.taldaro.viewer.answer.ShortAnswerView;
import com.taldaro.viewer.answer.TableView;
import com.taldaro.viewer.answer.WordAnswerView;
import com.taldaro.viewer.layer.LayoutRect;
import com.taldaro.viewer.layer.QuizLayer;

public class QuizItemFactory {
    /**
     * "mcq" items choose between two views based on ChoiceType, and "cbq" items based on their
     * rect key. An unknown type, or a "cbq" item whose rect key is neither CheckRect nor Rect,
     * leaves quizView null before the layout calls below.
     */
    public static QuizView createQuizView(Context context, QuizLayer quizLayer, ContentItem item, int index, LayoutRect layoutRect) {

        QuizView quizView;

        switch (item.type) {
        case "mcq":
            // ChoiceType is checked for null first, because a missing attribute selects the
            // standard multiple-choice view.
            if ((item.getAttribute("ChoiceType") != null) && item.getAttribute("ChoiceType").equals("custom")) {
                quizView = new MultiSelectView(context, index, layoutRect.width, layoutRect.height);
            } else {
                quizView = new MultipleChoiceView(context, index, layoutRect.width, layoutRect.height);
            }
            break;
        case "saq":
            quizView = new ShortAnswerView(context, index, layoutRect.width, layoutRect.height);
            break;
        case "cdq":
            quizView = new MatchView(context, index);
            break;
        case "cwq":
            quizView = new TableView(context, index);
            break;
        case "woq":
            quizView = new WordAnswerView(context, index, layoutRect.width, layoutRect.height);
            break;
        case "cbq":
            quizView = null;
            String rectKey = LayoutRect.rectKey(item);
            if ("CheckRect".equals(rectKey)) {
                quizView = new MultiChoiceAnswerView(context, quizLayer, index);
            } else if ("Rect".equals(rectKey)) {
                quizView = new CheckBoxAnswerView(context, index);
            }
            break;
        case "ddq":
            quizView = new LineQuizView(context, index);
            break;
        default:
            quizView = null;
        }

        layoutRect.applyTo(quizView);
        quizView.onDimensionsSet(layoutRect.width, layoutRect.height);
        return quizView;
    }

    /**
     * The stored answer is always restored first. A correct result then shows the check image,
     * while an incorrect one is cleared only when isViewLayer is true.
     */
    public static void restoreAnswer(QuizView quizView, QuizResult result, boolean isViewLayer) {
        if ((quizView != null) && (result != null)) {
            quizView.setStoredAnswer(result.quizAnswer);
            if (result.quizResult) {
                quizView.updateCheckImage();
            } else if (isViewLayer) {
                quizView.clearAnswer();
            }
        }
    }

    /**
     * Returns -1 for a null item or a missing or empty Index, e.g. "3" gives 3 and "" gives -1. A
     * non-numeric value throws NumberFormatException.
     */
    public static int parseIndex(ContentItem item) {
        int quizIndex = -1;
        if ((item != null) && (item.getAttribute("Index") != null) && !item.getAttribute("Index").isEmpty()) {
            quizIndex = Integer.parseInt(item.getAttribute("Index"));
        }
        return quizIndex;
    }
}
