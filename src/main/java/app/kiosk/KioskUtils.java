/*
 * Runs Samsung Knox pro kiosk mode from app code. It activates licenses, reads and switches the
 * kiosk state, changes its pass code, and locks the home key and power dialog. setProKioskEnabled
 * is the main path: it checks two enterprise permissions, sets the state and claims the kiosk home
 * activity, then flips the home key and saves the pass code. The last pass code the platform
 * accepted is mirrored into private shared preferences, where loadPassCode and hasPassCode read it
 * back. Most vendor failures are logged and turned into a false return or a toast.
 */
package app.kiosk;

import android.annotation.SuppressLint;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.knoxcustom.CustomDeviceManager;
import android.app.enterprise.knoxcustom.ProKioskManager;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.sec.enterprise.knox.license.KnoxEnterpriseLicenseManager;
import com.taldaro.viewer.ViewerResources;

public class KioskUtils {

    /**
     * Doubles as the "no pass code" marker. loadPassCode falls back to it when nothing is stored,
     * and hasPassCode treats a stored value equal to it as absent.
     */
    public static final String DEFAULT_PASS_CODE = "000000";

    private static final String PREFS_NAME = "KioskManagers";
    private static final String PASS_CODE_KEY = "pass_code";

    /**
     * Both activation methods read their key from a string resource and pass it straight to the
     * matching license manager; neither checks the outcome.
     */
    public static void activateEnterpriseLicense(Context context) {
        EnterpriseLicenseManager.getInstance(context).activateLicense(
                context.getString(ViewerResources.Strings.enterprise_license_key));
    }

    public static void activateKnoxLicense(Context context) {
        KnoxEnterpriseLicenseManager.getInstance(context).activateLicense(
                context.getString(ViewerResources.Strings.knox_license_key));
    }


    @SuppressLint("WrongConstant")
    private static void setHomeKeyEnabled(Context context, boolean enabled) {
        EnterpriseDeviceManager deviceManager = (EnterpriseDeviceManager) context.getSystemService("enterprise_policy");
        RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
        // java.lang.Error is caught as well as SecurityException, so a linkage failure in the
        // vendor API is only logged, and the caller cannot tell whether the key state changed.
        try {
            restrictionPolicy.setHomeKeyState(enabled);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (java.lang.Error e) {
            e.printStackTrace();
        }
    }

    public static void disableHomeKeyIfProKiosk(Context context) {
        // Acts only while pro kiosk is reported active; otherwise the home key is left as it is.
        if (isProKioskEnabled()) {
            setHomeKeyEnabled(context, false);
        }
    }

    /**
     * Failures are only logged and nothing is returned, so callers get no sign of whether the
     * power dialog mode was applied.
     */
    public static void disablePowerDialog() {
        try {
            CustomDeviceManager.getInstance()
                    .getProKioskManager()
                    .setPowerDialogOptionMode(0);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (java.lang.Error e) {
            e.printStackTrace();
        }
    }

    public static String loadPassCode(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PASS_CODE_KEY, DEFAULT_PASS_CODE);
    }

    public static boolean hasPassCode(Context context) {
        // Returns false both when nothing was saved and when "000000" itself was saved as the
        // code.
        return ! loadPassCode(context).equals(DEFAULT_PASS_CODE);
    }

    public static boolean hasHardwareControlPermission() {
        boolean hasPermission = false;
        // Only java.lang.Error is caught here, so a SecurityException from the permission check
        // reaches the caller; setProKioskEnabled catches it around its own call.
        try {
            hasPermission = CustomDeviceManager.getInstance()
                    .checkEnterprisePermission("android.permission.sec.MDM_HW_CONTROL");
        } catch (java.lang.Error error) {
            error.printStackTrace();
        }
        return hasPermission;
    }

    public static boolean hasSealedModePermission() {
        boolean hasPermission = false;
        try {
            hasPermission = CustomDeviceManager.getInstance()
                    .checkEnterprisePermission("com.sec.enterprise.knox.permission.CUSTOM_SEALEDMODE");
        } catch (java.lang.Error error) {
            error.printStackTrace();
        }
        return hasPermission;
    }

    public static boolean isProKioskEnabled() {
        boolean enabled = false;
        try {
            enabled = CustomDeviceManager.getInstance().getProKioskManager().getProKioskState();
        } catch (Error error) {
            error.printStackTrace();
        }
        return enabled;
    }

    public static boolean setProKioskEnabled(Context context, boolean enabled, String passCode) {
        boolean isSuccess = false;
        int status = -1;
        try {
            // Without both permissions the method returns false silently, with no toast.
            if (hasHardwareControlPermission() && hasSealedModePermission()) {
                ProKioskManager proKioskManager = CustomDeviceManager.getInstance().getProKioskManager();
                status = proKioskManager.setProKioskState(enabled, passCode);
                // The home activity check below is a substring match on the package name, and it
                // runs before status is examined. When enabling, the app is therefore set as home
                // even if setProKioskState failed. A stored "pkg/.Main" for package "pkg" counts
                // as already set.
                String homeActivity = proKioskManager.getHomeActivity();

                // when enabling, make this app the kiosk home activity if it isn't already
                if (enabled && (homeActivity == null || ! homeActivity.contains(context.getPackageName()))) {
                    proKioskManager.setHomeActivity(context.getPackageName());
                }
                isSuccess = status == 0;
                if (isSuccess) {
                    // disable home key button if enabling, re-enable if disabling
                    setHomeKeyEnabled(context, ! enabled);
                    // Saved on any successful call, including a disable, so the stored code tracks
                    // the last code the platform accepted.
                    savePassCode(context, passCode);
                } else {
                    showErrorToast(context, status);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (java.lang.Error error) {
            error.printStackTrace();
        }
        return isSuccess;
    }

    public static boolean setPassCode2(Context context, String oldPassCode, String passCode) {
        boolean isSuccess = false;
        int status = - 1;
        try {
            // Only SecurityException is caught here, so an Error from the vendor API reaches the
            // caller. On a nonzero status the toast shows and the stored copy is left unchanged.
            status = CustomDeviceManager.getInstance().getProKioskManager()
                    .setPassCode(oldPassCode, passCode);
            isSuccess = status == 0;
            if (isSuccess) {
                savePassCode(context, passCode);
            } else {
                showErrorToast(context, status);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    private static void savePassCode(Context context, String passCode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PASS_CODE_KEY, passCode);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate loadPassCode already sees the new code.
        editor.apply();
    }

    private static void showErrorToast(Context context, int status) {
        int messageId = ViewerResources.Strings.kiosk_error_general;
        // Each listed status gets its own message; any other value, for example -5, keeps the
        // general error text.
        switch (status) {
            case -32:
                messageId = ViewerResources.Strings.kiosk_error_32;
                break;
            case -7:
                messageId = ViewerResources.Strings.kiosk_error_7;
                break;
            case -3:
                messageId = ViewerResources.Strings.kiosk_error_3;
                break;
            case -2:
                messageId = ViewerResources.Strings.kiosk_error_2;
                break;
        }
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }
}
