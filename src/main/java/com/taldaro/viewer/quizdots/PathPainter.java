/*
 * Keeps an ordered list of segments and draws each as a straight path, solid for type 1 and dashed
 * for every other type, with otherwise identical dark 3.5-pixel anti-aliased stroke paints.
 */
package com.taldaro.viewer.quizdots;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * <p>Paints paths as single units.</p>
 */
public abstract class PathPainter {

    private ArrayList<Segment> paths = new ArrayList<Segment>();
    private Paint normalPaint;
    private Paint dashedPaint;

    public PathPainter(){
        normalPaint = new Paint();
        normalPaint.setColor(Color.argb(255, 32, 32, 32));
        normalPaint.setStrokeWidth(3.5f);
        normalPaint.setAntiAlias(true);
        normalPaint.setDither(true);
        normalPaint.setStyle(Paint.Style.STROKE);

        dashedPaint = new Paint();
        dashedPaint.setColor(Color.argb(255, 32, 32, 32));
        dashedPaint.setStrokeWidth(3.5f);
        dashedPaint.setAntiAlias(true);
        dashedPaint.setDither(true);
        dashedPaint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 5 units drawn then 5 skipped, starting at phase 0.
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
    }

    public void clear(){
        paths.clear();
    }

    public void draw(Canvas canvas){
        for (Segment segment : paths){
            canvas.drawPath(segment.toPath(), getPaint(segment));
        }
    }

    public void add(Segment segment){
        // Duplicates are judged by Segment.equals, which compares only endpoints, so a segment
        // differing only in type is not added.
        if (paths != null && !paths.contains(segment)){
            paths.add(segment);
        }
    }

    protected Paint getPaint(Segment segment){
        return 1 == segment.type ? normalPaint : dashedPaint;
    }

    public void remove(Segment segment){
        if (paths != null){
            // Removes only the first segment with equal endpoints, whatever its type.
            paths.remove(segment);
        }
    }
}
