/*
 * Pairs a bitmap with its page number; page stays -1 until set.
 */
package com.taldaro.viewer.util;

import android.graphics.Bitmap;

public class PageImage {
    public int page = -1;
    public Bitmap bitmap;
}
