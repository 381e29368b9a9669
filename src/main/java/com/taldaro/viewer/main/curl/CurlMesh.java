package com.taldaro.viewer.main.curl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One sheet of paper for CurlRenderer, lying in the rectangle given by setBounds and curled around a
 * cylinder by animate.
 * <p>
 * animate(position, direction, radius) puts the fold line through position, at right angles to the
 * unit vector direction. The part of the sheet on the direction side of the line stays flat; the
 * rest rolls up around a cylinder of the given radius and then lies over the flat part, turned over,
 * going on in the direction. The sheet is cut along lines parallel to the fold (the flat part, the
 * given number of strips around the cylinder, the turned-over part) and each piece is drawn as a
 * triangle fan, in that order, so the upper layers are drawn last (the renderer draws without a
 * depth test).
 * <p>
 * A sheet on the right side shows its front while flat. A sheet on the left side has been turned
 * over onto the left page: flat, it shows its back. Texture coordinates follow the flat sheet, so
 * a face seen turned over shows its picture mirrored, as paper seen from behind.
 */
public class CurlMesh {
    // A rectangle cut by two parallel lines has at most six corners.
    private static final int MAX_POLYGON_VERTICES = 6;
    // Brightness of a strip standing on edge; flat strips are at full brightness.
    private static final float MIN_SHADE = 0.6f;

    private final int curlSplits;
    private final CurlPage page = new CurlPage();
    private final RectF bounds = new RectF();
    private boolean leftSide;

    // Geometry: 2 floats per vertex position and texture coordinate, 4 per colour.
    private final FloatBuffer vertices;
    private final FloatBuffer texCoords;
    private final FloatBuffer colors;
    private final int[] polygonStart;
    private final int[] polygonSize;
    // True where the piece shows the face that is up while the sheet lies flat.
    private final boolean[] polygonUp;
    private int polygonCount;
    private int vertexCount;

    // Curl of the last animate call.
    private float curlX, curlY, dirX, dirY, radius;

    // Clipping work space.
    private final float[] clipX1 = new float[MAX_POLYGON_VERTICES + 2];
    private final float[] clipY1 = new float[MAX_POLYGON_VERTICES + 2];
    private final float[] clipX2 = new float[MAX_POLYGON_VERTICES + 2];
    private final float[] clipY2 = new float[MAX_POLYGON_VERTICES + 2];

    // Texture names in the current GL context; null until the next draw makes them.
    private int[] textureIds;
    private int uploadedVersion = -1;
    private int frontTextureId;
    private int backTextureId;

    /**
     * @param curlSplits number of strips the part around the cylinder is cut into
     */
    public CurlMesh(int curlSplits) {
        this.curlSplits = Math.max(curlSplits, 1);
        int maxPolygons = this.curlSplits + 2;
        int maxVertices = maxPolygons * MAX_POLYGON_VERTICES;
        vertices = floatBuffer(maxVertices * 2);
        texCoords = floatBuffer(maxVertices * 2);
        colors = floatBuffer(maxVertices * 4);
        polygonStart = new int[maxPolygons];
        polygonSize = new int[maxPolygons];
        polygonUp = new boolean[maxPolygons];
    }

    public CurlPage getPage() {
        return page;
    }

    /**
     * Left side: the sheet lies turned over on the left page (see the class comment). Takes effect
     * with the next reset or animate.
     */
    public synchronized void setLeftSide(boolean leftSide) {
        this.leftSide = leftSide;
    }

    /**
     * The flat sheet's rectangle in world coordinates. Takes effect with the next reset or animate.
     */
    public synchronized void setBounds(RectF rect) {
        bounds.set(rect);
    }

    /**
     * Lays the sheet flat in its bounds.
     */
    public synchronized void reset() {
        dirX = dirY = 0;
        build(false);
    }

    /**
     * Curls the sheet.
     *
     * @param position  a point of the fold line
     * @param direction unit vector from the fold line towards the part that stays flat
     * @param radius    radius of the cylinder the sheet rolls around
     */
    public synchronized void animate(PointF position, PointF direction, double radius) {
        curlX = position.x;
        curlY = position.y;
        dirX = direction.x;
        dirY = direction.y;
        this.radius = (float) Math.max(radius, 0);
        build(true);
    }

    /**
     * Forgets the texture names: they belonged to a GL context that is gone. The next draw makes
     * new ones and uploads the page's pictures again.
     */
    public synchronized void release() {
        textureIds = null;
        uploadedVersion = -1;
    }

    public synchronized void draw(GL10 gl) {
        if (polygonCount == 0) {
            return;
        }
        int frontColor;
        int backColor;
        float frontWidth, frontHeight, backWidth, backHeight;
        synchronized (page) {
            updateTextures(gl);
            frontColor = page.getColor(true);
            backColor = page.getColor(false);
            frontWidth = page.getTextureWidth(true);
            frontHeight = page.getTextureHeight(true);
            backWidth = page.getTextureWidth(false);
            backHeight = page.getTextureHeight(false);
        }

        vertices.position(0);
        texCoords.position(0);
        colors.position(0);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);

        for (int i = 0; i < polygonCount; i++) {
            boolean front = polygonUp[i] != leftSide;
            int textureId = front ? frontTextureId : backTextureId;

            // The picture (or white paper), shaded by the vertex colours.
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            if (textureId != 0) {
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
                gl.glMatrixMode(GL10.GL_TEXTURE);
                gl.glLoadIdentity();
                gl.glScalef(front ? frontWidth : backWidth, front ? frontHeight : backHeight, 1f);
                gl.glMatrixMode(GL10.GL_MODELVIEW);
            } else {
                gl.glDisable(GL10.GL_TEXTURE_2D);
            }
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, polygonStart[i], polygonSize[i]);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

