package com.taldaro.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import java.io.File;
import java.nio.file.Files;

import server.ReplacementServer;

@RunWith(com.taldaro.testing.AppTestRunner.class)
public class PauseAndRetryTest {
    private ActivityController<Activity> screen;
    private ServiceController<DownloadService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void aFailedDownloadIsRetriedAndARunningOnePausedAndResumedFromItsCell() throws Exception {
        Application app = (Application) App.context();
        Downloads.freshDevice(1L << 30, "1005");
        screen = App.start();
        RecyclerView shelf = screen.get().findViewById(R.id.bookshelf);
        File zip = new File(app.getExternalFilesDir(null), "1005/1005.zip");

        // The server has no file for the book yet: the download fails and the cell offers a retry.
        Downloads.cell(shelf, "1005").performClick();
        service = Downloads.runService();
        Downloads.waitFor("the failed download to end", () -> shadowOf(service).isForegroundStopped());
        assertEquals(5, Downloads.stored("1005").status);
        assertEquals(R.drawable.ic_download_retry, Downloads.imageOf(Downloads.cell(shelf, "1005"), R.id.bookshelf_download_icon));

        // Retry, over a slow network; a tap on the running download pauses it with part of the file.
        Downloads.serveSampleAs("1005");
        ReplacementServer.setFileRate(32 * 1024);
        Downloads.cell(shelf, "1005").performClick();
        Downloads.waitFor("part of the book, shown in the cell", () -> zip.length() > 0
                && Downloads.imageOf(Downloads.cell(shelf, "1005"), R.id.bookshelf_download_icon) == R.drawable.ic_download_inprogress);
        Downloads.cell(shelf, "1005").performClick();
        Downloads.waitFor("the paused download to end", () -> shadowOf(service).isForegroundStopped());
        long part = zip.length();
        assertTrue(part > 0 && part < Downloads.servedSize("books/1005.zip"));
        assertEquals(6, Downloads.stored("1005").status);
        assertEquals(R.drawable.ic_download_stop, Downloads.imageOf(Downloads.cell(shelf, "1005"), R.id.bookshelf_download_icon));

        // Another tap resumes it to a complete book.
        ReplacementServer.setFileRate(0);
        Downloads.cell(shelf, "1005").performClick();
        Downloads.waitForStatus("1005", 4);
        assertArrayEquals(Files.readAllBytes(Downloads.SAMPLE.resolve("info/content.xml")),
                Files.readAllBytes(new File(app.getExternalFilesDir(null), "1005/info/content.ipf").toPath()));
    }

    private static org.robolectric.shadows.ShadowService shadowOf(ServiceController<DownloadService> service) {
        return org.robolectric.Shadows.shadowOf(service.get());
    }
}
