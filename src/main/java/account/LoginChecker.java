package account;

import android.content.Context;
import android.text.TextUtils;

public class LoginChecker {

    /**
     * Signed in means a member number is stored.
     */
    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(AccountManager.getMemberNumber(context));
    }
}
