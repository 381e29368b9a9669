/*
 * Reads and writes quiz answers in the answered table, keyed by book id, page and quiz index.
 * Public methods build a where clause with SqlConditions. They pass it either to the inherited
 * helpers (insertRow, updateRows, deleteWhere, exists) or to one of three private queries that
 * walk a cursor into QuizResult objects. All callers share the single instance handed out by
 * getInstance.
 */
package com.taldaro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class AnswerDao extends SpindleDatabase {

    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check of getInstance also
     * sees a fully constructed object.
     */
    private static volatile AnswerDao instance;

    /**
     * Private, so getInstance is the only way to get an instance. Stores the answered table name
     * in the inherited table field; the insertRow, updateRows, deleteWhere and exists calls below
     * pass no table name of their own.
     */
    private AnswerDao(Context context) {
        super(context);
        this.context = context;
        table = DbColumns.TABLE_ANSWERED;
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null. The context
     * from the first call is the one kept, and contexts passed on later calls are ignored.
     */
    public static AnswerDao getInstance(Context context) {
        if (instance == null) {
            synchronized (AnswerDao.class) {
                if (instance == null) {
                    instance = new AnswerDao(context);
                }
            }
        }

        return instance;
    }

    /**
     * Update-or-insert in two steps: hasAnswer runs its own existence query, and then the matching
     * row is either updated or a new row is added. isOnline is only passed on to
     * QuizResult.toContentValues to build the values.
     */
    public void saveAnswer(QuizResult result, boolean isOnline) {
        final ContentValues values = result.toContentValues(isOnline);
        if (hasAnswer(result.bid, result.page, result.quizIndex)) {
            updateRows(SqlConditions.byBidPageQuiz(result.bid, result.page, result.quizIndex), values);
        } else {
            insertRow(values);
        }
    }

    public ArrayList<QuizResult> getAllAnswers() {
        return queryAnswers(null);
    }

    public ArrayList<QuizResult> listAnswersByBook(String bid) {
        return queryAnswers(SqlConditions.byBid(bid));
    }

    public SparseArray<QuizResult> getQuizAnswers(String bid, int page) {
        return queryQuizAnswerMap(SqlConditions.byBidPage(bid, page));
    }

    /**
     * Unlike listAnswersByBook, this groups on page, so it yields at most one result per page of
     * the book rather than one per quiz.
     */
    public ArrayList<QuizResult> findAnswersByBook(String bid) {
        return queryAnswersByPage(SqlConditions.byBid(bid));
    }

    public void deleteAnswer(String bid, int page, int quizIndex) {
        deleteWhere(SqlConditions.byBidPageQuiz(bid, page, quizIndex));
    }

    /**
     * Always inserts, using toContentValues(true), and skips the hasAnswer check that saveAnswer
     * makes.
     */
    public void insertAnswer(QuizResult result) {
        insertRow(result.toContentValues(true));
    }

    public boolean hasAnswer(String bid, int page, int quizIndex) {
        return exists(SqlConditions.byBidPageQuiz(bid, page, quizIndex));
    }

    /**
     * A null condition selects every row, which getAllAnswers relies on. Rows come back ordered by
     * page. A RuntimeException is printed and swallowed, so the caller gets the rows read before
     * the failure, possibly an empty list, never null. The cursor is closed in every case.
     */
    private ArrayList<QuizResult> queryAnswers(String condition) {
        ArrayList<QuizResult> answers = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(DbColumns.TABLE_ANSWERED, answerColumns(), condition, null, null, null,
                    DbColumns.PAGE);
            while (cursor != null && cursor.moveToNext()) {
                answers.add(new QuizResult(cursor));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return answers;
    }

    /**
     * Keys each result by its quiz index. If two rows share an index, the one read later replaces
     * the earlier one in the map.
     */
    private SparseArray<QuizResult> queryQuizAnswerMap(String condition) {
        SparseArray<QuizResult> answers = new SparseArray<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(DbColumns.TABLE_ANSWERED, answerColumns(), condition, null, null, null,
                    DbColumns.QUIZ_INDEX);
            while (cursor != null && cursor.moveToNext()) {
                QuizResult result = new QuizResult(cursor);
                answers.put(result.quizIndex, result);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return answers;
    }

    /**
     * Passes PAGE as the groupBy argument, so the database returns one row per page. For the
     * columns that are not grouped, SQLite takes the values from one row of each group.
     */
    private ArrayList<QuizResult> queryAnswersByPage(String condition) {
        ArrayList<QuizResult> answers = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(DbColumns.TABLE_ANSWERED, answerColumns(), condition, null,
                    DbColumns.PAGE, null, DbColumns.PAGE);
            while (cursor != null && cursor.moveToNext()) {
                answers.add(new QuizResult(cursor));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return answers;
    }

    /**
     * Returns a new array on each call; these five columns are what the QuizResult cursor
     * constructor receives.
     */
    private String[] answerColumns() {
        return new String[]{
                DbColumns.BID,
                DbColumns.PAGE,
                DbColumns.QUIZ_INDEX,
                DbColumns.QUIZ_ANSWER,
                DbColumns.QUIZ_RESULT
        };
    }
}
