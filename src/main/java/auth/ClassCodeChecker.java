package auth;

import android.content.Context;

import app.preference.AccessCodeStore;

public class ClassCodeChecker {

    /**
     * Verified when at least one class code is kept in the access-code store.
     */
    public static boolean isVerified(Context context) {
        return !new AccessCodeStore(context).getAccessCodes().isEmpty();
    }
}
