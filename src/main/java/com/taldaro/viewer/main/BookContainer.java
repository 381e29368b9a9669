/*
 * Hosts the book page view. It switches between a curl and a slider paging mode, forwards
 * single-pointer gestures and loaded bitmaps to the active mode, and resizes itself when bus
 * events report fly-in panels. onFinishInflate creates both wrappers, and setPagingAnimation picks
 * one as pagingMode. That call must come before the sheet, search and close events, because
 * expandBy, collapseBy, setPageIndex and onFlagsCleared use pagingMode without a null check.
 * Opening a panel sinks the view by animating its top margin and sets a bit in flags. Closing
 * clears bits and restores the layout once flags reach zero. Bus registration follows window
 * attach and detach.
 */
package com.taldaro.viewer.main;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import app.core.BusProvider;

import com.taldaro.util.IntentUtils;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.ViewScale;
import com.taldaro.viewer.flyin.FlyInDimens;
import com.taldaro.viewer.main.curl.CurlPageView;
import com.taldaro.viewer.main.slider.PageSliderView;
import com.taldaro.viewer.main.slider.SliderPagerAdapter;
import com.taldaro.viewer.util.PageBitmapCache;
import com.taldaro.viewer.util.PageLoadHandler;
import com.squareup.otto.Subscribe;

import display.DisplayUtil;

import events.FlyinEvents;
import events.FlyinSearchEvents;
import events.FlyinSheetEvents;

public class BookContainer extends FrameLayout {

    /**
     * Subtracted in getSinkTo, so the sink stops this much short of the panel width minus the
     * horizontal offset.
     */
    public static final int SINK_OFFSET = 60;
    public static final int ANIM_DURATION_MS = 320;
    public static final int SLIDE_DURATION_MS = 320;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private Context context;

    private PagingMode pagingMode; // current mode.
    private CurlPageView curlWrapper;
    private PageSliderView slideWrapper;
    /**
     * Bitmask of open fly-in panels. The onOpen handlers set bits and the onClose handlers clear
     * them. sinkPanel only acts while it is zero, and onFlagsCleared only restores the layout when
     * it is zero.
     */
    private int flags = 0;
    /**
     * Height captured when a sink starts. During the sink, height becomes savedHeight minus the
     * top margin, so the bottom edge stays put. onFlagsCleared restores this height.
     */
    private int savedHeight = 0;

