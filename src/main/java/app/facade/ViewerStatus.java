/*
 * Four state constants plus three predicates that pass the state to ContentInfo checks instead of
 * comparing it against these constants.
 */
package app.facade;

import com.taldaro.viewer.util.ContentInfo;

public class ViewerStatus {
    public static final int STATE_ERROR = -1;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_DONE = 3;

    /**
     * The result comes from ContentInfo.hasAnswerSheet(state).
     */
    public static boolean isErrorState(int state) {
        return ContentInfo.hasAnswerSheet(state);
    }

    public static boolean isReadyState(int state) {
        return ContentInfo.hasQuiz(state);
    }

    public static boolean isLoadingState(int state) {
        return ContentInfo.isGraded(state);
    }
}
