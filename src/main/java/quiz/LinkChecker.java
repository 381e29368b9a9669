package quiz;

import com.taldaro.viewer.answer.QuizView;

import java.util.List;

/**
 * Quiz-state checks over the quiz views ("quiz links") of the page or spread on screen.
 */
public class LinkChecker {

    /**
     * True when the page (or spread) on screen has quiz links: the answer tools work there.
     */
    public static boolean hasAny(List<QuizView> quizViews) {
        return !quizViews.isEmpty();
    }

    /**
     * True when the pages on screen have quiz links, as the answer sheet needs.
     */
    public static boolean hasAll(List<QuizView> quizViews) {
        return hasAny(quizViews);
    }

    /**
     * True when at least one quiz has a complete answer, which is what checking answers needs.
     */
    public static boolean canCheckAnswers(List<QuizView> quizViews) {
        for (QuizView quizView : quizViews) {
            if (quizView.isComplete()) {
                return true;
            }
        }
        return false;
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
