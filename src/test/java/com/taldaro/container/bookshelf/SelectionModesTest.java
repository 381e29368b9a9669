package com.taldaro.container.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taldaro.StoragePaths;
import com.taldaro.database.DownloadStore;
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
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.core.BusProvider;
import events.ReadingEvents;

/** The selection modes: choose books, then download, read in a row, move or delete them. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SelectionModesTest {

    @Before
    public void fresh() {
        BookshelfSteps.fresh();
    }

    @After
    public void close() {
        BookshelfSteps.close();
    }

    @Test
    public void theSelectedBooksAreDownloaded() {
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.waitForTitles(activity, "Counting Stars (sample)");

        BookshelfSteps.editOption(activity, "Download");
        assertEquals(BookshelfSteps.text(R.string.bookshelf_select_books_for_download), ShadowToast.getTextOfLatestToast());
        View row = BookshelfSteps.row(activity, "Counting Stars");
        row.performClick();
        App.idle();
        assertEquals(View.VISIBLE, BookshelfSteps.row(activity, "Counting Stars").findViewById(R.id.bookshelf_book_selected).getVisibility());

        BookshelfSteps.actionItem(activity, "Download");
        App.waitFor("the download handed on", () -> DownloadStore.getInstance(activity).findDownload("1005") != null
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());

        // The mode ends a second later.
        BookshelfSteps.later(1000);
        assertNull(BookshelfSteps.findText(activity.getWindow().getDecorView(), "Download"));
    }

    @Test
    public void theSelectedBooksAreReadInARow() {
        BookshelfSteps.login("learner01", "study-pass-1");
        BookshelfSteps.stored("1001", 4, "b");
        BookshelfSteps.stored("1002", 4, "r");
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.click(activity, R.id.nav_bookshelf_download);
        BookshelfSteps.waitForTitles(activity, "Sam's First Day", "The Lost Kite");

        BookshelfSteps.editOption(activity, "Read in a row");
        assertNull(BookshelfSteps.findText(activity.getWindow().getDecorView(), "Delete"));
        BookshelfSteps.row(activity, "Sam's First Day").performClick();
        BookshelfSteps.row(activity, "The Lost Kite").performClick();
        BookshelfSteps.actionItem(activity, "Read");
        assertEquals("1001", nextViewer(activity));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The viewer reports its close; a second later the next book opens.
        BusProvider.post(new ReadingEvents.BookIdEvent("1001"));
        BookshelfSteps.later(1000);
        assertEquals("1002", nextViewer(activity));

        // After the last one the screen may sleep again.
        BusProvider.post(new ReadingEvents.BookIdEvent("1002"));
        BookshelfSteps.later(1000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void theSelectedBooksMoveToAUserShelf() {
        BookshelfSteps.login("learner01", "study-pass-1");
        BookshelfSteps.stored("1001", 4, "b");
        BookshelfSteps.stored("1002", 4, "r");
        Activity activity = BookshelfSteps.start();
        DrawerSteps.addShelf(activity, "Favourites");
        BookshelfSteps.click(activity, R.id.nav_bookshelf_download);
        BookshelfSteps.waitForTitles(activity, "Sam's First Day", "The Lost Kite");

        BookshelfSteps.editOption(activity, "Move to shelf");
        BookshelfSteps.row(activity, "The Lost Kite").performClick();
        BookshelfSteps.actionItem(activity, "Move");
        DrawerSteps.shelfName(activity, "Favourites").performClick();
        BookshelfSteps.waitForTitles(activity, "The Lost Kite");
        assertEquals("Favourites", ((TextView) activity.findViewById(R.id.header_bookshelf_title)).getText().toString());
    }

    @Test
    public void theSelectedBooksAreDeletedWithTheirData() {
        BookshelfSteps.login("learner01", "study-pass-1");
        BookshelfSteps.stored("1001", 4, "b");
        BookshelfSteps.stored("1002", 4, "r");
        File folder = new File(StoragePaths.getBookFilePathById(App.context(), "1001"));
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.click(activity, R.id.nav_bookshelf_buy);
        BookshelfSteps.waitForTitles(activity, "Class Reader A1", "Old Harbour", "Rainy Day Words", "Sam's First Day", "The Lost Kite");

        // A long press starts choosing with that book.
        BookshelfSteps.row(activity, "Sam's First Day").performLongClick();
        BookshelfSteps.later(200);
        // A book not downloaded cannot be chosen here.
        BookshelfSteps.row(activity, "Old Harbour").performClick();
        assertEquals(BookshelfSteps.text(R.string.bookshelf_select_disable_book), ShadowToast.getTextOfLatestToast());
        BookshelfSteps.actionItem(activity, "Delete");
        AlertDialog dialog = BookshelfSteps.dialog(AlertDialog.class);
        assertEquals(BookshelfSteps.text(R.string.delete_books), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        App.waitFor("the book and its files deleted",
                () -> DownloadStore.getInstance(activity).findDownload("1001") == null && !folder.exists());
        App.waitFor("the cell offering the download again", () -> BookshelfSteps.row(activity, "Sam's First Day")
                .findViewById(R.id.bookshelf_download_cloud).getVisibility() == View.VISIBLE);
        assertTrue(DownloadStore.getInstance(activity).findDownload("1002") != null);
    }

    @Test
    public void aShelfTappedWhileChoosingWithoutMoveLeavesTheBooksDatabaseWorking() {
        BookshelfSteps.login("learner01", "study-pass-1");
        BookshelfSteps.stored("1001", 4, "b");
        Activity activity = BookshelfSteps.start();
        DrawerSteps.addShelf(activity, "Favourites");
        BookshelfSteps.click(activity, R.id.nav_bookshelf_download);
        BookshelfSteps.waitForTitles(activity, "Sam's First Day");

        BookshelfSteps.row(activity, "Sam's First Day").performLongClick();
        BookshelfSteps.later(200);
        DrawerSteps.shelfName(activity, "Favourites").performClick();
        BookshelfSteps.actionItem(activity, "Delete");
        BookshelfSteps.dialog(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.waitFor("the book deleted", () -> DownloadStore.getInstance(activity).findDownload("1001") == null);
    }

    private static String nextViewer(Activity activity) {
        App.waitFor("the viewer started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("bid");
    }
}
