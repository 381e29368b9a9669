/*
 * Draws a circular progress indicator in two modes. While spinning, a fixed-length arc rotates
 * because each draw schedules the next one. Otherwise, two arcs starting at the top show progress
 * and secondaryProgress as sweep angles in degrees. Stroke width and colors come from styled
 * attributes at construction. onMeasure makes the content area square, and onSizeChanged then
 * computes the drawing rectangle and configures the paints, so the bounds are empty until the
 * first size change.
 */
package com.taldaro.container.bookshelf.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import resources.ProgressWheelStyles;

/**
 * The view which displays circular progress indicator animation.
 */
public class ProgressWheel extends View {

    /**
     * Sweep, in degrees, of the arc that rotates while spinning.
     */
    private final int barLength = 60;
    private int strokeWidth = 20;
    private int progressColor = 0xaa000000;
    private int secondaryColor = 0xcc000000;
    private int circleColor = 0x00000000;
    private RectF circleBounds = new RectF();
    private float progress = 0.0f;
    boolean spinning = false;
    private final Paint progressPaint = new Paint();
    private final Paint secondaryPaint = new Paint();
    private final Paint circlePaint = new Paint();
    private float secondaryProgress;

    private int width = 0;
    private int height = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, ProgressWheelStyles.Styleable.ProgressWheel);
        readAttributes(attributes);
    }

    private void readAttributes(TypedArray attributes) {
        // Each read falls back to the field's current default when the attribute is absent; the
        // array is recycled afterwards and must not be read again.
        strokeWidth = (int) attributes.getDimension(2, strokeWidth);
        progressColor = attributes.getColor(1, progressColor);
        secondaryColor = attributes.getColor(3, secondaryColor);
        circleColor = attributes.getColor(0, circleColor);
        attributes.recycle();
    }

    /**
     * Moves the spin angle 2 degrees per frame and wraps past 360 back to 0; the delayed
     * invalidate makes onDraw run again, which calls this again, forming the animation loop for as
     * long as spinning stays true.
     */
    private void advanceSpin() {
        progress += 2f;
        if (progress > 360) {
            progress = 0;
        }
        postInvalidateDelayed(10);
    }

    /**
     * Centers a square inside the view by splitting the longer side's excess between its two
     * edges. Example: width 200 and height 120 give min 120, so verticalPadding is 80 and 40 is
     * added to both left and right.
     */
    private void updateCircleBounds() {
        int min = Math.min(width, height);
        int verticalPadding = width - min;
        int horizontalPadding = height - min;
        int screenW = getWidth();
        int screenH = getHeight();
        int paddingTop = getPaddingTop() + horizontalPadding/2;
        int paddingBottom = getPaddingBottom() + horizontalPadding/2;
        int paddingLeft = getPaddingLeft() + verticalPadding/2;
        int paddingRight = getPaddingRight() + verticalPadding/2;

        // Inset by strokeWidth so the stroke, drawn centered on the arc, stays inside the view.
        circleBounds = new RectF(paddingLeft + strokeWidth, paddingTop + strokeWidth, screenW - paddingRight - strokeWidth, screenH - paddingBottom - strokeWidth);
    }

    /**
     * The three paints share the stroke style and width and differ only in color; because this
     * runs from onSizeChanged, the attribute colors apply only after the first size change.
     */
    private void setupPaints() {
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        secondaryPaint.setColor(secondaryColor);
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setStrokeWidth(strokeWidth);

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void startSpinning() {
        spinning = true;
        postInvalidate();
    }

    public void stopSpinning() {
        spinning = false;
        // Clears the angle so the fixed-arc mode starts from empty.
        progress = 0;
        postInvalidate();
    }

    public int getBarLength() {
        return barLength;
    }

    public int getProgress() {
        return (int) progress;
    }

    public int getSecondaryProgress() {
        return (int) secondaryProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Background ring; -90 starts the arc at the top, because Canvas angle 0 points right.
        canvas.drawArc(circleBounds, -90, 360, false, circlePaint);
        if (spinning) {
            // Here progress is a rotation offset, not a sweep.
            canvas.drawArc(circleBounds, progress - 90, barLength, false, progressPaint);
            advanceSpin();
        } else {
            // Here progress is a sweep, so 360 fills the ring; the secondary arc is drawn over the
            // primary one.
            canvas.drawArc(circleBounds, -90, progress, false, progressPaint);
            canvas.drawArc(circleBounds, -90, secondaryProgress, false, secondaryPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        int desiredWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        int desiredHeight = viewHeight - getPaddingTop() - getPaddingBottom();

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // If either dimension is unconstrained, the larger inner size is used; otherwise the
        // smaller. Example: an exact 300 by 200 with no padding becomes 200 by 200.
        if (heightMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.UNSPECIFIED) {
            desiredHeight = desiredWidth = Math.max(desiredHeight, desiredWidth);
        } else {
            desiredHeight = desiredWidth = Math.min(desiredHeight, desiredWidth);
        }

        viewWidth = desiredWidth + getPaddingLeft() + getPaddingRight();
        viewHeight = desiredHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept for updateCircleBounds, which centers the square in this size.
        width = w;
        height = h;
        updateCircleBounds();
        setupPaints();
        invalidate();
    }

    /**
     * The value is a sweep in degrees, not a percentage, and setting it turns spinning off.
     */
    public void setProgress(int i) {
        spinning = false;
        progress = i;
        postInvalidate();
    }

    public void setSecondaryProgress(int i) {
        spinning = false;
        secondaryProgress = i;
        postInvalidate();
    }
}
