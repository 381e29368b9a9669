/*
 * Joins books with their local download entries and study records. toBooks builds books from
 * download entries, attachDownload and attachDownloads add download entries to one book or a list,
 * and attachProgress adds duration and completion records. Each method mutates and returns the
 * book objects it works on. The list methods load all records once into maps and look each book up
 * by bid instead of querying per book.
 */
package com.taldaro.container.bookshelf.helper;

import android.content.Context;

import app.facade.BookRepository;
import com.taldaro.container.data.Book;
import com.taldaro.database.BookDao;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.StudyCompleteDb;
import com.taldaro.database.StudyDurationDb;
import com.taldaro.database.entity.T_LMS_COMPLETE;
import com.taldaro.database.entity.T_LMS_DURATION;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookListMerger {

    public static List<Book> toBooks(Context context, List<DownloadEntry> records) {
        List<Book> books = new ArrayList<>();
        for (DownloadEntry item : records) {
            // A book already stored locally is preferred, and a Book is built from the entry only
            // when that lookup returns null; either way the entry is attached.
            Book book = BookDao.getInstance(context).getBook(item.bid);
            if (book == null) {
                book = Book.valueOf(item);
            }
            book.setDownload(item);
            books.add(book);
        }
        return books;
    }

    public static Book attachDownload(Context context, Book book) {
        DownloadEntry item = BookRepository.getBook(context, book.bid);
        // No download exists.
        if (item == null) {
            return book;
        }

        book.setDownload(item);
        return book;
    }

    public static List<Book> attachDownloads(Context context, List<Book> books) {
        // Each matched entry is removed from the index, so if a bid appears twice in books only
        // its first occurrence gets the entry; a null list is returned as null.
        Map<String, DownloadEntry> itemHashMap = indexByBid(BookRepository.getAllBooks(context));
        if (books != null) {
            for (Book book : books) {
                DownloadEntry item = itemHashMap.get(book.bid);
                if (item != null) {
                    book.setDownload(item);
                    itemHashMap.remove(item.bid);
                }
            }
        }

        return books;
    }

    // ACCESS STUDY DATABASE and attach to book information.
    public static List<Book> attachProgress(Context context, List<Book> books) {
        // Both maps are loaded in full up front; a null list is returned unchanged, and each
        // matched record is removed from its map after it is attached.
        Map<String, T_LMS_DURATION> studyMap = StudyDurationDb.getInstance(context).getDurationMap();
        Map<String, T_LMS_COMPLETE> completeMap = StudyCompleteDb.getInstance(context).getAllMap();

        if (books != null) {
            for (Book book : books) {
                T_LMS_DURATION item = studyMap.get(book.bid);
                T_LMS_COMPLETE complete = completeMap.get(book.bid);

                if (item != null) {
                    book.setDuration(context, item);
                    studyMap.remove(item.bid);
                }

                if (complete != null) {
                    book.setComplete(complete);
                    completeMap.remove(complete.bid);
                }
            }
        }

        return books;
    }

    private static Map<String, DownloadEntry> indexByBid(List<DownloadEntry> records) {
        HashMap<String, DownloadEntry> map = new HashMap<>();
        for (DownloadEntry record : records) {
            // When two records share a bid, the later one overwrites the earlier in the map.
            map.put(record.bid, record);
        }
        return map;
    }
}
