package events;

public class PageEvents {

    /**
     * The visible page changed; mode is the number of pages per view.
     */
    public static class PageChangedEvent {
        public int mode;
        public int page;

        public PageChangedEvent(int mode, int page) {
            this.mode = mode;
            this.page = page;
        }
    }

    public static class NoteCommitEvent {
    }

    public static class GoToPage {
        public int page;

        public GoToPage(int page) {
            this.page = page;
        }
    }

    public static class LockStateEvent {
        public boolean locked;
    }

}
