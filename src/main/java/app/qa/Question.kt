package app.qa

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Date

@Entity(tableName = "questions")
data class Question(
    @PrimaryKey val id: Int,
    val date: Date,
    val question: String,
    val langId: Int,
    val taskId: String?,
    val answer: String?
)
