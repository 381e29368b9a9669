/*
 * Changes a view's height or width through its layout params, either at once or animated over
 * time. The Animation subclass keeps a target view and a start and end height, and the framework
 * calls applyTransformation each frame to write an interpolated height. The static helpers work
 * without an instance: the set methods assign sizes and re-apply the params, while the animate
 * methods drive a 200 ms ValueAnimator whose frames write into the same params object. Every path
 * reads view.getLayoutParams(), so the view needs layout params before any call.
 */
package com.taldaro.util.render;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation for view size.
 */
public class SizeAnimation extends Animation {
    private View target;
    private float fromHeight;
    private float toHeight;

    /**
     * Heights are in pixels, held as floats and cut to int on each frame; duration is in
     * milliseconds and is passed to Animation.setDuration.
     */
    public SizeAnimation(View target, float fromHeight, float toHeight, long duration) {
        this.target = target;
        this.fromHeight = fromHeight;
        this.toHeight  = toHeight;
        setDuration(duration);
    }

    public SizeAnimation(View target, float fromHeight, float toHeight) {
        // Uses a default duration of 320 ms.
        this(target, fromHeight, toHeight, 320);
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Tweens the height as an int from from to to over 200 ms; for example, 0 to 400 writes about
     * 200 into the params halfway through.
     */
    public static void animateHeight(View view, int from, int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(animation -> updateHeight(view, animation));
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    private static void updateHeight(View view, ValueAnimator valueAnimator) {
        // ValueAnimator.ofInt yields boxed Integer values, so the cast matches how both animate
        // methods build their animators.
        int height = (Integer) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        // The params object is changed in place rather than set again, so requestLayout is what
        // makes the new height get measured.
        view.requestLayout();
    }

    private static void updateWidth(View view, ValueAnimator valueAnimator) {
        int width = (Integer) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.requestLayout();
    }

    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    public static void animateWidth(View view, int from, int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(animation -> updateWidth(view, animation));
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // The last frame assigns toHeight directly so the view ends exactly on the target; between
        // frames, from 100 to 300 at time 0.5 gives 100 + 200 * 0.5 = 200.
        if (interpolatedTime == 1) {
            params.height = (int) toHeight;
        } else {
            params.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        }
        target.requestLayout();
    }
}
