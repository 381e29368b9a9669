package service;

import android.content.Context;
import android.widget.Toast;

import com.taldaro.container.util.AppConfig;
import com.taldaro.eplis.R;

import account.LoginChecker;

/**
 * Gates for the online book service, from what is stored on the device.
 */
public class ServiceChecker {

    /**
     * The account service is on when a member is signed in.
     */
    public static boolean isServiceEnabled(Context context) {
        return LoginChecker.isLoggedIn(context);
    }

    /**
     * Usable when a member is signed in and this device has not been refused (AppConfig's
     * "Available" flag, cleared by a device-limit answer).
     */
    public static boolean isServiceAvailable(Context context) {
        return isServiceEnabled(context) && AppConfig.isAvailable(context);
    }

    public static void showServiceError(Context context) {
        Toast.makeText(context, R.string.out_of_service, Toast.LENGTH_LONG).show();
    }
}
