/*
 * Holds the table names and column names that the DAO classes put into SQL text, plus two string
 * helpers for building literals. The names are concatenated into where clauses, query arguments
 * and raw joins. Changing a value here therefore changes it in every query that uses it, and the
 * value must still match the tables already stored.
 */
package com.taldaro.database;

@SuppressWarnings("unused")
public class DbColumns {

    /**
     * Wraps the value in single quotes as a SQL string literal without escaping it, so a value
     * containing a quote must go through escapeQuotes first. For example,
     * quote(escapeQuotes("O'Neil")) gives 'O''Neil', while quote("O'Neil") gives 'O'Neil'. A null
     * value becomes 'null' through string concatenation.
     */
    public static String quote(String value) {
        return "'" + value + "'";
    }

    /**
     * Doubles each single quote, which is how SQL writes a quote inside a literal; the pattern
     * contains no regex metacharacters. Null is returned as null, not as an empty string.
     */
    public static String escapeQuotes(String value) {
        return value != null ? value.replaceAll("'", "''") : value;
    }

    public static final String BOOK_COVER = "book_cover";

    public static final String FILE_LIST = "file_list";

    public static final String TOTAL_SIZE = "total_size";

    public static final String DOWNLOADED = "downloaded";

    public static final String EXPIRED = "expired";

    public static final String UPDATED = "updated";

    public static final String ACCESS_CODE = "access_code";

    public static final String FROM_CODE_GENERATOR = "from_code_generator";

    public static final String CREATED = "created";

    public static final String MODIFIED = "modified";

    public static final String STORAGE = "storage";

    public static final String LAST_READ = "lastread";

    public static final String VERSION = "version";

    public static final String NOTE_ID = "note_id";

    public static final String ANSWER_NOTE_ID = "answer_note_id";

    public static final String ANSWER_RECORD_ID = "answer_record_id";

    // note position
    public static final String POS_X = "pos_x";

    public static final String POS_Y = "pos_y";

    // note size
    public static final String SIZE_W = "size_w";

    public static final String SIZE_H = "size_h";

    public static final String NOTE_TYPE = "note_type";

    public static final String NOTE_TEXT = "note_text";

    public static final String NOTE_COLOR = "note_color";

    public static final String RECORD_PATH = "record_path";

    // sync check
    public static final String RECORD_SYNCED = "record_synced";

    // Answer
    public static final String QUIZ_INDEX = "quiz_index";

    public static final String QUIZ_ANSWER = "quiz_answer";

    public static final String QUIZ_RESULT = "quiz_result";

    public static final int DATABASE_VERSION = 450;

    /**
     * Table names begin here. Each DAO stores one of them in its table field, for example
     * AnswerDao uses answered and BookDao uses bookinfo.
     */
    public static final String TABLE_DOWNLOAD = "download";

    public static final String TABLE_BOOKMARKED = "bookmarked";

    public static final String TABLE_DRAWING = "drawing";

    public static final String TABLE_NOTES = "notes";

    public static final String TABLE_ANSWERED = "answered";

    public static final int NO_VALUE = -1;

    public static final String TABLE_LASTPAGE = "lastpage";

    /**
     * Same string as the BOOKSHELF column, so the shelf table has a column with its own name.
     * BookshelfDao puts this table name in front of its shelf condition in the raw join.
     */
    public static final String TABLE_BOOKSHELF = "bookshelf";

    public static final String TABLE_PURCHASE = "purchase";

    /**
     * Shares its string with the PROGRESS column below.
     */
    public static final String TABLE_PROGRESS = "progress";

    public static final String TABLE_BOOKINFO = "bookinfo";

    public static final String STUDY_DURATION = "study_duration";

    /**
     * study_complete is a different column from BOOK_STUDY_COMPLETE, whose value is studyComplete;
     * mixing the two reads or writes the wrong column.
     */
    public static final String STUDY_COMPLETE = "study_complete";

    public static final String UID = "uid";

    /**
     * Book id: every DAO shown filters on it, and it is the join key between download and
     * bookshelf.
     */
    public static final String BID = "bid";

    public static final String PAGE = "page";

    public static final String BOOKSHELF = "bookshelf";

    public static final String PURCHASE_TYPE = "purchase_type";

    public static final String PROGRESS = "progress";

    public static final String TYPE = "type";

    public static final String STATUS = "status";

    public static final String TITLE = "title";

    public static final String AUTHOR = "author";

    public static final String ISBN = "isbn";

    public static final String XML = "xml";

    /*
     * Book Info
     */
    public static final String GOODS_NAME = "goodsnm";

    /**
     * The book-info column names match the Book field names that BookDao.saveBook copies from,
     * such as goodsnm, expdt and viewauth, rather than the constant names. Several of them use
     * camel case.
     */
    public static final String EBOOK_AUTHOR = "ebook_author";

    public static final String EBOOK_LANGUAGE = "ebook_language";

    public static final String EBOOK_FEATURE = "ebook_feature";

    public static final String EBOOK_AUDIO = "ebook_audio";

    public static final String VOD_DUBBING = "vod_dubbing";

    public static final String VOD_SUBTITLE = "vod_subtitle";

    public static final String VOD_RUNNING_TIME = "vod_running_time";

    public static final String VOD_RESOLUTION = "vod_resolution";

    public static final String VOD_LEVEL = "vod_level";

    public static final String EBOOK_PROBLEMS = "ebook_problems";

    public static final String EBOOK_FILESIZE = "ebook_filesize";

    public static final String EBOOK_READING_LEVEL = "ebook_readinglevel";

    public static final String EXPIRE_DATE = "expdt";

    public static final String COVER_IMG_URL = "cover_img_url";

    public static final String DOWNLOAD_URL = "download_url";

    public static final String VIEW_AUTH = "viewauth";

    public static final String SERIES_SORT = "series_sort";

    public static final String BOOK_SORT = "book_sort";

    public static final String BOOK_TYPE = "book_type";

    public static final String SALE_TYPE = "sale_type";

    public static final String CATEGORY_ID = "category_id";

    public static final String LEVEL_ID = "level_id";

    public static final String SERIES_ID = "series_id";

    public static final String CLASS_CODE = "classcode";

    public static final String BOOK_STUDY_COMPLETE = "studyComplete";

    public static final String VIEW_NF_CHECK = "viewNfChk";

    public static final String USING_TIME = "usingTime";

    public static final String STUDY_TIME = "studyTime";

    public static final String STUDY_QUESTION = "studyQuestion";

    public static final String ANSWER_CHECK = "answerChk";

    // Media

    public static final String TOTAL_DURATION = "total_duration";

    public static final String AUDIO_DURATION = "audio_duration";

    public static final String VIDEO_DURATION = "video_duration";

    // Progress

    public static final String COMPLETE_ANSWER = "complete_answer";

    public static final String COMPLETE_PAGE = "complete_page";
}
