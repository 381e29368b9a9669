package events;

public class LayoutEvents {

    /**
     * The book container is set up; menus and panels size themselves from here on.
     */
    public static class LayoutInitializedEvent {
    }

    public static class PagePerViewChangedEvent {
        public int pagesPerView;

        public PagePerViewChangedEvent(int pagesPerView) {
            this.pagesPerView = pagesPerView;
        }
    }

}
