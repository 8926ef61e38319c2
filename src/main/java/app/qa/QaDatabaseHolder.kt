/*
 * The volatile field lets a set instance be read without locking. When the field is null, the
 * database is built inside a lock on the holder object and stored before it is returned.
 */
package app.qa

import android.content.Context
import androidx.room.Room
import com.sylerel.medical.app.ui.features.qa_service.data.QAWithCitationDatabase

/**
 * Builds the questions-with-citations Room database on first use and keeps the instance.
 */
object QaDatabaseHolder {
    @Volatile
    private var INSTANCE: QAWithCitationDatabase? = null

    fun getDatabase(context: Context): QAWithCitationDatabase {
        // The application context is used, so the stored database does not keep the caller's
        // context alive.
        return INSTANCE ?: synchronized(this) {
            val instance = Room.databaseBuilder(
                context.applicationContext,
                QAWithCitationDatabase::class.java,
                "qa_with_citations_database"
            ).build()
            INSTANCE = instance
            instance
        }
    }
}
