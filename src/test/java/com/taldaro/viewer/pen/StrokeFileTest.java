package com.taldaro.viewer.pen;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.viewer.ViewScale;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The strokes file of a page: written in book pixels, read back in view pixels, old files too. */
@RunWith(AppTestRunner.class)
public class StrokeFileTest {

    @Test
    public void strokesAreWrittenInBookPixelsAndReadBackOnTheView() throws Exception {
        ViewScale.mScale = 2f;
        PenView pen = drawnPen(10, 20, 30, 40, 50, 60);
        File file = File.createTempFile("strokes", ".png");
        pen.load(file.getPath());

        List<CanvasStorage.LineInfo> written;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            written = (List<CanvasStorage.LineInfo>) in.readObject();
        }
        assertEquals(20f, written.get(0).pathpoints.get(0).x, 0);
        assertEquals(120f, written.get(0).pathpoints.get(2).y, 0);
        assertEquals(10f, pen.getObjectInfos().get(0).pathpoints.get(0).x, 0);

        PenView shown = new PenView(App.context());
        shown.save(file.getPath());
        CanvasStorage.LineInfo line = shown.getObjectInfos().get(0);
        assertEquals(pen.getObjectInfos().get(0).color, line.color);
        assertEquals(pen.getObjectInfos().get(0).width, line.width);
        assertEquals(points(pen.getObjectInfos().get(0)), points(line));
    }

    @Test
    public void aDrawingSavedUnderTheFormerClassNamesLoads() throws Exception {
        ViewScale.mScale = 1f;
        PenView pen = drawnPen(10, 20, 30, 40, 50, 60);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(pen.getObjectInfos());
        }
        byte[] old = rename(rename(bytes.toByteArray(), "com.taldaro.viewer.pen.CanvasStorage$LineInfo",
                "com.taldaro.viewer.pen.FingerPaintView$LineInfo"), "com.taldaro.viewer.pen.CanvasStorage$PathPoint",
                "com.taldaro.viewer.pen.FingerPaintView$PathPoint");
        File file = File.createTempFile("old", ".png");
        Files.write(file.toPath(), old);

        ArrayList<CanvasStorage.LineInfo> loaded = CanvasStorage.loadDrawing(file.getPath(), false);
        assertEquals(points(pen.getObjectInfos().get(0)), points(loaded.get(0)));
    }

    /** A pen view on which one finger went down at (x1, y1), moved through the other points and up. */
    private static PenView drawnPen(float x1, float y1, float... moves) {
        PenView pen = new PenView(App.context());
        pen.setViewEnabled(true);
        pen.layout(0, 0, 200, 200);
        pen.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        long down = SystemClock.uptimeMillis();
        touch(pen, down, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 0; i < moves.length; i += 2) {
            touch(pen, down, MotionEvent.ACTION_MOVE, moves[i], moves[i + 1]);
        }
        touch(pen, down, MotionEvent.ACTION_UP, moves[moves.length - 2], moves[moves.length - 1]);
        return pen;
    }

    private static void touch(PenView pen, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        pen.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String points(CanvasStorage.LineInfo line) {
        StringBuilder out = new StringBuilder();
        for (CanvasStorage.PathPoint point : line.pathpoints) {
            out.append(point.type).append(':').append(point.x).append(',').append(point.y).append(' ');
        }
        return out.toString();
    }

    /** The serialized stream with one class name (a length-prefixed UTF string) replaced by another. */
    private static byte[] rename(byte[] stream, String from, String to) {
        byte[] a = utf(from);
        byte[] b = utf(to);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < stream.length; i++) {
            if (i + a.length <= stream.length && java.util.Arrays.equals(a, 0, a.length, stream, i, i + a.length)) {
                out.write(b, 0, b.length);
                i += a.length - 1;
            } else {
                out.write(stream[i]);
            }
        }
        return out.toByteArray();
    }

    private static byte[] utf(String name) {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        byte[] prefixed = new byte[text.length + 2];
        prefixed[0] = (byte) (text.length >> 8);
        prefixed[1] = (byte) text.length;
        System.arraycopy(text, 0, prefixed, 2, text.length);
        return prefixed;
    }
}
