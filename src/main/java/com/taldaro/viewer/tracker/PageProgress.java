package com.taldaro.viewer.tracker;

import android.content.Context;

import app.facade.ViewerStatus;

import com.taldaro.database.AnswerDao;
import com.taldaro.database.QuizResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Tracks which pages in a book have been completed for the current study.
// It keeps a set of required pages and marks each page done when a saved
// quiz result for that page is flagged in the database.
class PageProgress {

    /**
     * Singleton that keeps the first context it is given.
     */
    private static volatile PageProgress instance;

    private final WeakReference<Context> contextRef;
    private String bookId;
    private Set<Integer> requiredPages;
    private Map<Integer, Boolean> pageDone;

    public PageProgress(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public static PageProgress getInstance(Context context) {
        if (instance == null) {
            instance = new PageProgress(context);
        }
        return instance;
    }

    // Collects the pages for which ViewerStatus.isLoadingState holds. lastPage is a 0-based index
    // and the pages are ContentInfo's 1-based keys, so they run from 1 to lastPage + 1.
    private Set<Integer> collectPages(int lastPage) {
        Set<Integer> pages = new HashSet<>();
        for (int i = 1; i <= lastPage + 1; i++) {
            if (ViewerStatus.isLoadingState(i)) {
                pages.add(i);
            }
        }
        return pages;
    }

    // Checks if a page is completed.
    private static boolean isPageDone(int pageNumber, List<QuizResult> quizResults) {
        for (QuizResult quizResult : quizResults) {
            // A page is done if any saved result for it is flagged, so duplicate results are
            // harmless.
            if (pageNumber == quizResult.page && quizResult.quizResult) {
                return true;
            }
        }
        return false;
    }

    // Initializes page done states by fetching saved answers.
    public void start(String bookId, int lastPage) {
        this.bookId = bookId;
        requiredPages = collectPages(lastPage);
        pageDone = new HashMap<>();
        refresh();
    }

    // Checks if all pages are done.
    public boolean isAllDone() {
        // An empty map, or a call before start, returns true. A book with no required pages
        // therefore counts as all done.
        if (pageDone != null && pageDone.size() != 0) {
            for (int pageNumber : pageDone.keySet()) {
                if (!pageDone.get(pageNumber)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Refreshes page done states from saved quiz results.
    public void refresh() {
        // Does nothing before start() has set up the map.
        if (pageDone == null) {
            return;
        }

        // If the context has been collected, the earlier state is kept.
        if (contextRef.get() == null) {
            return;
        }

        // Every row of the book: isPageDone looks at each result of a page.
        final ArrayList<QuizResult> quizResults = AnswerDao.getInstance(contextRef.get()).listAnswersByBook(bookId);

        // Only required pages are written. Each refresh overwrites their entries.
        for (final int pageNumber : requiredPages) {
            pageDone.put(pageNumber, isPageDone(pageNumber, quizResults));
        }
    }

}
