package com.taldaro.container.backdoor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.StoragePaths;
import com.taldaro.database.BookshelfDao;
import com.taldaro.downloader.DownloadService;
import com.taldaro.downloader.Downloads;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


@RunWith(com.taldaro.testing.AppTestRunner.class)
public class StoreDownloadTest {
    private ActivityController<Activity> screen;
    private ActivityController<BackdoorActivity> store;
    private ServiceController<DownloadService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        if (store != null) store.pause().stop().destroy();
    }

    @Test
    public void theStorePagesLinkAndDownloadAllFetchBooksIntoTheBackdoorShelf() throws Exception {
        Application app = (Application) App.context();
        Downloads.freshDevice(1L << 30, "1001", "1002");
        Downloads.serveSampleAs("1002");
        screen = App.start();
        store = Robolectric.buildActivity(BackdoorActivity.class, new Intent(app, BackdoorActivity.class)).setup();
        WebView page = store.get().findViewById(R.id.store_view);
        String html = new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8)
                .replace("&quot;", "\"");

        // The first book's link, as the page's web view hands it to the activity.
        Matcher link = Pattern.compile("href=\"(spindlebook://ContentInfo=[^\"]*/store/baab/info/book\\.xml)\"").matcher(html);
        assertTrue(link.find());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
        service = Downloads.runService();
        Downloads.waitForStatus("1001", 4);

        // "Download all": the page's script calls the bridge with every book's descriptor.
        Matcher all = Pattern.compile("eplis\\.requestDownload\\(\\[(.*?)\\]\\)").matcher(html);
        assertTrue(all.find());
        String[] urls = all.group(1).replace("\"", "").split(", ");
        Object bridge = shadowOf(page).getJavascriptInterface("eplis");
        App.onBridgeThread(() -> bridge.getClass().getMethod("requestDownload", String[].class).invoke(bridge, (Object) urls));
        Downloads.waitForStatus("1002", 4);

        // Both books are on disk where the app looks for them (their folder and the descriptor's
        // host folder), and filed in the BACKDOOR shelf, which the main screen now shows.
        for (String bid : new String[] {"1001", "1002"}) {
            assertArrayEquals(Files.readAllBytes(Downloads.SAMPLE.resolve("info/content.xml")), Files.readAllBytes(
                    new File(StoragePaths.getBookFilePathById(app, bid), "info/content.ipf").toPath()));
            assertTrue(BookshelfDao.getInstance(app).isOnShelf("BACKDOOR", bid));
        }
        App.idle();
        assertEquals("BACKDOOR", ((TextView) screen.get().findViewById(R.id.header_bookshelf_title)).getText().toString());
        RecyclerView shelf = screen.get().findViewById(R.id.bookshelf);
        Downloads.cell(shelf, "1001");
        Downloads.cell(shelf, "1002");
    }
}
