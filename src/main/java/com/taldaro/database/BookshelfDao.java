/*
 * Keeps named shelves in the bookshelf table as pairs of shelf name and book id, with add,
 * membership test, remove and rename. It also reads a shelf's download records by joining the
 * download table on book id in a raw query.
 */
package com.taldaro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class BookshelfDao extends SpindleDatabase {

    private static volatile BookshelfDao instance;

    private BookshelfDao(Context context) {
        super(context);
        this.context = context;
        table = DbColumns.TABLE_BOOKSHELF;
    }

    public static BookshelfDao getInstance(Context context) {
        if (instance == null) {
            synchronized (BookshelfDao.class) {
                if (instance == null) {
                    instance = new BookshelfDao(context);
                }
            }
        }

        return instance;
    }

    /**
     * Checks isOnShelf first, so calls through this method add at most one row per shelf and book
     * pair. The check and the insert are two separate calls.
     */
    public void addToShelf(String bookshelf, String bid) {
        if (!isOnShelf(bookshelf, bid)) {
            ContentValues values = new ContentValues();
            values.put(DbColumns.BOOKSHELF, bookshelf);
            values.put(DbColumns.BID, bid);
            insertRow(values);
        }
    }

    public boolean isOnShelf(String bookshelf, String bid) {
        return exists(SqlConditions.byBookshelfBid(bookshelf, bid));
    }

    public void deleteFromShelf(String bookshelf, String bid) {
        deleteWhere(SqlConditions.byBookshelfBid(bookshelf, bid));
    }

    /**
     * Moves every row of shelf from to the name to. If to is already in use, the rows of both
     * shelves end up under that one name.
     */
    public void renameShelf(String from, String to) {
        final ContentValues values = new ContentValues();
        values.put(DbColumns.BOOKSHELF, to);
        updateRows(SqlConditions.byBookshelf(from), values);
    }

    public ArrayList<DownloadEntry> getShelfDownloads(String bookshelf) {
        return queryShelfDownloads(bookshelf, null);
    }

    /**
     * Builds raw SQL that joins download rows to bookshelf rows on bid. It filters by the shelf
     * condition with the bookshelf table name put in front, then appends the order text. SELECT *
     * hands the columns of both tables to the DownloadEntry cursor constructor. On a
     * RuntimeException, the error is printed and the rows read so far are returned.
     */
    public ArrayList<DownloadEntry> queryShelfDownloads(String bookshelf, String order) {
        ArrayList<DownloadEntry> downloads = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM "
                    + DbColumns.TABLE_DOWNLOAD + " INNER JOIN " + DbColumns.TABLE_BOOKSHELF
                    + " ON " + DbColumns.TABLE_DOWNLOAD + "." + DbColumns.BID
                    + "=" + DbColumns.TABLE_BOOKSHELF + "." + DbColumns.BID
                    + " WHERE " + DbColumns.TABLE_BOOKSHELF + "."
                    + SqlConditions.byBookshelf(bookshelf) + " order by " + order;
            cursor = getDatabase().rawQuery(query, null);
            while (cursor != null && cursor.moveToNext()) {
                downloads.add(new DownloadEntry(cursor));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return downloads;
    }
}
