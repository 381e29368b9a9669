/*
 * Adds a column to an existing SQLite table by building an ALTER TABLE statement from the given
 * names and type, then printing and swallowing any SQLException.
 */
package com.taldaro.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SchemaHelper {
    public static void addColumn(SQLiteDatabase db, String table,
            String column, String type) {
        try {
            String sql = "ALTER TABLE " + table + " ADD COLUMN "
                    + column + " " + type;
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