    public BookContainer(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ScaleGestureDetector.OnScaleGestureListener scaleListener =
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    // A pinch that ends with a scale factor below 0.96 opens the thumbnail view at
                    // the current page. It then blocks further opens for 500 ms; for example, a
                    // 0.9 pinch at time t sets nextAllowedTime to t + 500.
                    private float minScaleFactor = 0.96f;
                    private long nextAllowedTime = 0;

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        int p = PageBitmapCache.getInstance(context).getCurrentPage();
                        if (detector.getScaleFactor() < minScaleFactor
                                && System.currentTimeMillis() > nextAllowedTime) {
                            nextAllowedTime = System.currentTimeMillis() + 500;
                            IntentUtils.openThumbnail(context, p);
                        }
                    }
                };
        scaleDetector = new ScaleGestureDetector(context, scaleListener);

        GestureDetector.SimpleOnGestureListener gestureListener =
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent event) {
                        // Double taps reach the paging mode only outside landscape and only when
                        // the measured screen height equals ViewScale.mScreenHeight. Returning
                        // false leaves the event unconsumed.
                        if (GlobalState.mOrientation != Configuration.ORIENTATION_LANDSCAPE &&
                                pagingMode != null) {
                            if (DisplayUtil.getScreenHeight(context) == ViewScale.mScreenHeight) {
                                pagingMode.onDoubleTap(event.getX(), event.getY());
                            }
                        }
                        return false;
                    }
                };
        gestureDetector = new GestureDetector(context, gestureListener);

        // Bitmaps that arrive before a paging mode is chosen are dropped by deliverBitmap.
        PageLoadHandler.getInstance(context).addReadyListener((index, bitmap) -> {
            deliverBitmap(index, bitmap);
        });
    }

    private void deliverBitmap(int index, Bitmap bitmap) {
        if (pagingMode != null) {
            pagingMode.onBitmapLoaded(index, bitmap);
        }
    }

    /**
     * Update listener for the expandBy animator; each frame sets the animated value as the layout
     * height.
     */
    private void applyLayoutHeight(ValueAnimator animation) {
        setLayoutParam((int) animation.getAnimatedValue());
    }

    /**
     * Example: panel width 400 with offset 40 gives 400 - 40 - 60 = 300 pixels of top margin at
     * the end of the sink.
     */
    private int getSinkTo() {
        return FlyInDimens.getPanelWidth(context) - ViewScale.mOffsetX - SINK_OFFSET;
    }

    private void applySinkAnimation(ValueAnimator animation) {
        // Frames are ignored once the mode is no longer sunk, so a restore by onFlagsCleared
        // during the animation is not overwritten.
        if (pagingMode == null || !pagingMode.isSunk()) {
            return;
        }

        int sink = (int) animation.getAnimatedValue();
        setTopMarginAndHeight(sink, savedHeight - sink);
    }

    /**
     * If an expansion is recorded, this adds flyinHeight back and clears the animating flag. When
     * the view is not sunk, the second check then also passes and forces zero margin at full
     * screen height, which overrides the first resize.
     */
    private void collapseBy(int flyinHeight) {
        // height will be recovered to original!
        if (pagingMode.isAnimating()) {
            setLayoutParam(getHeight() + flyinHeight);
            pagingMode.setAnimating(false);
        }

        if (!pagingMode.isSunk() && !pagingMode.isAnimating()) {
            setTopMarginAndHeight(0, ViewScale.mScreenHeight);
        }
    }

    private void onFlagsCleared() {
        // Runs the restore only when every panel bit is cleared. It undoes the sink to
        // savedHeight, unlocks the bitmap cache, and then applies full screen height because the
        // mode is now neither sunk nor animating.
        if (flags == 0) {
            if (pagingMode.isSunk()) {
                // restore to 0
                setTopMarginAndHeight(0, savedHeight);
                pagingMode.setSunk(false);
                PageBitmapCache.getInstance(context).setLocked(false);
            }
            if (!pagingMode.isSunk() && !pagingMode.isAnimating()) {
                setTopMarginAndHeight(0, ViewScale.mScreenHeight);
            }
        }
    }

    /**
     * Shrinks the height by flyinHeight over ANIM_DURATION_MS; for example, a 1800 px height with
     * a 600 px fly-in animates from 1800 to 1200. The animating check stops a second open event
     * from shrinking twice before collapseBy clears it.
     */
    private void expandBy(int flyinHeight) {
        if (!pagingMode.isAnimating()) {
            ValueAnimator animator = ValueAnimator.ofInt(getHeight(), getHeight() - flyinHeight);
            animator.addUpdateListener(this::applyLayoutHeight);
            animator.setDuration(ANIM_DURATION_MS).start();
            pagingMode.setOffset(flyinHeight);
            pagingMode.setAnimating(true);
        }
    }

    private void setPageIndex(int index) {
        pagingMode.setPageIndex(index);
    }

    private void setTopMarginAndHeight(int topMargin, int height) {
        // Does nothing until layout params exist. A negative height is clamped to 0.
        FrameLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
        if (lp != null) {
            lp.topMargin = topMargin;
            lp.height = Math.max(0, height);
            setLayoutParams(lp);
        }
    }

    private void sinkPanel(boolean animating) {
        // Sinks only when no panel is open yet and the mode is not already sunk. The open handlers
        // call this before setting their bit, which is what lets the first panel pass the flags
        // check.
        if (flags != 0 || pagingMode == null || pagingMode.isSunk()) {
            return;
        }

        ValueAnimator animation = ValueAnimator.ofInt(0, getSinkTo());
        savedHeight = getHeight();
        animation.addUpdateListener(this::applySinkAnimation);
        // A zero duration applies the full sink on the first frame when the event asks for no
        // animation.
        animation.setDuration(animating ? ANIM_DURATION_MS : 0).start();
        pagingMode.setSunk(true);
        // The bitmap cache stays locked while the view is sunk; onFlagsCleared unlocks it.
        PageBitmapCache.getInstance(context).setLocked(true);
    }

    private void setLayoutParam(int height) {
        FrameLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
        if (lp != null) {
            lp.height = Math.max(0, height);
            setLayoutParams(lp);
        }
    }

    public CurlPageView getCurlWrapper() {
        return curlWrapper;
    }

    public SliderPagerAdapter getSlideAdapter() {
        // Valid only after onFinishInflate has created slideWrapper.
        return slideWrapper.getAdapter();
    }

    /**
     * Clears and refreshes the active mode's pages and resets the height to full screen. It does
     * nothing before a mode is selected.
     */
    public void reset() {
        if (pagingMode != null) {
            pagingMode.clearPages();
            pagingMode.refresh();
            setLayoutParam(ViewScale.mScreenHeight);
        }
    }

    public void goNext() {
        if (pagingMode != null) {
            pagingMode.goNext();
        }
    }

    public void goPrevious() {
        if (pagingMode != null) {
            pagingMode.goPrevious();
        }
    }

    @Subscribe
    public void onAnsweringQuiz(FlyinSheetEvents.Request event) {
        if (event.opened) {
            expandBy(event.height);
            setPageIndex(event.pageIndex);
        } else {
            collapseBy(event.height);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    @Subscribe
    public void onCloseAnswerSheet(FlyinSheetEvents.FlyinCloseSheetEvent event) {
        // clears the answer sheet flag (0x10)
        flags &= 0x11111101;
        onFlagsCleared();
    }

    @Subscribe
    public void onCloseReferenceImage(FlyinEvents.FlyinCloseImageEvent event) {
        // clears the reference image flag (0x1)
        flags &= 0x11111110;
        onFlagsCleared();
    }

    @Subscribe
    public void onCloseReferenceVideo(FlyinEvents.FlyinCloseVideoEvent event) {
        // clears the reference video flag (0x100)
        flags &= 0x11111011;
        onFlagsCleared();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pagingMode != null) {
            pagingMode.clearPages();
        }
        BusProvider.unregister(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        curlWrapper = new CurlPageView(context, this);
        slideWrapper = new PageSliderView(context, this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int touchCount = ev.getPointerCount();
        switch (touchCount) {
            case 1:
                gestureDetector.onTouchEvent(ev);
                break;
            case 2:
                break;
            default:
                scaleDetector.onTouchEvent(ev);
                break;
        }
        return false;
    }

    @Subscribe
    public void onOpenAnswerSheet(FlyinSheetEvents.FlyinOpenSheetEvent event) {
        sinkPanel(event.animate);
        flags |= 0x10;
    }

    @Subscribe
    public void onOpenReferenceImage(FlyinEvents.FlyinOpenImageEvent event) {
        sinkPanel(event.animate);
        flags |= 1;
    }

    @Subscribe
    public void onOpenReferenceVideo(FlyinEvents.FlyinOpenVideoEvent event) {
        sinkPanel(event.animate);
        flags |= 0x100;
    }

    @Subscribe
    public void onWordSearching(FlyinSearchEvents.WordSearchEvent event) {
        if (event.searching) {
            expandBy(event.height);
        } else {
            collapseBy(event.height);
        }
    }

    /**
     * The mode value is stored in GlobalState. 1000 selects the curl view and any other value
     * selects the slider. The outgoing mode's pages are cleared before the new one refreshes.
     */
    public void setPagingAnimation(int mode) {
        GlobalState.setMode(mode);
        if (mode == 1000) {
            slideWrapper.clearPages();
            curlWrapper.refresh();
            pagingMode = curlWrapper;
        } else {
            curlWrapper.clearPages();
            slideWrapper.refresh();
            pagingMode = slideWrapper;
        }
    }
}
