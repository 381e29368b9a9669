package ui;

public class ScreenEvents {

    /**
     * Switches a screen-wide state on or off; enabled is the state asked for.
     */
    public static class Toggle {
        public boolean enabled;

        public Toggle(boolean enabled) {
            this.enabled = enabled;
        }
    }

}
