package com.taldaro.container.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.taldaro.database.DownloadStore;
import com.taldaro.database.PurchaseDb;
import com.taldaro.downloader.DownloadService;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.viewer.BookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A tap on a book acts by the book's status. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class BookTapTest {

    @Before
    public void fresh() {
        BookshelfSteps.fresh();
    }

    @After
    public void close() {
        BookshelfSteps.close();
    }

    @Test
    public void tappingABookNotDownloadedHandsItsDownloadToTheApp() {
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.waitForTitles(activity, "Counting Stars (sample)");

        BookshelfSteps.row(activity, "Counting Stars").performClick();
        App.waitFor("the download handed on", () -> DownloadStore.getInstance(activity).findDownload("1005") != null
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, DownloadStore.getInstance(activity).findDownload("1005").status);
        App.waitFor("the cell showing the download", () -> BookshelfSteps.row(activity, "Counting Stars")
                .findViewById(R.id.bookshelf_download_wrapper).getVisibility() == View.VISIBLE);
    }

    /** A bought book is downloaded for the signed-in member who owns it. */
    @Test
    public void tappingABoughtBookHandsItsDownloadToTheAppForItsMember() {
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.login("learner01", "study-pass-1");
        BookshelfSteps.click(activity, R.id.nav_bookshelf_buy);
        BookshelfSteps.waitForTitles(activity, "Class Reader A1", "Old Harbour", "Rainy Day Words", "Sam's First Day", "The Lost Kite");

        BookshelfSteps.row(activity, "Sam's First Day").performClick();
        App.waitFor("the download handed on", () -> DownloadStore.getInstance(activity).findDownload("1001") != null
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals("b", PurchaseDb.getInstance(activity).getPurchaseType("1001"));
    }

    @Test
    public void theStatusDecidesWhatATapDoes() {
        BookshelfSteps.stored("1001", 2, "b");
        BookshelfSteps.stored("1002", 5, "r");
        BookshelfSteps.stored("1004", 11, "r");
        BookshelfSteps.stored("1005", 4, "sample");
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.click(activity, R.id.nav_bookshelf_download);
        BookshelfSteps.waitForTitles(activity, "Counting Stars (sample)", "Rainy Day Words", "Sam's First Day", "The Lost Kite");

        // Waiting: the tap stops it, and it can be tried again.
        BookshelfSteps.row(activity, "Sam's First Day").performClick();
        App.idle();
        assertEquals(5, DownloadStore.getInstance(activity).findDownload("1001").status);

        // Failed: the tap tries again, through the download service.
        BookshelfSteps.row(activity, "The Lost Kite").performClick();
        App.idle();
        assertEquals(DownloadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Expired: only a message.
        BookshelfSteps.row(activity, "Rainy Day Words").performClick();
        assertEquals(BookshelfSteps.text(R.string.alert_book_expired), ShadowToast.getTextOfLatestToast());

        // Downloaded: the book opener hands the book to the viewer.
        BookshelfSteps.row(activity, "Counting Stars").performClick();
        App.idle();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("1005", viewer.getStringExtra("bid"));
    }
}
