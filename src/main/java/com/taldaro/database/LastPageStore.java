/*
 * Keeps one saved page number per book in the lastpage table, through a lazily created singleton
 * on the shared SpindleDatabase connection. Reads go through queryLastPage. savePage first checks
 * whether the book already has a row, then updates that row or inserts a new one.
 */
package com.taldaro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class LastPageStore extends SpindleDatabase {
  private static volatile LastPageStore instance;

  private LastPageStore(Context activity) {
    super(activity);
    context = activity;
    table = "lastpage";
  }

  private void updateByBid(String bid, ContentValues values) {
    updateRows(SqlConditions.byBid(bid), values);
  }

  /**
   * Returns the page column of the first matching row, or 0 when nothing matches or the query
   * throws, so a book never saved and page 0 look the same.
   */
  private int queryLastPage(String whereClause) {
    int result = 0;
    Cursor cursor = null;
    try {
      cursor =
        getDatabase().query("lastpage", new String[] {"page"}, whereClause, null, null, null, null);

      if (cursor != null && cursor.moveToNext())
        result = cursor.getInt(0);
    } catch (RuntimeException exception) {
      exception.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return result;
  }

  public static LastPageStore getInstance(Context context) {
    if (instance == null) {
      synchronized (LastPageStore.class) {
        if (instance == null) {
          instance = new LastPageStore(context);
        }
      }
    }
    return instance;
  }

  public int getLastPage(String bid) {
    String accessCode = SqlConditions.byBid(bid);
    return queryLastPage(accessCode);
  }

  /**
   * Inserts without checking for an existing row, and the false that insertRow returns on failure
   * is dropped.
   */
  public void insertPage(String bid, int page) {
    ContentValues values = new ContentValues();
    values.put("bid", bid);
    values.put("page", page);
    insertRow(values);
  }

  /**
   * hasBook looks in this store's table, so a later save for the same bid rewrites its row instead
   * of adding one.
   */
  public void savePage(String bid, int page) {
    ContentValues values = new ContentValues();
    values.put("bid", bid);
    values.put("page", page);

    if (hasBook(bid)) {
      updateByBid(bid, values);
    } else {
      insertRow(values);
    }
  }
}
