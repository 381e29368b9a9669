/*
 * Keeps static page geometry: the source size from the book, the current page rectangle and its
 * offsets, and a scale factor, and converts coordinates with them. setSourceSize must run before
 * computePageRect or getVerticalOffset, which divide by the base size, and setPageLayout supplies
 * the scale and offsets that the conversion helpers use. The state-dependent offset methods read
 * pages per view and the previous stop from the shared PageBitmapCache.
 */
package com.taldaro.viewer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;

import com.taldaro.viewer.util.PageBitmapCache;

public class ViewScale {

    /**
     * Height over width of the source page; for example, 1500/1000 gives 1.5.
     */
    public static float mScaleRatio;
    public static int mBaseWidth;
    public static int mBaseHeight;

    public static int mPageWidth;
    public static int mPageHeight;

    public static int mOffsetX;
    public static int mOffsetY;

    public static int mScreenWidth;
    public static int mScreenHeight;
    public static float mScale;

    // PX to pixel system
    public static int toScreenPx(float px) {
        // Multiplies by mScale and truncates toward zero: with mScale at 2.0, 10.6 becomes 21.
        return (int) (px * mScale);
    }

    public static int toScreenPxInt(int px) {
        return (int) (px * mScale);
    }

    // adds the horizontal offset
    public static int addOffset(int px) {
        return px + mOffsetX;
    }

    public static int subtractOffset(int px) {
        return px - mOffsetX;
    }

    // subtracts the vertical offset depending on page per view and state
    public static int subtractOffsetForState(Context context, int curState, int px) {
        PageBitmapCache pager = PageBitmapCache.getInstance(context);
        int lastState = pager.getPrevStop();
        boolean isReversed = (lastState == curState);
        int viewMode = pager.getPagesPerView();

        // The offset applies always in one-page view, and in two-page view only when the previous
        // stop equals curState; any other view mode returns 0.
        switch (viewMode) {
            case 1:
                px -= mOffsetY;
                break;
            case 2:
                if (isReversed) {
                    px -= mOffsetY;
                }
                break;
            default:
                px = 0;
        }

        return px;
    }

    public static Rect computePageRect(int viewMode, int layoutMode, int screenWidth, int screenHeight) {
        // Integer math: for a 1000x1500 source on a 1080x1920 screen, originWidth is 1280 and
        // originHeight is 1620.
        int originWidth = screenHeight * mBaseWidth / mBaseHeight;
        int originHeight = mBaseHeight * screenWidth / mBaseWidth;

        Rect originRect = new Rect(0, 0, originWidth, originHeight);
        Rect pageRect;

        if (viewMode == 1) {
            // One-page view centres the origin rect; otherwise the layout mode chooses fit-height
            // (1), left half (2) or a full-width default.
            pageRect = centerRect(originRect, screenWidth, screenHeight);
        } else {
            switch (layoutMode) {
                case 1:
                    pageRect = fitHeightRect(originRect, screenWidth, screenHeight);
                    break;
                case 2:
                    pageRect = computeLeftRect(originRect, screenWidth, screenHeight);
                    break;
                default:
                    pageRect = new Rect(0, 0, screenWidth, originRect.height());
            }
        }

        return pageRect;
    }

    private static Rect centerRect(Rect originRect, int screenWidth, int screenHeight) {
        // With the 1080x1920 example, top is 150 and left clamps from -100 to 0, giving
        // (0,150,1080,1770).
        int top = Math.max(0, (screenHeight - originRect.height()) / 2);
        int left = Math.max(0, (screenWidth - originRect.width()) / 2);

        return new Rect(left, top, left + Math.min(screenWidth, originRect.width()), originRect.height() + top);
    }

    private static Rect computeLeftRect(Rect originRect, int screenWidth, int screenHeight) {
        Rect sourceRect = new Rect(0, 0, mBaseWidth, mBaseHeight);
        // For example, a 1000x1500 source on a 2560x1600 screen has a full-height width of 1066,
        // which fits within the half screen of 1280, so the page spans x 107..1173 at full height.
        // A wider page is instead fitted to half the width and centred vertically.
        int fullPageWidth = sourceRect.width() * screenHeight / sourceRect.height();
        int halfScreen = screenWidth / 2;

        if (fullPageWidth > halfScreen) {
            int halfHeight = sourceRect.height() * halfScreen / sourceRect.width();
            int offsetY = Math.max(0, (screenHeight - halfHeight) / 2);
            return new Rect(0, offsetY, halfScreen, offsetY + halfHeight);
        } else {
            // This is the margin that centers the full-height page within the left half.
            int scaledWidth = (halfScreen - fullPageWidth) / 2;
            int offsetX = Math.max(0, scaledWidth);
            return new Rect(offsetX, 0, offsetX + fullPageWidth, screenHeight);
        }
    }

