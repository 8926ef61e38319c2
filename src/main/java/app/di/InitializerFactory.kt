/*
 * Each invoke builds a new object for the kind given at construction; any kind other than 0, say
 * 5, yields a FeatureManager.
 */
package app.di

import android.content.Context
import app.database.fts.RefContentDbHelper
import app.features.FeatureManager
import com.sylerel.medical.app.application.MyApplication

/**
 * Builds the application's lazy singletons. Kind 0: the content database helper over a folder of its
 * own (installing a content database empties that folder, so the app's other databases stay apart); 1: the
 * language repository.
 */
class InitializerFactory(private val app: MyApplication, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        // apply sets DB_PATH before the helper is returned; getDir creates the folder when it is
        // missing.
        0 -> RefContentDbHelper().apply { DB_PATH = app.getDir("content", Context.MODE_PRIVATE) }
        else -> FeatureManager(app)
    }
}
