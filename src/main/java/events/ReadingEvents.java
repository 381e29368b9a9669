package events;

/**
 * Reading session events between the viewer and the bookshelf.
 */
public class ReadingEvents {

    /**
     * The viewer is closing; forceSync asks the shelf to send the study data now.
     */
    public static class ReadingEndEvent {
        public boolean forceSync;

        public ReadingEndEvent(boolean forceSync) {
            this.forceSync = forceSync;
        }
    }

    /**
     * The viewer of book bid was closed.
     */
    public static class BookIdEvent {
        public String bid;

        public BookIdEvent(String bid) {
            this.bid = bid;
        }
    }

    public static class KeepReadingStopEvent {
    }

    public static class KeepReadingNextEvent {
    }

    public static class PauseEvent {
    }

    public static class VideoScreenMinimizedEvent {
    }

}
