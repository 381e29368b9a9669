package events;

public class PlayerEvents {

    public static class PlayerStopEvent {
    }

}
