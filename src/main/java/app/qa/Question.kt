/*
 * Room row for one stored question in the questions table, keyed by id.
 */
package app.qa

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Date

@Entity(tableName = "questions")
data class Question(
    @PrimaryKey @JvmField val id: Int,
    @JvmField val date: Date,
    @JvmField val question: String,
    @JvmField val langId: Int,
    @JvmField val taskId: String?,
    @JvmField val answer: String?
)
