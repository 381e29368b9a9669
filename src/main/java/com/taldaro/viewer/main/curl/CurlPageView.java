/*
 * Hosts a page-curl reader mode. refresh() inflates the curl_page layout into the parent
 * container, connects a CurlView to a BookPageProvider, and registers this object both as a
 * PageLoadHandler listener and on the event bus. clearPages() undoes those steps and removes the
 * views. Bus events for drawing, note dragging and page jumps, together with zoom callbacks from
 * the PinchPageLayout, decide whether the LockableScrollView may scroll and which bitmap the curl
 * shows on its current page. Methods such as setSunk, setAnimating and onZoomOut use the views
 * without a null check, so refresh() has to run before them.
 */
package com.taldaro.viewer.main.curl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldaro.R;
import com.taldaro.viewer.ViewScale;
import com.taldaro.viewer.flyin.FlyInDimens;
import com.taldaro.viewer.layer.LinkLayer;
import com.taldaro.viewer.layer.NoteLayer;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.main.PagingMode;
import com.taldaro.viewer.pen.PenView;
import com.taldaro.viewer.util.PageBitmapCache;
import com.taldaro.viewer.util.PageDrawer;
import com.taldaro.viewer.util.PageLoadHandler;
import com.taldaro.viewer.view.BaseDrawerView;
import com.taldaro.viewer.view.LockableScrollView;
import com.taldaro.viewer.view.PinchPageLayout;
import com.taldaro.viewer.view.ZoomFrameLayout;
import com.squareup.otto.Subscribe;

import app.core.BusProvider;
import app.core.ViewHolders;
import app.core.NumericValues;
import events.Events;
import quiz.LinkChecker;

@SuppressLint("ClickableViewAccessibility")
public class CurlPageView extends PagingMode implements View.OnTouchListener, ZoomFrameLayout.OnZoomListener {
    private Context context;
    private PageLoadHandler pageEventBus;
    private ViewGroup container;
    private CurlView curlView;
    private BookPageProvider pageProvider;
    private LockableScrollView scrollView;
    private LinkLayer linkLayer;
    private QuizLayer quizLayer;
    private NoteLayer noteLayer;
    private PinchPageLayout pinchLayout;
    private FrameLayout pageFrame;
    private ImageView pageNumberView;
    private ImageView pageIndicator;
    private FrameLayout penContainer;
    private PenView penView;
    private PageBitmapCache settings;
    /**
     * Width of the fly-in panel, read in refresh(); computeScrollHeight subtracts it while sunk.
     */
    private int pageMargin = 0;
    /**
     * True between refresh() and clearPages(); onBitmapLoaded, goNext, goPrevious and onTouch do
     * nothing while it is false.
     */
    private boolean attached = false;
    /**
     * Set by onDrawingStart and cleared by onDrawingCompleted; while it is true, onTouch passes
     * nothing to the curl or pinch layout but still consumes the event.
     */
    private boolean drawing = false;

    public CurlPageView(Context context, ViewGroup parent) {
        this.context = context;
        this.container = parent;
        settings = PageBitmapCache.getInstance(context);
        pageEventBus = PageLoadHandler.getInstance(this.context);
    }

    private void scrollBy(int offset) {
        scrollView.smoothScrollBy(0, offset);
    }

    private void updateAfterLoad() {
        updateLayoutParams();
    }

    private void adjustScrollHeight() {
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        params.height = computeScrollHeight();
        scrollView.setLayoutParams(params);
    }

    /**
     * Distance to scroll so that y fits inside the current scroll height; for example height 1000,
     * scrollY 200, y 1500 and mOffsetX 0 give 1500-1000-200+0 = 300, and setPageIndex scrolls only
     * when the result is positive.
     */
    private int computeScrollOffset(int scrollY, int y) {
        return y - computeScrollHeight() - scrollY + ViewScale.mOffsetX;
    }

