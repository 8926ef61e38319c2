/*
 * Room entity for the user_feedback table: one row per photo recognition, holding a thumbs up flag
 * and an optional report reason and details. The foreign key to DalriDexEntity's id cascades, so
 * updating or deleting that parent row updates or deletes its feedback. The unique index allows at
 * most one feedback row per parent.
 */
package app.dalridex

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "user_feedback",
    foreignKeys = [

        ForeignKey(
            entity = DalriDexEntity::class,
            parentColumns = ["id"],
            childColumns = ["photo_recognition_id"],
            onUpdate = ForeignKey.CASCADE,
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("photo_recognition_id",unique = true),
    ]
)
data class UserFeedbackEntity(
    @PrimaryKey(autoGenerate = true)
    @JvmField val id: Long,

    @ColumnInfo(name = "photo_recognition_id", index = true)
    @JvmField val dalriDexId: Long,

    @ColumnInfo(name = "thumbs_up")
    @JvmField val thumbsUp: Boolean,

    @ColumnInfo(name = "report_reason")
    @JvmField val reportReason: String?,

    @ColumnInfo(name = "other_reason_details")
    @JvmField val otherReasonDetails: String?
)
