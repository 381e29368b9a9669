/*
 * Persists freehand drawings as Java-serialized lists of LineInfo, each holding its points as
 * PathPoint records, and rebuilds drawable Path objects from those points on load. loadDrawing
 * reads through ClassRemapInputStream so that older class names still resolve, then loadPaths
 * turns the points into moves, lines and quadratic curves. scalePath and unscalePath multiply or
 * divide every stored point by the shared ViewScale.mScale in place, and savePreview writes a PNG
 * snapshot of a bitmap.
 */
package com.taldaro.viewer.pen;

import android.graphics.Bitmap;
import android.graphics.Path;

import com.taldaro.viewer.ViewScale;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CanvasStorage {

	/** Serialized line information containing its color and stroke width. */
	public static class LineInfo implements Serializable {
		public static final long serialVersionUID = -4682511828018785067L;
		public int color;
		/**
		 * Defaults to 13, the same value as PenController.DEFAULT_THICKNESS; being a boxed Float
		 * it may also hold null.
		 */
		public Float width = 13f;
        public int blur = 0;
        public int xfermode = 0;
		public long timestamp;
		public ArrayList<PathPoint> pathpoints;
		/**
		 * Not serialized, so it is null on freshly deserialized objects until loadPaths rebuilds
		 * it from pathpoints.
		 */
		public transient Path path;
	}

	/** Serialized single point on the canvas containing its coordinates and line type. */
	public static class PathPoint implements Serializable {
		public static final long serialVersionUID = -4849910730969996756L;
		public float x, y;
		public int type;			// 0: move, 1: quad, 2: line

		public PathPoint(float x, float y, int type) {
			this.x = x;
			this.y = y;
			this.type = type;
		}

		/**
		 * Parses two comma-separated integers and marks the point as a quad; with the wrong field
		 * count or non-integer text, x, y and type all stay 0, so the point acts as a move to the
		 * origin.
		 */
		public PathPoint(String point) {
			String[] val = point.split(",");
			if(val != null && val.length == 2) {
				try {
					x = Integer.parseInt(val[0]);
					y = Integer.parseInt(val[1]);
					type = 1;
				}catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		public PathPoint(String point, boolean raster) {
			String[] val = point.split(",");

			if(val != null && val.length == 2) {
				try {
					x = Integer.parseInt(val[0]);
					y = Integer.parseInt(val[1]);
					type = 1;
				}catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}

			// The one-pixel offset is applied even when parsing failed, so bad text yields a move
			// point at (1,1).
			if(raster) {
				x = x + 1;
				y = y + 1;
			}
		}
	}

	/**
	 * Loads a saved file through {@link java.io.ObjectInputStream},
	 * and converts the stored coordinates into {@link android.graphics.Path}.
	 *
	 * @param path	File path to load
	 * @return		The loaded, unpacked content, or null if not found
	 */
	public static ArrayList<LineInfo> loadDrawing(String path, boolean isScaled) {
		// Returns null both for a missing file and when reading fails, since lines is only
		// assigned after readObject and loadPaths both succeed.
		if(!new File(path).exists())
			return null;

		ArrayList<LineInfo> lines = null;

		ClassRemapInputStream objectin = null;
		try {
			objectin = new ClassRemapInputStream(new FileInputStream(path));
			ArrayList<LineInfo> lineinfo = (ArrayList<LineInfo>) objectin.readObject();
			lines = loadPaths(lineinfo, isScaled);

			objectin.close();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}

		return lines;
	}

	private static ArrayList<LineInfo> loadPaths(ArrayList<LineInfo> lines, boolean isScaled) {
		int size = lines.size();
		// Declared outside the line loop, so a line whose first point is not a move continues from
		// the last point of the previous line.
		float startX = 0, startY = 0;

		for (int i = 0; i < size; i++) {
			lines.get(i).path = new Path();

			if (lines.get(i).pathpoints == null || lines.get(i).pathpoints.size() <= 0)
				continue;

			for(PathPoint p : lines.get(i).pathpoints) {
				// The division is written back into the stored points, so the returned list holds
				// unscaled coordinates rather than the values read from the file.
				if (isScaled) {
					p.x = p.x/ViewScale.mScale;
					p.y = p.y/ViewScale.mScale;
				}
				switch (p.type) {
					case 0:		// move
						lines.get(i).path.reset();
						startX = p.x;
						startY = p.y;
						lines.get(i).path.moveTo(startX, startY);
						break;
					case 2:		// line to the previous point
					    lines.get(i).path.lineTo(startX, startY);
						break;
					case 1:		// quad through the previous point to the midpoint
						// The curve ends at the midpoint of the previous and current points; for
						// example, previous (10,20) and current (30,40) give control (10,20) and
						// end (20,30).
						float x = (p.x + startX) / 2;
						float y = (p.y + startY) / 2;
						lines.get(i).path.quadTo(startX, startY, x, y);
						break;
				}

				// Every point, whatever its type, becomes the reference point for the next one.
				startX = p.x;
				startY = p.y;
			}
		}

		return lines;
	}

	/**
	 * Stores the currently loaded file through {@link java.io.ObjectOutputStream}.
	 *
	 * @param path		File path to save
	 * @param objects	Content array to write
	 */
	public static void saveDrawing(final String path, final ArrayList<LineInfo> objects) {
		try {
			FileOutputStream fileout = new FileOutputStream(path);
			ObjectOutputStream objectout = new ObjectOutputStream(fileout);

			objectout.writeObject(objects);
			objectout.flush();
			objectout.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Multiplies every point by ViewScale.mScale in place, and unscalePath undoes it; with mScale
     * 2 the point (50,80) becomes (100,160) and back. Null lists, null lines and lines without
     * points are skipped.
     */
    public static void scalePath(ArrayList<LineInfo> paths) {
        if(paths == null || paths.size() <= 0)
			return;

        for(LineInfo l : paths) {
        	if(l == null)
        		continue;

			if(l.pathpoints == null || l.pathpoints.size() <= 0)
				continue;

			for(PathPoint p : l.pathpoints) {
				p.x = p.x * ViewScale.mScale;
				p.y = p.y * ViewScale.mScale;
			}
		}
    }

	public static void unscalePath(ArrayList<LineInfo> paths) {
		if(paths == null || paths.size() <= 0)
			return;

		for(LineInfo l : paths) {
			if(l == null)
				continue;

			if(l.pathpoints == null || l.pathpoints.size() <= 0)
				continue;

			for(PathPoint p : l.pathpoints) {
				p.x = p.x / ViewScale.mScale;
				p.y = p.y / ViewScale.mScale;
			}
		}
	}

	/**
	 * With async set, the write runs on a new thread and this returns at once, so the list is
	 * written in whatever state it has when that thread reaches writeObject.
	 */
	public static void saveDrawing(final String path, final ArrayList<LineInfo> objects, boolean async) {
		if(async) {
			new Thread() {
				@Override
				public void run() {
					saveDrawing(path, objects);
				}
			}.start();
		}else {
			saveDrawing(path, objects);
		}
	}

	/**
	 * The bitmap is recycled right after compressing, so the caller must not use it afterwards; a
	 * null or already recycled bitmap is ignored.
	 */
	public static void savePreview(String location, Bitmap bmp) {
		if(bmp == null || bmp.isRecycled())
			return;

		try {
			FileOutputStream fileout = new FileOutputStream(location);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fileout);
			bmp.recycle();
			fileout.close();
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
		}
	}
}
