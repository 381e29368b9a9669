/*
 * Fills in one book's status by looking up its download entry, completion record and duration
 * record by bid, one query each, and attaching whichever exist. A missing record leaves that part
 * of the book unchanged, and the same book object is returned.
 */
package com.taldaro.container.bookshelf.helper;

import android.content.Context;

import app.facade.BookRepository;
import com.taldaro.container.data.Book;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.StudyCompleteDb;
import com.taldaro.database.StudyDurationDb;
import com.taldaro.database.entity.T_LMS_COMPLETE;
import com.taldaro.database.entity.T_LMS_DURATION;

public class BookStatusLoader {
    public static Book attachAll(Context context, Book book) {
        // 1. Attach download status
        DownloadEntry item = BookRepository.getBook(context, book.bid);
        if (item != null) {
            book.setDownload(item);
        }

        // 2. Attach completion
        T_LMS_COMPLETE complete = StudyCompleteDb.getInstance(context).getComplete(book.bid);
        if (complete != null) {
            book.setComplete(complete);
        }

        // 3. Attach duration
        T_LMS_DURATION duration = StudyDurationDb.getInstance(context).getDuration(book.bid);
        if (duration != null) {
            book.setDuration(context, duration);
        }

        return book;
    }

}
