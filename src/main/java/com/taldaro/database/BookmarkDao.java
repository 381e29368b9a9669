/*
 * Records a bookmark as a row holding a book id and a page in the bookmarked table, using the
 * inherited insertRow helper.
 */
package com.taldaro.database;

import android.content.ContentValues;
import android.content.Context;

@SuppressWarnings("WeakerAccess")
public class BookmarkDao extends SpindleDatabase {

    private static volatile BookmarkDao instance;

    private BookmarkDao(Context context) {
        super(context);
        this.context = context;
        table = DbColumns.TABLE_BOOKMARKED;
    }

    public static BookmarkDao getInstance(Context context) {
        if (instance == null) {
            synchronized (BookmarkDao.class) {
                if (instance == null) {
                    instance = new BookmarkDao(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns whatever insertRow returns. Nothing checks for an existing row first, unlike
     * DrawingDao.saveDrawing, so every call attempts a new insert.
     */
    public boolean addBookmark(String bid, int page) {
        ContentValues values = new ContentValues();
        values.put(DbColumns.BID, bid);
        values.put(DbColumns.PAGE, page);
        return insertRow(values);
    }
}
