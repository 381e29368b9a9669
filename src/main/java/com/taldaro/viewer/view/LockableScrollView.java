package com.taldaro.viewer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.taldaro.AppResources;

/**
 * A ScrollView that can be programmatically disabled/enabled.
 */
public class LockableScrollView extends ScrollView {

    /** Controls the scroll ability. */
    private boolean scrollEnabled;

    /** Stores the zoom status. */
    private boolean zoom;

    /** Stores the drawing status. */
    private boolean drawing;

    /** Stores the child dragging status. */
    private boolean childDragging;

    /**
     * Creates a scroll view with default touch controls.
     *
     * @param context the application context
     */
    public LockableScrollView(Context context) {
        super(context);
        // Scrolling starts disabled; only the XML attribute or setScrollEnabled turns it on.
        scrollEnabled = false;
        zoom = false;
        drawing = false;
        childDragging = false;
        readAttributes(context, null);
    }

    /**
     * Creates a scroll view with configurable touch controls.
     *
     * @param context the application context
     * @param attrs the view attributes
     */
    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollEnabled = false;
        zoom = false;
        drawing = false;
        childDragging = false;
        readAttributes(context, attrs);
    }

    /**
     * Creates a scroll view with configurable touch controls.
     *
     * @param context the application context
     * @param attrs the view attributes
     * @param defStyle the view styling
     */
    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollEnabled = false;
        zoom = false;
        drawing = false;
        childDragging = false;
        readAttributes(context, attrs);
    }

    /**
     * Scrolling needs the enable flag set and no zoom, drawing or child drag in progress.
     */
    private boolean canScroll() {
        return scrollEnabled && !zoom && !drawing && !childDragging;
    }

    /**
     * Reads the scroll enabled flag from the view attributes.
     *
     * @param context the application content
     * @param attrs the attributes to be read
     */
    public void readAttributes(Context context, AttributeSet attrs) {

        // The single-argument constructor passes null here, which leaves scrolling disabled.
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableAttrs.LOCKABLE_SCROLL_VIEW_STYLEABLE);

        // Defaults to false when the attribute is absent from the layout.
        scrollEnabled = a.getBoolean(AppResources.StyleableAttrs.SCROLL_ENABLED_ATTR, false);

        // The TypedArray must be recycled once read.
        a.recycle();
    }

    /**
     * Returns the value of the scroll enabled flag.
     *
     * @return true if scrolling is enabled
     */
    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (canScroll()) {
            try {
                // An IllegalArgumentException from the base class is logged, and the event is
                // treated as not intercepted.
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }

        // Returning false leaves touches to the children while scrolling is locked.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Don't do anything with touch events if scrolling should be disabled.
        if (canScroll()) {
            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }

        // Do nothing if scrolling is disabled.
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
     * Sets the scroll enabled state.
     *
     * @param enabled enable scrolling when true
     */
    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
        // Enabling also clears the zoom, drawing and drag flags, so a stale flag cannot keep
        // scrolling blocked.
        if (this.scrollEnabled) {
            zoom = false;
            drawing = false;
            childDragging = false;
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