            // The face's tint over it.
            int color = front ? frontColor : backColor;
            if (Color.alpha(color) > 0) {
                gl.glEnable(GL10.GL_BLEND);
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                gl.glColor4f(Color.red(color) / 255f, Color.green(color) / 255f,
                        Color.blue(color) / 255f, Color.alpha(color) / 255f);
                gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, polygonStart[i], polygonSize[i]);
                gl.glDisable(GL10.GL_BLEND);
            }
        }

        gl.glColor4f(1f, 1f, 1f, 1f);
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    // ── Textures ─────────────────────────────────────────────

    private void updateTextures(GL10 gl) {
        if (textureIds == null) {
            textureIds = new int[2];
            gl.glGenTextures(2, textureIds, 0);
            uploadedVersion = -1;
        }
        if (uploadedVersion == page.getTextureVersion()) {
            return;
        }
        Bitmap front = page.getTexture(true);
        Bitmap back = page.getTexture(false);
        frontTextureId = front != null ? upload(gl, textureIds[0], front) : 0;
        if (back == null) {
            backTextureId = 0;
        } else if (page.sharesTexture()) {
            backTextureId = frontTextureId;
        } else {
            backTextureId = upload(gl, textureIds[1], back);
        }
        uploadedVersion = page.getTextureVersion();
    }

    private static int upload(GL10 gl, int textureId, Bitmap bitmap) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        return textureId;
    }

    // ── Geometry ─────────────────────────────────────────────

    private void build(boolean curled) {
        polygonCount = 0;
        vertexCount = 0;
        vertices.clear();
        texCoords.clear();
        colors.clear();
        if (bounds.width() == 0 || bounds.height() == 0) {
            return;
        }
        float[] rectX = {bounds.left, bounds.right, bounds.right, bounds.left};
        float[] rectY = {bounds.top, bounds.top, bounds.bottom, bounds.bottom};
        if (!curled) {
            addPolygon(rectX, rectY, 4, 0);
            return;
        }

        double arc = Math.PI * radius;
        // The flat part.
        int n = clip(rectX, rectY, 4, 0, true, clipX1, clipY1);
        addPolygon(clipX1, clipY1, n, 0);
        // The strips around the cylinder, from the fold upwards.
        if (radius > 0) {
            for (int k = 1; k <= curlSplits; k++) {
                double low = -arc * k / curlSplits;
                double high = -arc * (k - 1) / curlSplits;
                n = clip(rectX, rectY, 4, low, true, clipX1, clipY1);
                n = clip(clipX1, clipY1, n, high, false, clipX2, clipY2);
                addPolygon(clipX2, clipY2, n, (k - 0.5) * Math.PI / curlSplits);
            }
        }
        // The part lying turned over on top.
        n = clip(rectX, rectY, 4, -arc, false, clipX1, clipY1);
        addPolygon(clipX1, clipY1, n, Math.PI);
    }

    /**
     * Signed distance of a flat-sheet point from the fold line, positive on the flat side.
     */
    private double distance(float x, float y) {
        return (x - curlX) * dirX + (y - curlY) * dirY;
    }

    /**
     * Keeps the part of the polygon whose distance is at least (keepAbove) or at most the limit.
     */
    private int clip(float[] inX, float[] inY, int count, double limit, boolean keepAbove,
                     float[] outX, float[] outY) {
        int out = 0;
        for (int i = 0; i < count; i++) {
            int j = (i + 1) % count;
            double di = distance(inX[i], inY[i]) - limit;
            double dj = distance(inX[j], inY[j]) - limit;
            boolean insideI = keepAbove ? di >= 0 : di <= 0;
            boolean insideJ = keepAbove ? dj >= 0 : dj <= 0;
            if (insideI) {
                outX[out] = inX[i];
                outY[out] = inY[i];
                out++;
            }
            if (insideI != insideJ) {
                double t = di / (di - dj);
                outX[out] = (float) (inX[i] + (inX[j] - inX[i]) * t);
                outY[out] = (float) (inY[i] + (inY[j] - inY[i]) * t);
                out++;
            }
        }
        return out;
    }

    /**
     * Adds a piece of the flat sheet, moved to where the curl puts it.
     *
     * @param angle how far round the cylinder the middle of the piece is (0 flat, PI turned over)
     */
    private void addPolygon(float[] xs, float[] ys, int count, double angle) {
        if (count < 3) {
            return;
        }
        polygonStart[polygonCount] = vertexCount;
        polygonSize[polygonCount] = count;
        polygonUp[polygonCount] = Math.cos(angle) >= 0;
        polygonCount++;

        double arc = Math.PI * radius;
        for (int i = 0; i < count; i++) {
            float x = xs[i];
            float y = ys[i];
            double s = -distance(x, y); // how far past the fold line
            double theta = 0;
            double shift = 0;
            if (s > 0) {
                if (s < arc) {
                    theta = s / radius;
                    shift = s - radius * Math.sin(theta);
                } else {
                    theta = Math.PI;
                    shift = 2 * s - arc;
                }
            }
            vertices.put((float) (x + dirX * shift));
            vertices.put((float) (y + dirY * shift));
            texCoords.put((x - bounds.left) / (bounds.right - bounds.left));
            texCoords.put((y - bounds.top) / (bounds.bottom - bounds.top));
            float shade = (float) (MIN_SHADE + (1 - MIN_SHADE) * Math.abs(Math.cos(theta)));
            colors.put(shade).put(shade).put(shade).put(1f);
            vertexCount++;
        }
    }

    private static FloatBuffer floatBuffer(int size) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(size * 4);
        buffer.order(ByteOrder.nativeOrder());
        return buffer.asFloatBuffer();
    }
}
