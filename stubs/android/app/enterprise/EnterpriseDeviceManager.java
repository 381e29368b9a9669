/*
 * Stand-in for the Samsung Knox SDK class android.app.enterprise.EnterpriseDeviceManager (the
 * "enterprise_policy" system service of a Samsung device host). Knox is not served here: this
 * class has only the members the app calls.
 */
package android.app.enterprise;

public class EnterpriseDeviceManager {

    public RestrictionPolicy getRestrictionPolicy() {
        return RestrictionPolicy.INSTANCE;
    }
}
