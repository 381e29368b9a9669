/*
 * Copies a row's bid and three integer duration columns from a Cursor into public fields named
 * after those columns; a null cursor leaves bid null and every duration at 0.
 */
package com.taldaro.database.entity;

import android.annotation.SuppressLint;
import android.database.Cursor;

public class T_LMS_DURATION {
    public String bid;
    // 總時間
    public int total_duration;
    // 點錄音檔的時間
    public int audio_duration;
    // 看影片的時間
    public int video_duration;

    public T_LMS_DURATION() {
    }

    @SuppressLint("Range")
    public T_LMS_DURATION(Cursor cursor) {
        if (cursor != null) {
            bid = cursor.getString(cursor.getColumnIndex("bid"));
            // Each duration is read from its own column; total_duration is stored, not computed
            // from the audio and video values.
            total_duration = cursor.getInt(cursor.getColumnIndex("total_duration"));
            audio_duration = cursor.getInt(cursor.getColumnIndex("audio_duration"));
            video_duration = cursor.getInt(cursor.getColumnIndex("video_duration"));
        }
    }
}
