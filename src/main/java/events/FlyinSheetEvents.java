package events;

import com.taldaro.viewer.answer.QuizView;

/**
 * Answer sheet and quiz events.
 */
public class FlyinSheetEvents {

    public static class AnsweredEvent {
    }

    public static class AnswerChangedEvent {
        public QuizView quiz;

        public AnswerChangedEvent(QuizView quiz) {
            this.quiz = quiz;
        }
    }

    /**
     * The quiz input panel opened (opened true) or closed: the container grows or shrinks by
     * height and, when opening, scrolls to pageIndex.
     */
    public static class Request {
        public int height;
        public int pageIndex;
        public boolean opened;

        public Request(int height, int pageIndex, boolean opened) {
            this.height = height;
            this.pageIndex = pageIndex;
            this.opened = opened;
        }
    }

    public static class RestoreAnswersEvent {
        public int prevPage;
        public int nextPage;

        public RestoreAnswersEvent(int prevPage, int nextPage) {
            this.prevPage = prevPage;
            this.nextPage = nextPage;
        }
    }

    public static class ShowResultEvent {
        public int page;
        public byte answerState;
        public boolean marked;
        public boolean correct;

        public ShowResultEvent(int page, byte answerState, boolean marked, boolean correct) {
            this.page = page;
            this.answerState = answerState;
            this.marked = marked;
            this.correct = correct;
        }
    }

    public static class CheckAnswerEvent {
    }

    public static class ClearAnswerEvent {
    }

    public static class AnswersRevealedEvent {
    }

    /**
     * animate is true unless a caller asks to open without the animation (restoring state).
     */
    public static class FlyinOpenSheetEvent {
        public int index;
        public boolean animate = true;

        public FlyinOpenSheetEvent(int index) {
            this.index = index;
        }

        public FlyinOpenSheetEvent(int index, boolean animate) {
            this.index = index;
            this.animate = animate;
        }
    }

    public static class FlyinCloseSheetEvent {
    }

}
