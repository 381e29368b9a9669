package com.taldaro.viewer.video;

import android.content.Context;
import android.content.SharedPreferences;

public class PlaybackPositionStore {
    private static final String PREF_NAME = "videohistorian";

    public static int getPosition(Context context, String path) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(path, 0);
    }

    public static void savePosition(Context context, String path, int position) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(path, position);
        editor.apply();
    }
}
