/*
 * Singleton bus subscriber that writes completion records for the current book: question
 * completion once every required page has a flagged quiz result, and reading completion once the
 * viewed page passes 95 percent of pageCount. start must run before answer events arrive, since
 * checkAnswerDone uses the progress it creates.
 */
package com.taldaro.viewer.tracker;

import events.FlyinSheetEvents;
import events.PageEvents;

import android.content.Context;
import android.content.res.Configuration;

import app.core.BusProvider;
import app.facade.ViewerConstants;

import com.taldaro.database.StudyCompleteDb;
import com.taldaro.database.entity.T_LMS_COMPLETE;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

// Tracks study completion for reading pages and answering questions
// to find when all questions and pages are completed for a book.
public class CompletionTracker {

    private static volatile CompletionTracker instance;

    private static final int FULL_PERCENT = 100;
    private static final int PAGE_COMPLETE_PERCENT = 95;

    private final WeakReference<Context> contextRef;
    private int pageCount;
    private String bookId;
    private PageProgress progress;

    private CompletionTracker(Context context) {
        contextRef = new WeakReference<>(context);
        BusProvider.register(this);
    }

    public static CompletionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new CompletionTracker(context);
        }
        return instance;
    }

    /**
     * With pageCount 40, page 39 gives 97 and counts as read while page 38 gives 95 and does not;
     * a pageCount of 0 always gives 100.
     */
    private int toPercent(int currentPage) {
        return pageCount != 0 ? (currentPage * FULL_PERCENT / pageCount) : FULL_PERCENT;
    }

    public void start() {
        bookId = ViewerConstants.ViewerSettings.getBasePath();
        // pageCount is one less than the current page setting and is also passed to PageProgress
        // as the last 0-based page.
        pageCount = ViewerConstants.ViewerSettings.getCurrentPage() - 1;
        progress = PageProgress.getInstance(contextRef.get());
        progress.start(bookId, pageCount);
    }

    @Subscribe
    public void checkAnswerDone(FlyinSheetEvents.AnswersRevealedEvent event) {
        progress.refresh();
        if (progress.isAllDone()) {
            T_LMS_COMPLETE tLmsComplete = new T_LMS_COMPLETE();
            tLmsComplete.bid = bookId;
            tLmsComplete.isQuestionComplete = StudyCompleteDb.COMPLETE;
            StudyCompleteDb.getInstance(contextRef.get()).saveComplete(tLmsComplete);
        }
    }

    @Subscribe
    public void onPageChanged(PageEvents.PageChangedEvent pageChangedEvent) {
        // In landscape one is added to the page number, so page 38 is checked as 39.
        final int pageNum = pageChangedEvent.mode == Configuration.ORIENTATION_LANDSCAPE ?
                pageChangedEvent.page + 1
                : pageChangedEvent.page;

        if (toPercent(pageNum) > PAGE_COMPLETE_PERCENT) {
            T_LMS_COMPLETE tLmsComplete = new T_LMS_COMPLETE();
            tLmsComplete.bid = bookId;
            tLmsComplete.isReadPageComplete = StudyCompleteDb.COMPLETE;
            StudyCompleteDb.getInstance(contextRef.get()).saveComplete(tLmsComplete);
        }
    }
}
