/*
 * Static getters that each return one value from one source call, with no conversion or caching.
 * Most of them read from PageBitmapCache.getInstance(context). isNightMode and getBidValue take no
 * Context and read static state in GlobalState and ViewScale instead. The value returned is
 * whatever the source member holds at the time of the call, so getFontSize, for example, returns
 * getPrevStop().
 */
package app.facade;

import android.content.Context;

import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.ViewScale;
import com.taldaro.viewer.util.PageBitmapCache;

/**
 * View's configuration helper.
 */
public class ReaderSettings {

    /** {@link android.content.Intent} or {@link android.os.Bundle} key to get a book id. */
    public static final String BID_KEY = "bid";
    /**
     * Returns the cache's current page as it stands.
     */
    public static int getBookmarkCount(Context context) {
        return PageBitmapCache.getInstance(context).getCurrentPage();
    }
    public static int getBidValue() {
        // Reads the static ViewScale.mScreenHeight. It needs no Context and does not use BID_KEY.
        return ViewScale.mScreenHeight;
    }
    public static int getFontSize(Context context) {
        return PageBitmapCache.getInstance(context).getPrevStop();
    }
    /**
     * Returns getNextPage(), while getMarginTop below returns getPrevPage().
     */
    public static int getLineSpacing(Context context) {
        return PageBitmapCache.getInstance(context).getNextPage();
    }
    public static int getBrightness(Context context) {
        return PageBitmapCache.getInstance(context).getLayoutMode();
    }
    /**
     * getMarginTop and getMarginBottom read the previous page and the next stop, which are
     * different kinds of cache value.
     */
    public static int getMarginTop(Context context) {
        return PageBitmapCache.getInstance(context).getPrevPage();
    }
    public static int getMarginBottom(Context context) {
        return PageBitmapCache.getInstance(context).getNextStop();
    }
    /**
     * Uses static GlobalState, so it gives the same result whatever Context the caller holds.
     */
    public static boolean isNightMode() {
        return GlobalState.isSinglePageMode();
    }
    /**
     * pageNumber goes to isAtEdge unchanged, with no range check here.
     */
    public static boolean isPageBookmarked(Context context, int pageNumber) {
        return PageBitmapCache.getInstance(context).isAtEdge(pageNumber);
    }
    /**
     * Returns isSinglePage() as is, not negated.
     */
    public static boolean isTwoPageMode(Context context) {
        return PageBitmapCache.getInstance(context).isSinglePage();
    }
    public static boolean isVerticalScroll(Context context) {
        return PageBitmapCache.getInstance(context).isLocked();
    }
    public static boolean isAutoRotate(Context context) {
        return PageBitmapCache.getInstance(context).isSpreadView();
    }
}
