/*
 * Keeps decoded page bitmaps in three slots indexed by page modulo three, and tracks the screen
 * size, page span and margins used to lay pages out. getPageBitmap decodes a page into its slot
 * when the slot holds another page or a missing or recycled bitmap. In single-page mode it also
 * builds a screen-sized image with overlays, and if displayPage left a placeholder for that page
 * it posts showPage to the waiting view. displayPage, showPage and drawPage share the slots and
 * the single ImageTarget, and the synchronized methods serialize access to them. updateScreenSize
 * must run before composing, because it sets the screen size and, through computeLayout, the
 * margins.
 */
package com.taldaro.viewer.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.taldaro.AppResources;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.ViewScale;
import display.DisplayUtil;

/**
 * Caches page bitmaps in three slots and composes them with overlays for display.
 *
 * <p>When {@link GlobalState#isSinglePageMode()} is set, {@link #getPageBitmap(int)}
 * composes the page onto a screen-sized bitmap and schedules a deferred display
 * update for {@link #displayPage}; otherwise it returns the cached bitmap.</p>
 */
public class PageBitmapCache {

    /**
     * Page p uses slot p % 3, so pages 4 and 7 both map to slot 1 and evict each other; a negative
     * page gives a negative remainder, which is not a valid slot index.
     */
    private static final int SLOT_COUNT = 3;

    // ── Fields ───────────────────────────────────────────────

    private static PageBitmapCache instance;

    private Context context;
    private SharedBitmapCache store;
    private ImageTarget target;
    private BitmapSlot[] slots = new BitmapSlot[SLOT_COUNT];

    /**
     * Base for the prev/next stop calculations; set only through setCurrentPage.
     */
    private int currentPage;
    /**
     * Used as the modulus in alignPrevPage and alignNextPage, so it must not be zero.
     */
    private int pageSpan = 1;
    /**
     * Margins from computeLayout; a composed page is scaled to the screen minus twice these
     * margins.
     */
    private int pageTop;
    private int pageLeft;
    private int screenWidth;
    private int screenHeight;
    private int pageWidth;
    private int pageHeight;
    /**
     * Derived from the screen dimensions in updateScreenSize.
     */
    private int layoutMode = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Copy of the last single-page composition, with audio icons and placeholders only; recycled
     * at the start of the next single-page request.
     */
    private Bitmap composedPage;
    /**
     * Only stored and returned here; no method of this class reads it otherwise.
     */
    private boolean locked = false;

    // ── Nested types ─────────────────────────────────────────

    private static class BitmapSlot {
        /**
         * -1 marks an empty slot, since no valid page index matches it.
         */
        public int page = -1;
        public Bitmap bitmap;
        /**
         * Set once drawPage has replaced the bitmap with its overlaid version, and reset whenever
         * a new page is decoded into the slot.
         */
        public boolean drawn = false;
    }

    private static class ImageTarget {
        /**
         * True while the view shows the placeholder and waits for pagePosition to load; showPage
         * clears it.
         */
        public boolean pending = false;
        public ImageView view;
        public int pagePosition = -1;
    }

    // ── Constructor ──────────────────────────────────────────

