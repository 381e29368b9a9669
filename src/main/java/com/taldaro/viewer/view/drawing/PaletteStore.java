/*
 * Defines the ARGB colors offered for pen and marker drawing, plus three tool type codes. It keeps
 * the chosen marker color, pen color and tool type in a private SharedPreferences file named
 * "Palette". Each getter and setter opens that file again, so the three values are stored
 * independently and persist across launches. A getter returns its built-in default until the
 * matching setter has run.
 */
package com.taldaro.viewer.view.drawing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaletteStore {

    public static final int COLOR_NONE = 0xFFFFFFFE;

    /**
     * Marker colors use alpha 0x66, which is 102 of 255 or about 40% opaque, so underlying content
     * shows through. The pen colors below use alpha 0xF2, which is 242 or about 95%.
     */
    public static final int MARKER_YELLOW = 0x66FFFE03;
    public static final int MARKER_LIME = 0x6699CC01;
    public static final int MARKER_SKY_BLUE = 0x6633CCFF;
    public static final int MARKER_PURPLE = 0x66660ACC;

    public static final int COLOR_OCHRE         = 0xF2CC9900;
    public static final int COLOR_BROWN         = 0xF2663300;
    public static final int COLOR_RED           = 0xF2FF0000;
    public static final int COLOR_ORANGE        = 0xF2FF9933;
    public static final int COLOR_YELLOW        = 0xF2FFFF00;
    public static final int COLOR_LIME          = 0xF299CC00;
    public static final int COLOR_GREEN         = 0xF2009900;
    public static final int COLOR_SKY_BLUE      = 0xF233CCFF;
    public static final int COLOR_BLUE          = 0xF20066FF;
    public static final int COLOR_NAVY          = 0xF2000099;
    public static final int COLOR_PURPLE        = 0xF26600CC;
    public static final int COLOR_PINK          = 0xF2FF66CC;
    public static final int COLOR_PEACH         = 0xF2FFCC99;
    public static final int COLOR_WHITE         = 0xF2FFFFFF;
    public static final int COLOR_GRAY          = 0xF2666666;
    public static final int COLOR_BLACK         = 0xF2000000;

    public static final int DEFAULT_MARKER_COLOR = 0x66FF0000;
    public static final int DEFAULT_MARKER_COLOR_ALT = 0x66FF66CC;

    /**
     * setPenType stores these codes as given. getPenType returns TYPE_PEN when nothing has been
     * saved.
     */
    public static final int TYPE_PEN = 0;
    public static final int TYPE_MARKER = 1;
    public static final int TYPE_ERASER = 2;

    public static final List<Integer> PEN_COLORS = new ArrayList<>(Arrays.asList(
        COLOR_OCHRE,
        COLOR_BROWN,
        COLOR_RED,
        COLOR_ORANGE,
        COLOR_YELLOW,
        COLOR_LIME,
        COLOR_GREEN,
        COLOR_SKY_BLUE,
        COLOR_BLUE,
        COLOR_NAVY,
        COLOR_PURPLE,
        COLOR_PINK,
        COLOR_PEACH,
        COLOR_WHITE,
        COLOR_GRAY,
        COLOR_BLACK
        ));

    /**
     * DEFAULT_MARKER_COLOR, which is also the fallback in getMarkerColor, heads this list.
     */
    public static final List<Integer> MARKER_COLORS = new ArrayList<>(Arrays.asList(
        DEFAULT_MARKER_COLOR,
        DEFAULT_MARKER_COLOR_ALT,
        MARKER_YELLOW,
        MARKER_LIME,
        MARKER_SKY_BLUE,
        MARKER_PURPLE
        ));

    private static final String preferenceName = "Palette";
    private static final String markerColorKey = "marker_color";
    private static final String penColorKey = "pen_color";
    private static final String penTypeKey = "pen_type";

    public static int getMarkerColor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // A fresh install or cleared data yields the default. A stored value comes back unchanged
        // even if it is not in MARKER_COLORS.
        return prefs.getInt(markerColorKey, DEFAULT_MARKER_COLOR);
    }

    public static int getPenColor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // With nothing stored, the pen color falls back to COLOR_BLUE, 0xF20066FF.
        return prefs.getInt(penColorKey, COLOR_BLUE);
    }

    public static int getPenType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return prefs.getInt(penTypeKey, TYPE_PEN);
    }

    public static void setMarkerColor(Context context, int color) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        editor.putInt(markerColorKey, color);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after already sees the new value.
        editor.apply();
    }

    public static void setPenColor(Context context, int color) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        editor.putInt(penColorKey, color);
        // Same pattern as setMarkerColor: the value is visible to getPenColor immediately and
        // persisted later.
        editor.apply();
    }

    public static void setPenType(Context context, int type) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        editor.putInt(penTypeKey, type);
        editor.apply();
    }

}
