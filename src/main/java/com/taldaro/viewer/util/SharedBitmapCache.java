/*
 * A lazily created single LRU bitmap cache sized 10. With LruCache's default entry size of 1, that
 * means ten bitmaps. release empties it and drops the instance, so the next getInstance builds a
 * new cache.
 */
package com.taldaro.viewer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class SharedBitmapCache extends LruCache<Integer, Bitmap> {
    private static SharedBitmapCache instance;

    private SharedBitmapCache(int size) {
        super(size);
    }

    public static SharedBitmapCache getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        try {
            // A failure during construction is swallowed, leaving instance null, so this call
            // returns null.
            instance = new SharedBitmapCache(10);
        } catch (Throwable ignored) {
        }

        try {
            return instance;
        } catch (Throwable e) {
            return null;
        }
    }

    public void release() {
        if (instance != null) {
            instance.evictAll();
            // Clearing the static reference means later getInstance calls create a fresh cache
            // instead of returning the emptied one.
            instance = null;
        }

        System.gc();
    }
}
