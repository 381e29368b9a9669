/*
 * Uploads locally stored LMS completion and study-duration records. When asked to refresh, it then
 * reloads book contents for the returned bids, saves them locally and posts them on the bus.
 * syncLmsProgress is the entry point and starts at most once per two-second window per instance.
 * The steps form a chain of async tasks on the thread pool: completions if any exist, then
 * durations if any are non-zero, then the contents request. A failure at any step ends the chain
 * silently.
 */
package com.taldaro.container.bookshelf.helper;

import android.content.Context;
import android.os.AsyncTask;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;
import com.taldaro.container.data.Book;
import com.taldaro.container.rest.dto.LMSBookDTO;
import com.taldaro.container.rest.request.content.ContentsLMS;
import com.taldaro.container.rest.request.lms.BookComplete;
import com.taldaro.container.rest.request.lms.BookDuration;
import com.taldaro.container.rest.response.BooksResponse;
import com.taldaro.database.BookDao;
import com.taldaro.database.StudyCompleteDb;
import com.taldaro.database.StudyDurationDb;
import com.taldaro.database.entity.T_LMS_COMPLETE;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends pending LMS completion and duration records to the server,
 * then refreshes the returned books and stores them locally.
 */
public class LmsProgressSyncer {
    /**
     * Kept per instance, so separate objects throttle independently; it starts at 0, so the first
     * call proceeds.
     */
    private long lastSyncTime;

    private static final long SYNC_INTERVAL_MS = 2 * 1000L;

    /**
     * Forwards straight to syncDurations; the completion upload has already succeeded by the time
     * this runs.
     */
    static void syncCompletionsThenDurations(Context context, boolean refresh, List<String> bids) {
        syncDurations(context, refresh, bids);
    }

    static void saveBookList(Context context, List<Book> bookList) {
        saveBooks(context, bookList);
    }

    static void fetchBookContents(Context context, List<String> bids) {
        requestBookContents(context, bids);
    }


    /**
     * Request book duration to the server and handle the result.
     */
    private static void syncDurations(Context context, boolean refresh, List<String> bids) {
        // Only non-zero durations count; with none, the upload is skipped and, when refreshing,
        // contents are requested with the bids gathered so far.
        boolean hasDurations = !StudyDurationDb.getInstance(context).getNonZeroDurations().isEmpty();
        if (hasDurations) {
            new BookDuration(context, new BookDuration.OnDurationListener() {
                @Override
                public void onSuccess(LMSBookDTO.Duration model) {
                    if (refresh) {
                        // Returned bids are appended to the list passed in, which may be the
                        // completion response's own list, and the combined list is requested.
                        bids.addAll(model.bids);
                        fetchBookContents(context, bids);
                    }
                }

                @Override
                public void onFailed() {
                    // silently failed in background
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (refresh) {
            requestBookContents(context, bids);
        }
    }

    /**
     * Save book model to local database
     */
    private static void saveBooks(Context context, List<Book> bookList) {
        // A null or empty list never reaches replaceAllBooks.
        if (bookList != null && bookList.size() > 0) {
            BookDao.getInstance(context).replaceAllBooks(bookList);
        }
    }

    /**
     * Request new book list from the server.
     */
    private static void requestBookContents(Context context, List<String> bids) {
        new ContentsLMS(context, bids, new ContentsLMS.OnContentsListener() {
            @Override
            public void onSuccess(BooksResponse model) {
                // A missing or empty result is ignored, so neither the local store nor bus
                // listeners receive an empty list.
                if (model != null && model.value != null && !model.value.isEmpty()) {
                    LmsProgressSyncer.saveBookList(context, model.value);
                    BusProvider.post(new BookshelfArgs.BookListHolder(model.value));
                }
            }

            @Override
            public void onFailed() {
                // silently failed in background
            }

            @Override
            public void onError() {
                // silently failed in background
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void syncLmsProgress(Context context, boolean refresh) {
        // The time is recorded before any work starts, so a call at 10000 ms followed by one at
        // 11500 ms returns early (1500 < 2000), even if the first sync failed.
        if (System.currentTimeMillis() - lastSyncTime < SYNC_INTERVAL_MS) return;
        lastSyncTime = System.currentTimeMillis();
        ArrayList<T_LMS_COMPLETE> completes = StudyCompleteDb.getInstance(context).queryAllCompletes();

        // 완료 데이터를 전송하고, 수신된 bid 목록으로 재생시간 동기화를 이어갑니다.
        if (completes.size() > 0) {
            new BookComplete(context, completes, new BookComplete.OnCompleteListener() {
                @Override
                public void onSuccess(LMSBookDTO.Complete model) {
                    syncCompletionsThenDurations(context, refresh, model.bids);
                }

                @Override
                public void onFailed() {
                    // silently failed in background
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // 전송할 완료 데이터가 없으면 재생시간 동기화로 넘어갑니다.
            List<String> bids = new ArrayList<>();
            // A new mutable list, because syncDurations may append returned bids to it.
            syncDurations(context, refresh, bids);
        }
    }
}
