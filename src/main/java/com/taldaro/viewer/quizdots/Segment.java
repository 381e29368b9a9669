package com.taldaro.viewer.quizdots;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * <p>Segment between two endpoints.</p>
 */
public class Segment {

    /**
     * Default value for being a line. Line will be painted solid.
     */
    public static final int TYPE_LINE = 1;

    /**
     * Any value other than {@link #TYPE_LINE} will make this segment dashed.
     */
    public static final int TYPE_UNLINE = 2;

    public float startX;
    public float startY;
    public float endX;
    public float endY;
    
    /**
     * {@link #TYPE_LINE} paints the segment solid, any other value dashed.
     */
	public int type;

    public Segment(PointF start, PointF end){
        this(start, end, TYPE_LINE);
    }

    /**
     * Each call builds a new path holding one straight stroke from start to end.
     */
    public Path toPath(){
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        return path;
    }

    public Segment(PointF start, PointF end, int type){
        // The coordinates are copied, so later changes to the PointF objects do not move the
        // segment.
        startX = start.x;
        startY = start.y;
        endX = end.x;
        endY = end.y;
        this.type = type;
    }

    public Segment(PointF start, PointF end, boolean typeLine){
        this(start, end, typeLine ? TYPE_LINE : TYPE_UNLINE);
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Segment){
            Segment segment = (Segment)o;
            // Equality ignores type, so a solid and a dashed segment with the same endpoints are
            // equal. Direction matters: swapping start and end gives a different segment.
            return startX == segment.startX && startY == segment.startY
                    && endX == segment.endX && endY == segment.endY;
        }
        return false;
    }
}
