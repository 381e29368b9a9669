/*
 * An LRU cache of bitmaps keyed by integer. Each construction makes the newest cache the one that
 * clearCache empties before it requests garbage collection.
 */
package com.taldaro.viewer.util;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache extends LruCache<Integer, Bitmap> {
    private static BitmapCache instance;

    public BitmapCache(int maxSize) {
        super(maxSize);
        instance = this;
    }

    public static void clearCache() {
        if (instance != null) {
            instance.evictAll();
        }

        System.gc();
    }
}
