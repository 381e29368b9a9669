package com.taldaro.viewer.quizdots;

import android.graphics.Canvas;

/**
 * <p>Extends {@link PathPainter} to additionally draw one {@link Segment}
 * passed as selected.</p>
 */

public class SelectedPathPainter extends PathPainter {

    private boolean hasSelection; // whether a segment is selected
    private Segment selected;

    @Override
    public void clear() {
        // Clearing also drops the selection, so a cleared painter draws nothing.
        super.clear();
        hasSelection = false;
        selected = null;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (hasSelection && selected != null){
            // The selected segment is drawn last so it sits on top of the regular paths, even when
            // it is also one of them.
            canvas.drawPath(selected.toPath(), getPaint(selected));
        }
    }

    public void clearSelection(){
        selected = null;
        hasSelection = false;
    }

    public void select(Segment segment){
        selected = segment;
        hasSelection = true;
    }
}
