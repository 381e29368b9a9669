/*
 * Marks that a book page has a drawing by keeping a row with the bid and page in the drawing
 * table. saveDrawing checks for the row first, so calls through it add at most one row per bid and
 * page.
 */
package com.taldaro.database;

import android.content.ContentValues;
import android.content.Context;

@SuppressWarnings("WeakerAccess")
public class DrawingDao extends SpindleDatabase {

    private static volatile DrawingDao instance;

    private DrawingDao(Context context) {
        super(context);
        this.context = context;
        table = DbColumns.TABLE_DRAWING;
    }

    public static DrawingDao getInstance(Context context) {
        if (instance == null) {
            synchronized (DrawingDao.class) {
                if (instance == null) {
                    instance = new DrawingDao(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns true without writing anything when hasPage already finds the row. Otherwise it
     * returns whatever insertRow returns.
     */
    public boolean saveDrawing(String bid, int page) {
        final boolean result;
        if (hasPage(bid, page)) {
            result = true;
        } else {
            final ContentValues values = new ContentValues();
            values.put(DbColumns.BID, bid);
            values.put(DbColumns.PAGE, page);
            result = insertRow(values);
        }

        return result;
    }
}
