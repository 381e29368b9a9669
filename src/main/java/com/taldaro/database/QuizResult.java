/*
 * Carries one quiz answer record, converting to ContentValues for writes and from a Cursor row for
 * reads.
 */
package com.taldaro.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

public class QuizResult {
	public String bid;
	public int page;
	public int quizIndex;
	public String quizAnswer;
	public boolean quizResult;
	
	public QuizResult() {
		
	}
	
	public ContentValues toContentValues(boolean includeAnswer) {
		ContentValues values = new ContentValues();
		values.put("bid", bid);
		values.put("page", page);
		values.put("quiz_index", quizIndex);
		values.put("quiz_result", quizResult);
		
		// Leaving the answer out keeps quiz_answer absent from the values, so an update built from
		// them does not touch that column.
		if (includeAnswer) {
			values.put("quiz_answer", quizAnswer);
		}
		
		return values;
	}

	@SuppressLint("Range")
	public QuizResult(Cursor cursor) {
		if (cursor != null) {
			quizIndex = cursor.getInt(cursor.getColumnIndex("quiz_index"));
			bid = cursor.getString(cursor.getColumnIndex("bid"));
			page = cursor.getInt(cursor.getColumnIndex("page"));
			quizAnswer = cursor.getString(cursor.getColumnIndex("quiz_answer"));
			// SQLite holds the boolean as an integer; any nonzero value reads back as true.
			quizResult = cursor.getInt(cursor.getColumnIndex("quiz_result")) == 0? false: true;
		}
	}
}
