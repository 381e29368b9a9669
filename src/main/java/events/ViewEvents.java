package events;

/**
 * Function menu events around the drawing and note panels.
 */
public class ViewEvents {

    public static class DrawFinishEvent {
    }

    public static class DrawingShownEvent {
    }

    public static class NoteClosedEvent {
    }

}
