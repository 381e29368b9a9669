/*
 * Holds one row of the download table as public fields, filled from a Cursor by the constructor
 * and turned back into ContentValues by toContentValues, so DownloadStore can read and write book
 * download records. The two directions differ: uid and lastread are read but not written back, the
 * file list is read only for unfinished downloads, and created and modified are set to the current
 * time on every conversion. isZip is worked out from the xml URL when a row is loaded rather than
 * stored.
 */
package com.taldaro.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.taldaro.util.TextListUtils;

import java.util.Locale;
import java.util.Queue;

public class DownloadEntry {

    /**
     * Status codes kept in the status column; within this class only STATUS_COMPLETE changes
     * behaviour, by skipping the file list when a row is loaded.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_WAITING = 3;
    public static final int STATUS_COMPLETE = 4;
    public static final int STATUS_FAILED = 5;

    public static final String ZIP_SUFFIX = ".zip";

    public int type;
    public int status;
    public String uid;
    public String bid;
    /**
     * Set only by the Cursor constructor from bid; entries built with the no-argument constructor
     * keep 0 until it is assigned.
     */
    public int bidHash;

    /** book title */
    public String title;

    /** author */
    public String author;

    /** ISBN number */
    public String isbn;

    /** book xml */
    public String xml;

    /** book_cover */
    public String bookCover;

    /** total file size */
    public long totalSize;

    /** download size */
    public long downloaded;

    /** storage the book was downloaded to */
    public int storage;

    /** files waiting to be download */
    public Queue<String> fileList;

    /** book last read time */
    public long lastRead;

    /** created time */
    public long created;

    /** modify time */
    public long modified;

    public int version;

    /** book expired time */
    public String expired;

    public String updated;

    public String accessCode;

    public boolean fromCodeGenerator;

    /** whether the book xml points to a zip package */
    public boolean isZip;

    public DownloadEntry() {
    }

    @SuppressLint("Range")
    public DownloadEntry(Cursor cursor) {
        // A null cursor leaves every field at its default value, including a null bid.
        if (cursor != null) {
            type = cursor.getInt(cursor.getColumnIndex("type"));
            status = cursor.getInt(cursor.getColumnIndex("status"));
            uid = cursor.getString(cursor.getColumnIndex("uid"));
            bid = cursor.getString(cursor.getColumnIndex("bid"));
            // bid is dereferenced here, so a row whose bid is null throws NullPointerException out
            // of the constructor.
            bidHash = bid.hashCode();
            title = cursor.getString(cursor.getColumnIndex("title"));
            author = cursor.getString(cursor.getColumnIndex("author"));
            isbn = cursor.getString(cursor.getColumnIndex("isbn"));
            xml = cursor.getString(cursor.getColumnIndex("xml"));
            bookCover = cursor.getString(cursor.getColumnIndex("book_cover"));
            totalSize = cursor.getLong(cursor.getColumnIndex("total_size"));
            downloaded = cursor.getLong(cursor.getColumnIndex("downloaded"));
            storage = cursor.getInt(cursor.getColumnIndex("storage"));
            lastRead = cursor.getLong(cursor.getColumnIndex("lastread"));
            created = cursor.getLong(cursor.getColumnIndex("created"));
            modified = cursor.getLong(cursor.getColumnIndex("modified"));
            expired = cursor.getString(cursor.getColumnIndex("expired"));
            updated = cursor.getString(cursor.getColumnIndex("updated"));
            accessCode = cursor.getString(cursor.getColumnIndex("access_code"));
            fromCodeGenerator = cursor.getInt(cursor.getColumnIndex("from_code_generator")) != 0;
            // Completed downloads skip the file_list column, so fileList stays null for them and
            // callers must expect null when status is STATUS_COMPLETE.
            if (STATUS_COMPLETE != status) {
                String files = cursor.getString(cursor.getColumnIndex("file_list"));
                fileList = TextListUtils.splitLines(files);
            }
            // version is optional: getColumnIndex returns -1 when the cursor lacks the column, and
            // the field then keeps 0.
            if (cursor.getColumnIndex("version") > -1) {
                version = cursor.getInt(cursor.getColumnIndex("version"));
            }

            // Derived on each load and not stored, so assigning xml afterwards does not change
            // isZip.
            isZip = isZipBook(xml);
        }
    }

    /**
     * Example: a URL ending in ".ZIP" counts as zip because it is lowercased first; any URL
     * containing the substring "idolebook" also counts; a null or empty URL never does.
     */
    private static boolean isZipBook(String xmlUrl) {
        return !TextUtils.isEmpty(xmlUrl)
                && (xmlUrl.toLowerCase(Locale.US).endsWith(ZIP_SUFFIX) || xmlUrl.contains("idolebook"));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("type", type);
        values.put("bid", bid);
        values.put("status", status);
        values.put("title", title);
        values.put("author", author);
        values.put("isbn", isbn);
        values.put("xml", xml);
        values.put("book_cover", bookCover);
        values.put("total_size", totalSize);
        values.put("downloaded", downloaded);
        values.put("storage", storage);
        // Written with joinLines, the counterpart of the splitLines call that reads the column
        // back in the constructor.
        values.put("file_list", TextListUtils.joinLines(fileList));
        values.put("version", version);
        values.put("expired", expired);
        values.put("updated", updated);
        values.put("access_code", accessCode);
        values.put("from_code_generator", fromCodeGenerator);

        // Both timestamps are the time of this call, not the loaded created and modified values,
        // so the returned values never carry the entry's original times.
        values.put("created", System.currentTimeMillis());
        values.put("modified", System.currentTimeMillis());
        return values;
    }

    /**
     * Two entries are equal when their bid strings match and every other field is ignored; a null
     * bid on this entry throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadEntry)) {
            return false;
        }

        final DownloadEntry entry = (DownloadEntry) o;

        return bid.equals(entry.bid);
    }
}
