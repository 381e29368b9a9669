/*
 * Draws straight connector lines onto a canvas, one for each Segment held in a map keyed by
 * integer id. Every line uses a single shared paint: a dark grey, anti-aliased, dashed 3.5-pixel
 * stroke.
 */
package com.taldaro.viewer.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class LinkOverlay {
	private HashMap<Integer, Segment> segments;
	private Paint paint;

	public LinkOverlay(View view) {
		segments = new HashMap<>();
		paint = new Paint();
		paint.setColor(Color.argb(255, 32, 32, 32));
		paint.setStrokeWidth(3.5f);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);

		// The interval array {5, 5} draws 5 pixels on and 5 off, starting at phase 0.
		paint.setPathEffect(new DashPathEffect(new float[]{
				5, 5}, 0));
	}

	/**
	 * Draws each complete segment as a dashed line.
	 *
	 * @param canvas canvas to draw on
	 */
	public void draw(Canvas canvas) {
		Set<Integer> segmentIds = segments.keySet();
		if (segmentIds != null && segmentIds.size() > 0) {
			Iterator<Integer> iter = segmentIds.iterator();
			while (iter != null && iter.hasNext()) {
				int id = iter.next();
				Segment segment = segments.get(id);
				// A segment missing either end point is skipped, because toPath dereferences both
				// points.
				if (segment != null && segment.start != null && segment.end != null) {
					canvas.drawPath(segment.toPath(), paint);
				}
			}
		}
	}

	/**
	 * A straight line from start to end; toPath needs both points to be non-null.
	 */
	public static class Segment {
		public PointF start;
		public PointF end;

		/**
		 * A new Path is built on every call, so draw allocates one Path per segment each time it
		 * runs.
		 */
		public Path toPath() {
			Path path = new Path();
			path.moveTo(start.x, start.y);
			path.lineTo(end.x, end.y);

			return path;
		}
	}
}
