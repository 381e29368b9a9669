/*
 * Accumulates per-bid study time in the study_duration table through a process-wide singleton,
 * keeping total, audio and video durations as ints. saveDuration inserts a row for a new bid and
 * otherwise adds the new amounts to the stored ones through addDuration. subtractDuration takes
 * amounts back off, clamping at zero, and deletes a row that reaches zero in all three. Reads
 * build T_LMS_DURATION objects from the four columns in getColumns, catching and printing
 * RuntimeException and closing the cursor.
 */
package com.taldaro.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taldaro.database.entity.T_LMS_DURATION;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StudyDurationDb extends SpindleDatabase {

    @SuppressLint("StaticFieldLeak")
    private static volatile StudyDurationDb instance = null;

    private StudyDurationDb(Context context) {
        super(context);
        this.context = context;
        this.table = "study_duration";
    }

    private ArrayList<T_LMS_DURATION> queryDurations(String where) {
        ArrayList<T_LMS_DURATION> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            // A null where reads every row, ordered by bid.
            cursor = getDatabase().query("study_duration", getColumns(), where, null, null, null, "bid");
            while ( cursor != null && cursor.moveToNext() ) {
                T_LMS_DURATION duration = new T_LMS_DURATION(cursor);
                list.add(duration);
            }
        }
        catch ( RuntimeException e ) {
            e.printStackTrace();
        }
        finally {
            closeCursor(cursor);
        }

        return list;
    }

    private String[] getColumns() {
        return new String[] { "bid", "total_duration", "audio_duration", "video_duration" };
    }

    public static StudyDurationDb getInstance(Context context) {
        if (instance == null) {
            synchronized(StudyDurationDb.class) {
                if (instance == null) {
                    instance = new StudyDurationDb(context);
                }
            }
        }
        return instance;
    }

    /**
     * Keeps rows whose total_duration is not zero, so a row with only audio or video time and a
     * total of 0 is dropped. hasAny relies on this filter.
     */
    public ArrayList<T_LMS_DURATION> getNonZeroDurations() {
        ArrayList<T_LMS_DURATION> durations = queryDurations(null);
        ArrayList<T_LMS_DURATION> result = new ArrayList<>();
        for (T_LMS_DURATION duration : durations) {
            if (duration.total_duration != 0) {
                result.add(duration);
            }
        }
        return result;
    }

    public T_LMS_DURATION getDuration(String bid) {
        T_LMS_DURATION duration = null;
        Cursor cursor = null;
        try {
            cursor = getDatabase().query("study_duration", getColumns(), SqlConditions.byBid(bid), null, null, null, null);
            // Only the first row for the bid is read. The result is null when none exists or a
            // query error is caught.
            if ( cursor != null && cursor.moveToNext() ) {
                duration = new T_LMS_DURATION(cursor);
            }
        }
        catch ( RuntimeException e ) {
            e.printStackTrace();
        }
        finally {
            closeCursor(cursor);
        }

        return duration;
    }

    public boolean hasAny() {
        // True only when at least one row has a nonzero total, so a table holding only zero-total
        // rows reports none.
        ArrayList<T_LMS_DURATION> durations = getNonZeroDurations();
        return durations.size() > 0;
    }

    public void insertDuration(T_LMS_DURATION newDuration) {
        ContentValues values = new ContentValues();
        values.put("bid", newDuration.bid);
        values.put("total_duration", newDuration.total_duration);
        values.put("audio_duration", newDuration.audio_duration);
        values.put("video_duration", newDuration.video_duration);
        insertRow(values);
    }

    public Map<String, T_LMS_DURATION> getDurationMap() {
        Map<String, T_LMS_DURATION> map = new HashMap<>();
        Cursor cursor = null;
        try {
            // select distinct rows from study_duration
            cursor = getDatabase().query(true, "study_duration", getColumns(), null, null, null, null, null, null);
            while ( cursor != null && cursor.moveToNext() ) {
                T_LMS_DURATION duration = new T_LMS_DURATION(cursor);
                map.put(duration.bid, duration);
            }
        }
        catch ( RuntimeException e ) {
            e.printStackTrace();
        }
        finally {
            closeCursor(cursor);
        }
        return map;
    }

    public void saveDuration(T_LMS_DURATION duration) {
        if (exists(SqlConditions.byBid(duration.bid))) {
            addDuration(duration);
        } else {
            insertDuration(duration);
        }
    }

    /**
     * Expects an existing row, as saveDuration checks first. Example: stored 120/50/70 plus new
     * 30/10/20 writes 150/60/90. The sums are int additions and wrap on overflow.
     */
    public void addDuration(T_LMS_DURATION newDuration) {
        String where = SqlConditions.byBid(newDuration.bid);
        T_LMS_DURATION duration = getDuration(newDuration.bid);
        ContentValues values = new ContentValues();
        int totalDuration = duration.total_duration + newDuration.total_duration;
        int audioDuration = duration.audio_duration + newDuration.audio_duration;
        int videoDuration = duration.video_duration + newDuration.video_duration;
        values.put("total_duration", totalDuration);
        values.put("audio_duration", audioDuration);
        values.put("video_duration", videoDuration);
        updateRows(where, values);
    }

    /**
     * Does nothing unless removeExisting is true, and also returns when no row exists. Each field
     * is clamped at zero: stored 100/40/60 minus 30/50/70 gives 70/0/0, which is written back;
     * minus 100/40/60 gives 0/0/0, and the row is deleted.
     */
    public void subtractDuration(T_LMS_DURATION subDuration, boolean removeExisting) {
        if (removeExisting) {
            String where = SqlConditions.byBid(subDuration.bid);
            T_LMS_DURATION duration = getDuration(subDuration.bid);
            ContentValues values = new ContentValues();
            if (duration == null) {
                return;
            }
            int totalDuration = Math.max(duration.total_duration - subDuration.total_duration, 0);
            int audioDuration = Math.max(duration.audio_duration - subDuration.audio_duration, 0);
            int videoDuration = Math.max(duration.video_duration - subDuration.video_duration, 0);
            if (totalDuration == 0 && audioDuration == 0 && videoDuration == 0) {
                // With all three at zero the row carries no time, so it is removed rather than
                // kept.
                deleteBook(subDuration.bid);
            } else {
                values.put("total_duration", totalDuration);
                values.put("audio_duration", audioDuration);
                values.put("video_duration", videoDuration);
                updateRows(where, values);
            }
        }
    }

}
