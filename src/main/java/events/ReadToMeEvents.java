package events;

public class ReadToMeEvents {

    public static class ReadToMeOff {
        public boolean enabled;

        public ReadToMeOff(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static class ReadContinueStop {
    }

    public static class ReadContinueStart {
    }

}
