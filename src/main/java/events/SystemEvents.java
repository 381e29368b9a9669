package events;

public class SystemEvents {

    /**
     * A runtime permission asked for through PermissionUtils.PermissionRequest was granted.
     */
    public static class PermissionGrantedEvent {
    }

}
