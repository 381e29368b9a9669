/*
 * Maps a note row between a Cursor and ContentValues: the book bid, page, links to another note
 * and a record, position, size, type, text, colour, a record path and a synced flag. The Cursor
 * constructor reads every column that toContentValues writes, including note_id.
 */
package com.taldaro.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

public class NoteEntry {
    public long noteId;
    public String bid;
    public int page;
    public int answerNoteId;
    public long answerRecordId;
    public int posX;
    public int posY;
    public int sizeW;
    public int sizeH;
    public int noteType;
    public String noteText;
    public int noteColor;
    public String recordPath;
    public boolean recordSynced;

    public NoteEntry() {
    }

    /**
     * Unlike DownloadEntry there is no null check, so a null cursor throws NullPointerException.
     */
    @SuppressLint("Range")
    public NoteEntry(Cursor cursor) {
        noteId = cursor.getLong(cursor.getColumnIndex("note_id"));
        bid = cursor.getString(cursor.getColumnIndex("bid"));
        page = cursor.getInt(cursor.getColumnIndex("page"));
        answerNoteId = cursor.getInt(cursor.getColumnIndex("answer_note_id"));
        answerRecordId = cursor.getInt(cursor.getColumnIndex("answer_record_id"));
        posX = cursor.getInt(cursor.getColumnIndex("pos_x"));
        posY = cursor.getInt(cursor.getColumnIndex("pos_y"));
        sizeW = cursor.getInt(cursor.getColumnIndex("size_w"));
        sizeH = cursor.getInt(cursor.getColumnIndex("size_h"));
        noteType = cursor.getInt(cursor.getColumnIndex("note_type"));
        noteText = cursor.getString(cursor.getColumnIndex("note_text"));
        noteColor = cursor.getInt(cursor.getColumnIndex("note_color"));
        recordPath = cursor.getString(cursor.getColumnIndex("record_path"));
        // Only a stored 1 reads as true; 0 or any other value reads as false.
        recordSynced = cursor.getInt(cursor.getColumnIndex("record_synced")) == 1;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("bid", bid);
        values.put("page", page);
        values.put("answer_note_id", answerNoteId);
        values.put("answer_record_id", answerRecordId);
        // note_id is written along with the other columns, so these values carry the entry's
        // current id.
        values.put("note_id", noteId);
        values.put("pos_x", posX);
        values.put("pos_y", posY);
        values.put("size_w", sizeW);
        values.put("size_h", sizeH);
        values.put("note_type", noteType);
        values.put("note_text", noteText);
        values.put("note_color", noteColor);
        values.put("record_path", recordPath);
        // ContentValues stores the boolean as 1 or 0 in SQLite, which the constructor's == 1 check
        // reads back as true or false.
        values.put("record_synced", recordSynced);
        return values;
    }
}
