/*
 * Stand-in for the Samsung Knox SDK class android.app.enterprise.RestrictionPolicy. Knox is not
 * served here: the home key state is kept in memory, and only the members the app calls exist.
 */
package android.app.enterprise;

public class RestrictionPolicy {
    static final RestrictionPolicy INSTANCE = new RestrictionPolicy();

    private boolean homeKeyEnabled = true;

    RestrictionPolicy() {
    }

    public synchronized boolean setHomeKeyState(boolean enabled) {
        homeKeyEnabled = enabled;
        return true;
    }
}
