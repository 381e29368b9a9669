package com.taldaro.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.container.ContainerActivity;
import com.taldaro.container.bookshelf.view.ProgressWheel;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import server.ReplacementServer;

@RunWith(com.taldaro.testing.AppTestRunner.class)
public class ShelfDownloadTest {
    private ActivityController<Activity> screen;
    private ServiceController<DownloadService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void aFreeSampleDownloadsFromItsCellWithProgressAndANotification() throws Exception {
        Application app = (Application) App.context();
        Downloads.freshDevice(1L << 30, "1005");
        Downloads.serveSampleAs("1005");
        ReplacementServer.setFileRate(64 * 1024);
        screen = App.start();
        RecyclerView shelf = screen.get().findViewById(R.id.bookshelf);

        Downloads.cell(shelf, "1005").performClick();
        service = Downloads.runService();

        // While the bytes come in: the cell's ring fills, a notification shows the progress, and the
        // service runs in the foreground.
        Downloads.waitFor("progress in the cell", () ->
                ((ProgressWheel) Downloads.cell(shelf, "1005").findViewById(R.id.bookshelf_download_progress)).getProgress() > 0);
        assertEquals(R.drawable.ic_download_inprogress, Downloads.imageOf(Downloads.cell(shelf, "1005"), R.id.bookshelf_download_icon));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(notifications).getNotification("1005".hashCode());
        assertTrue(shadowOf(progress).getContentText().toString().startsWith("Downloading"));
        assertEquals(1000, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        Downloads.waitFor("the book complete and the service idle", () ->
                Downloads.stored("1005").status == 4 && shadowOf(service.get()).isForegroundStopped());
        Downloads.waitFor("the download-done report", () -> !ReplacementServer.reports("download_done").isEmpty());

        // The book is on disk as the format wants it, the zip gone.
        File book = new File(app.getExternalFilesDir(null), "1005");
        assertArrayEquals(Files.readAllBytes(Downloads.SAMPLE.resolve("info/content.xml")),
                Files.readAllBytes(new File(book, "info/content.ipf").toPath()));
        byte[] page = Files.readAllBytes(new File(book, "img/0001.ipf").toPath());
        assertEquals("iportfolio", new String(page, 0, 10, StandardCharsets.US_ASCII));
        assertArrayEquals(Files.readAllBytes(Downloads.SAMPLE.resolve("img/0001.jpg")), Arrays.copyOfRange(page, 10, page.length));
        assertTrue(new File(book, "resource/p1_read.apf").isFile());
        assertTrue(new File(book, "resource/p2_clip.vpf").isFile());
        assertFalse(new File(book, "1005.zip").exists());

        // The cell went through the unzip state (its icon stays) to a downloaded book; the server has
        // the report.
        assertEquals(R.drawable.ic_download_unzip, Downloads.imageOf(Downloads.cell(shelf, "1005"), R.id.bookshelf_download_icon));
        assertEquals(View.GONE, Downloads.cell(shelf, "1005").findViewById(R.id.bookshelf_download_wrapper).getVisibility());
        assertEquals("1005", ReplacementServer.reports("download_done").get(0).get("bid"));

        // The service has left the foreground; the completion notification stays, and its tap opens
        // the main screen.
        Notification done = shadowOf(notifications).getNotification("1005".hashCode());
        assertEquals("Download : Complete", shadowOf(done).getContentText().toString());
        done.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1005", opened.getStringExtra("bid"));
    }
}
