/*
 * Binds a Question's six fields into an INSERT OR REPLACE on the questions table, which
 * QuestionDao holds as its questionInsertAdapter.
 */
package app.qa;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sylerel.medical.app.ui.features.qa_service.data.QAWithCitationDatabase_Impl;

import java.util.Date;

public final class QuestionInsertAdapter extends EntityInsertionAdapter<Question> {
    public final QuestionDao questionDao;

    public QuestionInsertAdapter(QuestionDao questionDao, QAWithCitationDatabase_Impl database) {
        super(database);
        this.questionDao = questionDao;
    }

    @Override // androidx.room.EntityInsertionAdapter
    public void bind(SupportSQLiteStatement statement, Question entity) {
        // Because of nullif in the SQL, an id of 0 is inserted as NULL, while a non-zero id that
        // clashes with an existing row replaces it.
        statement.bindLong(1, entity.id);
        Date date = entity.date;
        // The date is stored as milliseconds from Date.getTime, the value QueryCallable reads back
        // into a Date. A null date becomes NULL, which QueryCallable rejects with an exception on
        // reading.
        Long dateToDb = date != null ? Long.valueOf(date.getTime()) : null;
        if (dateToDb == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, dateToDb.longValue());
        }
        if (entity.question == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, entity.question);
        }
        statement.bindLong(4, entity.langId);
        if (entity.taskId == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, entity.taskId);
        }
        if (entity.answer == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, entity.answer);
        }
    }

    @Override // androidx.room.SharedSQLiteStatement
    public String createQuery() {
        return "INSERT OR REPLACE INTO `questions` (`id`,`date`,`question`,`lang_id`,`task_id`,`answer`) VALUES (nullif(?, 0),?,?,?,?,?)";
    }
}
