package com.taldaro.container.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taldaro.database.BookDao;
import com.taldaro.database.DownloadStore;
import com.taldaro.database.StudyCompleteDb;
import com.taldaro.database.StudyDurationDb;
import com.taldaro.database.entity.T_LMS_COMPLETE;
import com.taldaro.database.entity.T_LMS_DURATION;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.core.BusProvider;
import events.ReadingEvents;
import server.ReplacementServer;

/** The sync of the usable books from the drawer, and the upload of study data when a book closes. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SyncAndLmsTest {

    @Before
    public void fresh() {
        BookshelfSteps.fresh();
    }

    @After
    public void close() {
        BookshelfSteps.close();
    }

    @Test
    public void theDrawersSyncTakesTheServersTermsAndNotesTheTime() {
        BookshelfSteps.login("learner01", "study-pass-1");
        BookshelfSteps.stored("1002", 4, "b", "2000-01-01");
        Activity activity = BookshelfSteps.start();
        View lastUpdate = activity.findViewById(R.id.nav_setting_sync_last_update);
        assertEquals(View.INVISIBLE, lastUpdate.getVisibility());

        BookshelfSteps.click(activity, R.id.nav_setting_sync);
        String done = BookshelfSteps.text(R.string.sync_success_message);
        App.waitFor("the sync", () -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2099-12-31", DownloadStore.getInstance(activity).findDownload("1002").expired);
        assertEquals(View.VISIBLE, lastUpdate.getVisibility());
        assertTrue(((TextView) lastUpdate).getText().toString().startsWith("Last synced: "));
    }

    @Test
    public void studyDataGoesUpWhenABookClosesThenTheServersStateComesBack() {
        BookshelfSteps.login("learner01", "study-pass-1");
        BookshelfSteps.stored("1002", 4, "r");
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.click(activity, R.id.nav_bookshelf_download);
        BookshelfSteps.waitForTitles(activity, "The Lost Kite");

        // What the viewer's trackers keep while the book is read.
        T_LMS_COMPLETE complete = new T_LMS_COMPLETE();
        complete.bid = "1002";
        complete.isReadPageComplete = StudyCompleteDb.COMPLETE;
        StudyCompleteDb.getInstance(activity).saveComplete(complete);
        T_LMS_DURATION duration = new T_LMS_DURATION();
        duration.bid = "1002";
        duration.total_duration = 600;
        duration.audio_duration = 120;
        StudyDurationDb.getInstance(activity).saveDuration(duration);

        // The viewer closing.
        BusProvider.post(new ReadingEvents.ReadingEndEvent(true));
        BusProvider.post(new ReadingEvents.BookIdEvent("1002"));
        App.waitFor("the server's state of the book", () -> "y".equals(BookDao.getInstance(activity).getBook("1002").studyComplete));

        List<String> sent = ReplacementServer.reports(null).stream()
                .filter(report -> report.get("kind").startsWith("lms_"))
                .map(report -> report.get("kind") + ":" + report.getOrDefault("viewNfChk", report.get("type") + "=" + report.get("usingTime")))
                .collect(Collectors.toList());
        assertEquals("lms_complete:y", sent.get(0));
        assertTrue(sent.toString(), sent.contains("lms_duration:t=600"));
        assertFalse(StudyCompleteDb.getInstance(activity).hasAny());
        App.waitFor("the cell showing the book read", () -> BookshelfSteps.row(activity, "The Lost Kite")
                .findViewById(R.id.bookshelf_book_read_complete).getVisibility() == View.VISIBLE);
    }
}
