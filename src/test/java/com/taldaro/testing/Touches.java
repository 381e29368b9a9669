package com.taldaro.testing;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Finger gestures delivered to an activity (window coordinates) or a view, as the window delivers them. */
public final class Touches {
    private Touches() {
    }

    /** One finger from (x1, y1) to (x2, y2) in the given number of steps, 10 ms apart. */
    public static void drag(Object target, float x1, float y1, float x2, float y2, int steps) {
        long down = SystemClock.uptimeMillis();
        send(target, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= steps; i++) {
            float f = (float) i / steps;
            send(target, MotionEvent.obtain(down, down + i * 10L, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
        }
        send(target, MotionEvent.obtain(down, down + steps * 10L + 10, MotionEvent.ACTION_UP, x2, y2, 0));
        App.idle();
    }

    /** A quick tap at (x, y). */
    public static void tap(Object target, float x, float y) {
        long down = SystemClock.uptimeMillis();
        send(target, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        send(target, MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Two quick taps at (x, y), 100 ms apart. */
    public static void doubleTap(Object target, float x, float y) {
        long down = SystemClock.uptimeMillis();
        send(target, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        send(target, MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, y, 0));
        send(target, MotionEvent.obtain(down + 100, down + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        send(target, MotionEvent.obtain(down + 100, down + 130, MotionEvent.ACTION_UP, x, y, 0));
        App.idle();
    }

    /**
     * Several fingers spread from (or gathered towards) the centre (cx, cy): each starts at radius r1
     * and ends at r2, in the given number of steps, 10 ms apart.
     */
    public static void pinch(Object target, int fingers, float cx, float cy, float r1, float r2, int steps) {
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        send(target, event(down, down, MotionEvent.ACTION_DOWN, props, 1, cx, cy, r1));
        for (int n = 2; n <= fingers; n++) {
            send(target, event(down, down, MotionEvent.ACTION_POINTER_DOWN | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    props, n, cx, cy, r1));
        }
        for (int i = 1; i <= steps; i++) {
            float r = r1 + (r2 - r1) * i / steps;
            send(target, event(down, down + i * 10L, MotionEvent.ACTION_MOVE, props, fingers, cx, cy, r));
        }
        long end = down + steps * 10L + 10;
        for (int n = fingers; n >= 2; n--) {
            send(target, event(down, end, MotionEvent.ACTION_POINTER_UP | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    props, n, cx, cy, r2));
        }
        send(target, event(down, end, MotionEvent.ACTION_UP, props, 1, cx, cy, r2));
        App.idle();
    }

    private static MotionEvent event(long down, long time, int action, MotionEvent.PointerProperties[] props,
                                     int count, float cx, float cy, float r) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        MotionEvent.PointerProperties[] used = new MotionEvent.PointerProperties[count];
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / props.length;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (float) (r * Math.cos(angle));
            coords[i].y = cy + (float) (r * Math.sin(angle));
            coords[i].pressure = 1;
            coords[i].size = 1;
            used[i] = props[i];
        }
        return MotionEvent.obtain(down, time, action, count, used, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void send(Object target, MotionEvent event) {
        if (target instanceof Activity) {
            ((Activity) target).dispatchTouchEvent(event);
        } else {
            ((View) target).dispatchTouchEvent(event);
        }
        event.recycle();
    }
}
