/*
 * Draws the page-curl scene for a GLSurfaceView. onSurfaceChanged sets up an orthographic world
 * two units high, with its width scaled by the aspect ratio. updatePages then splits that world
 * into left and right page rectangles and reports the right page's pixel size to the listener.
 * onDrawFrame calls the listener's onBeforeDraw, clears the screen and draws every registered
 * CurlMesh in list order. Changes to the mesh list and the mode are synchronized with drawing.
 */
package com.taldaro.viewer.main.curl;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CurlRenderer implements GLSurfaceView.Renderer {
    private int viewWidth;
    private int viewHeight;
    // 1 shows a single page, 2 shows two pages side by side
    private int mode = 1;

    private RendererListener listener;

    // Curl meshes
    private Vector<CurlMesh> drawables;
    // Visible area in world coordinates. Used for render calculations.
    private RectF worldBounds = new RectF();
    private RectF leftPage;
    private RectF rightPage;

    public CurlRenderer(RendererListener listener) {
        this.listener = listener;
        drawables = new Vector<>();
        leftPage = new RectF();
        rightPage = new RectF();
    }

    private void updatePages() {
        // Until the first onSurfaceChanged the bounds are all zero, so nothing is computed and the
        // listener is not called.
        if (worldBounds.width() == 0 || worldBounds.height() == 0) {
            return;
        }

        leftPage.set(worldBounds);
        rightPage.set(worldBounds);

        // Mode 1 keeps the right page as the whole view and moves the left page one view width off
        // to the left; mode 2 splits the view at its horizontal centre.
        if (mode == 1) {
            // Show only one page at a time
            leftPage.offset(-rightPage.width(), 0);
        } else {
            // Show two pages at a time
            leftPage.right = (leftPage.right + leftPage.left) / 2;
            rightPage.left = leftPage.right;
        }

        // Let listeners know about page size change
        int width = (int) (rightPage.width() * viewWidth / worldBounds.width());
        int height = (int) (rightPage.height() * viewHeight / worldBounds.height());
        listener.onViewportChanged(width, height);
    }

    public RectF getPage(int number) {
        // Page 1 is the left page and 2 the right; any other number gives null. The returned
        // rectangles are the live fields.
        if (number == 1) {
            return leftPage;
        } else if (number == 2) {
            return rightPage;
        }

        return null;
    }

    /**
     * Rewrites the point in place; x maps 0..viewWidth onto the left..right of the world bounds.
     */
    public void convertToWorld(PointF p) {
        p.x = worldBounds.left + worldBounds.width() * p.x / viewWidth;
        p.y = worldBounds.top - -worldBounds.height() * p.y / viewHeight;
    }

    public synchronized void addDrawable(CurlMesh drawable) {
        // Removing first keeps each mesh in the list only once and moves a re-added mesh to the
        // end, so it is drawn last.
        removeDrawable(drawable);
        drawables.add(drawable);
    }

    public synchronized void setMode(int mode) {
        // Values other than 1 or 2 are ignored and leave the pages unchanged.
        if (mode != 1 && mode != 2) {
            return;
        }
        this.mode = mode;
        updatePages();
    }

    public synchronized void removeDrawable(CurlMesh drawable) {
        while (drawables.remove(drawable)) ;
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        listener.onBeforeDraw();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        for (int i = 0; i < drawables.size(); ++i) {
            drawables.get(i).draw(gl);
        }
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        viewWidth = width;
        viewHeight = height;

        // A 1080x1920 surface gives a ratio of 0.5625, so the world spans -0.5625..0.5625 across
        // and -1..1 down.
        float ratio = (float) width / height;

        // Setup our view port area. View port is two units high,
        // so that the view center is at (0,0).
        worldBounds.top = 1.0f;
        worldBounds.bottom = -1.0f;
        worldBounds.left = -ratio;
        worldBounds.right = ratio;

        updatePages();

        // Initialize projection matrix
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        // Set orthographic projection with the view aspect ratio
        GLU.gluOrtho2D(gl,
                worldBounds.left, worldBounds.right,
                worldBounds.bottom, worldBounds.top);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();


    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0, 0, 0, 1);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        // Depth testing and face culling are off, so meshes draw in list order and both faces of a
        // page are shown.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);
        listener.onSurfaceReady();
    }

    /**
     * onSurfaceReady follows the GL state setup, onBeforeDraw starts each frame while the renderer
     * lock is held, and onViewportChanged comes from updatePages with the right page's size in
     * pixels.
     */
    public interface RendererListener {
        void onSurfaceReady();

        void onBeforeDraw();

        void onViewportChanged(int width, int height);
    }
}
