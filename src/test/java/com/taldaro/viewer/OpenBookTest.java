package com.taldaro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.util.AppConfig;
import com.taldaro.database.DownloadStore;
import com.taldaro.database.LastPageStore;
import com.taldaro.database.ProgressStore;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Shelf;
import com.taldaro.testing.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import server.ReplacementServer;

/** A downloaded book opens from its shelf cell at the page the learner left it on. */
@RunWith(AppTestRunner.class)
public class OpenBookTest {

    @Test
    public void opensAtTheLastPageAndLeavingSavesPlaceTimeAndProgress() {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        ActivityController<BookActivity> first = Shelf.read(shelf, "1001");
        BookActivity book = first.get();
        assertEquals("1", Pages.label(book));

        Pages.jump(book, 5);
        assertEquals("5", Pages.label(book));

        long before = System.currentTimeMillis();
        book.findViewById(R.id.close_button).performClick();
        assertTrue(book.isFinishing());
        first.pause().stop().destroy();
        assertEquals(4, LastPageStore.getInstance(book).getLastPage("1001"));
        assertTrue(DownloadStore.getInstance(book).findDownload("1001").lastRead >= before);
        assertEquals(571, ProgressStore.getInstance(book).getProgress("1001"));

        BookActivity again = Shelf.<BookActivity>read(shelf, "1001").get();
        assertEquals("5", Pages.label(again));
    }

    /**
     * The learner took this device off the account and two others took its places: the server's
     * device check refuses it, the shelf says so, and the book does not open.
     */
    @Test
    public void aDeviceTheServerRefusesGetsItsMessageAndNoBook() throws IOException {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        try {
            account(AppConfig.APP_DEVICE_URL + "?remove=" + RequestHelper.getDeviceId(shelf));
            account(AppConfig.DEVICE_INFO_URL + "?salestype=b&devid=tablet-2&devmn=Tablet");
            account(AppConfig.DEVICE_INFO_URL + "?salestype=b&devid=phone-3&devmn=Phone");

            Shelf.tap(shelf, "1001");
            App.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(shelf.getString(com.taldaro.eplis.R.string.exceed_available_count),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertNull(shadowOf(shelf).getNextStartedActivity());
            assertFalse(AppConfig.isAvailable(shelf));
        } finally {
            ReplacementServer.reset();
        }
    }

    /** A request of the learner's account from elsewhere (the account page, another device). */
    private static void account(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty(AppConfig.MEMBER_NO_PARAM, "10001");
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().readAllBytes();
        connection.disconnect();
    }
}
