/*
 * Records finger strokes as smoothed paths and replays them onto a cached off-screen bitmap. Touch
 * events go through startStroke, extendLine and endLine, which build the live Path and, in step, a
 * LineInfo with its PathPoint list that is appended to lines. onDraw rebuilds the bitmap from
 * every LineInfo when cacheDirty is set; otherwise it reuses the bitmap and overlays the live
 * path. Undo and redo move LineInfo entries between lines and redoLines, then mark the cache
 * dirty. Storage goes through CanvasStorage: save appends a stored drawing and load writes one
 * out.
 */
package com.taldaro.viewer.pen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawingView2 extends View {
    //path draw info
    private Path currentPath;
    private Paint strokePaint;
    private int pointCount;

    //screen size
    private int viewWidth;
    private int viewHeight;

    //canvas size
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Paint bitmapPaint;

    //touch coords
    private float lastX, lastY;

    private PorterDuffXfermode eraseXfermode;
    private MaskFilter blurFilter;
    /**
     * Each LineInfo holds its own Path, because endLine swaps in a fresh currentPath after a
     * stroke ends. Lines are replayed in list order, so a later erase line clears the ones drawn
     * before it.
     */
    private ArrayList<CanvasStorage.LineInfo> lines = new ArrayList<>();
    private ArrayList<CanvasStorage.LineInfo> redoLines = new ArrayList<>();
    /**
     * Starts true, so the first onDraw after a size is known builds the bitmap.
     */
    private boolean cacheDirty = true;
    private boolean touchEnabled = true;
    private PenController.CanvasListener listener;
    /**
     * Set only when a point is accepted, and used by the ACTION_MOVE throttle in onTouchEvent.
     */
    private long lastTouchTime;

    public DrawingView2(Context context) {
        super(context);
        initPaints();
    }

    /**
     * 점을 찍었을때 초기화
     */
    private void startNewLine() {
        // Snapshots the paint's current color, width, blur flag and erase flag, so each line
        // replays with the brush that was active when it started.
        CanvasStorage.LineInfo lineInfo = new CanvasStorage.LineInfo();
        lineInfo.path = currentPath;
        lineInfo.color = strokePaint.getColor();
        lineInfo.width = strokePaint.getStrokeWidth();
        lineInfo.blur = getBlur();
        lineInfo.xfermode = getXfermode();
        lineInfo.pathpoints = new ArrayList<>();
        lineInfo.timestamp = System.currentTimeMillis();

        lines.add(lineInfo);
        // A new stroke drops the redo history, so redo cannot reapply lines once the user draws
        // again.
        redoLines.clear();

        pointCount = 0;
    }

    /**
     * 선 끝
     */
    private void endLine(float x, float y) {
        // Adds a closing PathPoint with marker value 2 and coordinates 0,0, after the 0 marker
        // from startStroke and the 1 markers from extendLine.
        CanvasStorage.PathPoint pp = new CanvasStorage.PathPoint(0, 0, 2);
        lines.get(lines.size() - 1).pathpoints.add(pp);
        // Ends at the last accepted point, not at the x and y passed in.
        currentPath.lineTo(lastX, lastY);
        // Draws the finished stroke straight into the cached bitmap, so it stays visible without a
        // cache rebuild.
        bitmapCanvas.drawPath(currentPath, strokePaint);

        if (listener != null) {
            listener.onStateChanged(canUndo2(), canRedo2());
        }

        // kill this so we don't double draw
        pointCount = 0;
        currentPath = new Path();
    }

    /**
     * 드로잉 캔버스 생성
     */
    private boolean createBitmapBuffer(int viewWidth, int viewHeight) {
        // Returns false, and keeps any earlier bitmap, when the size is not yet known (zero before
        // onSizeChanged) or when allocation runs out of memory.
        boolean isSuccess = false;
        if (viewWidth > 0 && viewHeight > 0) {
            try {
                bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
                bitmapCanvas = new Canvas(bitmap);
                isSuccess = true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 드래깅시 path 만들기
     */
    private void extendLine(float x, float y) {
        // Nudges a repeated first point by one pixel, so a tap still yields a visible, non-empty
        // segment. For example, a move to the same (50,50) becomes (51,51).
        if (pointCount < 2 && lastX == x && lastY == y) {
            x += 1;
            y += 1;
        }

        CanvasStorage.PathPoint pp = new CanvasStorage.PathPoint(x, y, 1);
        lines.get(lines.size() - 1).pathpoints.add(pp);

        pointCount++;
        // Curves to the midpoint, using the previous point as control, so the line stays smooth.
        // With last (10,10) and new (20,30), the control is (10,10) and the end is (15,20).
        float cx = (lastX + x) / 2;
        float cy = (lastY + y) / 2;
        currentPath.quadTo(lastX, lastY, cx, cy);
        lastX = x;
        lastY = y;
        lastTouchTime = System.currentTimeMillis();
    }

    /**
     * 기본 브러시
     */
    private void initPaints() {
        currentPath = new Path();

        // The blur radius is 8 pixels, and it is applied during replay to lines whose blur flag is
        // 1.
        blurFilter = new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.NORMAL);
        // CLEAR mode makes pixels the stroke covers transparent in the bitmap.
        eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(0xFF000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(20.0f);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    /**
     * El dibujo toca handler
     */
    private void startStroke(float x, float y) {
        // startNewLine must run before the reset, because it stores currentPath, which endLine has
        // already replaced with a fresh Path.
        startNewLine();
        CanvasStorage.PathPoint pp = new CanvasStorage.PathPoint(x, y, 0);
        lines.get(lines.size() - 1).pathpoints.add(pp);

        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
        lastTouchTime = System.currentTimeMillis();
    }

    /**
     * Coloque en sucio haciendo que la vista sea inválida.
     */
    private void markDirty() {
        // The next onDraw rebuilds the whole bitmap from lines, which picks up undo, redo and
        // loaded lines.
        cacheDirty = true;
        invalidate();
    }

    public void save(String drawId) {
        // Reads a stored drawing for drawId and appends its lines after the ones already present.
        ArrayList<CanvasStorage.LineInfo> lineInfos = CanvasStorage.loadDrawing(drawId, true);
        if (lineInfos != null && lineInfos.size() > 0) {
            lines.addAll(lineInfos);
        }

        markDirty();

        if (listener != null) {
            listener.onStateChanged(canUndo2(), canRedo2());
        }
    }

    public void load(String drawId) {
        // Runs scalePath on lines before saving and unscalePath after, on the same list, so the
        // in-memory lines are passed back through unscalePath once the drawing is written.
        CanvasStorage.scalePath(lines);
        CanvasStorage.saveDrawing(drawId, lines);
        CanvasStorage.unscalePath(lines);
    }

    /**
     * Return current cached drawing bitmap.
     *
     * @return The bitmap of this cached drawing.
     */
    public Bitmap getBitmap(){
        // Falls back to rendering the whole view into a new ARGB_8888 bitmap when no drawing cache
        // is available.
        Bitmap b = this.getDrawingCache();
        if(b == null || b.isRecycled()) {
            b = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            this.layout(0,0,this.getWidth(),this.getHeight());
            draw(c);
        }
        return b;
    }

    /**
     * Return current draw brush is blur
     *
     * @return 1 is blur, 0 is default
     */
    public int getBlur() {
        // Reports 1 whenever any mask filter is set on the paint.
        return strokePaint != null && strokePaint.getMaskFilter() != null ? 1 : 0;
    }

    /**
     * Return current draw brush color
     *
     * @return color
     */
    public int getColor() {
        return strokePaint != null ? strokePaint.getColor() : 0;
    }

    /**
     * Return current line path points
     *
     * @return list of points
     */
    public ArrayList<CanvasStorage.PathPoint> getLastLine() {
        // Returns the live list of the most recent line, or null when there are no lines.
        return (lines != null && lines.size() > 0) ? lines.get(lines.size() - 1).pathpoints : null;
    }

    /**
     * Return current line time stamp
     *
     * @return time stamp
     */
    public long getLastLineTimeStamp() {
        return (lines != null && lines.size() > 0) ? lines.get(lines.size() - 1).timestamp : 0;
    }

    /**
     * Return current shape info
     *
     * @return shape info
     */
    public ArrayList<CanvasStorage.LineInfo> getObjectInfos() {
        // Returns the internal list itself, not a copy.
        return lines;
    }

    /**
     * Return current stroke width
     *
     * @return width
     */
    public float getThickness() {
        return strokePaint != null ? strokePaint.getStrokeWidth() : 0;
    }

    /**
     * Return current draw brush's xfermode is erase mode
     *
     * @return 1 is erase mode, 0 is default
     */
    public int getXfermode() {
        // Reports 1 whenever any transfer mode is set, which only useEraser sets.
        return strokePaint != null && strokePaint.getXfermode() != null ? 1 : 0;
    }

    /**
     * Save preview image
     *
     * @param imagePath file path
     */
    public void deleteFile(String imagePath) {
        // Enables the drawing cache just long enough for getBitmap to read it, then saves that
        // image as a preview at imagePath.
        this.setDrawingCacheEnabled(true);
        CanvasStorage.savePreview(imagePath, this.getBitmap());
        this.setDrawingCacheEnabled(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Checks isRecycled, because onDraw's non-dirty branch also skips a recycled bitmap.
        if(bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save state so we can restore them later
        int lastColor = strokePaint.getColor();
        float lastStrokeWidth = strokePaint.getStrokeWidth();
        Xfermode lastXfermode = strokePaint.getXfermode();
        MaskFilter lastMaskFilter = strokePaint.getMaskFilter();

        if (cacheDirty) {
            // Each rebuild allocates a new bitmap at the current size. If allocation fails,
            // cacheDirty stays set and nothing is drawn this frame.
            if (createBitmapBuffer(viewWidth, viewHeight)) {
                canvas.drawColor(0xFFFFFF);
                for (int i = 0; i < lines.size(); i++) {
                    strokePaint.setColor(lines.get(i).color);
                    strokePaint.setStrokeWidth(lines.get(i).width);

                    // Values other than 0 or 1 leave the mode from the previous line in place.
                    if (lines.get(i).xfermode == 1) {
                        strokePaint.setXfermode(eraseXfermode);
                    } else if (lines.get(i).xfermode == 0) {
                        strokePaint.setXfermode(null);
                    }

                    if (lines.get(i).blur == 1) {
                        strokePaint.setMaskFilter(blurFilter);
                    } else if (lines.get(i).blur == 0) {
                        strokePaint.setMaskFilter(null);
                    }

                    bitmapCanvas.drawPath(lines.get(i).path, strokePaint);
                }

                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
                cacheDirty = false;
            }
            // deal with temp drawings
        } else if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

            // In erase mode the live path is drawn into the bitmap itself so CLEAR removes pixels
            // there, while a normal stroke is only previewed on the screen canvas until endLine
            // commits it.
            if (strokePaint.getXfermode() != null) {
                bitmapCanvas.drawPath(currentPath, strokePaint);
            } else {
                canvas.drawPath(currentPath, strokePaint);
            }
        }

        strokePaint.setColor(lastColor);
        strokePaint.setStrokeWidth(lastStrokeWidth);
        strokePaint.setXfermode(lastXfermode);
        strokePaint.setMaskFilter(lastMaskFilter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These sizes feed createBitmapBuffer.
        viewWidth = w;
        viewHeight = h;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        if (!touchEnabled) {
            return false;
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(e.getX(), e.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // The first three moves of a stroke are always kept. Later moves are kept only if
                // more than 32 ms have passed since the last kept point, so events 10 ms apart are
                // mostly dropped.
                if ((pointCount <= 2 || System.currentTimeMillis() - lastTouchTime > 32)) {

                    extendLine(e.getX(), e.getY());
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is handled like UP, so an interrupted stroke is still kept as a line.
                endLine(e.getX(), e.getY());
                invalidate();
                break;
        }
        return true;
    }

    public void clear() {
        // Replaces the bitmap with a fresh, empty one at the current size.
        createBitmapBuffer(viewWidth, viewHeight);
        currentPath.reset();

        lines.clear();
        redoLines.clear();

        invalidate();
    }

    public void setCanvasListener(PenController.CanvasListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        strokePaint.setXfermode(null);
        strokePaint.setMaskFilter(null);
        strokePaint.setColor(color);
    }

    /**
     * Runs the same steps as setColor.
     */
    public void setColorBlur(int color) {
        strokePaint.setXfermode(null);
        strokePaint.setMaskFilter(null);
        strokePaint.setColor(color);
    }

    public void setThickness(float thick) {
        strokePaint.setStrokeWidth(thick);
    }

    public void setViewEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean canRedo2() {
        return redoLines.size() > 0;
    }

    public boolean canUndo2() {
        return lines.size() > 0;
    }

    public void redo() {
        // Locks lines before redoLines, the same order undo2 uses.
        synchronized (lines) {
            synchronized (redoLines) {
                if (redoLines.size() > 0) {
                    lines.add(redoLines.remove(redoLines.size() - 1));
                    markDirty();
                }
            }
        }
    }

    public void useEraser() {
        // Clears any blur, so an erase line is stored with blur 0 and erase 1.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setMaskFilter(null);
    }

    public void undo2() {
        synchronized (lines) {
            synchronized (redoLines) {
                if (lines.size() > 0) {
                    // Moves the newest line onto the redo stack, so redo restores lines in reverse
                    // order of removal.
                    redoLines.add(lines.remove(lines.size() - 1));
                    markDirty();
                }
            }
        }
    }
}
