/*
 * Implements PenController on top of DrawingView2, mostly by forwarding each call to a parent
 * method. Pen colors live in static fields that applyColor fills and every instance shares, and
 * setPenType compares an incoming color against them to pick a solid pen, a blurred highlighter or
 * the eraser. The view starts disabled and is disabled again by reset and disable.
 */
package com.taldaro.viewer.pen;

import android.content.Context;

import java.io.File;

public class PenView extends DrawingView2 implements PenController {
	/**
	 * Each of these stays 0 until applyColor sets it, so before that a pen type of 0 matches the
	 * first check in setPenType.
	 */
	public static int redColor;
	public static int orangeColor;
	public static int grayColor;
	public static int yellowColor;
	public static int blackColor;
	public static int whiteColor;
	public static int blueColor;
	public static int greenColor;
	public static int brownColor;
	public static int pinkColor;
	public static int darkBlueColor;
	public static int purpleColor;
	public static int redHighlight;
	public static int greenHighlight;
	public static int yellowHighlight;
	public static int blueHighlight;
    public static int pinkHighlight;
    public static int orangeHighlight;
    public static int purpleHighlight;

	public PenView(Context context) {
		super(context);
		setViewEnabled(false);
	}

	@Override
	public void erase() {
		undo2();
	}

	@Override
	public void disable() {
		setViewEnabled(false);
	}

	@Override
	public void reset() {
		clear();
		setViewEnabled(false);
	}

	@Override
	public boolean canUndo() {
		return canRedo2();
	}

    @Override
    public void applyColor(PenController.PenColor penColor, int rgb) {
        // Only seven PenColor values update a field; the rest, including GRAY, WHITE and the other
        // highlighters, fall to the default branch and change nothing.
        switch (penColor) {
            case RED:
            	redColor = rgb;
                break;
            case ORANGE:
            	orangeColor = rgb;
                break;
            case BLUE:
			    blueColor = rgb;
                break;
            case BLACK:
			    blackColor = rgb;
                break;
            case GREEN_HLT:
                greenHighlight = rgb;
                break;
            case YELLOW_HLT:
                yellowHighlight = rgb;
                break;
            case PINK_HLT:
			    pinkHighlight = rgb;
                break;
            default:
                break;
        }
    }

	@Override
	public int getPenType() {
		return super.getColor();
	}

	@Override
	public boolean canRedo() {
		return canUndo2();
	}

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public SaveState getSaveState(String path) {
        // Content held in memory takes precedence over any file on disk.
        if(getObjectInfos() == null || getObjectInfos().size() == 0) {
            if(new File(path).exists())
                return SaveState.SAVED;
            else
                return SaveState.EMPTY;
        } else {
            return SaveState.OBJECTS;
        }
    }

	@Override
	public void undo() {
		redo();
	}

	@Override
	public void clearAll() {
		// Unlike reset, this leaves the view's enabled state unchanged.
		super.clear();
	}

	@Override
	public void setMode(int mode) {
		// Any other mode value is ignored.
		switch(mode) {
            case MODE_BLACK:
                setColor(BLACK);
                break;
            case MODE_RESET:
                useEraser();
				break;
		}
	}

	@Override
	public void setPenType(int penType) {
        // Order matters: a value that matches both a solid and a highlight field, or an unset
        // field still at 0, is treated as solid, and WHITE_RGB reaches the eraser only if it
        // matches none of the fields above.
        if(penType == blackColor || penType == redColor || penType == blueColor || penType == SKY_BLUE || penType == pinkColor
                || penType == BROWN || penType == orangeColor || penType == grayColor || penType == whiteColor
                || penType == LIGHT_GREEN || penType == greenColor || penType == brownColor || penType == yellowColor || penType == PEACH
                || penType == darkBlueColor || penType == purpleColor) {
            super.setColor(penType);
        } else if(penType == redHighlight || penType == yellowHighlight || penType == greenHighlight || penType == pinkHighlight
                || penType == blueHighlight || penType == orangeHighlight || penType == purpleHighlight){
            super.setColorBlur(penType);
        } else if(penType == WHITE_RGB) {
            super.useEraser();
        } else {
            // Any unlisted color is still applied as a solid pen.
            super.setColor(penType);
        }
	}
}
