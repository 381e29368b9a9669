package events;

public class ToolbarEvents {

    public static class ToolbarVisibilityEvent {
        public boolean visible;

        public ToolbarVisibilityEvent(boolean visible) {
            this.visible = visible;
        }
    }

}
