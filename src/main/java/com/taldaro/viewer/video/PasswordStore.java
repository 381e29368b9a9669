package com.taldaro.viewer.video;

import android.content.Context;
import android.content.SharedPreferences;

public class PasswordStore {
    private static String PREF_KEY = "password";
    private static SharedPreferences prefs;

    public static class PasswordPlaceholder{}

    public static String getPassword(Context ctx) {

        if (prefs == null) {
            prefs = ctx.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        }

        return prefs.getString(PREF_KEY, "");
    }

    public static boolean hasPassword(Context ctx) {

        return getPassword(ctx).length() != 0;
    }

    public static void clearPassword(Context ctx) {

        setPassword(ctx, "");
    }

    public static void setPassword(Context ctx, String value) {

        if (prefs == null) {
            prefs = ctx.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        }

        prefs.edit().putString(PREF_KEY, value).apply();
    }
}
