/*
 * Supplies Room with the SQL and parameter binding for inserting citations, feedbacks, entity
 * classifications, photo recognitions and user feedback rows. Room prepares the string from
 * createQuery once and calls bind for each entity, so the number and order of values bound for a
 * kind must match the column list of that kind's INSERT. Most kinds wrap the first placeholder in
 * nullif(?, 0), so an entity whose id is 0 is written with a NULL id. Citations and feedbacks
 * replace an existing row on a key conflict, while the other kinds abort the statement.
 */
package app.qa;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.dalridex.EntityClassificationEntity;
import app.dalridex.DalriDexEntity;
import app.dalridex.UserFeedbackEntity;

/**
 * Kind selects both the cast in bind and the SQL in createQuery, so the two switches must stay
 * aligned. 0 is CitationEntity, 1 is Feedback, 2 and 4 are EntityClassificationEntity, 3 is
 * DalriDexEntity, and 5 or any other kind is UserFeedbackEntity. Passing the wrong type
 * throws ClassCastException.
 */
public final class EntityInsertAdapter extends EntityInsertionAdapter<Object> {
    /**
     * This value is fixed at construction, and both bind and createQuery switch on it, so one
     * instance always binds and inserts the same entity type.
     */
    public final int kind;

    public EntityInsertAdapter(RoomDatabase roomDatabase, int i) {
        super(roomDatabase);
        this.kind = i;
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        int i = this.kind;
        switch (i) {
            case 0:
                // The four values go in the order id, question_id, entity_id, answer. The id goes
                // through nullif, so a citation with id 0 is inserted with a NULL id.
                CitationEntity citation = (CitationEntity) obj;
                statement.bindLong(1, citation.id);
                statement.bindLong(2, citation.questionId);
                // entityId goes into the entity_id column, and the citation text goes into answer.
                statement.bindLong(3, citation.entityId);
                // A null string goes through bindNull, as every nullable field in this class does.
                if (citation.text == null) {
                    statement.bindNull(4);
                    return;
                } else {
                    statement.bindString(4, citation.text);
                    return;
                }
            case 1:
                Feedback feedback = (Feedback) obj;
                // The feedbacks insert has no nullif, so a feedbackId of 0 is written as the value
                // 0 and, under OR REPLACE, replaces any row that conflicts on it.
                statement.bindLong(1, feedback.feedbackId);
                // thumbsUp becomes 1 or 0, which QueryCallable turns back into a boolean by
                // testing for non-zero.
                statement.bindLong(2, feedback.thumbsUp ? 1L : 0L);
                if (feedback.reportReason == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, feedback.reportReason);
                }
                if (feedback.otherReasonDetails == null) {
                    statement.bindNull(4);
                    return;
                } else {
                    statement.bindString(4, feedback.otherReasonDetails);
                    return;
                }
            case 2:
                EntityClassificationEntity entityClassificationEntity = (EntityClassificationEntity) obj;
                statement.bindLong(1, entityClassificationEntity.id);
                // dalriDexId fills the photo_recognition_id column, linking the classification to
                // its photo_recognition row.
                statement.bindLong(2, entityClassificationEntity.dalriDexId);
                if (entityClassificationEntity.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entityClassificationEntity.name);
                }
                if (entityClassificationEntity.nameEn == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entityClassificationEntity.nameEn);
                }
                statement.bindLong(5, entityClassificationEntity.entityId);
                // confidence is the only value bound as a double; the rest are longs, strings or
                // NULL.
                statement.bindDouble(6, entityClassificationEntity.confidence);
                if (entityClassificationEntity.description == null) {
                    statement.bindNull(7);
                    return;
                } else {
                    statement.bindString(7, entityClassificationEntity.description);
                    return;
                }
            case 3:
                DalriDexEntity dalriDexEntity = (DalriDexEntity) obj;
                // Kind 3 binds eight values and no trailing key, matching the eight-column INSERT.
                // With id 0, nullif makes the inserted id NULL.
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
                // error is written to the error column as 1 or 0.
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
                // createdAt is bound as a plain long, with no conversion.
                statement.bindLong(8, dalriDexEntity.createdAt);
                return;
            case 4:
                // Kind 4 binds the same seven values in the same order as kind 2, and its SQL is
                // the same INSERT.
                EntityClassificationEntity entityClassificationEntity2 = (EntityClassificationEntity) obj;
                statement.bindLong(1, entityClassificationEntity2.id);
                statement.bindLong(2, entityClassificationEntity2.dalriDexId);
                if (entityClassificationEntity2.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entityClassificationEntity2.name);
                }
                if (entityClassificationEntity2.nameEn == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entityClassificationEntity2.nameEn);
                }
                statement.bindLong(5, entityClassificationEntity2.entityId);
                statement.bindDouble(6, entityClassificationEntity2.confidence);
                if (entityClassificationEntity2.description == null) {
                    statement.bindNull(7);
                    return;
                } else {
                    statement.bindString(7, entityClassificationEntity2.description);
                    return;
                }
            case 5:
                UserFeedbackEntity userFeedbackEntity = (UserFeedbackEntity) obj;
                statement.bindLong(1, userFeedbackEntity.id);
                // dalriDexId fills photo_recognition_id, and parameter 3 stores thumbsUp as 1 or
                // 0.
                statement.bindLong(2, userFeedbackEntity.dalriDexId);
                statement.bindLong(3, userFeedbackEntity.thumbsUp ? 1L : 0L);
                if (userFeedbackEntity.reportReason == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, userFeedbackEntity.reportReason);
                }
                if (userFeedbackEntity.otherReasonDetails == null) {
                    statement.bindNull(5);
                    return;
                } else {
                    statement.bindString(5, userFeedbackEntity.otherReasonDetails);
                    return;
                }
            default:
                // Any kind above 5 or below 0 binds exactly as kind 5, matching the same
                // user_feedback INSERT.
                UserFeedbackEntity userFeedbackEntity2 = (UserFeedbackEntity) obj;
                statement.bindLong(1, userFeedbackEntity2.id);
                statement.bindLong(2, userFeedbackEntity2.dalriDexId);
                statement.bindLong(3, userFeedbackEntity2.thumbsUp ? 1L : 0L);
                if (userFeedbackEntity2.reportReason == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, userFeedbackEntity2.reportReason);
                }
                if (userFeedbackEntity2.otherReasonDetails == null) {
                    statement.bindNull(5);
                    return;
                } else {
                    statement.bindString(5, userFeedbackEntity2.otherReasonDetails);
                    return;
                }
        }
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        int i = this.kind;
        switch (i) {
            case 0:
                // Because of OR REPLACE, inserting a citation whose key already exists replaces
                // that row instead of failing.
                return "INSERT OR REPLACE INTO `citations` (`id`,`question_id`,`entity_id`,`answer`) VALUES (nullif(?, 0),?,?,?)";
            case 1:
                // There are four placeholders without nullif, matching the four values bound for
                // kind 1.
                return "INSERT OR REPLACE INTO `feedbacks` (`feedback_id`,`thumbs_up`,`report_reason`,`other_reason_details`) VALUES (?,?,?,?)";
            case 2:
                // Because of OR ABORT, a constraint conflict stops the statement, so a duplicate
                // non-zero id fails instead of overwriting.
                return "INSERT OR ABORT INTO `entity_classification` (`id`,`photo_recognition_id`,`name`,`name_en`,`entity_id`,`confidence`,`description`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            case 3:
                // With id 0 the first value becomes NULL through nullif. With id 42 it stays 42,
                // and a clash with an existing row aborts.
                return "INSERT OR ABORT INTO `photo_recognition` (`id`,`image_path`,`state`,`task_id`,`error`,`message`,`improvement_suggestion`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            case 4:
                return "INSERT OR ABORT INTO `entity_classification` (`id`,`photo_recognition_id`,`name`,`name_en`,`entity_id`,`confidence`,`description`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            case 5:
                // The five columns here match the binding shared by kind 5 and the default branch,
                // which returns the same string.
                return "INSERT OR ABORT INTO `user_feedback` (`id`,`photo_recognition_id`,`thumbs_up`,`report_reason`,`other_reason_details`) VALUES (nullif(?, 0),?,?,?,?)";
            default:
                return "INSERT OR ABORT INTO `user_feedback` (`id`,`photo_recognition_id`,`thumbs_up`,`report_reason`,`other_reason_details`) VALUES (nullif(?, 0),?,?,?,?)";
        }
    }
}
