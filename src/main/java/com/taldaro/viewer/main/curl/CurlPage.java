package com.taldaro.viewer.main.curl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * The picture of one sheet for CurlMesh: a texture and a tint colour for each face. Sides are the
 * bit mask the callers pass: 1 the front, 2 the back, 3 both.
 * <p>
 * setTexture copies the bitmap at once into a power-of-two bitmap (what OpenGL ES 1.0 textures
 * need), because the page cache may recycle the bitmap it handed over before the GL thread draws.
 * The mesh uploads the copy on its next draw and keeps it, so a new GL context can upload it again.
 */
public class CurlPage {
    private static final int FRONT = 1;
    private static final int BACK = 2;

    private Bitmap frontTexture;
    private Bitmap backTexture;
    // Part of the power-of-two texture the page picture fills, as fractions of its width and height.
    private float frontWidth, frontHeight, backWidth, backHeight;
    // Drawn over the face with its alpha; 0 (transparent) draws nothing.
    private int frontColor;
    private int backColor;
    // Raised on every texture change, so the mesh knows when to upload again.
    private int textureVersion;

    /**
     * Sets the picture of the given side(s). A null or recycled bitmap clears it, and the face is
     * drawn as plain white paper.
     */
    public synchronized void setTexture(Bitmap bitmap, int side) {
        Bitmap texture = null;
        float width = 0, height = 0;
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            int textureWidth = powerOfTwo(bitmap.getWidth());
            int textureHeight = powerOfTwo(bitmap.getHeight());
            texture = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(texture);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            width = (float) bitmap.getWidth() / textureWidth;
            height = (float) bitmap.getHeight() / textureHeight;
        }

        Bitmap oldFront = frontTexture;
        Bitmap oldBack = backTexture;
        if ((side & FRONT) != 0) {
            frontTexture = texture;
            frontWidth = width;
            frontHeight = height;
        }
        if ((side & BACK) != 0) {
            backTexture = texture;
            backWidth = width;
            backHeight = height;
        }
        recycleUnused(oldFront);
        recycleUnused(oldBack);
        textureVersion++;
    }

    /**
     * Sets the colour drawn over the given side(s), blended by its alpha.
     */
    public synchronized void setColor(int color, int side) {
        if ((side & FRONT) != 0) {
            frontColor = color;
        }
        if ((side & BACK) != 0) {
            backColor = color;
        }
    }

    /**
     * Drops both pictures and tints, leaving a blank sheet for the next load.
     */
    public synchronized void release() {
        Bitmap oldFront = frontTexture;
        Bitmap oldBack = backTexture;
        frontTexture = null;
        backTexture = null;
        recycleUnused(oldFront);
        recycleUnused(oldBack);
        frontColor = 0;
        backColor = 0;
        textureVersion++;
    }

    // ── Read by CurlMesh (callers hold the page's lock) ─────────────

    int getTextureVersion() {
        return textureVersion;
    }

    Bitmap getTexture(boolean front) {
        return front ? frontTexture : backTexture;
    }

    boolean sharesTexture() {
        return frontTexture == backTexture;
    }

    float getTextureWidth(boolean front) {
        return front ? frontWidth : backWidth;
    }

    float getTextureHeight(boolean front) {
        return front ? frontHeight : backHeight;
    }

    int getColor(boolean front) {
        return front ? frontColor : backColor;
    }

    private void recycleUnused(Bitmap bitmap) {
        if (bitmap != null && bitmap != frontTexture && bitmap != backTexture && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private static int powerOfTwo(int size) {
        int result = 1;
        while (result < size) {
            result <<= 1;
        }
        return result;
    }
}
