package com.taldaro.downloader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.eplis.R;
import com.taldaro.testing.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.ReplacementServer;

@RunWith(com.taldaro.testing.AppTestRunner.class)
public class NoSpaceTest {
    private ActivityController<Activity> screen;
    private ServiceController<DownloadService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void aBookWithoutRoomGivesTheMessageAndTheUnfinishedDownloadsGo() throws Exception {
        Application app = (Application) App.context();
        Downloads.freshDevice(1L << 30, "1005", "1002");
        Downloads.serveSampleAs("1005", "1002");
        screen = App.start();
        RecyclerView shelf = screen.get().findViewById(R.id.bookshelf);

        // An unfinished download: 1005 paused half way.
        ReplacementServer.setFileRate(32 * 1024);
        File book = new File(app.getExternalFilesDir(null), "1005");
        Downloads.cell(shelf, "1005").performClick();
        service = Downloads.runService();
        Downloads.waitFor("part of the book, shown in the cell", () -> new File(book, "1005.zip").length() > 0
                && Downloads.imageOf(Downloads.cell(shelf, "1005"), R.id.bookshelf_download_icon) == R.drawable.ic_download_inprogress);
        Downloads.cell(shelf, "1005").performClick();
        Downloads.waitFor("the paused download to end", () -> org.robolectric.Shadows.shadowOf(service.get()).isForegroundStopped());

        // Too little room for 1002: the message, and 1005's rows and files are removed.
        Downloads.freeSpace(64 * 1024);
        Downloads.cell(shelf, "1002").performClick();
        Downloads.waitFor("the unfinished download removed", () -> Downloads.stored("1005") == null && !book.exists());
        String text = app.getString(R.string.download_no_space);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog ->
                dialog.isShowing() && App.describe(dialog.getWindow().getDecorView()).contains(text)));
        assertNull(Downloads.stored("1002"));
        assertFalse(new File(app.getExternalFilesDir(null), "1002").exists());
    }
}
