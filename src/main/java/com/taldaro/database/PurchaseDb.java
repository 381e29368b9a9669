/*
 * Stores purchase_type and bid pairs in the purchase table through a process-wide singleton that
 * uses the helpers it inherits from SpindleDatabase. Lookups and writes take clauses from
 * SqlConditions. The download queries inner-join download with purchase on bid and build a
 * DownloadEntry from each joined row. The cursor queries catch RuntimeException, print it, return
 * whatever they had gathered, and close the cursor in finally.
 */
package com.taldaro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class PurchaseDb extends SpindleDatabase {

	/**
	 * volatile, so the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile PurchaseDb instance = null;

	private PurchaseDb(Context context) {
		super(context);
		this.context = context;
		this.table = "purchase";
	}

	/**
	 * Only the first call's context is used; later calls return the same instance whatever context
	 * they pass.
	 */
	public static PurchaseDb getInstance(Context context) {
	    if (instance == null) {
	        synchronized(PurchaseDb.class) {
	            if (instance == null) {
	            	instance = new PurchaseDb(context);
	            }
	        }
	    }
	    return instance;
	}

	public boolean hasPurchase(String purchaseType, String bid) {
		return exists(SqlConditions.byPurchaseTypeBid(purchaseType, bid));
	}

	public String getPurchaseType(String bid) {
		String type = null;

		Cursor cursor = null;
		try {
			String where = SqlConditions.byBid(bid);
			String sql = "SELECT * FROM purchase WHERE " + where;
			cursor = getDatabase().rawQuery( sql, null );

			// When several rows share the bid, the loop keeps the last row's purchase_type. The
			// result is null when no row matches or a query error is caught.
			while ( cursor != null && cursor.moveToNext() ) {
				int index = cursor.getColumnIndex("purchase_type");
				type = cursor.getString(index);
			}
		}
		catch ( RuntimeException e ) {
			e.printStackTrace();
		}
		finally {
			closeCursor(cursor);
		}

		return type;
	}

	public void savePurchase(String purchaseType, String bid) {
		// Only an exact type-and-bid pair counts as present, so the same bid under another type
		// gets a second row.
		if (hasPurchase(purchaseType, bid)) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("purchase_type", purchaseType);
		values.put("bid", bid);
		insertRow(values);
	}

	// downloads joined with the purchases of the given purchase type
	public ArrayList<DownloadEntry> queryDownloads(String purchaseType) {
		ArrayList<DownloadEntry> list = new ArrayList<DownloadEntry>();

		Cursor cursor = null;
		try {
			// byPurchaseType yields an unqualified clause, so the "purchase." prefix names the
			// purchase table's column in the join. For type x it reads purchase.purchase_type='x'.
			String sql = "SELECT * FROM download INNER JOIN purchase ON " +
					"download.bid=purchase.bid" +
					" WHERE " +  "purchase."  + SqlConditions.byPurchaseType(purchaseType);

			cursor = getDatabase().rawQuery( sql, null );

			while ( cursor != null && cursor.moveToNext() ) {
				list.add(new DownloadEntry(cursor));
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

	public ArrayList<DownloadEntry> queryDownloadsByType(String purchaseType, int typeCode) {
		ArrayList<DownloadEntry> list = new ArrayList<>();

		Cursor cursor = null;
		try {
			// byTypeCode gives "type=N", and the "download." prefix applies it to the download
			// table's type column.
			String sql = "SELECT * FROM download INNER JOIN purchase ON " +
					"download.bid=purchase.bid" +
					" WHERE " +  "purchase."  + SqlConditions.byPurchaseType(purchaseType) +
					" AND download." + SqlConditions.byTypeCode(typeCode);

			cursor = getDatabase().rawQuery( sql, null );

			while ( cursor != null && cursor.moveToNext() ) {
				list.add(new DownloadEntry(cursor));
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

	public ArrayList<DownloadEntry> queryDownloadsOrdered(String purchaseType, String orderColumn) {
		ArrayList<DownloadEntry> list = new ArrayList<>();

		Cursor cursor = null;
		try {
			// orderColumn is appended verbatim after order by.
			String sql = "SELECT * FROM download INNER JOIN purchase ON " +
					"download.bid=purchase.bid" +
					" WHERE " +  "purchase."  + SqlConditions.byPurchaseType(purchaseType) +
					" order by " + orderColumn;

			cursor = getDatabase().rawQuery( sql, null );

			while ( cursor != null && cursor.moveToNext() ) {
				list.add(new DownloadEntry(cursor));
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

	public void updatePurchaseType(String bid, String purchaseType) {
		ContentValues values = new ContentValues();
		values.put("purchase_type", purchaseType);
		String where = SqlConditions.byBid(bid);
		// Changes the type of every row with this bid.
		updateRows(where, values);
	}
}
