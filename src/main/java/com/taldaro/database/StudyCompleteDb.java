/*
 * Keeps per-bid completion flags in the study_complete table through a process-wide singleton;
 * complete_answer and complete_page each hold COMPLETE or INCOMPLETE. saveComplete calls
 * insertComplete for a new bid and updateComplete for an existing one. updateComplete leaves any
 * flag already at COMPLETE unchanged. Reads build T_LMS_COMPLETE objects from the three columns in
 * getColumns, catching and printing RuntimeException and closing the cursor.
 */
package com.taldaro.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.taldaro.database.entity.T_LMS_COMPLETE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StudyCompleteDb extends SpindleDatabase {

    /**
     * Flag values written to the two columns. Reads compare against COMPLETE ignoring case, so "Y"
     * also counts.
     */
    public static String COMPLETE = "y";
    public static String INCOMPLETE = "n";
    @SuppressLint("StaticFieldLeak")
    private static volatile StudyCompleteDb instance = null;

    private StudyCompleteDb(Context context) {
        super(context);
        this.context = context;
        this.table = "study_complete";
    }

    private ArrayList<T_LMS_COMPLETE> queryCompletes(String where) {
        ArrayList<T_LMS_COMPLETE> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            // A null where selects all rows, ordered by bid.
            cursor = getDatabase().query("study_complete", getColumns(), where, null, null, null, "bid");
            while ( cursor != null && cursor.moveToNext() ) {
                T_LMS_COMPLETE complete = new T_LMS_COMPLETE(cursor);
                list.add(complete);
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
        return new String[] { "bid", "complete_answer", "complete_page" };
    }

    public static StudyCompleteDb getInstance(Context context) {
        if (instance == null) {
            synchronized(StudyCompleteDb.class) {
                if (instance == null) {
                    instance = new StudyCompleteDb(context);
                }
            }
        }
        return instance;
    }

    private boolean hasQuestionComplete(T_LMS_COMPLETE complete) {
        // A null flag, or any value other than y or Y, counts as not complete.
        return complete.isQuestionComplete != null && complete.isQuestionComplete.equalsIgnoreCase(COMPLETE);
    }

    private boolean hasReadPageComplete(T_LMS_COMPLETE complete) {
        return complete.isReadPageComplete != null && complete.isReadPageComplete.equalsIgnoreCase(COMPLETE);
    }

    /**
     * Expects a row for the bid to exist, as saveComplete checks before calling. Example: the
     * stored answer is y and the page n; the new answer is n and the page y. Only complete_page is
     * written, becoming y, and the stored answer stays y. An empty or null new flag is stored as
     * INCOMPLETE.
     */
    public void updateComplete(T_LMS_COMPLETE newComplete) {
        String where = SqlConditions.byBid(newComplete.bid);
        T_LMS_COMPLETE cmpl = getComplete(newComplete.bid);
        ContentValues values = new ContentValues();
        if (!hasQuestionComplete(cmpl)) {
            String answerStatus = TextUtils.isEmpty(newComplete.isQuestionComplete) ? INCOMPLETE : newComplete.isQuestionComplete;
            values.put("complete_answer", answerStatus);
        }
        if (!hasReadPageComplete(cmpl)) {
            String pageStatus = TextUtils.isEmpty(newComplete.isReadPageComplete) ? INCOMPLETE : newComplete.isReadPageComplete;
            values.put("complete_page", pageStatus);
        }

        updateRows(where, values);
    }

    public ArrayList<T_LMS_COMPLETE> queryAllCompletes() {
        return queryCompletes(null);
    }

    public T_LMS_COMPLETE getComplete(String bid) {
        T_LMS_COMPLETE complete = null;
        Cursor cursor = null;
        try {
            cursor = getDatabase().query("study_complete", getColumns(), SqlConditions.byBid(bid), null, null, null, null);
            // Only the first matching row is read. The result is null when there is no row or a
            // query error is caught.
            if ( cursor != null && cursor.moveToNext() ) {
                complete = new T_LMS_COMPLETE(cursor);
            }
        }
        catch ( RuntimeException e ) {
            e.printStackTrace();
        }
        finally {
            closeCursor(cursor);
        }

        return complete;
    }

    /**
     * Loads every row just to test whether the table is non-empty.
     */
    public boolean hasAny() {
        ArrayList<T_LMS_COMPLETE> completes = queryAllCompletes();
        return completes.size() > 0;
    }

    /**
     * Only flags equal to COMPLETE are put. Other flags are omitted, so this insert leaves those
     * columns unset.
     */
    public void insertComplete(T_LMS_COMPLETE newComplete) {
        ContentValues values = new ContentValues();
        values.put("bid", newComplete.bid);
        if (hasQuestionComplete(newComplete)) {
            values.put("complete_answer", newComplete.isQuestionComplete);
        }
        if (hasReadPageComplete(newComplete)) {
            values.put("complete_page", newComplete.isReadPageComplete);
        }
        insertRow(values);
    }

    public Map<String, T_LMS_COMPLETE> getAllMap() {
        Map<String, T_LMS_COMPLETE> map = new HashMap<>();
        Cursor cursor = null;
        try {
            // select distinct rows from study_complete
            cursor = getDatabase().query(true, "study_complete", getColumns(), null, null, null, null, null, null);
            while ( cursor != null && cursor.moveToNext() ) {
                T_LMS_COMPLETE complete = new T_LMS_COMPLETE(cursor);
                map.put(complete.bid, complete);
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

    @Override
    public void deleteBook(String bid) {
        String where = SqlConditions.byBid(bid);
        deleteWhere(where);
    }

    public void saveComplete(T_LMS_COMPLETE complete) {
        if (exists(SqlConditions.byBid(complete.bid))) {
            updateComplete(complete);
        } else {
            insertComplete(complete);
        }
    }

}
