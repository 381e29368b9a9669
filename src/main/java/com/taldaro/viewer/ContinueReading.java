/*
 * Stores the continue-reading queue in the "continue" SharedPreferences file. The queue is one
 * string of book ids joined by "|", kept alongside flags for whether continue reading is on and
 * whether video plays fullscreen. Static accessors open the preferences lazily from the first
 * context seen. Instance methods use the constructor's context to read the queue, remove from it
 * or advance it, and to look up the next book.
 */
package com.taldaro.viewer;

import android.content.Context;
import android.content.SharedPreferences;

import app.facade.BookRepository;

import com.taldaro.database.DownloadEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ContinueReading {

    /**
     * Opened once from the first context passed in and shared by every later call.
     */
    private static SharedPreferences sPrefs;

    private Context mContext;

    private static final String PREFS_NAME = "continue";
    private static final String KEY_IS_CONTINUE_READING = "is_continue_reading";
    private static final String KEY_IS_VIDEO_FULL_SCREEN = "is_video_full_screen";
    private static final String KEY_CONTINUE_BOOKS = "continue_reading_books";

    public ContinueReading(Context context) {
        mContext = context;
    }

    private static ArrayList<String> parseBookList(String string) {
        // Splits on a literal "|", escaped because split takes a regex. Trailing empty entries are
        // dropped, so "a|b|" yields two ids.
        String[] imageNames = string.split("\\|");
        return new ArrayList<>(Arrays.asList(imageNames));
    }

    private static ArrayList<String> getBookList(Context context) {
        if (sPrefs == null) {
            sPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        String joinedList = sPrefs.getString(KEY_CONTINUE_BOOKS, "");
        return parseBookList(joinedList);
    }

    public static boolean isContinueReading(Context context) {
        if (sPrefs == null) {
            sPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return sPrefs.getBoolean(KEY_IS_CONTINUE_READING, false);
    }

    public static boolean isVideoFullScreen(Context context) {
        if (sPrefs == null) {
            sPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return sPrefs.getBoolean(KEY_IS_VIDEO_FULL_SCREEN, false);
    }

    private static String joinBookList(List<String> titles) {
        StringBuilder sb = new StringBuilder();

        // join list with delimiter
        for (int i = 0; i < titles.size(); i++) {
            sb.append(titles.get(i));
            if (i < titles.size() - 1) {
                sb.append("|");
            }
        }

        return sb.toString();
    }

    public static void saveBookList(Context context, String string) {
        if (sPrefs == null) {
            sPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        sPrefs.edit().putString(KEY_CONTINUE_BOOKS, string).apply();
    }

    public static void setContinueReading(Context context, boolean bool) {
        if (sPrefs == null) {
            sPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        sPrefs.edit().putBoolean(KEY_IS_CONTINUE_READING, bool).apply();
    }

    public static void setVideoFullScreen(Context context, boolean bool) {
        if (sPrefs == null) {
            sPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        sPrefs.edit().putBoolean(KEY_IS_VIDEO_FULL_SCREEN, bool).apply();
    }

    public void clearContinue() {
        // Empties the queue and the fullscreen flag; the continue-reading flag keeps its stored
        // value.
        saveBookList(mContext, "");
        setVideoFullScreen(mContext, false);
    }

    public DownloadEntry getNextBook() {
        ArrayList<String> titles = getBookList(mContext);
        // Returns the record for the first queued id, or null when the list has no entries.
        return titles.size() > 0
            ? BookRepository.getBook(mContext, titles.get(0))
            : null;
    }

    public void removeBook(String bid) {
        ArrayList<String> titles = getBookList(mContext);
        Iterator<String> iterator = titles.iterator();
        while (iterator.hasNext()) {
            // Removes every match ignoring case, so duplicate ids all go; then the stored list is
            // rewritten.
            if (iterator.next().equalsIgnoreCase(bid)) {
                iterator.remove();
            }
        }
        saveBookList(mContext, joinBookList(titles));
    }

    public void advanceQueue(List<String> titles) {
        // Changes the caller's list, which must not be empty because remove(0) throws otherwise.
        // Then it saves the rest and turns continue reading on.
        titles.remove(0);
        saveBookList(mContext, joinBookList(titles));
        setContinueReading(mContext, true);
    }

}
