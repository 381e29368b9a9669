/*
 * Stores book catalog information in the bookinfo table, where the code lets one book id appear in
 * several rows, each with its own category, level and series ids. Lookups build where clauses with
 * SqlConditions and read rows into Book objects through queryBooks or findBook. Every write goes
 * through saveBook, which always inserts. The two replace methods do bulk refreshes inside a
 * transaction, and do nothing at all unless StorageInfo reports more than 50000000 of internal
 * free space.
 */
package com.taldaro.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taldaro.container.data.Book;

import java.util.ArrayList;
import java.util.List;

import device.StorageInfo;

@SuppressWarnings("WeakerAccess")
public class BookDao extends SpindleDatabase {

    /**
     * The suppression covers keeping a Context in a static field; the first caller's context stays
     * referenced for as long as the instance does.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile BookDao instance;

    /**
     * Points the inherited table field at bookinfo; the deleteWhere, exists and insertRow calls
     * below pass no table name.
     */
    private BookDao(Context context) {
        super(context);
        this.context = context;
        table = DbColumns.TABLE_BOOKINFO;
    }

    /**
     * Same double-checked locking as the other DAOs; only the context from the first call is kept.
     */
    public static BookDao getInstance(Context context) {
        if (instance == null) {
            synchronized (BookDao.class) {
                if (instance == null) {
                    instance = new BookDao(context);
                }
            }
        }

        return instance;
    }

    public ArrayList<Book> findBooks(String saleType) {
        return queryBooks(SqlConditions.bySaleType(saleType));
    }

    public ArrayList<Book> findBooksByIds(String[] bids) {
        return queryBooks(SqlConditions.bySaleTypes(bids));
    }

    public ArrayList<Book> getAllBooks() {
        return queryBooks(null);
    }

    /**
     * Removes only rows that match all four ids, so other mappings of the same book id stay in
     * place. replaceAllBooks relies on this to rewrite one mapping at a time.
     */
    public void deleteBookMapping(String bid, String categoryId, String levelId, String seriesId) {
        deleteWhere(SqlConditions.byBidCategoryLevelSeries(bid, categoryId, levelId, seriesId));
    }

    /**
     * Uses the same key condition as hasKey and findBooksByKey, so it removes exactly the rows
     * those two see.
     */
    @Override
    public void deleteBook(String key) {
        deleteWhere(SqlConditions.byCategoryLevelOrSeries(key));
    }

    public boolean hasKey(String key) {
        return exists(SqlConditions.byCategoryLevelOrSeries(key));
    }

    /**
     * Returns null when no row matches or the query fails.
     */
    public Book getBook(String bid) {
        return findBook(SqlConditions.byBid(bid));
    }

    public ArrayList<Book> findBooksByKey(String key) {
        return queryBooks(SqlConditions.byCategoryLevelOrSeries(key));
    }

    /**
     * Inserts unconditionally and never checks for an existing row. The 32 columns written are the
     * same set that bookColumns reads back.
     */
    public void saveBook(Book book) {
        final ContentValues values = new ContentValues();
        values.put(DbColumns.BID, book.bid);
        values.put(DbColumns.GOODS_NAME, book.goodsnm);
        values.put(DbColumns.EBOOK_AUTHOR, book.ebook_author);
        values.put(DbColumns.EBOOK_LANGUAGE, book.ebook_language);
        values.put(DbColumns.EBOOK_FEATURE, book.ebook_feature);
        values.put(DbColumns.EBOOK_AUDIO, book.ebook_audio);
        values.put(DbColumns.VOD_DUBBING, book.vod_dubbing);
        values.put(DbColumns.VOD_SUBTITLE, book.vod_subtitle);
        values.put(DbColumns.VOD_RUNNING_TIME, book.vod_running_time);
        values.put(DbColumns.VOD_RESOLUTION, book.vod_resolution);
        values.put(DbColumns.VOD_LEVEL, book.vod_level);
        values.put(DbColumns.EBOOK_PROBLEMS, book.ebook_problems);
        values.put(DbColumns.EBOOK_FILESIZE, book.ebook_filesize);
        values.put(DbColumns.EBOOK_READING_LEVEL, book.ebook_readinglevel);
        values.put(DbColumns.EXPIRE_DATE, book.expdt);
        values.put(DbColumns.COVER_IMG_URL, book.cover_img_url);
        values.put(DbColumns.DOWNLOAD_URL, book.download_url);
        values.put(DbColumns.VIEW_AUTH, book.viewauth);
        values.put(DbColumns.SERIES_SORT, book.series_sort);
        values.put(DbColumns.BOOK_SORT, book.book_sort);
        values.put(DbColumns.BOOK_TYPE, book.book_type);
        values.put(DbColumns.SALE_TYPE, book.sale_type);
        values.put(DbColumns.CATEGORY_ID, book.category_id);
        values.put(DbColumns.LEVEL_ID, book.level_id);
        values.put(DbColumns.SERIES_ID, book.series_id);
        values.put(DbColumns.CLASS_CODE, book.classcode);
        values.put(DbColumns.BOOK_STUDY_COMPLETE, book.studyComplete);
        values.put(DbColumns.VIEW_NF_CHECK, book.viewNfChk);
        values.put(DbColumns.USING_TIME, book.usingTime);
        values.put(DbColumns.STUDY_TIME, book.studyTime);
        values.put(DbColumns.STUDY_QUESTION, book.studyQuestion);
        values.put(DbColumns.ANSWER_CHECK, book.answerChk);
        insertRow(values);
    }

