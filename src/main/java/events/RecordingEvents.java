package events;

/**
 * Voice recording events; code tells the owner apart (700 the audio panel's recorder, 701 a
 * voice note) and path is the recorded file.
 */
public class RecordingEvents {

    public static class PrepareRecordingEvent {
        public int code;
    }

    public static class StartRecordingEvent {
        public int code;
    }

    public static class StopRecordingEvent {
        public int code;
        public String path;
    }

}