    /**
     * Starts from the screen height; while sunk it becomes screen height minus the panel width
     * plus mOffsetX plus 60, and while animating it then loses getOffset() and gains mOffsetX
     * again. Example: screen 1920, margin 400, mOffsetX 20, sunk and animating with offset 300
     * gives 1920-400+20+60 = 1600, then 1600-300+20 = 1320.
     */
    private int computeScrollHeight() {
        int scrollHeight = ViewScale.mScreenHeight;
        if (isSunk()) {
            scrollHeight = ViewScale.mScreenHeight - pageMargin + ViewScale.mOffsetX + 60;
        }
        if (isAnimating()) {
            scrollHeight = scrollHeight - getOffset() + ViewScale.mOffsetX;
        }
        return scrollHeight;
    }

    @Override
    public void onZoomOut() {
        // Layout mode 2 always scrolls. Other modes scroll only while sunk or animating.
        if (settings.getLayoutMode() == 2) {
            scrollView.setScrollEnabled(true);
        } else {
            scrollView.setScrollEnabled(isSunk() | isAnimating());
        }
        // When zoomed out, the pinch layout stops taking touches and the page frame overlay is
        // hidden; onZoomIn reverses both.
        pinchLayout.setTouchEnabled(false);
        pageFrame.setVisibility(View.GONE);
    }

    @Override
    public void onZoomIn() {
        // Zooming in fills the page number and indicator images for the current page before the
        // frame becomes visible.
        int page = settings.getCurrentPage();
        settings.displayPage(pageNumberView, page);
        PageDrawer.setPageImage(context, pageIndicator, page);
        pageFrame.setVisibility(View.VISIBLE);
        pinchLayout.setTouchEnabled(true);
    }

    @Override
    public void clearPages() {
        // Detaches only if refresh() ran: the listener, provider, touch handler and bus
        // registration are released, and curlView is nulled so the null checks in the bus handlers
        // skip it.
        if (attached) {
            pageEventBus.removeListener(pageChangeListener);
            pageProvider = null;
            curlView.setEnabled(false);
            curlView.setOnTouchListener(null);
            curlView.setPageProvider(null);
            curlView = null;
            container.removeAllViews();
            BusProvider.unregister(this);
        }
        attached = false;
    }

    public void onZoomChanged(float total, float maximum) { }

    @Override
    public void setPageIndex(final int y) {
        if (scrollView != null) {
            // The scroll is posted to the scroll view's message queue rather than done inline; a
            // zero or negative offset means no scroll.
            final int offset = computeScrollOffset(scrollView.getScrollY(), y);
            if (offset > 0) {
                scrollView.post(() -> scrollBy(offset));
            }
        }
    }

    @Override
    public void onBitmapLoaded(int index, Bitmap image) {
        if (!attached) {
            return;
        }
        // Bitmaps for other indices are dropped; only the page that is current in the cache
        // reaches the curl view.
        if (settings.getCurrentPage() == index) {
            curlView.setBitmapOnCurrentPage(image);
        }
    }

    @Override
    public void setAnimating(boolean flag) {
        super.setAnimating(flag);
        // In layout mode 2 scrolling is always on; otherwise the scroll height is recomputed at
        // once and scrolling is allowed only while animating or sunk.
        int layoutMode = settings.getLayoutMode();
        if (layoutMode == 2) {
            scrollView.setScrollEnabled(true);
        } else {
            // Apply change to scroll view
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            params.height = computeScrollHeight();
            scrollView.setLayoutParams(params);
            scrollView.setScrollEnabled(flag | isSunk());
        }
    }

