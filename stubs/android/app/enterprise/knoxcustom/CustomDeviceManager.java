/*
 * Stand-in for the Samsung Knox SDK class android.app.enterprise.knoxcustom.CustomDeviceManager.
 * Knox is not served here. Knox grants its enterprise permissions only to an app whose licence was
 * activated, and activation always refuses on this host (see EnterpriseLicenseManager), so no
 * permission is ever granted. Only the members the app calls exist.
 */
package android.app.enterprise.knoxcustom;

public class CustomDeviceManager {
    private static CustomDeviceManager instance;

    private final ProKioskManager proKioskManager = new ProKioskManager();

    private CustomDeviceManager() {
    }

    public static synchronized CustomDeviceManager getInstance() {
        if (instance == null) {
            instance = new CustomDeviceManager();
        }
        return instance;
    }

    public ProKioskManager getProKioskManager() {
        return proKioskManager;
    }

    /**
     * False for every permission: no licence is active.
     */
    public boolean checkEnterprisePermission(String permission) {
        return false;
    }
}
