/*
 * Stores notes placed on book pages in the notes table, with each row holding position, size,
 * type, text, colour and recording details. A lazily created singleton shares SpindleDatabase's
 * connection. Public lookups build a where clause through SqlConditions and hand it to private
 * query helpers, which turn cursors into NoteEntry, PageNote or page-number lists. Most reads and
 * writes catch runtime exceptions and return empty results. The bid/page/note_id overloads of
 * hasNote and removeNote bind their arguments and let exceptions reach the caller. Position and
 * text edits run on new background threads.
 */
package com.taldaro.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class NoteStore extends SpindleDatabase {
  private static volatile NoteStore instance;

  private NoteStore(Context context) {
    super(context);
    this.context = context;
    table = "notes";
  }

  private void updatePosition(int posX, int posY, String accessCode) {
    ContentValues values = new ContentValues();
    values.put("pos_x", posX);
    values.put("pos_y", posY);
    updateRows(accessCode, values);
  }

  private void updateNoteText(String noteText, int noteColor, String accessCode) {
    ContentValues values = new ContentValues();
    values.put("note_text", noteText);
    values.put("note_color", noteColor);
    updateRows(accessCode, values);
  }

  /**
   * Builds a NoteEntry from the first matching row only; null means no match or a failed query.
   */
  private NoteEntry findNote(String accessCode) {
    NoteEntry result = null;
    Cursor cursor = null;
    try {
      cursor =
        getDatabase().query("notes", noteColumns(), accessCode, null, null, null, null);

      if (cursor != null && cursor.moveToNext())
        result = new NoteEntry(cursor);
    } catch (RuntimeException exception) {
      exception.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return result;
  }

  /**
   * Orders rows by page, so the list comes back in ascending page order with one entry per
   * matching note, and only page and note_text are fetched for PageNote.
   */
  private ArrayList<PageNote> queryNotePages(String accessCode) {
    ArrayList<PageNote> result = new ArrayList<>();
    Cursor cursor = null;
    try {
      String[] columns = {"page", "note_text"};
      cursor =
        getDatabase().query("notes", columns, accessCode, null, null, null, "page");

      while (cursor != null && cursor.moveToNext())
        result.add(new PageNote(cursor));
    } catch (RuntimeException exception) {
      exception.printStackTrace();
    } finally {
      closeCursor(cursor);
    }

    return result;
  }

  private ArrayList<NoteEntry> queryNotes(String accessCode) {
    ArrayList<NoteEntry> result = new ArrayList<>();
    Cursor cursor = null;
    try {
      cursor =
        getDatabase().query("notes", noteColumns(), accessCode, null, null, null, null);

      while (cursor != null && cursor.moveToNext())
        result.add(new NoteEntry(cursor));
    } catch (RuntimeException exception) {
      exception.printStackTrace();
    } finally {
      closeCursor(cursor);
    }

    return result;
  }

  /**
   * Projection used by every query that builds a NoteEntry; a new array is returned on each call.
   */
  private String[] noteColumns() {
    return new String[]{
      "bid", "page", "note_id", "pos_x", "pos_y", "size_w", "size_h", "note_type", "note_text",
      "answer_note_id", "answer_record_id", "note_color", "record_path", "record_synced"
    };
  }

  /**
   * Double-checked locking on a volatile field creates one instance; the context of the first call
   * is the one kept, and later contexts are ignored.
   */
  public static NoteStore getInstance(Context context) {
    if (instance == null) {
      synchronized (NoteStore.class) {
        if (instance == null) {
          instance = new NoteStore(context);
        }
      }
    }
    return instance;
  }

  /**
   * Suppresses the lint warning that getColumnIndex can return -1; record_path is in noteColumns,
   * so the index is found.
   */
  @SuppressLint("Range")
  public String getRecordPath(String bid, int page, long noteId) {
    String accessCode = SqlConditions.byBidNoteTypeAndId(bid, page, noteId);
    String result = null;
    Cursor cursor = null;
    try {
      cursor = getDatabase()
        .query("notes", noteColumns(), accessCode, null, null, null, null);

      // Null comes back when no row matches, when the query throws, or when the stored path is
      // itself null.
      if (cursor != null && cursor.moveToNext())
        result = cursor.getString(cursor.getColumnIndex("record_path"));
    } catch (RuntimeException exception) {
      exception.printStackTrace();
    } finally {
      closeCursor(cursor);
    }

    return result;
  }

  // inserts the note as a new row
  public boolean insertNote(NoteEntry noteEntry) {
    // insertRow reports false when the insert fails or throws; it never updates an existing row.
    return insertRow(noteEntry.toContentValues());
  }

  public boolean hasNote(String bid, long noteId) {
    String accessCode = SqlConditions.byBidAndNoteId(bid, noteId);
    return exists(accessCode);
  }

  // A note on one page of a book: answer recordings take the book's record Index as their id,
  // which repeats from page to page.
  public boolean hasNote(String bid, int page, long noteId) {
    // Counts rows with bound arguments, so bid needs no quoting; any count above zero means the
    // note is present.
    return android.database.DatabaseUtils.queryNumEntries(getDatabase(), table,
        "bid=? AND page=? AND note_id=?", new String[]{bid, String.valueOf(page), String.valueOf(noteId)}) > 0;
  }

  public void removeNote(String bid, int page, long noteId) {
    // Unlike the two-argument removeNote, this deletes directly, so a database exception is not
    // caught here.
    getDatabase().delete(table, "bid=? AND page=? AND note_id=?",
        new String[]{bid, String.valueOf(page), String.valueOf(noteId)});
  }

  public ArrayList<Integer> getPagesByIds(String bid, int[] noteId) {
    String accessCode = SqlConditions.byBidNoteTypes(bid, noteId);
    return queryPages2(accessCode);
  }

  public ArrayList<PageNote> getNotePages(String bid, String noteText, int noteType) {
    String accessCode = SqlConditions.byBidNoteTypeTextLike(bid, noteText, noteType);
    return queryNotePages(accessCode);
  }

  public ArrayList<NoteEntry> getNotes(String bid, int page) {
    String accessCode = SqlConditions.byBidPage(bid, page);
    return queryNotes(accessCode);
  }

  public void updatePositionAsync(String bid, long noteId, int posX, int posY) {
    String accessCode = SqlConditions.byBidAndNoteId(bid, noteId);

    // Each call starts its own thread and nothing orders the writes of two calls, so rapid moves
    // of one note may finish in either order.
    new Thread(() -> updatePosition(posX, posY, accessCode)).start();
  }

  public void updateNoteTextAsync(String bid, long noteId, String noteText, int noteColor) {
    String accessCode = SqlConditions.byBidAndNoteId(bid, noteId);

    // Runs off the calling thread, and the caller gets no result or failure back from updateRows.
    new Thread(() -> updateNoteText(noteText, noteColor, accessCode)).start();
  }

  /**
   * Works like the base class's queryPages: a distinct query returns each page once, in no set
   * order.
   */
  protected ArrayList<Integer> queryPages2(String accessCode) {
    ArrayList<Integer> result = new ArrayList<>();
    Cursor cursor = null;
    try {
      String[] columns = {"page"};
      cursor = getDatabase().query(true, table, columns, accessCode, null, null, null, null, null);

      while (cursor != null && cursor.moveToNext())
        result.add(cursor.getInt(0));
    } catch (RuntimeException exception) {
      exception.printStackTrace();
    } finally {
      closeCursor(cursor);
    }

    return result;
  }

  public ArrayList<NoteEntry> getAllNotes() {
    // A null where clause matches every row in the table, across all books.
    return queryNotes(null);
  }

  public void removeNote(String bid, long noteId) {
    String accessCode = SqlConditions.byBidAndNoteId(bid, noteId);
    deleteWhere(accessCode);
  }

  public NoteEntry getNote(String bid, int page, long noteId) {
    String accessCode = SqlConditions.byBidPageAnswer(bid, page, noteId);
    return findNote(accessCode);
  }
}
