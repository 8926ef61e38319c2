/*
 * Supplies Room with the SQL and parameter binding for deleting rows from the questions, citations
 * and feedbacks tables and for updating a photo_recognition row, with one statement shape per
 * adapter instance. Room prepares the string from createQuery and then calls bind once per entity,
 * so for each kind the parameter indexes set in bind must match the placeholders of the string
 * that createQuery returns for that same kind.
 */
package app.qa;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.dalridex.DalriDexEntity;

/**
 * Kinds 0, 1 and 2 delete a row by its key. Any other kind updates a DalriDexEntity.
 */
public final class EntityDeleteUpdateAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    /**
     * Both switches read this value, and it is final, so an instance never changes which statement
     * it runs.
     */
    public final int kind;

    public EntityDeleteUpdateAdapter(RoomDatabase roomDatabase, int i) {
        super(roomDatabase);
        this.kind = i;
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        switch (this.kind) {
            case 0:
                statement.bindLong(1, ((Question) obj).id);
                return;
            case 1:
                statement.bindLong(1, ((CitationEntity) obj).id);
                return;
            case 2:
                statement.bindLong(1, ((Feedback) obj).feedbackId);
                return;
            default:
                // Any kind other than 0, 1 or 2 lands here, and an object that is not a
                // DalriDexEntity throws ClassCastException.
                DalriDexEntity dalriDexEntity = (DalriDexEntity) obj;
                statement.bindLong(1, dalriDexEntity.id);
                if (dalriDexEntity.imagePath == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, dalriDexEntity.imagePath);
                }
                if (dalriDexEntity.state == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, dalriDexEntity.state);
                }
                if (dalriDexEntity.taskId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, dalriDexEntity.taskId);
                }
                // The boolean is stored as 1 for true and 0 for false.
                statement.bindLong(5, dalriDexEntity.error ? 1L : 0L);
                if (dalriDexEntity.message == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, dalriDexEntity.message);
                }
                if (dalriDexEntity.improvementSuggestion == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, dalriDexEntity.improvementSuggestion);
                }
                statement.bindLong(8, dalriDexEntity.createdAt);
                // Parameter 9 fills the WHERE clause, so with id 12 both parameter 1 and parameter
                // 9 are 12. The row keeps its key while its other columns are rewritten.
                statement.bindLong(9, dalriDexEntity.id);
                return;
        }
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                return "DELETE FROM `questions` WHERE `id` = ?";
            case 1:
                return "DELETE FROM `citations` WHERE `id` = ?";
            case 2:
                return "DELETE FROM `feedbacks` WHERE `feedback_id` = ?";
            default:
                // A constraint violation during this update aborts the statement rather than
                // skipping or replacing rows.
                return "UPDATE OR ABORT `photo_recognition` SET `id` = ?,`image_path` = ?,`state` = ?,`task_id` = ?,`error` = ?,`message` = ?,`improvement_suggestion` = ?,`created_at` = ? WHERE `id` = ?";
        }
    }
}
