/*
 * Runs one prepared Room query and maps its rows, with the kind chosen at construction deciding
 * what it returns: kind 0 gives a single QaWithCitation or null, kind 1 a list of QaWithCitation,
 * and any other kind a single Feedback or null. The question kinds read in two passes inside a
 * transaction. The first pass collects each row's id as a key with an empty list, and
 * QuestionDao.attachCitations then fills those lists with citation rows. The cursor is then
 * rewound so a second pass can build each question and pair it with its list. Kind 0 releases the
 * query as soon as it has run, while kinds 1 and 2 release it only in finalize.
 */
package app.qa;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

public final class QueryCallable implements Callable {
    /**
     * This value selects the branch in call and decides whether finalize releases the query.
     */
    public final int kind;
    public final QuestionDao owner;
    public final RoomSQLiteQuery query;

    public QueryCallable(QuestionDao questionDao, RoomSQLiteQuery roomSQLiteQuery, int i) {
        this.kind = i;
        this.owner = questionDao;
        this.query = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        int i = this.kind;
        RoomSQLiteQuery roomSQLiteQuery = this.query;
        QuestionDao questionDao = this.owner;
        switch (i) {
            case 0:
                RoomDatabase roomDatabase = questionDao.database;
                // The transaction spans both the question query and the citation query in
                // attachCitations, so both reads happen inside it.
                roomDatabase.beginTransaction();
                try {
                    QaWithCitation qaWithCitation = null;
                    Cursor cursor = DBUtil.query(roomDatabase, roomSQLiteQuery, true, null);
                    try {
                        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                        int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(cursor, "question");
                        int _cursorIndexOfLangId = CursorUtil.getColumnIndexOrThrow(cursor, "lang_id");
                        int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(cursor, "task_id");
                        int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(cursor, "answer");
                        LongSparseArray _collectionCitations = new LongSparseArray();
                        // In the first pass every distinct id gets one empty list, and a repeated
                        // id finds its list already present and keeps it.
                        while (cursor.moveToNext()) {
                            long _tmpKey = cursor.getLong(_cursorIndexOfId);
                            if (((ArrayList) _collectionCitations.get(_tmpKey)) == null) {
                                _collectionCitations.put(_tmpKey, new ArrayList());
                            }
                        }
                        cursor.moveToPosition(-1);
                        // The lists are filled in place, so the objects built below see the
                        // citations already added.
                        questionDao.attachCitations(_collectionCitations);
                        // Only the first row is mapped, and an empty result leaves qaWithCitation
                        // null, which is returned.
                        if (cursor.moveToFirst()) {
                            Long dateMillis = cursor.isNull(_cursorIndexOfDate) ? null : Long.valueOf(cursor.getLong(_cursorIndexOfDate));
                            Date date = dateMillis != null ? new Date(dateMillis.longValue()) : null;
                            // A NULL date throws here, and because setTransactionSuccessful has
                            // not yet run, the transaction ends without being marked successful.
                            if (date == null) {
                                throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
                            }
                            // The id is read as an int for Question but as a long for the map key
                            // below, so the lookup uses the full stored value.
                            Question question = new Question(cursor.getInt(_cursorIndexOfId), date, cursor.isNull(_cursorIndexOfQuestion) ? null : cursor.getString(_cursorIndexOfQuestion), cursor.getInt(_cursorIndexOfLangId), cursor.isNull(_cursorIndexOfTaskId) ? null : cursor.getString(_cursorIndexOfTaskId), cursor.isNull(_cursorIndexOfAnswer) ? null : cursor.getString(_cursorIndexOfAnswer));
                            long _tmpKey = cursor.getLong(_cursorIndexOfId);
                            ArrayList _tmpCitations = (ArrayList) _collectionCitations.get(_tmpKey);
                            // Falling back to an empty list means the result never holds a null
                            // citation list.
                            if (_tmpCitations == null) {
                                _tmpCitations = new ArrayList();
                            }
                            qaWithCitation = new QaWithCitation(question, _tmpCitations);
                        }
                        // The transaction is marked successful before returning, and the finally
                        // blocks then close the cursor, release the query and end the transaction.
                        roomDatabase.setTransactionSuccessful();
                        return qaWithCitation;
                    } finally {
                        cursor.close();
                        // Kind 0 returns the query to Room's pool here, so the query must not be
                        // used after this call returns.
                        roomSQLiteQuery.release();
                    }
                } finally {
                    roomDatabase.endTransaction();
                }
            case 1:
                RoomDatabase roomDatabase2 = questionDao.database;
                roomDatabase2.beginTransaction();
                try {
                    Cursor cursor2 = DBUtil.query(roomDatabase2, roomSQLiteQuery, true, null);
                    try {
                        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor2, "id");
                        int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor2, "date");
                        int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(cursor2, "question");
                        int _cursorIndexOfLangId = CursorUtil.getColumnIndexOrThrow(cursor2, "lang_id");
                        int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(cursor2, "task_id");
                        int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(cursor2, "answer");
                        LongSparseArray _collectionCitations = new LongSparseArray();
                        while (cursor2.moveToNext()) {
                            long _tmpKey = cursor2.getLong(_cursorIndexOfId);
                            if (((ArrayList) _collectionCitations.get(_tmpKey)) == null) {
                                _collectionCitations.put(_tmpKey, new ArrayList());
                            }
                        }
                        // This rewinds the cursor to before the first row. Without it the second
                        // moveToNext loop would start past the end and return an empty list.
                        cursor2.moveToPosition(-1);
                        questionDao.attachCitations(_collectionCitations);
                        // The list is sized to the row count, since each row becomes one result
                        // element.
                        ArrayList _result = new ArrayList(cursor2.getCount());
                        while (cursor2.moveToNext()) {
                            Long dateMillis2 = cursor2.isNull(_cursorIndexOfDate) ? null : Long.valueOf(cursor2.getLong(_cursorIndexOfDate));
                            Date date2 = dateMillis2 != null ? new Date(dateMillis2.longValue()) : null;
                            if (date2 == null) {
                                throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
                            }
                            Question question2 = new Question(cursor2.getInt(_cursorIndexOfId), date2, cursor2.isNull(_cursorIndexOfQuestion) ? null : cursor2.getString(_cursorIndexOfQuestion), cursor2.getInt(_cursorIndexOfLangId), cursor2.isNull(_cursorIndexOfTaskId) ? null : cursor2.getString(_cursorIndexOfTaskId), cursor2.isNull(_cursorIndexOfAnswer) ? null : cursor2.getString(_cursorIndexOfAnswer));
                            long _tmpKey = cursor2.getLong(_cursorIndexOfId);
                            ArrayList _tmpCitations = (ArrayList) _collectionCitations.get(_tmpKey);
                            if (_tmpCitations == null) {
                                _tmpCitations = new ArrayList();
                            }
                            _result.add(new QaWithCitation(question2, _tmpCitations));
                        }
                        roomDatabase2.setTransactionSuccessful();
                        return _result;
                    } finally {
                        // Unlike kind 0, the query is not released here; for kind 1, finalize
                        // releases it.
                        cursor2.close();
                    }
                } finally {
                    roomDatabase2.endTransaction();
                }
            default:
                // Only a single table is read, so no transaction is opened.
                Cursor cursor3 = DBUtil.query(questionDao.database, roomSQLiteQuery, false, null);
                try {
                    int _cursorIndexOfFeedbackId = CursorUtil.getColumnIndexOrThrow(cursor3, "feedback_id");
                    int _cursorIndexOfThumbsUp = CursorUtil.getColumnIndexOrThrow(cursor3, "thumbs_up");
                    int _cursorIndexOfReportReason = CursorUtil.getColumnIndexOrThrow(cursor3, "report_reason");
                    int _cursorIndexOfOtherReasonDetails = CursorUtil.getColumnIndexOrThrow(cursor3, "other_reason_details");
                    // The result stays null when the query returns no row; otherwise only the
                    // first row is mapped.
                    Feedback feedback = null;
                    if (cursor3.moveToFirst()) {
                        // Any non-zero thumbs_up reads as true.
                        feedback = new Feedback(cursor3.getInt(_cursorIndexOfFeedbackId), cursor3.getInt(_cursorIndexOfThumbsUp) != 0, cursor3.isNull(_cursorIndexOfReportReason) ? null : cursor3.getString(_cursorIndexOfReportReason), cursor3.isNull(_cursorIndexOfOtherReasonDetails) ? null : cursor3.getString(_cursorIndexOfOtherReasonDetails));
                    }
                    return feedback;
                } finally {
                    cursor3.close();
                }
        }
    }

    /**
     * For kinds 1 and 2 this releases the query when the object is collected, and for other kinds
     * it only defers to Object.finalize. Kind 0 has already released its query in call.
     */
    @Override // java.lang.Object
    public void finalize() throws Throwable {
        int i = this.kind;
        if (i != 1) {
            if (i == 2) {
                this.query.release();
                return;
            } else {
                super.finalize();
                return;
            }
        }
        this.query.release();
    }
}
