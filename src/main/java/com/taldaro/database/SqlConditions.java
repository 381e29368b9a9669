/*
 * Builds SQL WHERE clause strings by concatenation for the database classes. String values go
 * through quote, numbers are appended as decimal text, and terms are joined with AND or OR. Each
 * method returns one clause string that callers embed in queries or pass as a selection.
 */
package com.taldaro.database;

public class SqlConditions {

	/**
	 * Separators carry their own spaces, so terms can be appended directly.
	 */
	private static final String AND_SEPARATOR = " AND ";
	private static final String OR_SEPARATOR = " OR ";

	/**
	 * Wraps the value in single quotes and doubles any embedded quote, so O'Neil becomes
	 * 'O''Neil'. String.valueOf turns null into the text null, giving 'null' rather than SQL NULL.
	 */
	private static String quote(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	public static String byStatus(int status) {
		return "status=" + status;
	}
	
	public static String byUidAndStatus(String uid, int status) {
		return  "uid=" + quote(uid) + AND_SEPARATOR + 
                "status=" + status;
	}
	
	/**
	 * For example, uid u1, bid b1 and type 2 give uid='u1' AND bid='b1' AND note_type=2 AND
	 * record_synced=1.
	 */
	public static String byUidBidNoteTypeSynced(String uid, String bid, int type) {
		return "uid=" + quote(uid) + " AND bid=" + quote(bid) + " AND " + 
						 "note_type=" + type + " AND record_synced=1";
	}
	
	public static String byType(String type) {
		return "type=" + quote(type);
	}
	
	public static String byUid(String uid) {
		return "uid=" + quote(uid);
	}
	
	public static String byBidNoteTypeSynced(String bid, int type) {
		return "bid=" + quote(bid) + " AND " + 
			   "note_type=" + type + " AND record_synced=1";
	}
	
	public static String byBidNoteTypeAndId(String bid, int noteType, long noteId) {
		return "bid=" + quote(bid) + " AND note_id=" + noteId 
		        + " AND note_type=" + noteType;
	}
	
	/**
	 * Produces the same text as byUidBidNoteTypeSynced.
	 */
	public static String byUidBidNoteTypeSynced2(String uid, String bid, int type) {
		return "uid=" + quote(uid) + " AND bid=" + quote(bid) + " AND " + 
						 "note_type=" + type + " AND record_synced=1";
	}
	
	public static String byUidBidNoteTypeAndId(String uid, String bid, int noteType, long noteId) {
		return "uid=" + quote(uid) + " AND bid=" + quote(bid) + " AND " + 
		"note_id=" + noteId + " AND note_type=" + noteType;
	}
	
	public static String byAccessCode(String code) {
		return "access_code=" + quote(code);
	}
	
	public static String byBidPageAnswer(String bid, int page, long answerId) {
		// Mixes a quoted bid with an unquoted page and answer id: bid b1, page 4 and id 9 give
		// bid='b1' AND page=4 AND answer_record_id=9.
		return "bid=" + quote(bid) + AND_SEPARATOR +
			   "page=" + page + AND_SEPARATOR + 
			   "answer_record_id=" + answerId;
	}
	
	public static String byUidBidPageAnswer(String uid, String bid, int page, long answerId) {
		return "uid=" + quote(uid) + AND_SEPARATOR + 
		"bid=" + quote(bid) + AND_SEPARATOR + "page" 
		+ "=" + page + AND_SEPARATOR + "answer_record_id=" + answerId;
	}
	
	public static String byBid(String bid) {
		return "bid=" + quote(bid);
	}
	
	public static String byUidBid(String uid, String bid) {
		return "uid=" + quote(uid) + AND_SEPARATOR + "bid=" + quote(bid);
	}
	
	public static String byBidCategoryLevelSeries(String bid, String cid, String lid, String sid) {
		return "bid=" + quote(bid) + AND_SEPARATOR + "category_id"
			   + "=" + quote(cid) + AND_SEPARATOR + "level_id=" + quote(lid) 
			   + AND_SEPARATOR + "series_id=" + quote(sid);
	}
	
	/**
	 * The three terms are joined by OR without parentheses, so a caller combining this with AND
	 * must wrap it to keep the OR grouped.
	 */
	public static String byCategoryLevelOrSeries(String id) {
		return "category_id=" + quote(id) + OR_SEPARATOR + 
			   "level_id=" + quote(id) + OR_SEPARATOR + 
			   "series_id=" + quote(id);
	}
	
	public static String bySaleType(String sale_type) {
		return "sale_type=" + quote(sale_type);
	}
	
	/**
	 * For {"a","b"} the result is sale_type='a' OR sale_type='b', with no parentheses. An empty
	 * array gives an empty string.
	 */
	public static String bySaleTypes(String[] sale_types) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < sale_types.length; i++) {
			if (i != 0) {
				builder.append(OR_SEPARATOR);
			}
			builder.append("sale_type");
			builder.append("=");
			builder.append(quote(sale_types[i]));
		}
		return builder.toString();
	}
	
	public static String byBookshelf(String bookshelf) {
		return "bookshelf=" + quote(bookshelf);
	}
	
	public static String byBookshelfBid(String bookshelf, String bid) {
		return "bookshelf=" + quote(bookshelf) + AND_SEPARATOR + 
			   "bid=" + quote(bid);
	}
	
	/**
	 * Unlike byType, the value is an int and is written unquoted.
	 */
	public static String byTypeCode(int noteType) {
		return "type=" + noteType;
	}

	public static String byBidAndNoteId(String bid, long record_id) {
        return "bid=" + quote(bid) + AND_SEPARATOR +
        	   "note_id=" + record_id;
	}
	
	public static String byUidBidAndNoteId(String uid, String bid, long record_id) {
        return "uid=" + quote(uid) + AND_SEPARATOR + "bid=" + quote(bid) + AND_SEPARATOR +
        	   "note_id=" + record_id;
	}

    /**
     * Returns comma-separated numbers, so {3,7} gives "3,7". Null or empty input gives an empty
     * string, and the IN lists built from it then read IN ().
     */
    public static String joinIntList(int[] numbers) {
        StringBuilder builder = new StringBuilder();

        if(numbers != null && numbers.length > 0) {
            for(int num : numbers) {
                if(builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(num);
            }
        }

        return builder.toString();
    }
	
	public static String byUidBidNoteType(String uid, String bid, int noteType) {
		return "uid=" + quote(uid) + AND_SEPARATOR + "bid=" + quote(bid) + AND_SEPARATOR +
			   "note_type=" + noteType;
	}

    public static String byUidBidNoteTypes(String uid, String bid, int[] noteTypes) {
        return "uid=" + quote(uid) + AND_SEPARATOR + "bid=" + quote(bid) + AND_SEPARATOR +
                "note_type IN (" + joinIntList(noteTypes) + ")";
    }

    public static String byBidNoteTypes(String bid, int[] noteTypes) {
        return "bid=" + quote(bid) + AND_SEPARATOR + "note_type IN (" + joinIntList(noteTypes) + ")";
    }

	public static String byBidPage(String bid, int page) {
		return "bid=" + quote(bid) + AND_SEPARATOR + "page=" + page;
	}
	
	public static String byUidBidPage(String uid, String bid, int page) {
		return "uid=" + quote(uid) + AND_SEPARATOR + "bid=" + quote(bid) 
			   + AND_SEPARATOR + "page=" + page;
	}

	/**
	 * The column name is unqualified, which is why PurchaseDb's join queries prefix it with
	 * "purchase.".
	 */
	public static String byPurchaseType(String type) {
        return "purchase_type=" + quote(type);
    }

	public static String byPurchaseTypeBid(String type, String bid) {
        return "purchase_type=" + quote(type) + AND_SEPARATOR + "bid=" + quote(bid);
    }

	/**
	 * quiz_index is the column the QuizResult cursor constructor reads.
	 */
	public static String byBidPageQuiz(String bid, int page, int quiz) {
		return "bid=" + quote(bid) + AND_SEPARATOR + 
			   "page=" + page + AND_SEPARATOR + "quiz_index=" + quiz;
	}
	
	public static String byUidBidPageQuiz(String uid, String bid, int page, int quiz) {
		return "uid=" + quote(uid) + AND_SEPARATOR + 
				"bid=" + quote(bid) + AND_SEPARATOR + "page=" + page + AND_SEPARATOR + 
				"quiz_index=" + quiz;
	}
	
	/**
	 * The keyword goes through DbColumns.escapeQuotes instead of quote and sits between %
	 * wildcards, so any note_text containing it matches.
	 */
	public static String byBidNoteTypeTextLike(String bid, String keyword, int noteType) {
		return "bid=" + quote(bid) + AND_SEPARATOR + "note_type=" + noteType + AND_SEPARATOR + 
			"note_text LIKE '%" + DbColumns.escapeQuotes(keyword) + "%'";
	}

	public static String byUidBidNoteTypeTextLike(String uid, String bid, String keyword, int noteType) {
		return "uid=" + quote(uid) + AND_SEPARATOR + "bid=" + quote(bid) + AND_SEPARATOR + 
			"note_type=" + noteType + AND_SEPARATOR + "note_text LIKE " +
			"'%" + DbColumns.escapeQuotes(keyword) + "%'";
	}

}
