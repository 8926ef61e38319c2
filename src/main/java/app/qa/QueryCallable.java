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

/**
 * Runs one of three reads, chosen by kind. Kind 0 returns one QaWithCitation or null. Kind 1
 * returns a list of QaWithCitation. Any other kind returns one Feedback or null.
 */
public final class QueryCallable implements Callable {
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
                // The question rows and their citations are read in one transaction, so both
                // passes see the same data.
                roomDatabase.beginTransaction();
                try {
                    QaWithCitation qaWithCitation = null;
                    Cursor cursor = DBUtil.query(roomDatabase, roomSQLiteQuery, true, null);
                    try {
                        int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                        int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "question");
                        int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "lang_id");
                        int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "task_id");
                        int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "answer");
                        // Keys are question ids. Each one gets an empty list before
                        // attachCitations fills it, so a question without citations ends up with
                        // an empty list, not null. Repeated ids share one list.
                        LongSparseArray longSparseArray = new LongSparseArray();
                        while (cursor.moveToNext()) {
                            long j = cursor.getLong(columnIndexOrThrow);
                            if (((ArrayList) longSparseArray.get(j)) == null) {
                                longSparseArray.put(j, new ArrayList());
                            }
                        }
                        // The id pass left the cursor past the last row. Rewinding keeps the
                        // mapping pass from starting at the end.
                        cursor.moveToPosition(-1);
                        questionDao.attachCitations(longSparseArray);
                        // Only the first row is mapped and any further rows are ignored. An empty
                        // result returns null.
                        if (cursor.moveToFirst()) {
                            Long dateMillis = cursor.isNull(columnIndexOrThrow2) ? null : Long.valueOf(cursor.getLong(columnIndexOrThrow2));
                            Date date = dateMillis != null ? new Date(dateMillis.longValue()) : null;
                            // A NULL date aborts the read with an exception. The transaction then
                            // ends without being marked successful.
                            if (date == null) {
                                throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
                            }
                            Question question = new Question(cursor.getInt(columnIndexOrThrow), date, cursor.isNull(columnIndexOrThrow3) ? null : cursor.getString(columnIndexOrThrow3), cursor.getInt(columnIndexOrThrow4), cursor.isNull(columnIndexOrThrow5) ? null : cursor.getString(columnIndexOrThrow5), cursor.isNull(columnIndexOrThrow6) ? null : cursor.getString(columnIndexOrThrow6));
                            long j2 = cursor.getLong(columnIndexOrThrow);
                            ArrayList arrayList = (ArrayList) longSparseArray.get(j2);
                            if (arrayList == null) {
                                arrayList = new ArrayList();
                            }
                            qaWithCitation = new QaWithCitation(question, arrayList);
                        }
                        // This is reached only after every row is mapped. If an exception skips
                        // it, endTransaction in the outer finally commits nothing.
                        roomDatabase.setTransactionSuccessful();
                        return qaWithCitation;
                    } finally {
                        cursor.close();
                        // Kind 0 releases the query after its single call. Kinds 1 and 2 leave the
                        // release to finalize, so they can run more than once.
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
                        int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor2, "id");
                        int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor2, "date");
                        int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor2, "question");
                        int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor2, "lang_id");
                        int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor2, "task_id");
                        int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor2, "answer");
                        LongSparseArray longSparseArray2 = new LongSparseArray();
                        while (cursor2.moveToNext()) {
                            long j3 = cursor2.getLong(columnIndexOrThrow7);
                            if (((ArrayList) longSparseArray2.get(j3)) == null) {
                                longSparseArray2.put(j3, new ArrayList());
                            }
                        }
                        // moveToNext below starts from the first row only after this rewind to
                        // position -1.
                        cursor2.moveToPosition(-1);
                        questionDao.attachCitations(longSparseArray2);
                        // Capacity is the row count. Results keep the cursor's row order.
                        ArrayList arrayList2 = new ArrayList(cursor2.getCount());
                        while (cursor2.moveToNext()) {
                            Long dateMillis2 = cursor2.isNull(columnIndexOrThrow8) ? null : Long.valueOf(cursor2.getLong(columnIndexOrThrow8));
                            Date date2 = dateMillis2 != null ? new Date(dateMillis2.longValue()) : null;
                            if (date2 == null) {
                                throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
                            }
                            Question question2 = new Question(cursor2.getInt(columnIndexOrThrow7), date2, cursor2.isNull(columnIndexOrThrow9) ? null : cursor2.getString(columnIndexOrThrow9), cursor2.getInt(columnIndexOrThrow10), cursor2.isNull(columnIndexOrThrow11) ? null : cursor2.getString(columnIndexOrThrow11), cursor2.isNull(columnIndexOrThrow12) ? null : cursor2.getString(columnIndexOrThrow12));
                            long j4 = cursor2.getLong(columnIndexOrThrow7);
                            ArrayList arrayList3 = (ArrayList) longSparseArray2.get(j4);
                            if (arrayList3 == null) {
                                arrayList3 = new ArrayList();
                            }
                            arrayList2.add(new QaWithCitation(question2, arrayList3));
                        }
                        roomDatabase2.setTransactionSuccessful();
                        return arrayList2;
                    } finally {
                        cursor2.close();
                    }
                } finally {
                    roomDatabase2.endTransaction();
                }
            default:
                // This read takes no transaction because it reads a single table.
                Cursor cursor3 = DBUtil.query(questionDao.database, roomSQLiteQuery, false, null);
                try {
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor3, "feedback_id");
                    int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor3, "thumbs_up");
                    int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor3, "report_reason");
                    int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor3, "other_reason_details");
                    Feedback feedback = null;
                    if (cursor3.moveToFirst()) {
                        // Any non-zero thumbs_up reads as true.
                        feedback = new Feedback(cursor3.getInt(columnIndexOrThrow13), cursor3.getInt(columnIndexOrThrow14) != 0, cursor3.isNull(columnIndexOrThrow15) ? null : cursor3.getString(columnIndexOrThrow15), cursor3.isNull(columnIndexOrThrow16) ? null : cursor3.getString(columnIndexOrThrow16));
                    }
                    return feedback;
                } finally {
                    cursor3.close();
                }
        }
    }

    @Override // java.lang.Object
    public void finalize() throws Throwable {
        // Kinds 1 and 2 release their query here, because call() does not release it for them.
        // Kind 0 released it already and only calls super.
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
