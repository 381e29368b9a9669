/*
 * Copies a row's bid, complete_answer and complete_page columns from a Cursor into public string
 * fields; a null cursor leaves all three null.
 */
package com.taldaro.database.entity;

import android.annotation.SuppressLint;
import android.database.Cursor;

public class T_LMS_COMPLETE {
    public String bid;
    public String isQuestionComplete;
    public String isReadPageComplete;

    public T_LMS_COMPLETE() {
    }

    @SuppressLint("Range")
    public T_LMS_COMPLETE(Cursor cursor) {
        if (cursor != null) {
            bid = cursor.getString(cursor.getColumnIndex("bid"));
            // Column and field names differ: complete_answer fills isQuestionComplete and
            // complete_page fills isReadPageComplete.
            isQuestionComplete = cursor.getString(cursor.getColumnIndex("complete_answer"));
            isReadPageComplete = cursor.getString(cursor.getColumnIndex("complete_page"));
        }
    }
}
