/*
 * Plain holder for one page note. The Cursor constructor copies page and note_text from the
 * cursor's current row and sets type to NOTE_TYPE_101.
 */
package com.taldaro.database;

import android.annotation.SuppressLint;
import android.database.Cursor;

public class PageNote {
	public static final int NOTE_TYPE_100 = 100;
	public static final int NOTE_TYPE_101 = 101;
	public static final int NOTE_TYPE_102 = 102;
	public static final int NOTE_TYPE_103 = 103;
	public int page;
	public int type;
	public String noteText;

	public PageNote() {

	}

	@SuppressLint("Range")
	public PageNote(Cursor cursor) {
		// A null cursor leaves every field at its default.
		if (cursor != null) {
			page = cursor.getInt(cursor
					.getColumnIndex("page"));
			noteText = cursor.getString(cursor
					.getColumnIndex("note_text"));
			type = NOTE_TYPE_101;
		}
	}

}
