/*
 * Holds the Room adapters and statements for the question tables and loads citations for a batch
 * of question ids. The constructor wires every adapter to one database, and attachCitations fills
 * caller-supplied lists in place. QueryCallable gathers question ids into a LongSparseArray, calls
 * attachCitations inside its transaction, and then reads the filled lists back by id.
 */
package app.qa;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.sylerel.medical.app.ui.features.qa_service.data.QAWithCitationDatabase_Impl;

import java.util.ArrayList;

import app.imagesearch.mapper.ImageSearchMapper;

public final class QuestionDao {

    public final ImageSearchMapper cache = new ImageSearchMapper(15);
    public final QuestionInsertAdapter questionInsertAdapter;
    public final EntityInsertAdapter citationInsertAdapter;
    public final EntityInsertAdapter feedbackInsertAdapter;
    public final EntityDeleteUpdateAdapter questionDeleteAdapter;
    public final SharedStatement citationsDeleteStatement;
    public final QAWithCitationDatabase_Impl database;

    /**
     * Creates the adapters and statements for the given database.
     *
     * @param db The database instance.
     */
    public QuestionDao(QAWithCitationDatabase_Impl db) {
        database = db;
        questionInsertAdapter = new QuestionInsertAdapter(this, db);
        citationInsertAdapter = new EntityInsertAdapter(db, 0);
        feedbackInsertAdapter = new EntityInsertAdapter(db, 1);
        questionDeleteAdapter = new EntityDeleteUpdateAdapter(db, 0);
        new EntityDeleteUpdateAdapter(db, 1);
        new EntityDeleteUpdateAdapter(db, 2);
        citationsDeleteStatement = new SharedStatement(db, 0);
    }

    public QAWithCitationDatabase_Impl getDb() {
        return database;
    }

    /**
     * Loads the citations of every question id in the map into its list.
     * Maps with more than 999 keys are processed in chunks of 999.
     */
    public final void attachCitations(
            final LongSparseArray<ArrayList<CitationEntity>> map
    ) {
        if (map.isEmpty()) {
            return;
        }
        // This keeps each IN list to at most 999 bound parameters; with 2500 keys the recursion
        // runs on chunks of 999, 999 and 502.
        if (map.size() > 999) {
            LongSparseArray tmpMap = new LongSparseArray(999);
            int index = 0;
            int mapIndex = 0;
            int mapSize = map.size();
            while (true) {
                if (mapIndex >= mapSize) {
                    // This branch is reached when the keys divide evenly: for example, 1998 keys
                    // leave index 0 after two full chunks, so no empty chunk is sent.
                    if (index <= 0) {
                        break;
                    }
                    attachCitations(tmpMap);
                    break;
                }
                // The chunk holds the same list objects as the caller's map, so filling a chunk
                // fills the caller's lists.
                tmpMap.put((long) map.keyAt(mapIndex), (ArrayList) map.valueAt(mapIndex));
                index++;
                if (index == 999) {
                    attachCitations(tmpMap);
                    tmpMap = new LongSparseArray(999);
                    index = 0;
                }
                mapIndex++;
            }
            return;
        }
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The columns are selected in the order id, question_id, entity_id, answer, and the
        // CitationEntity constructor below reads them by those positions.
        _stringBuilder.append("SELECT `id`,`question_id`,`entity_id`,`answer` FROM `citations` WHERE `question_id` IN (");
        int _inputSize = map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        // The query is acquired with exactly one argument slot per key, matching the placeholders
        // appended above.
        RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize + 0);
        int _argIndex = 1;
        int _i = 0;
        while (true) {
            if (_i >= map.size()) {
                break;
            }
            long _tmp = map.keyAt(_i);
            _stmt.bindLong(_argIndex, _tmp);
            _argIndex++;
            _i++;
        }
        // No transaction is opened here; callers that need one, as QueryCallable does, wrap this
        // call.
        Cursor _cursor = DBUtil.query(database, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "question_id");
            // If the cursor has no question_id column the lists stay as they are, and the finally
            // block still closes the cursor.
            if (_itemKeyIndex == -1) {
                return;
            }
            while (_cursor.moveToNext()) {
                final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                // Each citation row is appended to the list of its question id, and a row whose
                // key is missing from the map is skipped.
                final ArrayList<CitationEntity> _tmpRelation = map.get(_tmpKey);
                if (_tmpRelation != null) {
                    final CitationEntity _item = new CitationEntity(
                            _cursor.getInt(0),
                            _cursor.getInt(1), _cursor.getInt(
                            2), _cursor.isNull(3)
                            ? null : _cursor.getString(3));
                    _tmpRelation.add(_item);
                }
            }
        } finally {
            _cursor.close();
        }
    }
}
