package com.taldaro.testing;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the GPU's part for a GLSurfaceView under Robolectric, which gives it no surface and so never
 * calls its renderer: the renderer is given the surface's size once, then frames, with a GL that
 * draws nothing.
 */
public final class GlHost {
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GlHost.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> null);

    private GlHost() {
    }

    /** Tells the view's renderer that its surface was created with the view's size. */
    public static void surface(GLSurfaceView view) {
        GLSurfaceView.Renderer renderer = renderer(view);
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
    }

    /** Draws frames for the given time, as the display does about every 16 ms, then runs the main looper. */
    public static void frames(GLSurfaceView view, long millis) {
        GLSurfaceView.Renderer renderer = renderer(view);
        long end = System.currentTimeMillis() + millis;
        do {
            renderer.onDrawFrame(GL);
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        renderer.onDrawFrame(GL);
        App.idle();
    }

    private static GLSurfaceView.Renderer renderer(GLSurfaceView view) {
        try {
            Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
            field.setAccessible(true);
            return (GLSurfaceView.Renderer) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
