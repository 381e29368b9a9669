package account;

import android.app.Activity;

import com.taldaro.container.auth.login.LoginPrefs;
import com.taldaro.container.rest.dto.AuthDTO;
import com.taldaro.container.rest.request.user.UserLogout;
import com.taldaro.container.rest.request.user.UserProfile;

import app.core.BusProvider;
import network.NetworkInfo;

/**
 * The account check made once at start-up.
 */
public class AccountChecker {

    /**
     * A login made without "keep login" does not outlive the previous run: it is logged out the
     * way the bookshelf does it. A kept login has its profile refreshed when online.
     */
    public static void check(Activity activity) {
        if (!LoginChecker.isLoggedIn(activity)) {
            return;
        }
        if (!LoginPrefs.isKeepLogin(activity)) {
            new UserLogout(activity).execute();
            AccountManager.clear(activity);
            // Posted once the window is attached: the action bar listens only from then on.
            activity.getWindow().getDecorView().post(() -> BusProvider.post(new AuthDTO.UserProfile()));
        } else if (NetworkInfo.isConnected(activity)) {
            new UserProfile(activity).execute();
        }
    }
}
