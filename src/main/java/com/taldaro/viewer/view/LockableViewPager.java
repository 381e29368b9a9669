package com.taldaro.viewer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager whose paging can be locked.
 */
public class LockableViewPager extends ViewPager {

    /** Controls the paging ability. */
    private boolean pagingEnabled;

    /** Stores the zoom status. */
    private boolean zoom;

    /** Stores the drawing status. */
    private boolean drawing;

    /** Stores the child dragging status. */
    private boolean childDragging;
    /**
     * Stays null if the reflective swap fails; setScrollDurationFactor then does nothing.
     */
    private ScaledScroller scroller = null;

    /**
     * Creates a view pager with touch controls enabled by default.
     *
     * @param context the application context
     */
    public LockableViewPager(Context context) {
        super(context);

        // Unlike LockableScrollView, paging starts enabled.
        pagingEnabled = true;
        zoom = false;
        drawing = false;
        childDragging = false;

        replaceScroller();
    }

    /**
     * Creates a view pager with touch controls enabled by default.
     *
     * @param context the application context
     * @param attrs the view attributes
     */
    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        pagingEnabled = true;
        zoom = false;
        drawing = false;
        childDragging = false;

        replaceScroller();
    }

    /**
     * Determines if the pager can handle touch events.
     */
    private boolean canHandleTouch() {
        // Paging needs the enable flag set and no zoom, drawing or child drag in progress.
        return pagingEnabled && !zoom && !drawing && !childDragging;
    }

    /**
     * Replaces the pager's scroller with one whose speed can be tuned.
     */
    private void replaceScroller() {

        try {
            // The private fields are looked up by these exact names. If either is absent, the
            // exception is caught and the stock scroller stays in place.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            Context context = getContext();
            // get(null) reads the interpolator as a static field, and the new scroller is built
            // with it.
            scroller = new ScaledScroller(context, (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if paging is currently enabled.
     *
     * @return flag
     */
    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (canHandleTouch()) {
            try {
                // An IllegalArgumentException from the base pager is logged, and the event counts
                // as not intercepted.
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Don't do anything with touch events if paging should be disabled.
        if (canHandleTouch()) {
            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }

        // Do nothing if paging is disabled.
        return false;
    }

    /**
     * Sets whether a child is being dragged or not.
     *
     * @param value dragging when true
     */
    public void setChildDragging(boolean value) {
        childDragging = value;
    }

    /**
     * Sets whether the drawing mode is active or not.
     *
     * @param value drawing when true
     */
    public void setDrawing(boolean value) {
        drawing = value;
    }

    /**
     * Sets the paging enabled state.
     *
     * @param enabled true when paging is enabled
     */
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
        // Enabling also clears the zoom, drawing and drag flags, so a stale flag cannot keep
        // paging blocked.
        if (pagingEnabled) {
            zoom = false;
            drawing = false;
            childDragging = false;
        }
    }

    /**
     * Sets the factor applied to the scroll duration.
     *
     * @param factor	the scroll duration factor
     */
    public void setScrollDurationFactor(double factor) {

        // The scroller maybe unset.
        if (scroller != null) {
            scroller.setScaleFactor(factor);
        }
    }

    /**
     * Sets whether the view is currently zooming.
     *
     * @param value zooming when true
     */
    public void setZoom(boolean value) {
        zoom = value;
    }
}
