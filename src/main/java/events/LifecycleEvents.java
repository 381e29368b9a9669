package events;

public class LifecycleEvents {

    public static class ResumeEvent {
    }

}
