package events;

public class KeyboardEvents {

    public static class KeyboardOpened {
    }

    public static class KeyboardClosed {
    }

}
