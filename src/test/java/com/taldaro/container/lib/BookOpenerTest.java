package com.taldaro.container.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.taldaro.container.util.AppConfig;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Shelf;
import com.taldaro.viewer.BookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The gates a book passes from its shelf cell to the viewer. */
@RunWith(AppTestRunner.class)
public class BookOpenerTest {

    /** A rental is refused while the clock reads earlier than the server time the app last confirmed. */
    @Test
    public void aClockTurnedBackRefusesARental() {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        DownloadEntry rental = Shelf.entry(shelf, "1002");
        AppConfig.setValidTime(shelf, AppConfig.parseIsoDate(AppConfig.nowIsoUtc()) + 24 * 60 * 60 * 1000L);
        BookOpener.openBook(shelf, rental);
        App.idle();
        assertTrue(ShadowToast.showedToast(shelf.getString(R.string.manipulate_time)));
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    /** An expired rental: the server refuses it when online; offline the app knows it by its date. */
    @Test
    public void anExpiredRentalIsRefusedOnlineAndOffline() {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        DownloadEntry rental = Shelf.entry(shelf, "1004");
        BookOpener.openBook(shelf, rental);
        // The kiosk's own toast (its licence is refused on this host) may come between.
        App.waitFor("the server's answer", () -> ShadowToast.showedToast(shelf.getString(R.string.out_of_service)));
        assertNull(shadowOf(shelf).getNextStartedActivity());

        offline(shelf);
        ShadowToast.reset();
        BookOpener.openBook(shelf, rental);
        App.idle();
        assertTrue(ShadowToast.showedToast(shelf.getString(R.string.network_connection_error)));
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    /** A rental the server still allows passes its gates (here to the missing-folder message). */
    @Test
    public void aValidRentalPassesTheServersCheck() {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        DownloadEntry rental = Shelf.entry(shelf, "1002");
        BookOpener.openBook(shelf, rental);
        App.waitFor("the server's answer", () -> ShadowToast.showedToast(shelf.getString(R.string.not_found_directory)));
    }

    /** Offline, a device the server refused earlier may not open a bought book. */
    @Test
    public void offlineARefusedDeviceOpensNothing() {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        AppConfig.setAvailable(shelf, false);
        offline(shelf);
        Shelf.tap(shelf, "1001");
        assertTrue(ShadowToast.showedToast(shelf.getString(R.string.unregistered_device)));
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    /** A picked book (keep reading) opens only while the book service is available: signed in, device not refused. */
    @Test
    public void aPickedBookOpensOnlyWhileTheServiceIsAvailable() {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        DownloadEntry book = DownloadStore.getInstance(shelf).findDownload("1001");
        AppConfig.setAvailable(shelf, false);
        BookOpener.refreshBookStatus(shelf, book);
        App.idleFor(1000);
        assertNull(shadowOf(shelf).getNextStartedActivity());

        AppConfig.setAvailable(shelf, true);
        BookOpener.refreshBookStatus(shelf, book);
        App.waitFor("the viewer", () -> shadowOf(shelf).peekNextStartedActivity() != null);
        assertEquals(BookActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
    }

    /** With little free space the learner is told first; the book opens, once, when the message is read. */
    @Test
    public void littleFreeSpaceIsToldBeforeTheBookOpens() {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 40_000, 10_000, 10_000);
        Shelf.tap(shelf, "1001");
        App.waitFor("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(shelf.getString(R.string.not_enough_space_for_lms),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(shelf).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        Intent viewer = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("1001", viewer.getStringExtra("bid"));
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    private static void offline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
