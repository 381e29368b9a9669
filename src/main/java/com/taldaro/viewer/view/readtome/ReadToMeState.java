package com.taldaro.viewer.view.readtome;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.facade.BookRepository;
import app.facade.ViewerConstants;

/**
 * readToMeOn and autoPageTurn persist in default SharedPreferences. mode does not persist and
 * stays MODE_OFF until a mode setter runs. pagingInterrupted lives only in memory.
 */
public class ReadToMeState {

    public static final int MODE_OFF = 0;
    public static final int MODE_PAGE = 1;
    public static final int MODE_CONTINUOUS = 2;

    private static final String KEY_READ_TO_ME = "read_to_me";
    private static final String KEY_AUTO_PAGE_TURN = "auto_page_turn";

    private final SharedPreferences preferences;
    private boolean readToMeOn;
    private boolean autoPageTurn;
    private int mode;
    private boolean pagingInterrupted = false;

    public ReadToMeState(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        readToMeOn = preferences.getBoolean(KEY_READ_TO_ME, false);
        autoPageTurn = preferences.getBoolean(KEY_AUTO_PAGE_TURN, false);
    }

    public int getMode() {
        return mode;
    }

    public boolean isAutoPageTurn() {
        return autoPageTurn;
    }

    public boolean isPagingInterrupted() {
        return pagingInterrupted;
    }

    public boolean isReadToMeOn() {
        return readToMeOn;
    }

    /**
     * True while the repository book for the current base path is not complete (status 4).
     */
    public boolean isPageDownloading(Context context) {
        return BookRepository.getBook(context, ViewerConstants.ViewerSettings.getBasePath()).status != 4;
    }

    /**
     * apply() writes in the background, but the field changes at once, so reads through this
     * object see the new value.
     */
    public void setAutoPageTurn(boolean on) {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_AUTO_PAGE_TURN, on).apply();
        }
        autoPageTurn = on;
    }

    public void setPagingInterrupted(boolean interrupted) {
        pagingInterrupted = interrupted;
    }

    /**
     * Each mode fixes both flags: continuous is on with auto-turn, page is on without auto-turn,
     * and off clears both.
     */
    public void setContinuousMode() {
        mode = MODE_CONTINUOUS;
        setAutoPageTurn(true);
        setReadToMeOn(true);
    }

    public void setOffMode() {
        mode = MODE_OFF;
        setAutoPageTurn(false);
        setReadToMeOn(false);
    }

    public void setPageMode() {
        mode = MODE_PAGE;
        setAutoPageTurn(false);
        setReadToMeOn(true);
    }

    public void setReadToMeOn(boolean on) {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_READ_TO_ME, on).apply();
        }
        readToMeOn = on;
    }
}