    private static Rect fitHeightRect(Rect originRect, int screenWidth, int screenHeight) {
        if (GlobalState.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only landscape books are centred here: a 2560x1600 screen with an origin width of
            // 1066 gives (747,0,1813,1600). Other books get full width at the origin height.
            if (screenWidth >= originRect.width()) {
                int offsetX = Math.max(0, (screenWidth - originRect.width()) / 2);
                return new Rect(offsetX, 0, offsetX + originRect.width(), screenHeight);
            } else {
                int offsetY = Math.max(0, (screenHeight - originRect.height()) / 2);
                return new Rect(0, offsetY, screenWidth, offsetY + originRect.height());
            }
        }
        return new Rect(0, 0, screenWidth, originRect.height());
    }

    public static int getVerticalOffset(int screenWidth, int screenHeight) {
        int originWidth = screenHeight * mBaseWidth / mBaseHeight;
        int originHeight = screenWidth * mBaseHeight / mBaseWidth;

        Rect originRect = new Rect(0, 0, originWidth, originHeight);

        // For a 1000x1500 source on a 1080x1920 screen, the origin height is 1620, so the offset
        // is (1920-1620)/2 = 150. There is no offset when the page is at least as tall as the
        // screen.
        int offsetY = originRect.height() < screenHeight
            ? (screenHeight - originRect.height()) / 2
            : 0;

        return offsetY;
    }

    public static int adjustOffsetFloat(Context context, int curState, float px) {
        return subtractOffsetForState(context, curState, (int) px);
    }

    /**
     * Adds mOffsetY under the same conditions in which subtractOffsetForState removes it.
     */
    public static int getOffsetForState(Context context, int curState, int px) {
        PageBitmapCache pager = PageBitmapCache.getInstance(context);
        int lastState = pager.getPrevStop();
        boolean isReversed = (lastState == curState);
        int viewMode = pager.getPagesPerView();

        switch (viewMode) {
            case 1:
                px += mOffsetY;
                break;
            case 2:
                px = (isReversed) ? (px + mOffsetY) : px;
                break;
            default:
                px = 0;
        }

        return px;
    }

    public static void setScreenSize(int screenWidth, int screenHeight) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    public static void setSourceSize(int sourceWidth, int sourceHeight) {
        mScaleRatio = (float) sourceHeight / sourceWidth;
        mBaseWidth = sourceWidth;
        mBaseHeight = sourceHeight;
    }

    public static void setPageLayout(int layoutMode, int pageWidth, int pageHeight, int offsetX, int offsetY,
        int screenHeight) {
        // The scale is source height over page height when there is a vertical offset, and source
        // width over page width otherwise; for example, 1000 over a page width of 500 gives 2.0.
        mScale = offsetY > 0 ? (float) mBaseHeight / pageHeight : (float) mBaseWidth / pageWidth;

        mPageWidth = pageWidth;
        mPageHeight = pageHeight;
        mOffsetX = offsetX;
        mOffsetY = offsetY;

        // Layout mode 2 example: a 1000x1500 source with a 500x800 page and offsetY 0 gives mScale
        // 2.0 and a scaled source height of 750, so mOffsetX is (800-750)/2 = 25. A screenHeight
        // of 1200 then gives halfScreen 600 and mOffsetY 600-500 = 100.
        if (layoutMode == 2) {
            if (pageHeight > mBaseHeight / mScale) {
                mOffsetX = (int) ((pageHeight - mBaseHeight / mScale) / 2);
            }

            int halfScreen = screenHeight / 2;
            if (pageWidth < halfScreen) {
                mOffsetY = Math.max(0, halfScreen - pageWidth);
            }
        }
    }

    public static int scaleFloatToPx(float value) {
        return (int) (value * mScale);
    }

    public static int scaleIntToPx(int value) {
        return (int) (value * mScale);
    }

    public static int fromScreenPx(float px) {
        // Truncates the value and then removes the horizontal offset, undoing addOffset for whole
        // pixels.
        return subtractOffset((int) px);
    }
}
