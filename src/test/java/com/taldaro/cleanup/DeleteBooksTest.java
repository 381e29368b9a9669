package com.taldaro.cleanup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.database.AnswerDao;
import com.taldaro.database.BookmarkDao;
import com.taldaro.database.DrawingDao;
import com.taldaro.database.LastPageStore;
import com.taldaro.database.ProgressStore;
import com.taldaro.database.QuizResult;
import com.taldaro.database.SpindleDatabase;
import com.taldaro.downloader.DownloadService;
import com.taldaro.downloader.Downloads;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(com.taldaro.testing.AppTestRunner.class)
public class DeleteBooksTest {
    private ActivityController<Activity> screen;
    private ServiceController<DownloadService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void deletingADownloadedBookRemovesItsFilesAndEveryRow() throws Exception {
        Application app = (Application) App.context();
        Downloads.freshDevice(1L << 30, "1005");
        Downloads.serveSampleAs("1005");
        screen = App.start();
        RecyclerView shelf = screen.get().findViewById(R.id.bookshelf);
        Downloads.cell(shelf, "1005").performClick();
        service = Downloads.runService();
        Downloads.waitForStatus("1005", 4);

        // What reading the book leaves behind.
        LastPageStore.getInstance(app).savePage("1005", 3);
        ProgressStore.getInstance(app).saveProgress("1005", 400);
        BookmarkDao.getInstance(app).addBookmark("1005", 2);
        DrawingDao.getInstance(app).saveDrawing("1005", 2);
        QuizResult answer = new QuizResult();
        answer.bid = "1005";
        answer.page = 4;
        answer.quizAnswer = "1";
        AnswerDao.getInstance(app).insertAnswer(answer);
        SpindleDatabase[] stores = {LastPageStore.getInstance(app), ProgressStore.getInstance(app),
                BookmarkDao.getInstance(app), DrawingDao.getInstance(app), AnswerDao.getInstance(app)};
        for (SpindleDatabase store : stores) {
            assertTrue(store.hasBook("1005"));
        }

        // Edit, delete, the book, the action's delete, OK.
        screen.get().findViewById(R.id.header_edit).performClick();
        RecyclerView options = (RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView();
        options.measure(0, 0);
        options.layout(0, 0, 400, 800);
        options.getChildAt(3).findViewById(R.id.bookshelf_edit_title).performClick();
        App.idle();
        Downloads.cell(shelf, "1005").performClick();
        App.idle();
        screen.get().findViewById(R.id.action_delete).performClick();
        App.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File book = new File(app.getExternalFilesDir(null), "1005");
        Downloads.waitFor("the book deleted", () -> Downloads.stored("1005") == null && !book.exists());
        for (SpindleDatabase store : stores) {
            assertFalse(store.hasBook("1005"));
        }
    }
}
