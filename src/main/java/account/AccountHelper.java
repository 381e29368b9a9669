package account;

import android.content.Context;

import com.taldaro.container.rest.dto.AuthDTO;
import com.taldaro.container.rest.request.user.UserProfile;

import app.core.BusProvider;
import service.ServiceChecker;

public class AccountHelper {

    /**
     * Error "999" on the account's books: shown as the same service error the book opener shows
     * for that code.
     */
    public static void handleAccountError(Context context) {
        ServiceChecker.showServiceError(context);
    }

    /**
     * The web page may have signed the user in or out: a signed-in user's profile is fetched
     * again, otherwise an empty profile is posted so the action bar shows the lock.
     */
    public static void onWebViewClosed(Context context) {
        if (LoginChecker.isLoggedIn(context)) {
            new UserProfile(context).execute();
        } else {
            BusProvider.post(new AuthDTO.UserProfile());
        }
    }
}
