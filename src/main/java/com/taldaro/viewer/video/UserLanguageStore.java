package com.taldaro.viewer.video;

import android.content.Context;
import android.content.SharedPreferences;

public class UserLanguageStore {
    private static final String PREF_NAME = "VideoSupplement";
    private static final String KEY_USER_LANGUAGE = "user_language";

    public static String getUserLanguage(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_USER_LANGUAGE, " - ");
    }

    public static void setUserLanguage(Context context, String userLanguage) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_USER_LANGUAGE, userLanguage);
        editor.apply();
    }
}
