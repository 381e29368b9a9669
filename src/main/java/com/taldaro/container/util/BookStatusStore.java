/*
 * Stores a status code string for each book id in its own "BookStatusCode" preferences file,
 * returning "0" for a book that was never set; BookHelper writes "999" when a book is refunded.
 */
package com.taldaro.container.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BookStatusStore {
    private static final String PREFS_NAME = "BookStatusCode";

    public static String getBookStatus(Context context, String bid) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(bid, "0");
    }

    public static void setBookStatus(Context context, String bid, String code) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(bid, code);
        editor.apply();
    }
}
