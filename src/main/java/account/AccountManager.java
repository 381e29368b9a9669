package account;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldaro.container.util.AppConfig;

/**
 * Keeps the signed-in account (member number, learning info, profile image) in the "account"
 * preferences. An empty store means nobody is signed in.
 */
public class AccountManager {

    private static final String PREFS_NAME = "account";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or null when none is stored.
     */
    public static String getStoredValue(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    /**
     * Stores the value; null removes it.
     */
    public static void putStoredValue(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void setMemberSno(Context context, String memberSno) {
        putStoredValue(context, AppConfig.MEMBER_NO_PARAM, memberSno);
    }

    /**
     * The signed-in member's number, or null when nobody is signed in.
     */
    public static String getMemberNumber(Context context) {
        return getStoredValue(context, AppConfig.MEMBER_NO_PARAM);
    }

    /**
     * Signs the account out on this device by removing everything stored for it.
     */
    public static void clear(Context context) {
        getPrefs(context).edit().clear().apply();
    }
}