    /**
     * Deletes every row for the key, then inserts the new list inside a transaction. The delete
     * runs before beginTransaction, so it is outside that transaction. When free space is at or
     * below the threshold, the method returns without touching the table.
     */
    public void replaceBooksByKey(String key, List<Book> books) {
        if (StorageInfo.getInternalFreeSpace() > 50000000L) {
            deleteBook(key);

            beginTransaction();
            for (Book book : books) {
                saveBook(book);
            }
            endTransaction(true);
        }
    }

    /**
     * For each incoming book, looks up the rows already stored under its bid. If there are none,
     * the book is inserted as it is. Otherwise each stored row is deleted and saved again with the
     * incoming fields but that row's bid, category, level and series ids. For example, a book
     * stored under two series is rewritten twice and stays under both. The Book objects passed in
     * are changed in place.
     */
    public void replaceAllBooks(List<Book> books) {
        if (StorageInfo.getInternalFreeSpace() > 50000000L) {
            beginTransaction();
            for (Book book : books) {
                ArrayList<Book> current = queryBooks(SqlConditions.byBid(book.bid));
                if (current.size() > 0) {
                    for (Book aBook : current) {
                        deleteBookMapping(aBook.bid, aBook.category_id, aBook.level_id,
                                aBook.series_id);
                        // Copies the stored ids onto the incoming object so that saveBook writes
                        // this mapping's keys; after the loop, the object holds the ids of the
                        // last stored row.
                        book.bid = aBook.bid;
                        book.category_id = aBook.category_id;
                        book.level_id = aBook.level_id;
                        book.series_id = aBook.series_id;
                        saveBook(book);
                    }
                } else {
                    saveBook(book);
                }
            }
            endTransaction(true);
        }
    }

    /**
     * A null clause reads the whole table. Results are ordered by bid. On a RuntimeException, the
     * error is printed and the rows read so far are returned.
     */
    private ArrayList<Book> queryBooks(String whereClause) {
        final ArrayList<Book> books = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(DbColumns.TABLE_BOOKINFO, bookColumns(), whereClause, null, null, null,
                    DbColumns.BID);
            while (cursor != null && cursor.moveToNext()) {
                books.add(new Book(cursor));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return books;
    }

    /**
     * The parameter is a full where clause, not a bare id. There is no order by here, and each
     * matching row replaces the previous one, so the book from the last row read is returned; the
     * result is null if nothing matched.
     */
    private Book findBook(String bid) {
        Book book = null;
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(DbColumns.TABLE_BOOKINFO, bookColumns(), bid, null, null, null,
                    null);
            while (cursor != null && cursor.moveToNext()) {
                book = new Book(cursor);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return book;
    }

    /**
     * Fresh array on each call, listing the same 32 columns that saveBook writes.
     */
    private String[] bookColumns() {
        return new String[]{
                DbColumns.BID,
                DbColumns.GOODS_NAME,
                DbColumns.EBOOK_AUTHOR,
                DbColumns.EBOOK_LANGUAGE,
                DbColumns.EBOOK_FEATURE,
                DbColumns.EBOOK_AUDIO,
                DbColumns.VOD_DUBBING,
                DbColumns.VOD_SUBTITLE,
                DbColumns.VOD_RUNNING_TIME,
                DbColumns.VOD_RESOLUTION,
                DbColumns.VOD_LEVEL,
                DbColumns.EBOOK_PROBLEMS,
                DbColumns.EBOOK_FILESIZE,
                DbColumns.EBOOK_READING_LEVEL,
                DbColumns.EXPIRE_DATE,
                DbColumns.COVER_IMG_URL,
                DbColumns.DOWNLOAD_URL,
                DbColumns.VIEW_AUTH,
                DbColumns.SERIES_SORT,
                DbColumns.BOOK_SORT,
                DbColumns.BOOK_TYPE,
                DbColumns.SALE_TYPE,
                DbColumns.CATEGORY_ID,
                DbColumns.LEVEL_ID,
                DbColumns.SERIES_ID,
                DbColumns.CLASS_CODE,
                DbColumns.BOOK_STUDY_COMPLETE,
                DbColumns.VIEW_NF_CHECK,
                DbColumns.USING_TIME,
                DbColumns.STUDY_TIME,
                DbColumns.STUDY_QUESTION,
                DbColumns.ANSWER_CHECK
        };
    }
}
