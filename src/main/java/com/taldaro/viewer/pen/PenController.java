/*
 * Declares the pen-drawing contract: mode, color and thickness settings, undo and redo queries,
 * file save and load by name, and a listener for history changes, along with shared color and size
 * constants. PenView implements it by mapping these calls onto a drawing view.
 */
package com.taldaro.viewer.pen;

import java.util.ArrayList;

public interface PenController {
	public enum SaveState {
		OBJECTS, 		/* Currently loaded content */
		EMPTY, 			/* No content to save */
		SAVED, 			/* Saved file on the device */
		DRAFT
	}

    public enum PenColor {
        RED,
        BLUE,
        BLACK,
        ORANGE,
		GRAY,
		YELLOW,
		WHITE,
		GREEN,
		BROWN,
		PINK,
		DARKBLUE,
		PURPLE,
        GREEN_HLT,
        YELLOW_HLT,
        PINK_HLT,
        PURPLE_HLT,
        ORANGE_HLT,
        BLUE_HLT
    }

	/**
	 * An RGB value with no alpha byte, unlike WHITE; PenView.setPenType treats this exact value as
	 * a request for the eraser.
	 */
	public int WHITE_RGB = 0xFFFFFF;

	/**
	 * Of these modes, PenView.setMode acts only on MODE_BLACK and MODE_RESET.
	 */
	public int MODE_NONE = 0,
			MODE_DRAW = 1,
			MODE_ERASE = 2,
			MODE_BLACK = 10,
			MODE_RESET = 11,
            MODE_PEN_A = 12,
            MODE_PEN_B = 13,
            MODE_PEN_C = 14;

	public String PNG_EXTENSION = ".png";

	/**
	 * Thickness runs from MIN to MAX, and LineInfo.width defaults to the same 13 as
	 * DEFAULT_THICKNESS.
	 */
	public float MIN_THICKNESS = 5,
				 DEFAULT_THICKNESS = 13,
				 MEDIUM_THICKNESS = 25,
				 MAX_THICKNESS = 38;

	/**
	 * Values are ARGB ints: the opaque colors use alpha 0xFF, while the highlighter entries share
	 * alpha 0x50, so strokes drawn with them let the content underneath show through.
	 */
	public static final int BLACK = 0xFF000000,
            RED = 0xFFFF6C0E,
            BLUE = 0xFF00A8FF,
            KHAKI = 0xFFCC9900,
            BROWN = 0xFF663300,
			ORANGE = 0xFFFF9933,
            YELLOW = 0xFFFFFF00,
            LIGHT_GREEN = 0xFF99CC00,
			GREEN = 0xFF009900,
            SKY_BLUE = 0xFF33CCFF,
            DARK_BLUE = 0xFF000099,
			PURPLE = 0xFF6600CC,
            PINK = 0xFFFF66CC,
            PEACH = 0xFFFFCC99,
			WHITE = 0xFFFFFFFF,
            GRAY = 0xFF666666,

			// translucent highlighter colors
			TRANSLUCENT_WHITE_1 = 0x50FF0000,		// red
			TRANSLUCENT_WHITE_2 = 0x50F97500,		// orange
			TRANSLUCENT_WHITE_3 = 0x50F5DE01,		// yellow
			TRANSLUCENT_WHITE_4 = 0x50C5F837,		// light green
			TRANSLUCENT_WHITE_5 = 0x50FC9DCE,		// pink
			TRANSLUCENT_WHITE_6 = 0x5000E5FF,		// cyan
            TRANSLUCENT_WHITE_7 = 0x50831F82;		// purple

	public void setCanvasListener(CanvasListener listener);
	public void setMode(int mode);

	public void undo();

	public boolean canUndo();
	public boolean canRedo();

	public void erase();
	public void reset();
	public void clearAll();
    public void disable();

	public void setThickness(float thickness);
	public float getThickness();

	public void setPenType(int penType);
	public int getPenType();

    public void applyColor(PenColor penColor, int rgb);

    public boolean isSupported();

	/**
	 * PenView returns OBJECTS while drawing content is in memory, and otherwise SAVED or EMPTY
	 * depending on whether the named file exists.
	 */
	public SaveState getSaveState(String name);
	public void save(String name);
	public void deleteFile(String name);
	public void load(String name);

	public ArrayList<CanvasStorage.PathPoint> getLastLine();

	public interface CanvasListener {
		public void onStateChanged(boolean isReversible, boolean isRestorable);
	}
}
