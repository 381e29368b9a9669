/*
 * Base frame layout for pinch-zoom views. Subclasses get the raw touch phases through four
 * abstract hooks and call animateScale to change scaleX and scaleY. After inflation it walks up
 * its parents to find LockableViewPager and LockableScrollView ancestors. It tells them, and an
 * optional OnZoomListener, when zoom starts and ends. Zoom scale and default zoom are static, so
 * every instance shares them.
 */
package com.taldaro.viewer.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.taldaro.AppResources;

public abstract class ZoomFrameLayout extends FrameLayout {

    protected final static int MODE_NONE = 0;
    protected final static int MODE_DRAG = 1;
    protected final static int MODE_ZOOM = 2;

    protected final static int TAP_TIMEOUT = 700;
    protected final static int DOUBLE_TAP_TIMEOUT = 701;
    protected final static float MAX_SCALE = 5f;
    /**
     * Static and shared. The constructor only raises it to a larger configured value and never
     * lowers it.
     */
    protected static float defaultZoom = 2.5f;
    /**
     * Static, so the last instance inflated with attributes sets it for all instances.
     */
    public static float zoomScale = 2.5f;
    public static float MIN_SCALE = 1f;
    /**
     * Set when zoom starts. The unanimated path of animateScale reads it to decide whether to end
     * zoom mode.
     */
    protected long lastInteractionTime = System.currentTimeMillis();
    private LockableViewPager viewPager;
    private LockableScrollView scroller;
    private OnZoomListener zoomListener;

    public ZoomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            float configuredZoom = context.getResources().getInteger(AppResources.IntegerIds.default_zoom_scale);

            // Example: a configured value of 3 is above 2.5, so defaultZoom becomes 3 for this and
            // every later instance.
            if (configuredZoom > defaultZoom) {
                defaultZoom = configuredZoom;
            }

            final TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.ZoomFrameLayout);
            zoomScale = a.getFloat(AppResources.StyleableIds.ZoomFrameLayout_zoomScale, defaultZoom);
            a.recycle();
        }
    }

    /**
     * Keeps assigning as it climbs, so when several ancestors match, the outermost one is the one
     * kept.
     */
    private void findScrollParents() {
        ViewParent parent = null;
        if (getParent() != null) {
            parent = getParent();
        }

        while (parent != null) {
            if (parent instanceof LockableViewPager) {
                viewPager = (LockableViewPager) parent;
            }
            if (parent instanceof LockableScrollView) {
                scroller = (LockableScrollView) parent;
            }
            parent = parent.getParent();
        }
    }

    private void applyAnimatedScale(ValueAnimator update) {
        float scale = (Float) update.getAnimatedValue();
        setScaleX(scale);
        setScaleY(scale);
    }

    protected abstract void onTouchStart(MotionEvent motionEvent);

    protected abstract void onTouchMove(MotionEvent motionEvent);

    protected abstract void onTouchEnd(MotionEvent motionEvent);

    protected abstract void onTouchCancel(MotionEvent motionEvent);

    /**
     * Returns (0, 0) when there are fewer than two pointers. Example: pointers at (100, 200) and
     * (300, 400) give (200, 300).
     */
    protected PointF midpoint(MotionEvent event) {
        PointF point = new PointF(0, 0);
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }
        return point;
    }

    /**
     * Defaults to true when attrs is null or the attribute is absent.
     */
    public boolean readZoomEnabled(Context context, AttributeSet attrs) {
        boolean isZoomEnabled = true;

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.ZoomFrameLayout);
            isZoomEnabled = a.getBoolean(AppResources.StyleableIds.ZoomFrameLayout_zoomEnabled, true);
            a.recycle();
        }

        return isZoomEnabled;
    }

    @SuppressLint("FloatMath")
    protected float pointerDistance(MotionEvent event) {
        float distance = 0;
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            distance = (float) Math.sqrt(x * x + y * y);
        }
        return distance;
    }

    public LockableScrollView getScroller() {
        return scroller;
    }

    protected void onZoomStart() {
        if (scroller != null) {
            scroller.setZoom(true);
        }
        if (viewPager != null) {
            viewPager.setZoom(true);
        }
        if (zoomListener != null) {
            zoomListener.onZoomIn();
        }
        lastInteractionTime = System.currentTimeMillis();
    }

    protected void onZoomEnd() {
        if (scroller != null) {
            scroller.setZoom(false);
        }
        if (viewPager != null) {
            viewPager.setZoom(false);
        }
        if (zoomListener != null) {
            zoomListener.onZoomOut();
        }
    }

    /**
     * The animated path runs for 240 ms. It calls onZoomStart at the start unless the target is
     * MIN_SCALE, and onZoomEnd at the end only when the target is MIN_SCALE.
     */
    protected void animateScale(final Float scale, boolean animate) {
        if (animate) {
            ValueAnimator animator = ValueAnimator.ofFloat(getScaleX(), scale);
            animator.setDuration(300 - 60);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if (scale != MIN_SCALE) {
                        onZoomStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (scale == MIN_SCALE) {
                        onZoomEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) { }

                @Override
                public void onAnimationRepeat(Animator animator) { }

            });
            animator.addUpdateListener(update -> applyAnimatedScale(update));
            animator.start();
        } else {
            // Without animation, returning to MIN_SCALE ends zoom mode only if more than 300 ms
            // (700 − 400) have passed since the last onZoomStart. The scale is applied either way.
            if (scale == MIN_SCALE && ((System.currentTimeMillis() - lastInteractionTime) > (TAP_TIMEOUT - 400))) {
                onZoomEnd();
            }
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Posted to the message queue so the parent search runs after this call returns, not
        // during inflation.
        super.post(() -> ZoomFrameLayout.this.findScrollParents());
    }

    public void setOnZoomListener(OnZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public interface OnZoomListener {

        void onZoomOut();

        void onZoomIn();
    }
}