    @Override
    public void refresh() {
        int pad_y = ViewScale.mOffsetY;
        int pad_x = ViewScale.mOffsetX;

        View root = LayoutInflater
                .from(context)
                .inflate(R.layout.curl_page, container);
        // Panel width is cached here for computeScrollHeight.
        pageMargin = FlyInDimens.getPanelWidth(context);

        // Added here and removed in clearPages, so page events reach the layers only while
        // attached.
        pageEventBus.addListener(pageChangeListener);
        // Find views
        scrollView = root.findViewById(R.id.scroll_view);

        linkLayer = root.findViewById(R.id.link_layer);
        // setPadding takes left, top, right, bottom, so mOffsetY pads the sides and mOffsetX pads
        // the top and bottom, the same as the other padded views.
        linkLayer.setPadding(pad_y, pad_x, pad_y, pad_x);

        quizLayer = root.findViewById(R.id.quiz_layer);
        quizLayer.setPadding(pad_y, pad_x, pad_y, pad_x);

        noteLayer = root.findViewById(R.id.note_layer);
        pinchLayout = root.findViewById(R.id.pinch_layout);
        pinchLayout.setOnZoomListener(this);
        pageFrame = root.findViewById(R.id.page_frame);
        pageNumberView = root.findViewById(R.id.page_number_view);
        pageIndicator = root.findViewById(R.id.page_indicator);
        pageIndicator.setPadding(pad_y, pad_x, pad_y, pad_x);

        penContainer = root.findViewById(R.id.pen_container);
        penContainer.setPadding(pad_y, pad_x, pad_y, pad_x);

        pageProvider = new BookPageProvider(context);
        // Configure CurlView
        curlView = root.findViewById(R.id.curl_view);
        curlView.setEnabled(true);
        curlView.setOnTouchListener(this);
        curlView.setPageProvider(pageProvider);
        curlView.setCurrentIndex(settings.getCurrentPage());

        // Sizing is posted, so it runs on a later pass of the UI message queue after refresh()
        // returns, and reads the view width and height from the cache.
        curlView.post(this::updateAfterLoad);

        attached = true;
        BusProvider.register(this);
    }

    @Override
    public void setSunk(boolean flag) {
        super.setSunk(flag);
        int layoutMode = settings.getLayoutMode();
        // In layout mode 2 scrolling is always on; otherwise the height is adjusted after 320 ms
        // when sinking and on the next queue pass when rising.
        if (layoutMode == 2) {
            scrollView.setScrollEnabled(true);
        } else {
            // Scroll enabling changes only at minimum scale; when zoomed in, the current setting
            // is left as it is.
            if (pinchLayout.getCurrentScale() == ZoomFrameLayout.MIN_SCALE) {
                scrollView.setScrollEnabled(flag | isAnimating());
            }
            // Apply change to scroll view
            scrollView.postDelayed(this::adjustScrollHeight, flag ? 320 : 0);
        }
    }

    @Override
    public void goNext() {
        if (attached) {
            // goNext pauses the curl view and clears any zoom, and goPrevious resumes it; neither
            // changes the page index here.
            curlView.onPause();
            pinchLayout.resetZoom();
        }
    }

    @Override
    public void goPrevious() {
        if (attached) {
            curlView.onResume();
        }
    }

    @Override
    @Subscribe
    public void onDrawingCompleted(ViewHolders.ViewHolder holder) {
        // Scrolling comes back only at minimum scale, so a zoomed-in page keeps the setting the
        // zoom callbacks gave it.
        if (scrollView != null && pinchLayout.getCurrentScale() == ZoomFrameLayout.MIN_SCALE) {
            scrollView.setScrollEnabled(true);
        }
        if (curlView != null) {
            // Puts the cache's current bitmap back on the curl, where onDrawingLoad shows the
            // composed page instead.
            curlView.setBitmapOnCurrentPage(settings.getCurrentBitmap());
        }
        if (penContainer != null && penView != null) {
            // Takes out the PenView that onDrawingStart added to the pen container.
            penContainer.removeView(penView);
        }
        // Only a BaseDrawerView holder is cleared, and only then is the indicator that
        // onDrawingStart hid shown again.
        if (holder != null && holder.view instanceof BaseDrawerView) {
            ((BaseDrawerView) holder.view).clearAll();
            PageDrawer.setPageImage(context, pageIndicator, settings.getCurrentPage());
            pageIndicator.setVisibility(View.VISIBLE);
        }
        drawing = false;
    }

    @Override
    @Subscribe
    public void onDrawingLoad(ViewHolders.EmptyViewHolder holder) {
        if (curlView != null) {
            curlView.setBitmapOnCurrentPage(settings.getComposedPage());
        }
    }

