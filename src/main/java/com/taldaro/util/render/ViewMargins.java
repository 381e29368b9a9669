/*
 * Writes margins into a view's margin-capable layout params. Only values greater than zero replace
 * the current margin, so passing zero or less keeps the existing margin.
 */
package com.taldaro.util.render;

import android.view.View;
import android.view.ViewGroup;

/**
 * Helper for setting view margins; only positive values are applied.
 */
public class ViewMargins {

    /**
     * Nothing happens for a null view or for params without margins. Note the argument order top,
     * bottom, left, right: setMargins(v, 8, 0, 0, 0) changes only the top margin.
     */
    public static void setMargins(View view,int top, int bottom, int left, int right) {
        if(view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

            if(top > 0) {
                params.topMargin = top;
            }

            if(bottom > 0) {
                params.bottomMargin = bottom;
            }

            if(left > 0) {
                params.leftMargin = left;
            }

            if(right > 0) {
                params.rightMargin = right;
            }

            view.setLayoutParams(params);
        }
    }
}
