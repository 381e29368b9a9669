package quiz;

import com.taldaro.viewer.answer.QuizView;

import java.util.List;

/**
 * Quiz-state checks over the quiz views ("quiz links") of the page or spread on screen.
 */
public class LinkChecker {

    /**
     * True when at least one quiz has a complete answer, which is what checking answers needs.
     */
    public static boolean hasAny(List<QuizView> quizViews) {
        for (QuizView quizView : quizViews) {
            if (quizView.isComplete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when there is at least one quiz and every quiz has a complete answer.
     */
    public static boolean hasAll(List<QuizView> quizViews) {
        for (QuizView quizView : quizViews) {
            if (!quizView.isComplete()) {
                return false;
            }
        }
        return !quizViews.isEmpty();
    }

    /**
     * True when at least one quiz is showing its checked result.
     */
    public static boolean canShowResults(List<QuizView> quizViews) {
        for (QuizView quizView : quizViews) {
            if (quizView.isChecked()) {
                return true;
            }
        }
        return false;
    }
}
