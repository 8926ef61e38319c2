/*
 * Room database holding questions, their citations and feedback at schema version 1, reached
 * through one QuestionDao. Changing any entity's columns needs a higher version and a migration.
 */
package com.sylerel.medical.app.ui.features.qa_service.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.qa.CitationEntity
import app.qa.Feedback
import app.qa.Question
import app.qa.QuestionDao

@Database(
    entities = [
        Question::class,
        CitationEntity::class,
        Feedback::class,
    ],
    version = 1
)
@TypeConverters(app.imagesearch.mapper.ImageSearchMapper::class)
abstract class QAWithCitationDatabase : RoomDatabase() {
    abstract fun getQaDao(): QuestionDao
}
