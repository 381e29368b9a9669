/*
 * Scroller whose startScroll multiplies each requested duration by scaleFactor, which starts at 2,
 * so a 250 ms scroll runs 500 ms.
 */
package com.taldaro.viewer.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {
    private double scaleFactor = 2;

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    @Override
    public void startScroll(int startAtX, int startY, int dx, int dy, int duration) {
        // The cast truncates: 333 ms times 1.5 is 499.5, giving 499.
        super.startScroll(startAtX, startY, dx, dy, (int) (duration * scaleFactor));
    }
}
