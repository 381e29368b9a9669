/*
 * Fetches colors and drawables by resource id through the given Context's resources.
 */
package com.taldaro.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtils {
  public static int getColorById(Context context, int resId) {
    return context.getResources().getColor(resId);
  }

  public static Drawable getDrawableById(Context context, int resId) {
    return context.getDrawable(resId);
  }
}
