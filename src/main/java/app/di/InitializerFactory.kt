package app.di

import app.database.fts.RefContentDbHelper
import app.features.FeatureManager
import com.sylerel.medical.app.application.MyApplication

/**
 * Builds the application's lazy singletons. Kind 0: the content database helper over the app's
 * database folder; 1: the language repository.
 */
class InitializerFactory(private val app: MyApplication, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> RefContentDbHelper().apply { DB_PATH = app.getDatabasePath("base.db").parentFile!! }
        else -> FeatureManager(app)
    }
}
