/*
 * Stores the keep-login flag in a private preference file and caches the SharedPreferences handle
 * in a static field the first time either method runs, so later calls ignore the context passed
 * in.
 */
package com.taldaro.container.auth.login;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPrefs {
    private static final String LOGIN_PREFS_NAME = "login";
    private static final String KEEP_LOGIN_KEY = "keep_login";

    private static SharedPreferences prefs;

    public static boolean isKeepLogin(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
        }
        // An unset flag reads as true.
        return prefs.getBoolean(KEEP_LOGIN_KEY, true);
    }

    public static void setKeepLogin(Context context, boolean shouldKeepLogin) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
        }
        prefs.edit().putBoolean(KEEP_LOGIN_KEY, shouldKeepLogin).apply();
    }

}
