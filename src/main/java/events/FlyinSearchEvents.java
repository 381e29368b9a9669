package events;

public class FlyinSearchEvents {

    /**
     * Word search opened (searching true) or closed; the container grows or shrinks by height.
     */
    public static class WordSearchEvent {
        public boolean searching;
        public int height;
    }

}
