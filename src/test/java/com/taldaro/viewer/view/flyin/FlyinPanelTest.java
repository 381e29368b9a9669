package com.taldaro.viewer.view.flyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.BookLinks;
import com.taldaro.testing.Touches;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;
import com.taldaro.viewer.util.ResourceLoader;
import com.taldaro.viewer.view.PinchZoomView;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Fly-in panels over the page: the pictures of an image link and the answer sheet of a quiz page. */
@RunWith(AppTestRunner.class)
public class FlyinPanelTest {

    /** The page the panel's pager shows. */
    private static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + pager.getCurrentItem() + " in the pager");
    }

    /** The picture the panel shows, once loaded. */
    private static BitmapDrawable picture(ViewPager pager) {
        ImageView image = shown(pager).findViewById(R.id.flyin_image);
        App.waitFor("the picture", () -> image.getDrawable() != null);
        return (BitmapDrawable) image.getDrawable();
    }

    @Test
    public void anImageLinkShowsItsPicturesOneByOneWithIndicatorsAndZoom() {
        BookActivity book = BookLinks.open(2).get();
        BookLinks.link(book, 2, "image", 0).performClick();
        App.idleFor(500);
        View panel = book.findViewById(R.id.flyin_image_panel);
        ViewPager pager = panel.findViewById(R.id.flyin_pager);
        assertEquals(3, pager.getAdapter().getCount());
        RadioGroup indicators = panel.findViewById(R.id.flyin_indicators);
        assertEquals(3, indicators.getChildCount());
        assertTrue(((RadioButton) indicators.getChildAt(0)).isChecked());
        assertEquals(160, picture(pager).getBitmap().getWidth());

        Touches.drag(pager, pager.getWidth() * .9f, pager.getHeight() / 2f, pager.getWidth() * .1f, pager.getHeight() / 2f, 10);
        App.idleFor(1000);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) indicators.getChildAt(1)).isChecked());

        assertEquals(160, picture(pager).getBitmap().getWidth());
        PinchZoomView zoom = shown(pager).findViewById(R.id.flyin_zoom);
        Touches.doubleTap(zoom, zoom.getWidth() / 2f, zoom.getHeight() / 2f);
        App.idleFor(500);
        assertTrue(zoom.getCurrentScale() > 1);

        panel.findViewById(R.id.flyin_close).performClick();
        App.idleFor(500);
        assertNull(book.findViewById(R.id.flyin_image_panel));
        assertEquals(View.GONE, book.findViewById(R.id.flyin_layer).getVisibility());
    }

    /** Page 6's answer sheet is page 7 of the book (answerpage Index 7). */
    @Test
    public void theAnswerSheetOfAPageShowsItsAnswerPage() {
        BookActivity book = BookLinks.open(6).get();
        book.findViewById(R.id.answer_page_button).performClick();
        App.idleFor(500);
        View panel = book.findViewById(R.id.flyin_sheet_panel);
        ViewPager pager = panel.findViewById(R.id.flyin_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, panel.findViewById(R.id.flyin_indicators).getVisibility());
        assertTrue(picture(pager).getBitmap().sameAs(ResourceLoader.decodeImage(6)));
    }
}
