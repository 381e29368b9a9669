package events;

public class MenuEvents {

    public static class MenuShownEvent {
    }

    public static class MenuHiddenEvent {
    }

    public static class MenuExpandedEvent {
    }

    public static class MenuCollapsedEvent {
    }

}
