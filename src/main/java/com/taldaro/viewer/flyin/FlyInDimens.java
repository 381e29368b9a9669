package com.taldaro.viewer.flyin;

import android.content.Context;

import com.taldaro.viewer.ViewScale;
import com.taldaro.viewer.util.PageBitmapCache;

import display.DisplayUtil;

/**
 * fly-in drawable dimension utils
 */
public class FlyInDimens {

    /**
     * Multiplies before dividing so integer math keeps precision. With ViewScale.mScreenHeight 1000,
     * portrait gives 1000*9/20-5 = 445 and landscape gives 600.
     */
    public static int getPanelWidth(Context context) {
        return PageBitmapCache.getInstance(context).isPortrait()
                ? ViewScale.mScreenHeight * 9 / 20 - 5
                : ViewScale.mScreenHeight * 3 / 5;
    }

    public static int getPanelHeight(Context context) {
        // fly-in height: 4/5 of screen
        return DisplayUtil.getScreenHeight(context) * 16 / 20;
    }
}
