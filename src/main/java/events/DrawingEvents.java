package events;

/**
 * Drawing panel events between the drawing toolbar, its minimized handle and the main menu.
 */
public class DrawingEvents {

    public static class ToolbarHidden {
    }

    public static class ToolbarAction {
    }

    public static class MinimizeClicked {
    }

    public static class PageSync {
    }

    public static class ClosePenToolEvent {
    }

}