    @Override
    @Subscribe
    public void onDrawingStart(ViewHolders.ViewWrapper wrapper) {
        // Drawing locks scrolling; onDrawingCompleted turns it back on at minimum scale.
        if (scrollView != null) {
            scrollView.setScrollEnabled(false);
        }
        if (wrapper != null && wrapper.view instanceof BaseDrawerView) {
            BaseDrawerView drawerView = (BaseDrawerView) wrapper.view;
            // A new PenView goes into the pen container on each start, and the container is handed
            // to the drawer view.
            penView = new PenView(context);
            penContainer.addView(penView);
            pageIndicator.setVisibility(View.GONE);
            drawerView.addPage(penContainer);
        }
        // Set even when the wrapper holds no BaseDrawerView, so touches are blocked until
        // onDrawingCompleted in either case.
        drawing = true;
    }

    @Subscribe
    public void onNoteDragStart(NumericValues.NoteDragStarted event) {
        // Note drags lock scrolling, and onNoteDragStop turns it back on without checking zoom or
        // layout mode.
        scrollView.setScrollEnabled(false);
    }

    @Subscribe
    public void onNoteDragStop(NumericValues.NoteDragEnded event) {
        scrollView.setScrollEnabled(true);
    }

    @Override
    @Subscribe
    public void onPageJump(Events.PageJumpEvent event) {
        // A jump first resets any zoom, then moves the curl, and posts messages 2000 and 2001 with
        // the page to the load handler even when curlView is gone.
        if (attached && pinchLayout != null && pinchLayout.getCurrentScale() != ZoomFrameLayout.MIN_SCALE) {
            pinchLayout.resetZoom();
        }
        if (curlView != null) {
            curlView.setCurrentIndex(event.page);
        }
        pageEventBus.postMessage(2000, event.page);
        pageEventBus.postMessage(2001, event.page);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (attached && !drawing) {
            // One finger curls the page and also feeds the pinch layout, but only at minimum
            // scale; two fingers go to the pinch layout alone; three or more are ignored. Returns
            // true, which consumes every event even when nothing handled it.
            int pointer = event.getPointerCount();
            if (pointer == 1) {
                if (pinchLayout.getCurrentScale() == ZoomFrameLayout.MIN_SCALE) {
                    curlView.handleTouch(event);
                    pinchLayout.onTouch(v, event);
                }
            } else if (pointer == 2) {
                pinchLayout.onTouch(v, event);
            }
        }
        return true;
    }

    public boolean hasQuizLinks() {
        return LinkChecker.hasAny(quizLayer.getQuizLinks());
    }

    public boolean isQuizLinksValid() {
        return LinkChecker.hasAll(quizLayer.getQuizLinks());
    }

    /**
     * The same params instance is set on all six views, so they stay the same size.
     */
    public void updateLayoutParams() {
        // Does nothing before refresh() or after clearPages(), when curlView is null; the size
        // comes from the cache's view width and height.
        if (curlView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) curlView.getLayoutParams();
            params.width = settings.getViewWidth();
            params.height = settings.getViewHeight();
            pinchLayout.setLayoutParams(params);
            linkLayer.setLayoutParams(params);
            quizLayer.setLayoutParams(params);
            noteLayer.setLayoutParams(params);
            penContainer.setLayoutParams(params);
            curlView.setLayoutParams(params);
            if (settings.getLayoutMode() == 2) {
                scrollView.setScrollEnabled(true);
            }
        }
    }

    /**
     * Receives page events from the PageLoadHandler between refresh() and clearPages(). The link
     * and quiz layers get the index plus one while the note layer gets the index unchanged, so
     * index 4 becomes page 5 for links and quizzes but stays 4 for notes.
     */
    private PageLoadHandler.LoadListener pageChangeListener = new PageLoadHandler.LoadListener() {
        @Override
        public void onPageSet(int page) {
            linkLayer.setPage(page + 1);
            quizLayer.setPage(page + 1);
            noteLayer.setPage(page);
        }

        @Override
        public void onPause() {
            // On pause, all three layers drop their current page content.
            linkLayer.clearPage();
            quizLayer.clearPage();
            noteLayer.clearPage();
        }

        @Override
        public void onLoadStart(int page) { }
    };
}
