/*
 * Pinch-zoom layout that listens on the bus while attached to a window. Drawing, note-drag and
 * quiz-drag start events set the inherited interrupt flag, and the matching end events clear it.
 * The flag is a single boolean, not a count, so any end event clears it even if another activity's
 * start event has not been matched yet.
 */
package com.taldaro.viewer.view;

import android.content.Context;
import android.util.AttributeSet;

import app.core.BusProvider;
import app.core.NumericValues;
import app.core.Sentinels;
import app.core.ViewHolders;
import com.squareup.otto.Subscribe;

/**
 * Pinch zoom layout that is interrupted while drawing, note dragging
 * or quiz dragging is in progress.
 */
public class PinchPageLayout extends PinchZoomView {

    public PinchPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribers receive events only between this registration and the unregister on detach.
        BusProvider.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onDrawingEnd(ViewHolders.ViewHolder event) {
        // Drawing start and end are recognised by event type: ViewWrapper starts the interrupt and
        // ViewHolder ends it.
        super.setInterrupt(false);
    }

    @Subscribe
    public void onDrawingStart(ViewHolders.ViewWrapper event) {
        super.setInterrupt(true);
    }

    @Subscribe
    public void onNoteDragEnd(NumericValues.NoteDragEnded event) {
        super.setInterrupt(false);
    }

    @Subscribe
    public void onNoteDragStart(NumericValues.NoteDragStarted event) {
        super.setInterrupt(true);
    }

    @Subscribe
    public void onQuizDragEnd(Sentinels.QuizDragEnded event) {
        super.setInterrupt(false);
    }

    @Subscribe
    public void onQuizDragStart(Sentinels.QuizDragStarted event) {
        super.setInterrupt(true);
    }
}
