package events;

public class SearchEvents {

    public static class SearchChanged {
    }

}
