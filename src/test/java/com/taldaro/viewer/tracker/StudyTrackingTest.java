package com.taldaro.viewer.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.taldaro.database.StudyCompleteDb;
import com.taldaro.database.StudyDurationDb;
import com.taldaro.database.entity.T_LMS_DURATION;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Shelf;
import com.taldaro.testing.Touches;
import com.taldaro.testing.Pages;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import server.ReplacementServer;

/** Study time and reading completion are kept while reading, and the shelf sends them when the book closes. */
@RunWith(AppTestRunner.class)
public class StudyTrackingTest {

    @Test
    public void readingTimeAndTheLastPageAreKeptAndSentWhenTheBookCloses() throws Exception {
        ReplacementServer.reset();
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        ActivityController<BookActivity> viewer = Shelf.read(shelf, "1001");
        BookActivity book = viewer.get();
        View screen = book.getWindow().getDecorView();
        Touches.tap(book, screen.getWidth() / 2f, screen.getHeight() / 2f);
        Thread.sleep(2100);

        Pages.jump(book, 7);
        assertEquals(StudyCompleteDb.COMPLETE, StudyCompleteDb.getInstance(book).getComplete("1001").isReadPageComplete);

        book.findViewById(R.id.close_button).performClick();
        viewer.pause().stop().destroy();
        T_LMS_DURATION time = StudyDurationDb.getInstance(book).getDuration("1001");
        assertTrue("total " + time.total_duration, time.total_duration >= 2);

        App.waitFor("the upload", () -> !ReplacementServer.reports("lms_duration").isEmpty());
        List<Map<String, String>> completes = ReplacementServer.reports("lms_complete");
        assertEquals(1, completes.size());
        assertEquals("1001", completes.get(0).get("bid"));
        assertEquals("Y", completes.get(0).get("viewNfChk").toUpperCase());
        Map<String, String> duration = ReplacementServer.reports("lms_duration").get(0);
        assertEquals("1001", duration.get("bid"));
        assertTrue(duration.toString(), Integer.parseInt(duration.get("usingTime")) >= 2);
    }
}
