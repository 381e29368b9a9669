package com.taldaro.container.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.taldaro.container.data.Book;
import com.taldaro.container.rest.request.content.UsableBookDownload;
import com.taldaro.container.util.AppConfig;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The server's verdicts on a download: device limit, book out of service, no right to the book. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ServerVerdictsTest {

    @Before
    public void fresh() {
        BookshelfSteps.fresh();
        // learner01 may use two devices; two others are in use already.
        BookshelfSteps.device("other-device-1");
        BookshelfSteps.login("learner01", "study-pass-1");
        BookshelfSteps.device("other-device-2");
        BookshelfSteps.login("learner01", "study-pass-1");
        BookshelfSteps.device("shelf-device-1");
        BookshelfSteps.login("learner01", "study-pass-1");
    }

    @After
    public void close() {
        BookshelfSteps.close();
    }

    @Test
    public void aDownloadOnADeviceOverTheLimitLeadsToTheDevicePage() {
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.waitForTitles(activity, "Counting Stars (sample)");
        BookshelfSteps.row(activity, "Counting Stars").performClick();
        waitForLimitDialog();
    }

    @Test
    public void verdictsOnTheBooksOfTheUsableCheck() {
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.waitForTitles(activity, "Counting Stars (sample)");
        String outOfService = BookshelfSteps.text(R.string.out_of_service);

        check(activity, "1006");   // out of service (400)
        App.waitFor("the out-of-service message", () -> outOfService.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        check(activity, "1004");   // the order has expired (999)
        App.waitFor("the account's error", () -> outOfService.equals(ShadowToast.getTextOfLatestToast()));

        check(activity, "1002");   // owned, but this device is over the limit (600)
        waitForLimitDialog();
        assertFalse(AppConfig.isAvailable(activity));
    }

    /** The usable check the download runs for the chosen books, here for one book. */
    private static void check(Activity activity, String bid) {
        Book book = new Book();
        book.bid = bid;
        new UsableBookDownload(activity, Collections.singletonList(book)).execute();
    }

    private static void waitForLimitDialog() {
        String limit = BookshelfSteps.text(R.string.exceed_available_count);
        App.waitFor("the device-limit dialog", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && limit.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }
}
