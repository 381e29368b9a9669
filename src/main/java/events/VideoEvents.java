package events;

/**
 * Video events between the full-screen video activity and the video fly-in.
 */
public class VideoEvents {

    public static class BackPressedEvent {
    }

    /**
     * The full-screen video was closed back to the fly-in, which carries on from position and
     * plays again if playing.
     */
    public static class VideoClosedEvent {
        public boolean playing;
        public int position;

        public VideoClosedEvent(boolean playing, int position) {
            this.playing = playing;
            this.position = position;
        }
    }

    /**
     * language is an ISO 639-2 code; null or empty turns subtitles off.
     */
    public static class LanguageChangedEvent {
        public String language;

        public LanguageChangedEvent(String language) {
            this.language = language;
        }
    }

    public static class VideoResume {
    }

    public static class VideoStarted {
    }

}
