package com.taldaro.viewer.view.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldaro.AppResources;
import com.taldaro.database.DrawingDao;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.GlHost;
import com.taldaro.testing.Pages;
import com.taldaro.testing.Shelf;
import com.taldaro.testing.Touches;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.R;
import com.taldaro.viewer.main.curl.CurlView;
import com.taldaro.viewer.pen.CanvasStorage;
import com.taldaro.viewer.pen.PenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** Drawing on a page with the pen toolbar: tools, undo and redo, saving, the question, minimising. */
@RunWith(AppTestRunner.class)
public class PenToolbarTest {

    @Test
    public void thePaletteMarkerEraserAndThicknessesDrawAsPicked() {
        BookActivity book = Pages.openSampleBook();
        book.findViewById(R.id.drawing_button).performClick();
        App.idleFor(1000);
        PenView pen = pen(book);
        int page = pixel(book, pen, 160, 150);

        pick(book, R.id.drawing_pen_color, R.id.pen_palette_color_3);
        book.findViewById(R.id.drawing_thickness_thick).performClick();
        stroke(book, pen, 40, 150, 280, 150);
        pick(book, R.id.drawing_marker_color, R.id.color_swatch_default);
        book.findViewById(R.id.drawing_thickness_thin).performClick();
        stroke(book, pen, 40, 250, 280, 250);
        book.findViewById(R.id.drawing_eraser).performClick();
        book.findViewById(R.id.drawing_thickness_medium).performClick();
        stroke(book, pen, 160, 100, 160, 300);

        List<CanvasStorage.LineInfo> lines = pen.getObjectInfos();
        assertEquals(3, lines.size());
        assertEquals(0xF2FF0000, lines.get(0).color);
        assertEquals(25f, lines.get(0).width, 0);
        assertEquals(0x66FF0000, lines.get(1).color);
        assertEquals(5f, lines.get(1).width, 0);
        assertEquals(1, lines.get(2).xfermode);
        assertEquals(13f, lines.get(2).width, 0);
        int pen1 = pixel(book, pen, 100, 150);
        assertTrue(Integer.toHexString(pen1), Color.red(pen1) > 240 && Color.green(pen1) < 40);
        int marker = pixel(book, pen, 100, 250);
        assertTrue(Integer.toHexString(marker), Color.green(marker) > 80 && Color.green(marker) < 160);
        assertEquals(page, pixel(book, pen, 160, 150));
    }

    @Test
    public void undoTakesBackTheLastStrokeAndRedoPutsItBack() {
        BookActivity book = Pages.openSampleBook();
        book.findViewById(R.id.drawing_button).performClick();
        App.idleFor(1000);
        PenView pen = pen(book);
        int page = pixel(book, pen, 100, 250);
        stroke(book, pen, 40, 150, 280, 150);
        stroke(book, pen, 40, 250, 280, 250);
        int drawn = pixel(book, pen, 100, 250);

        book.findViewById(R.id.drawing_undo).performClick();
        assertEquals(1, pen.getObjectInfos().size());
        assertEquals(page, pixel(book, pen, 100, 250));
        book.findViewById(R.id.drawing_redo).performClick();
        assertEquals(2, pen.getObjectInfos().size());
        assertEquals(drawn, pixel(book, pen, 100, 250));
    }

    @Test
    public void savingKeepsTheStrokesAndAPreviewAndThePageShowsThemAgain() {
        BookActivity book = Pages.openSampleBook();
        book.findViewById(R.id.drawing_button).performClick();
        App.idleFor(1000);
        PenView pen = pen(book);
        stroke(book, pen, 40, 250, 280, 250);
        int drawn = pixel(book, pen, 100, 250);
        book.findViewById(R.id.drawing_save).performClick();
        File strokes = new File(GlobalState.getPageNotesDir(), "0.png");
        File preview = new File(GlobalState.getPageNotesDir(), "preview_0.png");
        assertTrue(strokes.exists());
        assertTrue(DrawingDao.getInstance(book).hasPage("1001", 0));
        Bitmap picture = BitmapFactory.decodeFile(preview.getPath());
        assertEquals(drawn, picture.getPixel(100, 250) | 0xFF000000, 0x0F0F0F);
        closePen(book);

        Pages.jump(book, 4);
        Pages.jump(book, 1);
        PenView shown = pen(book);
        assertNotSame(pen, shown);
        assertEquals(1, shown.getObjectInfos().size());
        assertEquals(drawn, pixel(book, shown, 100, 250));

        book.findViewById(R.id.drawing_button).performClick();
        App.idleFor(1000);
        book.findViewById(R.id.drawing_undo).performClick();
        closePen(book);
        assertFalse(strokes.exists());
        assertFalse(preview.exists());
        assertFalse(DrawingDao.getInstance(book).hasPage("1001", 0));
    }

