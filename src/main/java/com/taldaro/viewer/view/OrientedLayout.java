/*
 * Holds a layout's orientation, which starts as portrait, and a pending flag. Both orientation
 * setters raise the flag, and reset, clearPending and onVisibilityChanged lower it, so subclasses
 * can ask isPending whether an orientation change has arrived since the last reset.
 */
package com.taldaro.viewer.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

abstract public class OrientedLayout extends RelativeLayout {
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean pending = false;

    public OrientedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        pending = false;
    }

    /**
     * Subclasses that override this call super first, so pending is already cleared when their own
     * hide logic later checks isPending.
     */
    public void onVisibilityChanged(boolean animate) {
        reset();
    }

    public boolean isPortrait() {
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isPending() {
        return pending;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int v) {
        pending = true;
        orientation = v;
    }

    public void setOrientationAt(int orientation, int fromPage, int toPage) {
        pending = true;
        this.orientation = orientation;
    }

    public void clearPending() {
        pending = false;
    }
}
