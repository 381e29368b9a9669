package com.taldaro.container.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.taldaro.database.DownloadStore;
import com.taldaro.database.PurchaseDb;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.BusProvider;
import app.core.LinkParts;

/** What the shelf does with the downloader's reports. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class DownloaderCallbacksTest {

    @Before
    public void fresh() {
        BookshelfSteps.fresh();
    }

    @After
    public void close() {
        BookshelfSteps.close();
    }

    @Test
    public void purchaseTypeSavedUnfinishedDownloadsDroppedStoreDownloadsShelved() {
        BookshelfSteps.login("learner01", "study-pass-1");
        BookshelfSteps.stored("1001", 1, "b");
        BookshelfSteps.stored("1002", 4, "r");
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.waitForTitles(activity, "Counting Stars (sample)");

        // A download being prepared reports its purchase type, which is kept.
        BookshelfSteps.row(activity, "Counting Stars").performClick();
        App.waitFor("the download prepared", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals("sample", PurchaseDb.getInstance(activity).getPurchaseType("1005"));

        // No space left: the downloads not finished go, the finished one stays.
        BusProvider.post(new LinkParts.EmptyPart());
        App.waitFor("the unfinished downloads removed", () -> DownloadStore.getInstance(activity).findDownload("1001") == null
                && DownloadStore.getInstance(activity).findDownload("1005") == null);
        assertNotNull(DownloadStore.getInstance(activity).findDownload("1002"));

        // A book from the store page, once stored, is filed in its own shelf, which is then shown.
        BusProvider.post(new LinkParts.LabelPart("1002"));
        BookshelfSteps.waitForTitles(activity, "The Lost Kite");
        assertEquals("BACKDOOR", ((TextView) activity.findViewById(R.id.header_bookshelf_title)).getText().toString());
    }
}
