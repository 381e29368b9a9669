package com.taldaro.viewer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.BookCopy;
import com.taldaro.testing.Shelf;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.main.slider.PageSpread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Which pages make a spread in landscape: a left-bound book pairs (0,1), (2,3)...; a right-bound one
 * shows page 0 alone and pairs (1,2), (3,4)... Pages are 0-based.
 */
@RunWith(AppTestRunner.class)
public class PageSpreadTest {

    @Test
    public void aLeftBoundBookPairsEvenAndOddPages() throws Exception {
        PageBitmapCache pages = spreads("left");
        assertArrayEquals(new int[]{2, 3, 4, 1}, stops(pages, 2));
        assertArrayEquals(new int[]{2, 3, 4, 1}, stops(pages, 3));
        assertArrayEquals(new int[]{0, 1, 2, -1}, stops(pages, 0));
        assertEquals(2, new PageSpread(false, false, 0).clampPage(2, 5));
        assertEquals(6, new PageSpread(false, false, 0).clampPage(1, 9));
    }

    @Test
    public void aRightBoundBookShowsItsFirstPageAlone() throws Exception {
        PageBitmapCache pages = spreads("right");
        assertArrayEquals(new int[]{-1, 0, 1, -2}, stops(pages, 0));
        assertArrayEquals(new int[]{1, 2, 3, 0}, stops(pages, 2));
        assertArrayEquals(new int[]{5, 6, 7, 4}, stops(pages, 5));
        assertEquals(3, new PageSpread(false, false, 0).clampPage(2, 5));
    }

    /** The book's spreads in landscape, for a copy of the sample book bound on the given side. */
    private static PageBitmapCache spreads(String side) throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        File book = BookCopy.of(shelf, "1001", side, content -> content.replace("firstPagePosition=\"left\"",
                "firstPagePosition=\"" + side + "\""));
        GlobalState.changeBook(shelf, book.getPath(), "1001");
        PageBitmapCache pages = PageBitmapCache.getInstance(shelf);
        pages.updateScreenSize(2);
        assertEquals(2, pages.getPagesPerView());
        return pages;
    }

    /** The spread's left and right page, the next spread's first page and the previous spread's last. */
    private static int[] stops(PageBitmapCache pages, int current) {
        pages.setCurrentPage(current);
        return new int[]{pages.getPrevStop(), pages.getNextStop(), pages.getNextPage(), pages.getPrevPage()};
    }
}
