/*
 * Opens the app's SQLite file, defines its whole schema, and gives per-table subclasses shared
 * helpers for querying, inserting, updating and deleting rows. Each subclass sets the table field
 * in its constructor, and the protected helpers act on that table with a raw where clause from
 * SqlConditions. All instances share one static SQLiteDatabase handle, which getDatabase reopens
 * when it is closed. The row helpers catch runtime exceptions, print them, and fall back to false,
 * an empty list or no change. Creation and upgrade both run createTables, which creates only
 * missing tables and then adds missing columns.
 */
package com.taldaro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public abstract class SpindleDatabase extends SQLiteOpenHelper {

  public Context context;
  /**
   * Table that every protected helper works on; each subclass constructor assigns it before any
   * helper is called.
   */
  public String table;
  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which reruns
   * createTables against the existing file.
   */
  protected static final int databaseVersion = 52;
  protected static final String databaseFile = "spindle.db";
  protected static final String appName = "spindle";

  /**
   * Static, so one handle serves every subclass and instance; volatile, so a handle opened on one
   * thread is seen by others.
   */
  private        static volatile SQLiteDatabase db;
  private static final String           CREATE_TABLE = " CREATE TABLE IF NOT EXISTS ";
  private static final String             DROP_TABLE = " DROP TABLE IF EXISTS ";
  private static final String           NOT_NULL_INT = "INTEGER NOT NULL";
  private static final String            NULL_STRING = "TEXT DEFAULT NULL";

  public SpindleDatabase(Context context) {
    super(context, databaseFile, null, databaseVersion);
  }

  public SpindleDatabase(Context context, String name,
    SQLiteDatabase.CursorFactory factory, int databaseVersion)
  {
    super(context, name, factory, databaseVersion);
  }

  /**
   * A null where clause deletes every row of the table; failures are printed and otherwise
   * ignored.
   */
  protected void deleteWhere(String where) {
    try {
      getDatabase().delete(table, where, null);
    } catch (RuntimeException exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Fetches all columns of the matching rows only to count them; returns true when at least one
   * row matches and false on any error.
   */
  protected boolean exists(String accessCode) {
    boolean result = false;
    Cursor cursor = null;
    try {
      cursor = getDatabase().query(table, null, accessCode, null, null, null, null);
      if (cursor != null && cursor.getCount() > 0)
        result = true;
    } catch (RuntimeException exception) {
      exception.printStackTrace();
    } finally {
      closeCursor(cursor);
    }

    return result;
  }

  /**
   * SQLiteDatabase.insert returns the new row id, or -1 on failure, so any value above -1 means a
   * row was written.
   */
  protected boolean insertRow(ContentValues values) {
    boolean result = false;
    try {
      if (getDatabase().insert(table, null, values) > -1)
        result = true;
    } catch (RuntimeException exception) {
      exception.printStackTrace();
    }

    return result;
  }

  /**
   * Passing true as the first query argument makes it SELECT DISTINCT, so each page number appears
   * once; with no order-by clause, the list order is whatever SQLite returns.
   */
  protected ArrayList<Integer> queryPages(String accessCode) {
    ArrayList<Integer> result = new ArrayList<>();
    Cursor cursor = null;
    try {
      String[] columns = {"page"};
      cursor = getDatabase()
        .query(true, table, columns, accessCode, null, null, null, null, null);
      while (cursor != null && cursor.moveToNext())
        result.add(cursor.getInt(0));
    } catch (RuntimeException exception) {
      exception.printStackTrace();
    } finally {
      closeCursor(cursor);
    }

    return result;
  }

  /**
   * The existence check and the write run as two separate statements; wrapping them in
   * beginTransaction and endTransaction makes them one unit.
   */
  protected void upsert(String accessCode, ContentValues values) {
    if (exists(accessCode))
      updateRows(accessCode, values);
    else
      insertRow(values);
  }

  /**
   * update returns the number of rows changed, so false covers both no matching row and a thrown
   * error.
   */
  protected boolean updateRows(String accessCode, ContentValues values) {
    boolean result = false;
    try {
      if (getDatabase().update(table, values, accessCode, null) > 0)
        result = true;
    } catch (RuntimeException exception) {
      exception.printStackTrace();
    }

    return result;
  }

  /**
   * Pair each call with endTransaction on the same thread; work done in between is committed only
   * if endTransaction receives true.
   */
  public void beginTransaction() {
    getDatabase().beginTransaction();
  }

  /**
   * Accepts null or an already closed cursor and then does nothing, so finally blocks can call it
   * unconditionally.
   */
  public void closeCursor(Cursor cursor) {
    if (cursor != null && !cursor.isClosed())
      cursor.close();
  }

  /**
   * Each statement uses IF NOT EXISTS, so running this on an existing database leaves the current
   * tables and their data in place.
   */
  void createTables(SQLiteDatabase db) {
    String TABLE_DOWNLOAD =
      CREATE_TABLE + "download ( " +
        "\tuid TEXT DEFAULT NULL, " +
        "\tbid TEXT NOT NULL,    " +
        "type INTEGER DEFAULT 0, " +
        "\tstatus INTEGER NOT NULL DEFAULT 1, " +
        "\ttitle TEXT NOT NULL DEFAULT 'No Title', " +
        "\tauthor TEXT NOT NULL DEFAULT 'No Author', " +
        "\tbook_cover TEXT DEFAULT NULL, " +
        "\taccess_code TEXT DEFAULT NULL, " +
        "\tisbn TEXT DEFAULT NULL, " +
        "\texpired TEXT DEFAULT NULL, " +
        "\tupdated TEXT DEFAULT NULL, " +
        "\tlastread INTEGER DEFAULT 0, " +
        "\tversion INTEGER DEFAULT -1, " +
        "\txml TEXT NOT NULL DEFAULT '',    " +
        "file_list TEXT NOT NULL DEFAULT '', " +
        "\tstorage\tINTEGER NOT NULL DEFAULT 0, " +
        "\ttotal_size\tINTEGER NOT NULL DEFAULT 0, " +
        "\tdownloaded INTEGER NOT NULL DEFAULT 0, " +
        "\tcreated INTEGER NOT NULL DEFAULT 0, " +
        "\tmodified INTEGER NOT NULL DEFAULT 0, " +
        "\tfrom_code_generator INTEGER DEFAULT 0, " +
        "\tPRIMARY KEY (uid,bid) " +
        " ) ";

    // Keyed by (uid, bid), giving one last page per user and book; LastPageStore reads and writes
    // it.
    String TABLE_LASTPAGE =
      CREATE_TABLE + "lastpage ( " +
        "\tuid TEXT DEFAULT NULL,    " +
        "bid TEXT NOT NULL, " +
        "\tpage INTEGER NOT NULL DEFAULT 0," +
        "\tPRIMARY KEY (uid,bid) " +
        " ) ";

    String TABLE_BOOKMARKED =
      CREATE_TABLE + "bookmarked ( " +
        "\tuid TEXT DEFAULT NULL,    " +
        "bid TEXT NOT NULL, " +
        "\tpage INTEGER NOT NULL,    " +
        "PRIMARY KEY (uid, bid, page) " +
        " ) ";

    String TABLE_DRAWING =
      CREATE_TABLE + "drawing ( " +
        "\tuid TEXT DEFAULT NULL,    " +
        "bid TEXT NOT NULL, " +
        "\tpage INTEGER NOT NULL,    " +
        "PRIMARY KEY (uid, bid, page) " +
        " ) ";

    // Under this key, note_id is unique per (uid, bid); page is not part of the key.
    String TABLE_NOTES =
      CREATE_TABLE + "notes ( " +
        "\tuid TEXT DEFAULT NULL,    " +
        "bid TEXT NOT NULL, " +
        "\tpage INTEGER NOT NULL, " +
        "\tnote_id INTEGER NOT NULL, " +
        "\tpos_x INTEGER NOT NULL, " +
        "\tpos_y INTEGER NOT NULL, " +
        "\tsize_w INTEGER, " +
        "\tsize_h INTEGER, " +
        "\tnote_type INTEGER NOT NULL, " +
        "\tnote_text TEXT, " +
        "\tanswer_note_id INTEGER NOT NULL DEFAULT 0, " +
        "\tanswer_record_id INTEGER NOT NULL DEFAULT 0, " +
        "\trecord_path TEXT, " +
        "\trecord_synced INTEGER NOT NULL DEFAULT 0," +
        "\tnote_color INTEGER,    " +
        "PRIMARY KEY (uid,bid, note_id) " +
        " ) ";

    String TABLE_ANSWERED =
      CREATE_TABLE + "answered ( " +
        "\tuid TEXT DEFAULT NULL,    " +
        "bid TEXT NOT NULL DEFAULT '', " +
        "\tpage INTEGER NOT NULL DEFAULT 0, " +
        "\tquiz_index INTEGER NOT NULL DEFAULT 0, " +
        "\tquiz_answer TEXT NOT NULL DEFAULT '', " +
        "\tquiz_result INTEGER NOT NULL DEFAULT 0,    " +
        "PRIMARY KEY (uid, bid, page, quiz_index) " +
        " ) ";

    String TABLE_BOOKSHELF =
      CREATE_TABLE + "bookshelf ( " +
        "\tbookshelf TEXT DEFAULT NULL,    " +
        "bid TEXT NOT NULL, " +
        "\tPRIMARY KEY (bookshelf,bid) " +
        " ) ";

    String TABLE_PURCHASE =
      CREATE_TABLE + "purchase ( " +
        "\tpurchase_type TEXT DEFAULT NULL,    " +
        "bid TEXT NOT NULL, " +
        "\tPRIMARY KEY (purchase_type,bid) " +
        " ) ";

    // Same shape as lastpage but with a progress column; ProgressStore writes it.
    String TABLE_PROGRESS =
      CREATE_TABLE + "progress ( " +
        "\tuid TEXT DEFAULT NULL,    " +
        "bid TEXT NOT NULL, " +
        "\tprogress INTEGER NOT NULL DEFAULT 0," +
        "\tPRIMARY KEY (uid,bid) " +
        " ) ";

    String TABLE_BOOKINFO =
      CREATE_TABLE + "bookinfo ( " +
        "   bid TEXT NOT NULL, " +
        "   goodsnm TEXT NOT NULL, " +
        "   ebook_author TEXT NOT NULL, " +
        "   ebook_language TEXT NOT NULL, " +
        "   ebook_feature TEXT NOT NULL, " +
        "   ebook_audio TEXT NOT NULL, " +
        "   vod_dubbing TEXT NOT NULL, " +
        "   vod_subtitle TEXT NOT NULL, " +
        "   vod_running_time TEXT NOT NULL, " +
        "   vod_resolution TEXT NOT NULL, " +
        "   vod_level TEXT NOT NULL, " +
        "   ebook_problems TEXT NOT NULL, " +
        "   ebook_filesize TEXT NOT NULL, " +
        "   ebook_readinglevel TEXT NOT NULL, " +
        "   expdt TEXT NOT NULL, " +
        "   cover_img_url TEXT NOT NULL, " +
        "   download_url TEXT NOT NULL, " +
        "   viewauth TEXT NOT NULL, " +
        "   series_sort TEXT NOT NULL, " +
        "   book_sort TEXT NOT NULL, " +
        "   book_type TEXT NOT NULL, " +
        "   sale_type TEXT NOT NULL, " +
        "   category_id TEXT NOT NULL, " +
        "   level_id TEXT NOT NULL, " +
        "   series_id TEXT NOT NULL, " +
        "\tPRIMARY KEY (bid,level_id,series_id) " +
        " ) ";

    String TABLE_STUDY_DURATION =
      CREATE_TABLE + "study_duration ( " +
        "\tuid TEXT DEFAULT NULL,    " +
        "bid TEXT NOT NULL, " +
        "   total_duration INTEGER NOT NULL DEFAULT 0, " +
        "\taudio_duration INTEGER NOT NULL DEFAULT 0, " +
        "\tvideo_duration INTEGER NOT NULL DEFAULT 0,    " +
        "PRIMARY KEY (uid,bid) " +
        " ) ";

    String TABLE_STUDY_COMPLETE =
      CREATE_TABLE + "study_complete ( " +
        "\tuid TEXT DEFAULT NULL,    " +
        "bid TEXT NOT NULL, " +
        "   complete_answer TEXT NOT NULL DEFAULT '', " +
        "\tcomplete_page TEXT NOT NULL DEFAULT '',    " +
        "PRIMARY KEY (uid,bid) " +
        " ) ";

    db.execSQL(TABLE_DOWNLOAD);
    db.execSQL(TABLE_LASTPAGE);
    db.execSQL(TABLE_BOOKMARKED);
    db.execSQL(TABLE_DRAWING);
    db.execSQL(TABLE_NOTES);
    db.execSQL(TABLE_ANSWERED);
    db.execSQL(TABLE_BOOKSHELF);
    db.execSQL(TABLE_PURCHASE);
    db.execSQL(TABLE_PROGRESS);
    db.execSQL(TABLE_BOOKINFO);
    db.execSQL(TABLE_STUDY_DURATION);
    db.execSQL(TABLE_STUDY_COMPLETE);

    // add columns that existing tables may not have yet
    SchemaHelper.addColumn(db, "download", "type", columnDefinition(false, 0));
    SchemaHelper.addColumn(db, "download", "book_cover", NULL_STRING);
    SchemaHelper.addColumn(db, "download", "access_code", NULL_STRING);
    SchemaHelper.addColumn(db, "download", "isbn", NULL_STRING);
    SchemaHelper.addColumn(db, "download", "expired", NULL_STRING);
    SchemaHelper.addColumn(db, "download", "updated", NULL_STRING);

    // columnDefinition(false, 0) yields INTEGER DEFAULT 0 here, which is nullable, unlike the NOT
    // NULL definitions in the CREATE statement.
    SchemaHelper.addColumn(db, "download", "storage", columnDefinition(false, 0));
    SchemaHelper.addColumn(db, "download", "from_code_generator", columnDefinition(false, 0));
    SchemaHelper.addColumn(db, "download", "lastread", columnDefinition(false, 0));
    // Default -1 matches the version column's default in the CREATE statement above.
    SchemaHelper.addColumn(db, "download", "version", columnDefinition(false, -1));

    SchemaHelper.addColumn(db, "notes", "record_synced", columnDefinition(false, 0));
    SchemaHelper.addColumn(db, "notes", "answer_note_id", columnDefinition(false, 0));
    SchemaHelper.addColumn(db, "notes", "answer_record_id", columnDefinition(false, 0));

    // These bookinfo columns appear in no CREATE statement, so on every database they exist only
    // through these calls.
    SchemaHelper.addColumn(db, "bookinfo", "classcode", NULL_STRING);
    SchemaHelper.addColumn(db, "bookinfo", "studyComplete", NULL_STRING);
    SchemaHelper.addColumn(db, "bookinfo", "viewNfChk", NULL_STRING);
    SchemaHelper.addColumn(db, "bookinfo", "usingTime", NULL_STRING);
    SchemaHelper.addColumn(db, "bookinfo", "studyTime", NULL_STRING);
    SchemaHelper.addColumn(db, "bookinfo", "studyQuestion", NULL_STRING);
    SchemaHelper.addColumn(db, "bookinfo", "answerChk", NULL_STRING);

    // Gives each per-user table listed here a nullable uid column, matching the uid definition in
    // its CREATE statement.
    SchemaHelper.addColumn(db, "download", "uid", NULL_STRING);
    SchemaHelper.addColumn(db, "lastpage", "uid", NULL_STRING);
    SchemaHelper.addColumn(db, "bookmarked", "uid", NULL_STRING);
    SchemaHelper.addColumn(db, "drawing", "uid", NULL_STRING);
    SchemaHelper.addColumn(db, "notes", "uid", NULL_STRING);
    SchemaHelper.addColumn(db, "answered", "uid", NULL_STRING);
    SchemaHelper.addColumn(db, "progress", "uid", NULL_STRING);
  }


  /**
   * Drops tables by name with IF EXISTS, so a missing table raises no error.
   */
  void dropTables(SQLiteDatabase db) {
    db.execSQL(DROP_TABLE + "download ");
    db.execSQL(DROP_TABLE + "bookmarked ");
    db.execSQL(DROP_TABLE + "drawing ");
    db.execSQL(DROP_TABLE + "lastpage ");
    db.execSQL(DROP_TABLE + "notes ");
    db.execSQL(DROP_TABLE + "answered ");
    db.execSQL(DROP_TABLE + "bookshelf ");
    db.execSQL(DROP_TABLE + "progress ");
    db.execSQL(DROP_TABLE + "bookinfo ");
    db.execSQL(DROP_TABLE + "study_duration ");
    db.execSQL(DROP_TABLE + "study_complete ");
  }

  /**
   * With false, setTransactionSuccessful is never recorded, so endTransaction rolls back
   * everything done since beginTransaction.
   */
  public void endTransaction(boolean transactionSuccessful) {
    if (transactionSuccessful)
      getDatabase().setTransactionSuccessful();

    getDatabase().endTransaction();
  }

  /**
   * Returns the distinct page values stored for the book in this subclass's table, or an empty
   * list on no match or error.
   */
  public ArrayList<Integer> getPages(String bid) {
    String accessCode = SqlConditions.byBid(bid);
    return queryPages(accessCode);
  }

  /**
   * True when this subclass's table holds any row for the bid; the save methods use this to choose
   * update over insert.
   */
  public boolean hasBook(String bid) {
    String accessCode = SqlConditions.byBid(bid);
    return exists(accessCode);
  }

  public boolean hasPage(String bid, int page) {
    String accessCode = SqlConditions.byBidPage(bid, page);
    return exists(accessCode);
  }

  public void deleteBook(String bid) {
    String accessCode = SqlConditions.byBid(bid);
    deleteWhere(accessCode);
  }

  public void deletePage(String bid, int page) {
    String accessCode = SqlConditions.byBidPage(bid, page);
    deleteWhere(accessCode);
  }

  /**
   * deleteBook uses the same byBid clause, so both branches delete the same rows.
   */
  public void removeBook(String bid, boolean byBidOnly) {
    if (byBidOnly) {
      deleteWhere(SqlConditions.byBid(bid));
    } else {
      deleteBook(bid);
    }
  }

  /**
   * Reopens through this helper's getWritableDatabase when the shared handle is missing or closed,
   * which also runs onCreate or onUpgrade if the file is new or its stored version is older.
   */
  public SQLiteDatabase getDatabase() {
    if (db == null || !db.isOpen()) {
      db = getWritableDatabase();
    }

    return db;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    createTables(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (newVersion > oldVersion) {
      createTables(db);
    }
  }

  /**
   * Builds an integer column type: (false, 0) gives INTEGER DEFAULT 0, (false, -1) gives INTEGER
   * DEFAULT -1, and (true, 5) gives INTEGER NOT NULL DEFAULT 5.
   */
  String columnDefinition(boolean notNull, int defaultValue) {
    String columnDefinition = notNull ? NOT_NULL_INT : "INTEGER";
    return String.format(columnDefinition + " DEFAULT %d", defaultValue);
  }

}
