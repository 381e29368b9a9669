/*
 * Adds pinch and double-tap zoom on top of ZoomFrameLayout, keeping the zoom in a Matrix whose x
 * scale is clamped and then handed to animateScale. onInterceptTouchEvent and onTouch feed one
 * shared state machine. A second finger records the finger spacing and enters zoom state 2, and
 * later moves scale relative to savedMatrix. A press while zoomed enters drag state 1, where moves
 * shift the scale pivot and may scroll the enclosing scroller. The offset field holds that pivot,
 * and (-1, -1) marks it as unset.
 */
package com.taldaro.viewer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import com.taldaro.util.MathUtils;

/**
 * Pinch zoom base view
 * Pinch gesture 제스처 사용하기 위한 view
 */
@SuppressLint("ClickableViewAccessibility")
public class PinchZoomView extends ZoomFrameLayout implements View.OnTouchListener {
    /**
     * Read from the layout attributes. When false, the view neither intercepts touches nor has a
     * touch listener.
     */
    private boolean touchEnabled = true;
    /**
     * When true, onInterceptTouchEvent lets every event pass to the children, but onTouch still
     * runs while the listener is set.
     */
    private boolean interrupted = false;
    /**
     * 터치 상태값 (0: none, 1: drag, 2: zoom)
     */
    private int touchState = 0;
    /**
     * 마지막 터치 위치 저장
     */
    private PointF lastTouch = new PointF();
    /**
     * 제스처 시작 시 저장한 matrix
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * 현재 matrix
     */
    private Matrix matrix = new Matrix();
    /**
     * pinch 중심점
     */
    private PointF midPoint = new PointF();
    /**
     * pinch zoom spacing distance
     */
    private float spacing = 1f;
    /**
     * 현재 줌 배율
     */
    private float currentScale = MIN_SCALE;
    /**
     * 이전 배율
     */
    private float lastScale = MIN_SCALE;

    /**
     * Scale pivot in view coordinates. The -1 sentinel is tested as offset.x < 0 in onTouchCancel,
     * so the first pinch takes its midpoint as the pivot.
     */
    private PointF offset = new PointF();
    private GestureDetector gestureDetector;

    public PinchZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchEnabled = readZoomEnabled(context, attrs);

