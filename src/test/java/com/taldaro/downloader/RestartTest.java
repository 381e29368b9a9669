package com.taldaro.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.database.DownloadStore;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

import server.ReplacementServer;

@RunWith(com.taldaro.testing.AppTestRunner.class)
public class RestartTest {
    private ActivityController<Activity> screen;
    private ServiceController<DownloadService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void downloadsCaughtByARestartGetTheirStatusesAndAreRetriedFromTheirCells() throws Exception {
        Application app = (Application) App.context();
        Downloads.freshDevice(1L << 30, "1005", "1002");
        Downloads.serveSampleAs("1005", "1002");
        screen = App.start();
        RecyclerView shelf = screen.get().findViewById(R.id.bookshelf);
        Downloads.cell(shelf, "1005").performClick();
        Downloads.cell(shelf, "1002").performClick();
        Downloads.waitFor("both downloads stored", () -> Downloads.stored("1005") != null && Downloads.stored("1002") != null);

        // Where the killed process had got to: 1005 half downloaded, 1002 downloaded and unpacking.
        DownloadStore store = DownloadStore.getInstance(app);
        byte[] zip5 = new URL(ReplacementServer.baseUrl() + "books/1005.zip").openStream().readAllBytes();
        byte[] zip6 = new URL(ReplacementServer.baseUrl() + "books/1002.zip").openStream().readAllBytes();
        File root = app.getExternalFilesDir(null);
        new File(root, "1005").mkdirs();
        new File(root, "1002").mkdirs();
        Files.write(new File(root, "1005/1005.zip").toPath(), Arrays.copyOf(zip5, zip5.length / 2));
        store.updateStatus("1005", 3);
        Files.write(new File(root, "1002/1002.zip").toPath(), zip6);
        store.updateFileList("1002", new LinkedList<>(), zip6.length);
        store.updateStatus("1002", 9);

        Downloads.restart(screen);
        assertEquals(5, Downloads.stored("1005").status);
        assertEquals(10, Downloads.stored("1002").status);
        screen = App.start();
        shelf = screen.get().findViewById(R.id.bookshelf);
        assertEquals(R.drawable.ic_download_retry, Downloads.imageOf(Downloads.cell(shelf, "1005"), R.id.bookshelf_download_icon));
        assertEquals(R.drawable.ic_download_unzip, Downloads.imageOf(Downloads.cell(shelf, "1002"), R.id.bookshelf_download_icon));

        // A tap on each finishes it: 1002 is unpacked, 1005 fetched from where it stopped.
        Downloads.cell(shelf, "1002").performClick();
        service = Downloads.runService();
        Downloads.cell(shelf, "1005").performClick();
        Downloads.waitFor("both books complete", () -> Downloads.stored("1005").status == 4 && Downloads.stored("1002").status == 4);
        for (String bid : new String[] {"1005", "1002"}) {
            assertArrayEquals(Files.readAllBytes(Downloads.SAMPLE.resolve("info/content.xml")),
                    Files.readAllBytes(new File(root, bid + "/info/content.ipf").toPath()));
        }
    }
}
