/*
 * Stand-in for the Samsung Knox SDK class android.app.enterprise.knoxcustom.ProKioskManager. Knox
 * is not served here: the kiosk state, home activity, pass code and power dialog mode are kept in
 * memory as they are given. Status results: 0 success, -1 failure. Only the members the app calls
 * exist.
 */
package android.app.enterprise.knoxcustom;

public class ProKioskManager {
    private static final int SUCCESS = 0;
    private static final int FAIL = -1;

    private boolean proKioskEnabled;
    private String passCode;
    private String homeActivity;
    private int powerDialogOptionMode;

    ProKioskManager() {
    }

    public synchronized int setPowerDialogOptionMode(int mode) {
        powerDialogOptionMode = mode;
        return SUCCESS;
    }

    public synchronized boolean getProKioskState() {
        return proKioskEnabled;
    }

    public synchronized int setProKioskState(boolean enabled, String passCode) {
        proKioskEnabled = enabled;
        this.passCode = passCode;
        return SUCCESS;
    }

    public synchronized String getHomeActivity() {
        return homeActivity;
    }

    public synchronized int setHomeActivity(String homeActivity) {
        this.homeActivity = homeActivity;
        return SUCCESS;
    }

    /**
     * Changes the pass code when the old one matches the current one (or none is set yet).
     */
    public synchronized int setPassCode(String oldPassCode, String newPassCode) {
        if (passCode != null && !passCode.equals(oldPassCode)) {
            return FAIL;
        }
        passCode = newPassCode;
        return SUCCESS;
    }
}