    private PageBitmapCache(Context context) {
        this.context = context;
        this.target = new ImageTarget();
        // Create empty slots
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots[i] = new BitmapSlot();
        }
        store = SharedBitmapCache.getInstance(context);
    }

    // ── Public API ───────────────────────────────────────────

    public static PageBitmapCache getInstance(Context context) {
        // The context from the first call is kept, and later callers' contexts are ignored.
        if (instance == null) {
            synchronized (PageBitmapCache.class) {
                if (instance == null) {
                    instance = new PageBitmapCache(context);
                }
            }
        }
        return instance;
    }

    public Bitmap getPage(int page) {
        return getPageBitmap(page);
    }

    /**
     * Clears instance so the next getInstance builds a new cache; the old slots keep recycled
     * bitmaps, which getPageBitmap and displayPage treat as missing.
     */
    public synchronized void release() {
        if (store != null) {
            store.release();
        }
        if (composedPage != null && !composedPage.isRecycled()) {
            composedPage.recycle();
        }
        if (slots != null) {
            for (BitmapSlot slot : slots) {
                if (slot != null && slot.bitmap != null && !slot.bitmap.isRecycled()) {
                    slot.bitmap.recycle();
                }
            }
        }
        instance = null;
    }

    /**
     * Shows the cached page in the view, or a placeholder until the page is loaded.
     *
     * @param view ImageView to display the bitmap in
     * @param page Page position
     */
    public synchronized void displayPage(ImageView view, int page) {
        int slot = page % SLOT_COUNT;

        // Update target reference
        target.pagePosition = page;
        // Only the most recent request is tracked, so a view that was waiting for another page
        // loses its pending update.
        target.view = view;

        if (slots[slot].page == page && slots[slot].bitmap != null && !slots[slot].bitmap.isRecycled()) {
            // draw the overlays if not drawn yet
            if (!slots[slot].drawn) {
                // drawPage changes the bitmap only in single-page mode, so in other modes drawn
                // stays false and this runs on every display.
                drawPage(page);
            }
            target.pending = false;
            target.view.setImageBitmap(slots[slot].bitmap);
        } else {
            target.pending = true;
            // The placeholder stays until scheduleDisplay posts showPage for this same page.
            target.view.setImageResource(AppResources.DrawableIds.PAGE_PLACEHOLDER);
        }
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }

    public void setPageSpan(int pageSpan) {
        // A span other than 1 is kept only when the layout is not portrait and
        // GlobalState.mOrientation is not landscape. For example, a landscape layout with
        // mOrientation landscape forces the span to 1.
        if (layoutMode != Configuration.ORIENTATION_PORTRAIT && GlobalState.mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            this.pageSpan = pageSpan;
        } else {
            this.pageSpan = 1;
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void updateScreenSize(int pageSpan) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point screenPoint = new Point();
        // The display size may exclude the navigation bar, so its size is added on the side
        // DisplayUtil reports; for example, 1080x1794 with a 126-pixel bottom bar becomes
        // 1080x1920.
        display.getSize(screenPoint);
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        if (DisplayUtil.hasNavigationBar(context)) {
            if (DisplayUtil.isNavBarOnBottom(context)) {
                screenHeight += DisplayUtil.getNavigationBarSize(context);
            } else {
                screenWidth += DisplayUtil.getNavigationBarSize(context);
            }
        }

        // Equal sides count as landscape.
        if (screenHeight > screenWidth) {
            layoutMode = Configuration.ORIENTATION_PORTRAIT;
        } else {
            layoutMode = Configuration.ORIENTATION_LANDSCAPE;
        }
        // setPageSpan reads layoutMode, so it runs after the orientation is set, and computeLayout
        // in turn reads the resulting pageSpan.
        setPageSpan(pageSpan);
        computeLayout(screenWidth, screenHeight);
        ViewScale.setScreenSize(screenWidth, screenHeight);
    }

    public int toggleSpan() {
        // Flips between 1 and 2 without the orientation check that setPageSpan applies.
        if (pageSpan == 1) {
            pageSpan = 2;
        } else {
            pageSpan = 1;
        }
        computeLayout(screenWidth, screenHeight);
        return pageSpan;
    }

    public Bitmap getCroppedPage(int page, int x, int y, int width, int height) {
        int slot = page % SLOT_COUNT;
        Bitmap bitmap = slots[slot].bitmap;
        // A slot hit crops the cached bitmap; a miss decodes the page without storing it in a
        // slot.
        if (slots[slot].page == page && bitmap != null && !bitmap.isRecycled()) {
            return Bitmap.createBitmap(bitmap, x, y, width, height);
        }
        bitmap = null;
        // failures fall through to whatever has been loaded so far
        try {
            // If decoding throws, bitmap stays null, the crop below throws too, and null is
            // returned.
            bitmap = ResourceLoader.decodeImage(page);
        } catch (Throwable e) {
        }
        try {
            // If only the crop fails, the whole decoded page is returned uncropped.
            bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
        } catch (Throwable e2) {
        }
        return bitmap;

    }

    public int getPrevStop() {
        return alignPrevPage(currentPage);
    }

    public int alignPrevPage(int page) {
        // With span 2, a left-bound odd page steps back (5 to 4) and a right-bound even page steps
        // back (4 to 3). With span 1 every remainder is 0, so left-bound pages stay put and
        // right-bound pages still step back (4 to 3).
        if (GlobalState.mIsLeftBound && (page % pageSpan) > 0) {
            page--;
        }
        if (!GlobalState.mIsLeftBound && (page % pageSpan) == 0) {
            page--;
        }
        return page;
    }

    public int getNextPage() {
        if (isSinglePage()) {
            return currentPage + 1;
        } else {
            return getNextStop() + 1;
        }
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public int getViewHeight() {
        return layoutMode == Configuration.ORIENTATION_PORTRAIT ? screenHeight : pageHeight;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPagesPerView() {
        return layoutMode == Configuration.ORIENTATION_PORTRAIT ? 1 : pageSpan;
    }

    public int getViewWidth() {
        return layoutMode == Configuration.ORIENTATION_PORTRAIT ? screenWidth : pageWidth;
    }

    public Bitmap getComposedPage() {
        return composedPage;
    }

    public int getPrevPage() {
        if (isSinglePage()) {
            return currentPage - 1;
        } else {
            return getPrevStop() - 1;
        }
    }

    public int getNextStop() {
        return alignNextPage(currentPage + 1);
    }

    public int alignNextPage(int page) {
        // Left-bound with span 2: current page 4 gives 5, whose remainder is 1, so the stop is 5;
        // current page 5 gives 6, which steps back to 5. Right-bound: current page 4 gives 5,
        // which steps back to 4.
        if (GlobalState.mIsLeftBound && (page % pageSpan) == 0) {
            page -= 1;
        }
        if (!GlobalState.mIsLeftBound && (page % pageSpan) > 0) {
            page -= 1;
        }
        return page;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public boolean isAtEdge(int page) {
        // In a spread, either neighbouring stop also counts as the edge.
        boolean atEdge = isSinglePage() && getCurrentPage() == page;
        if (isSpreadView() && (getPrevStop() == page || getNextStop() == page)) {
            atEdge = true;
        }
        return atEdge;
    }

    public boolean isLandscape() {
        return layoutMode == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isSinglePage() {
        return pageSpan == 1;
    }

    public boolean isPortrait() {
        return layoutMode == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSpreadView() {
        return layoutMode == Configuration.ORIENTATION_LANDSCAPE && pageSpan == 2;
    }

    public Bitmap getCurrentBitmap() {
        return getPageBitmap(currentPage);
    }

    // ── Internal methods ─────────────────────────────────────

    public synchronized Bitmap getPageBitmap(int page) {

        int slot = page % SLOT_COUNT;
        // A bitmap obtained earlier from getComposedPage is recycled here by the next single-page
        // request.
        if (GlobalState.isSinglePageMode()  && composedPage != null) {
            if (!composedPage.isRecycled()) {
                composedPage.recycle();
            }
        }

        // a slot holding another page is recycled
        if (slots[slot].page != page || slots[slot].bitmap == null || slots[slot].bitmap.isRecycled()) {
            // The previous page's bitmap is recycled only in single-page mode; otherwise it is
            // just replaced by reference.
            if (GlobalState.isSinglePageMode() && slots[slot].bitmap != null && !slots[slot].bitmap.isRecycled()) {
                slots[slot].bitmap.recycle();
            }
        }
        if (slots[slot].page != page || slots[slot].bitmap == null || slots[slot].bitmap.isRecycled()) {
            // If decoding yields null, the slot still records the page, and the null-bitmap check
            // makes the next call decode it again.
            slots[slot].bitmap = ResourceLoader.decodeImage(page);
            slots[slot].page = page;
            slots[slot].drawn = false;
        }
        // compose the page onto a screen-sized bitmap
        if (GlobalState.isSinglePageMode() && slots != null && slots[slot].bitmap != null) {
            Bitmap output = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
            Bitmap input = slots[slot].bitmap;
            // For example, a 1080x1920 screen with pageLeft 40 and pageTop 60 scales the page to
            // 1000x1800 and draws it at (40, 60). The result does not replace the slot bitmap.
            int quotientWidth = screenWidth - pageLeft * 2;
            int divisorHeight = screenHeight - pageTop * 2;
            Bitmap scaledInput = Bitmap.createScaledBitmap(input, quotientWidth, divisorHeight, true);
            Canvas canvas = new Canvas(output);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(scaledInput, pageLeft, pageTop, null);
            PageDrawer.drawAudioIcons(this.context, canvas, page, pageTop, pageLeft, ViewScale.mScale);
            PageDrawer.drawPlaceholders(this.context, canvas, page, pageTop, pageLeft, ViewScale.mScale);
            // The copy has audio icons and placeholders but not the PageDrawer.drawPage layer added
            // next. Only the returned output has both.
            composedPage = Bitmap.createBitmap(output);
            // drawn after the composed copy is taken
            PageDrawer.drawPage(this.context, canvas, page, screenWidth - pageLeft * 2, screenHeight - pageTop * 2);
            // The posted showPage overlays the slot bitmap separately through drawPage; it does
            // not display this output.
            scheduleDisplay(page);
            return output;
        } else {
            return slots[slot].bitmap;
        }
    }

    /**
     * Posts a display update if the target view is waiting for this page.
     *
     * @param page Page position that has been loaded
     */
    private void scheduleDisplay(int page) {
        // view.post moves showPage onto the view's thread, as getPageBitmap may run on a
        // background task.
        if (target.pending && target.pagePosition == page) {
            target.view.post(new Runnable() {
                @Override
                public void run() {
                    showPage(page);
                }
            });
        }
    }

    private synchronized void showPage(int page) {
        BitmapSlot slot = slots[page % SLOT_COUNT];
        // The target may have moved to another page, or the slot may have been evicted, between
        // the post and this run, so every condition is checked again.
        if (!target.pending || target.pagePosition != page || slot.page != page
                || slot.bitmap == null || slot.bitmap.isRecycled()) {
            return;
        }
        drawPage(page);
        target.view.setImageBitmap(slots[page % SLOT_COUNT].bitmap);
        target.pending = false;
    }

    /**
     * Redraws the slot's bitmap at base size with audio icons and placeholders drawn.
     *
     * @param page Page position
     */
    private synchronized void drawPage(int page) {
        // Outside single-page mode this does nothing, so the slot keeps the plain decoded bitmap.
        if (GlobalState.isSinglePageMode()) {
            int x = 0;
            int y = 0;
            // The page is drawn at the origin, unscaled and at scale 1, on a base-size canvas. The
            // old bitmap is recycled only after it has been drawn, and then it is replaced.
            Bitmap composedBitmap = Bitmap.createBitmap(ViewScale.mBaseWidth, ViewScale.mBaseHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(composedBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap( slots[page%SLOT_COUNT].bitmap, x, y, null);
            PageDrawer.drawAudioIcons(this.context, canvas, page, y, x, 1.0f);
            PageDrawer.drawPlaceholders(this.context, canvas, page, y, x, 1f);
            slots[page%SLOT_COUNT].bitmap.recycle();
            slots[page%SLOT_COUNT].bitmap = composedBitmap;
            slots[page%SLOT_COUNT].drawn = true;
        }
    }

    private void computeLayout(int screenWidth, int screenHeight) {
        // In landscape with span 1, the top margin from the rect is replaced by ViewScale's
        // vertical offset before the layout is passed back to ViewScale.
        Rect targetRect = ViewScale.computePageRect(layoutMode, pageSpan, screenWidth, screenHeight);
        pageTop = targetRect.top;
        pageLeft = targetRect.left;
        pageWidth = targetRect.width();
        pageHeight = targetRect.height();
        if (layoutMode == Configuration.ORIENTATION_LANDSCAPE && pageSpan == 1) {
            pageTop = ViewScale.getVerticalOffset(screenWidth, screenHeight);
        }
        ViewScale.setPageLayout(pageSpan, pageWidth, this.screenHeight, pageTop, pageLeft, screenWidth);
    }

}
