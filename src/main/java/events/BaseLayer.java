package events;

/**
 * Events the study-time tracker listens to (audio and video play states, the idle timer), and
 * text edits in the viewer's inputs.
 */
public class BaseLayer {

    public static class FinishedPendingTimerEvent {
    }

    public static class AudioClosedEvent {
    }

    public static class AudioFinishedEvent {
    }

    public static class AudioPausedEvent {
    }

    public static class AudioPlayedEvent {
    }

    public static class AudioResumedEvent {
    }

    public static class AudioStoppedEvent {
    }

    public static class VideoClosedEvent {
    }

    public static class VideoFinishedEvent {
    }

    public static class VideoPausedEvent {
    }

    public static class VideoResumedEvent {
    }

    public static class VideoStartedEvent {
    }

    public static class PlayerReleased {
    }

    public static class ChangedEvent {
    }

    public static class TextChangedEvent {
    }

}
