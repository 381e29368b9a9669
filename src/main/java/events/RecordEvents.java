package events;

public class RecordEvents {

    public static class PlayerUpdateEvent {
    }

}
