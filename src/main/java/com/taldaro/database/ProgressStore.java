/*
 * Keeps one integer progress value per bid through a single shared instance: saveProgress updates
 * the row when hasBook reports the bid and inserts one otherwise, and getProgress reads it back,
 * giving 0 when no row matches or the query throws.
 */
package com.taldaro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class ProgressStore extends SpindleDatabase {
  /**
   * volatile lets other threads see a fully built instance under the double-checked locking below.
   */
  private static volatile ProgressStore instance;

  private ProgressStore(Context context) {
    super(context);
    this.context = context;
    table = "progress";
  }

  private void updateProgress(String bid, ContentValues values) {
    updateRows(SqlConditions.byBid(bid), values);
  }

  private int queryProgress(String accessCode) {
    int result = 0;
    Cursor cursor = null;
    try {
      String[] columns = {"progress"};
      cursor =
        getDatabase().query("progress", columns, accessCode, null, null, null, null);

      // Only the first matching row is read.
      if (cursor != null && cursor.moveToNext())
        result = cursor.getInt(0);
    } catch (RuntimeException exception) {
      // A runtime failure yields 0, the same as a missing row.
      exception.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return result;
  }

  public static ProgressStore getInstance(Context context) {
    if (instance == null) {
      synchronized (ProgressStore.class) {
        if (instance == null) {
          // The first caller's context is kept; later contexts are ignored.
          instance = new ProgressStore(context);
        }
      }
    }
    return instance;
  }

  public int getProgress(String bid) {
    String accessCode = SqlConditions.byBid(bid);
    return queryProgress(accessCode);
  }

  public void saveProgress(String bid, int progress) {
    ContentValues values = new ContentValues();
    values.put("bid", bid);
    values.put("progress", progress);

    if (hasBook(bid)) {
      updateProgress(bid, values);
    } else {
      insertRow(values);
    }
  }
}
