/*
 * Supplies the SQL for four fixed delete and update statements, chosen by a kind set at
 * construction; QuestionDao creates kind 0, the statement that deletes every citation of one
 * question.
 */
package app.qa;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SharedStatement extends SharedSQLiteStatement {
    public final int kind;

    public SharedStatement(RoomDatabase roomDatabase, int i) {
        super(roomDatabase);
        this.kind = i;
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        int i = this.kind;
        switch (i) {
            case 0:
                return "DELETE FROM citations WHERE question_id = ?";
            case 1:
                return "UPDATE photo_recognition SET image_path = ? WHERE id = ?";
            case 2:
                return "DELETE FROM photo_recognition WHERE id = ?";
            // Any kind other than 0, 1 or 2 deletes the entity_classification rows of one
            // photo_recognition id.
            default:
                return "DELETE FROM entity_classification WHERE photo_recognition_id = ?";
        }
    }
}
