package common;

public class StateEvents {

    /**
     * Posted when network connectivity changes; connected is the new state.
     */
    public static class NetworkState {
        public boolean connected;

        public NetworkState(boolean connected) {
            this.connected = connected;
        }
    }

}
