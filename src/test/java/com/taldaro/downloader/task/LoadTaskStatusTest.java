package com.taldaro.downloader.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;

import app.core.BusProvider;
import app.core.ModelHolders.RecordHolders.RecordWrapper;

import com.squareup.otto.Subscribe;
import com.taldaro.R;
import com.taldaro.database.DownloadStore;
import com.taldaro.downloader.Downloads;
import com.taldaro.testing.App;
import com.taldaro.viewer.util.BookParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.ReplacementServer;

@RunWith(com.taldaro.testing.AppTestRunner.class)
public class LoadTaskStatusTest {
    /** The downloads a load task hands on to be started. */
    public static class Queued {
        final List<String> bids = new ArrayList<>();

        @Subscribe
        public void on(RecordWrapper prepared) {
            bids.add(prepared.entry.bid);
        }
    }

    private ActivityController<Activity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
    }

    private List<String> load(Activity activity) {
        Queued queued = new Queued();
        BusProvider.register(queued);
        LocalLoadTask task = new LocalLoadTask(activity,
                Collections.singletonList(ReplacementServer.baseUrl() + "store/baab/info/book.xml"), 0);
        task.execute();
        App.waitFor("the load task", () -> task.getStatus() == AsyncTask.Status.FINISHED);
        App.idle();
        BusProvider.unregister(queued);
        return queued.bids;
    }

    @Test
    public void eachBookIsClassedAgainstWhatIsStoredAndOnlyNewOnesAreQueued() {
        screen = App.start();
        Activity activity = screen.get();
        // Only this test listens: the screen's own subscribers would start the downloads.
        Downloads.freshDevice(1L << 30, "1001");
        DownloadStore store = DownloadStore.getInstance(activity);

        // Not stored, room enough: stored and queued.
        assertEquals(Collections.singletonList("1001"), load(activity));
        assertEquals(ReplacementServer.baseUrl() + "store/baab/info/book.xml", store.findDownload("1001").xml);

        // Stored and complete: "already downloaded", nothing queued.
        store.updateStatus("1001", 4);
        assertTrue(load(activity).isEmpty());
        assertEquals(activity.getString(R.string.already_downloaded), ShadowToast.getTextOfLatestToast());

        // Stored and not complete (failed here): left to its cell's retry, nothing queued.
        store.updateStatus("1001", 5);
        assertTrue(load(activity).isEmpty());
        assertEquals(5, store.findDownload("1001").status);

        // Not stored and no room (three times its size is wanted): the no-space message, nothing stored.
        store.deleteBook("1001");
        Downloads.freeSpace(200 * 1024);
        assertTrue(load(activity).isEmpty());
        assertNull(store.findDownload("1001"));
        String noSpace = activity.getString(R.string.download_no_space);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog ->
                dialog.isShowing() && App.describe(dialog.getWindow().getDecorView()).contains(noSpace)));
    }

    @Test
    public void aBookWithoutResourcesStillListsItsPages() {
        byte[] description = "<spindlebook totalPage=\"1\" host=\"h\"/>".getBytes(StandardCharsets.UTF_8);
        assertEquals(Arrays.asList("h/info/content.xml", "h/info/search.xml", "h/thumbnail/t_0001.png", "h/img/0001.jpg"),
                new ArrayList<>(BookParser.buildUrlList(new BookParser().parseBytes(description).child("spindlebook"))));
    }
}