    @Test
    public void inPageCurlTheSavedDrawingIsPartOfThePagePicture() throws ReflectiveOperationException {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        shelf.findViewById(com.taldaro.eplis.R.id.nav_setting_page_curl).performClick();
        BookActivity book = Shelf.<BookActivity>read(shelf, "1001").get();
        CurlView curl = book.findViewById(com.taldaro.R.id.curl_view);
        GlHost.surface(curl);
        GlHost.frames(curl, 50);
        book.findViewById(R.id.drawing_button).performClick();
        App.idleFor(1000);
        ViewGroup penContainer = book.findViewById(com.taldaro.R.id.pen_container);
        PenView pen = (PenView) penContainer.getChildAt(0);
        book.findViewById(R.id.drawing_thickness_thick).performClick();
        stroke(book, pen, 40, 250, 280, 250);
        float[] drawn = Pages.at(pen, 100, 250);
        closePen(book);

        Field texture = curl.getCurrentPage().getClass().getDeclaredField("frontTexture");
        texture.setAccessible(true);
        int shown = ((Bitmap) texture.get(curl.getCurrentPage())).getPixel((int) drawn[0], (int) drawn[1]);
        assertTrue(Integer.toHexString(shown), Color.blue(shown) > 200 && Color.red(shown) < 60);
    }

    @Test
    public void clearingTheDrawingAsksFirst() {
        BookActivity book = Pages.openSampleBook();
        book.findViewById(R.id.drawing_button).performClick();
        App.idleFor(1000);
        PenView pen = pen(book);
        stroke(book, pen, 40, 250, 280, 250);

        book.findViewById(R.id.drawing_exit).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Discard the drawing on this page?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertEquals(1, pen.getObjectInfos().size());
        book.findViewById(R.id.drawing_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(0, pen.getObjectInfos().size());
    }

    @Test
    public void theToolbarMinimisesToAHandleShowingTheToolAndComesBack() {
        BookActivity book = Pages.openSampleBook();
        book.findViewById(R.id.drawing_button).performClick();
        App.idleFor(1000);
        View toolbar = book.findViewById(R.id.drawing_view);
        View handle = book.findViewById(R.id.drawing_minimize_view);
        book.findViewById(R.id.drawing_close).performClick();
        App.idleFor(1000);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, handle.getVisibility());
        ColorDrawable tool = (ColorDrawable) book.findViewById(R.id.drawing_minimize_icon).getBackground();
        assertEquals(PaletteStore.COLOR_BLUE, tool.getColor());
        stroke(book, pen(book), 40, 250, 280, 250);
        assertEquals(1, pen(book).getObjectInfos().size());

        book.findViewById(R.id.drawing_minimize_handle).performClick();
        App.idleFor(1000);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.GONE, handle.getVisibility());
    }

    /** Opens a palette of the toolbar and taps a swatch; the toolbar hides to its handle, tapped to restore it. */
    private static void pick(BookActivity book, int palette, int swatch) {
        book.findViewById(palette).performClick();
        PopupWindow popup = shadowOf(book.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(swatch).performClick();
        App.idleFor(1000);
        book.findViewById(R.id.drawing_minimize_handle).performClick();
        App.idleFor(1000);
    }

    /** Closes the pen with a second tap on its toolbar button and waits until the drawing is saved. */
    private static void closePen(BookActivity book) {
        book.findViewById(R.id.drawing_button).performClick();
        book.findViewById(R.id.drawing_button).performClick();
        App.waitWithClock("the pen toolbar to close",
                () -> book.findViewById(R.id.drawing_view).getVisibility() == View.GONE);
    }

    /** One finger from (x1, y1) to (x2, y2) on the pen's page, after a frame has drawn the screen. */
    private static void stroke(BookActivity book, PenView pen, float x1, float y1, float x2, float y2) {
        App.frame(book);
        float[] from = Pages.at(pen, x1, y1);
        float[] to = Pages.at(pen, x2, y2);
        Touches.drag(book, from[0], from[1], to[0], to[1], 3);
    }

    /** The screen's colour at a point of the pen's page, in a frame drawn now. */
    private static int pixel(BookActivity book, PenView pen, float x, float y) {
        float[] at = Pages.at(pen, x, y);
        return App.frame(book).getPixel((int) at[0], (int) at[1]);
    }

    private static PenView pen(BookActivity book) {
        ViewGroup frame = Pages.shown(book).findViewById(AppResources.IdRes.SINGLE_FRAME);
        return (PenView) frame.getChildAt(0);
    }
}
