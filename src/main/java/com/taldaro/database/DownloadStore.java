/*
 * Singleton access point for the download table that maps rows to DownloadEntry objects and
 * applies small updates keyed by bid. Reads go through queryDownload, queryDownloads or
 * queryDownloadsOrdered, which query the same fixed column list, print and swallow
 * RuntimeException, and close the cursor in finally. Writes build a ContentValues holding only the
 * changed columns and pass it to the inherited updateRows with a where clause from
 * SqlConditions.byBid; most of them also stamp modified with the current time. getDownloadById and
 * findDownload behave the same.
 */
package com.taldaro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taldaro.util.TextListUtils;

import java.util.ArrayList;
import java.util.Queue;

public class DownloadStore extends SpindleDatabase {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DownloadStore INSTANCE;
    
    private DownloadStore(Context context) {
        super(context);
        this.context = context;
        table = "download";
    }

    private DownloadEntry queryDownload(String where) {
        DownloadEntry entry = null;
        Cursor cursor = null;
        try {
            String[] columns = getColumns();
            cursor = getDatabase().query("download", columns,
                    where, null, null, null, null);
            // When several rows match, each one overwrites entry, so the last row returned wins;
            // no match, or an exception before any row, yields null.
            while (cursor != null && cursor.moveToNext()) {
                entry = new DownloadEntry(cursor);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return entry;
    }
    
    /**
     * Every column here except version is read without a check by the DownloadEntry constructor,
     * so removing one breaks loading; lastread and uid are fetched even though toContentValues
     * never writes them.
     */
    private String[] getColumns() {
        return new String[] {"type", "uid", "bid",
                "status", "title", "author", "isbn",
                "book_cover", "version", "xml",
                "file_list", "total_size", "downloaded", "storage",
                "created", "modified", "expired", "updated",
                "lastread", "access_code", "from_code_generator"};
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static DownloadStore getInstance(final Context context) {
        if (INSTANCE != null) {
            return INSTANCE;
        } else {
            synchronized (DownloadStore.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DownloadStore(context);
                }
            }
            return INSTANCE;
        }
    }

    private ArrayList<DownloadEntry> queryDownloads(String condition) {
        ArrayList<DownloadEntry> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] columns = getColumns();
            // The true argument asks for distinct rows; an exception leaves the list partly filled
            // or empty instead of propagating.
            cursor = getDatabase().query(true, "download", columns,
                    condition, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                result.add(new DownloadEntry(cursor));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * orderBy is passed through as the ORDER BY clause, for example "created DESC" from
     * getAllByCreated.
     */
    private ArrayList<DownloadEntry> queryDownloadsOrdered(String condition,
            String orderBy) {
        ArrayList<DownloadEntry> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] columns = getColumns();
            cursor = getDatabase().query(true, "download", columns,
                    condition, null, null, null, orderBy, null);
            while (cursor != null && cursor.moveToNext()) {
                result.add(new DownloadEntry(cursor));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    public DownloadEntry getDownloadById(String bid) {
        String condition = SqlConditions.byBid(bid);
        return queryDownload(condition);
    }

    /**
     * check whether the book exist or not
     * @param bid String
     * @return boolean
     */
    public boolean exists2(String bid) {
        String selection = SqlConditions.byBid(bid);
        return exists(selection);
    }

    /**
     * update the lastReadTime
     * @param bid String
     */
    public void updateLastRead(String bid) {
        ContentValues values = new ContentValues();
        String where = SqlConditions.byBid(bid);
        values.put("lastread", System.currentTimeMillis());
        updateRows(where, values);
    }

    /**
     * @param status int
     * @return ArrayList
     */
    public ArrayList<DownloadEntry> getByStatus(int status) {
        return queryDownloads(SqlConditions.byStatus(status));
    }

    /**
     * insert the entry unless a book with the same bid exists
     * @param entry DownloadEntry
     */
    public void insertIfAbsent(DownloadEntry entry) {
        // toContentValues leaves uid out, so an empty uid is added here before the insert; created
        // and modified come from toContentValues as the current time.
        if (!exists2(entry.bid)) {
            ContentValues v = entry.toContentValues();
            v.put("uid", "");
            insertRow(v);
        }
    }

    public void updateDownloaded(String bid, long downloaded) {
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        values.put("modified", now);
        values.put("downloaded", downloaded);
        String select = SqlConditions.byBid(bid);
        updateRows(select, values);
    }

    public void updateAccessInfo(String bid, String expired, String accessCode,
            boolean fromCodeGenerator) {
        ContentValues values = new ContentValues();
        String where = SqlConditions.byBid(bid);
        values.put("expired", expired);
        values.put("access_code", accessCode);
        // Stored as 1 or 0 to match the constructor, which reads any non-zero value as true.
        values.put("from_code_generator", fromCodeGenerator ? 1 : 0);
        updateRows(where, values);
    }

    /**
     * update the file list
     * @param bid String
     * @param files Queue
     */
    public void updateFileList(String bid, Queue<String> files, long downloaded) {
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        values.put("modified", now);
        // The pending queue is saved as newline-joined text together with the byte count, so the
        // file list and progress change in one update.
        values.put("file_list", TextListUtils.joinLines(files));
        values.put("downloaded", downloaded);
        String select = SqlConditions.byBid(bid);
        updateRows(select, values);
    }

    /**
     * Update the book status according to the bid
     * @param bid String
     * @param status int
     */
    public boolean updateStatus(String bid, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        long now = System.currentTimeMillis();
        values.put("modified", now);
        String where = SqlConditions.byBid(bid);
        return updateRows(where, values);
    }

    public ArrayList<DownloadEntry> getAllByCreated() {
        // A null condition selects every row, sorted newest first by created.
        return queryDownloadsOrdered(null, "created DESC");
    }

    public DownloadEntry findDownload(String bid) {
        String condition = SqlConditions.byBid(bid);
        return queryDownload(condition);
    }
}