        offset.set(-1, -1);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onDoubleTapZoom(e);
            }
        });
        // The listener is attached only when zoom is enabled, so a disabled view never consumes
        // touches in onTouch.
        this.setOnTouchListener(touchEnabled ? this : null);
    }

    /**
     * Returns the scaled matrix based on the mode
     * 해당 줌 mode에 따른 matrix 값을 가져옴
     *
     * @param mode zoom mode (701: pinch, 700: double tap)
     */
    private float applyScale(int mode) {
        float[] f = new float[9];
        float scale = MIN_SCALE;

        matrix.getValues(f);

        switch (mode) {
            case 701: {
                // Averages the previous scale with the matrix scale to damp jumps: lastScale 1.0
                // and matrix scale 2.0 give 1.5.
                scale = (lastScale + f[Matrix.MSCALE_X]) / 2;// 이전 배율과 중간 배율
            }
            break;

            case 700: {
                // Toggles: at or below MIN_SCALE a double tap goes to zoomScale, and at any larger
                // scale it goes back to MIN_SCALE.
                scale = currentScale <= MIN_SCALE ? ZoomFrameLayout.zoomScale : MIN_SCALE;// 보여주기 줌 배율 설정
            }
            break;
        }

        // Both modes are clamped to the MIN_SCALE to zoomScale range before the value is written
        // back into x and y of the matrix.
        scale = MathUtils.clampFloat(MIN_SCALE, scale, zoomScale); // 스케일 범위 설정
        f[Matrix.MSCALE_X] = scale;
        f[Matrix.MSCALE_Y] = scale;
        matrix.setValues(f);

        // The next pinch move is averaged against this value.
        lastScale = scale;
        return scale;
    }

    /**
     * 현재 scale 값 리턴
     */
    public float getCurrentScale() {
        return currentScale;
    }

    @Override
    protected void onTouchStart(MotionEvent e) {
        View scroller = getScroller();

        // Called on ACTION_MOVE in drag state. The pivot moves opposite to the finger by its
        // distance from the last recorded touch point; +20 px in x lowers offset.x by 20.
        offset.x -= e.getX() - lastTouch.x;
        offset.y -= e.getY() - lastTouch.y;
        lastTouch.set(e.getX(), e.getY());

        // Keeps the pivot x inside 0..width.
        if (offset.x < 0) offset.x = 0;
        if (offset.x > getWidth()) offset.x = getWidth();

        // A pivot dragged above the top scrolls the scroller up by the negative overshoot, but
        // only if it is already scrolled down. The pivot is then pinned to 0.
        if (offset.y < 0) {
            if (scroller != null) {
                if (scroller.getScrollY() > 0) {
                    scroller.scrollBy(0, (int) offset.y);
                }
            }

            offset.y = 0;
        }

        // A pivot dragged below the bottom scrolls by the overshoot offset.y - height while
        // scrollY is still below getHeight() - scroller height. For example, a height of 2000 and
        // a scroller of 800 allow scrolling until scrollY reaches 1200.
        if (offset.y > getHeight()) {
            if (scroller != null) {
                if ((getHeight() - scroller.getHeight()) > scroller.getScrollY()) {
                    scroller.scrollBy(0, (int) offset.y - getHeight());
                }
            }

            offset.y = getHeight();
        }

        setPivotX(offset.x);
        setPivotY(offset.y);
    }

    @Override
    protected void onTouchMove(MotionEvent e) {
        float spacingMoved = pointerDistance(e);
        float scale;

        // The 5 px floor ignores nearly coincident fingers, whose tiny distance would give a wild
        // ratio.
        if (spacingMoved > 5f) {
            // Ratio to the spacing recorded at pointer down: 200 px then and 300 px now gives 1.5,
            // applied about midPoint.
            scale = spacingMoved / spacing;
            // Starting from savedMatrix each move keeps the scale relative to the gesture start
            // instead of compounding it on every move.
            matrix.set(savedMatrix);
            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
            currentScale = applyScale(701);
            animateScale(currentScale, false);
        }
    }

    @Override
    protected void onTouchEnd(MotionEvent e) {
        // Reached on a press while zoomed. It snapshots the matrix, stores the press point as the
        // drag origin and switches to drag state.
        savedMatrix.set(matrix);
        lastTouch.set(e.getX(), e.getY());
        touchState = 1;
    }

    @Override
    protected void onTouchCancel(MotionEvent e) {
        savedMatrix.set(matrix);
        // Reached on a second finger whose spacing exceeds 5 px. The pinch centre is taken from
        // both pointers.
        midPoint.set(midpoint(e));

        // Only an unset pivot adopts the pinch midpoint. A pivot set by dragging or a double tap
        // is kept.
        if (offset.x < 0) {
            offset.set(midPoint);

            setPivotX(offset.x);
            setPivotY(offset.y);
        }

        onZoomStart();
    }

    @Override
    protected void onZoomStart() {
        super.onZoomStart();
        touchState = 2;
    }

    @Override
    protected void onZoomEnd() {
        super.onZoomEnd();
        // Clears the pivot back to the unset sentinel and leaves drag and zoom states.
        offset.set(-1, -1);
        touchState = 0;
    }

    /**
     * Reset zoom view
     * 현재 zoom 정보 reset
     */
    public void resetZoom() {
        // Returns the scale, the matrix and the pivot to their starting values and applies
        // MIN_SCALE without animation.
        offset.set(-1, -1);
        lastScale = currentScale = MIN_SCALE;
        matrix.reset();
        animateScale(currentScale, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!touchEnabled || interrupted) {
            return false;
        }

        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Only a zoomed view starts a drag on press. At MIN_SCALE a press passes to the
                // children untouched.
                if (currentScale != MIN_SCALE) {
                    onTouchEnd(e);
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // Returning false after handling keeps the children receiving the event while the
                // view pans or scales.
                if (touchState == 1) {
                    onTouchStart(e);
                    return false;
                }
                if (touchState == 2) {
                    onTouchMove(e);
                    return false;
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                touchState = 0;
            }
            break;

            // Returning true here takes over the gesture, so the following events reach this view
            // and its onTouch listener.
            case MotionEvent.ACTION_POINTER_DOWN: {
                spacing = pointerDistance(e);
                if (spacing > 5f) {
                    onTouchCancel(e);
                }
            }
            return true;

            case MotionEvent.ACTION_POINTER_UP: {
                // Zoom ends only when a finger lifts at MIN_SCALE. Otherwise the pivot stays for
                // the next drag.
                if (touchState == 2) {
                    if (currentScale == MIN_SCALE) {
                        onZoomEnd();
                    }
                }
                touchState = 0;
            }
            return true;

        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // The detector sees every event first, so a double tap is recognised whatever the state
        // machine does.
        gestureDetector.onTouchEvent(e);

        switch (MotionEventCompat.getActionMasked(e)) {
            case MotionEvent.ACTION_DOWN: {
                if (currentScale != MIN_SCALE) {
                    onTouchEnd(e);
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (touchState == 1) {
                    onTouchStart(e);
                    return true;
                }
                if (touchState == 2) {
                    onTouchMove(e);
                    return true;
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                spacing = pointerDistance(e);
                if (spacing > 5f) {
                    onTouchCancel(e);
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
                if (touchState == 2) {
                    if (currentScale == MIN_SCALE) {
                        onZoomEnd();
                    }
                }
                touchState = 0;
            }
            break;

            case MotionEvent.ACTION_UP: {
                touchState = 0;
            }
            break;

        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setTouchEnabled(boolean b) {
        touchEnabled = b;
        // The listener follows the flag, keeping onTouch and onInterceptTouchEvent in agreement.
        this.setOnTouchListener(touchEnabled ? this : null);
    }

    public boolean onDoubleTapZoom(MotionEvent e) {
        offset.set(e.getX(), e.getY());

        currentScale = applyScale(700);
        // The pivot moves to the tapped point only when zooming in. Zooming out shrinks around the
        // existing pivot.
        if (currentScale == zoomScale) {
            setPivotX(offset.x);
            setPivotY(offset.y);
        }
        // A double tap passes true to animateScale, whereas pinch moves and resetZoom pass false.
        animateScale(currentScale, true);

        return true;
    }

    public void setInterrupt(boolean b) {
        interrupted = b;
    }
}
