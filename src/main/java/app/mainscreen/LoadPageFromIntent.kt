/*
 * Starts loader 0 with the activity as its callbacks. Then, only on a fresh start with no saved
 * state, it opens the page named by the intent's non-empty page_name extra.
 */
package app.mainscreen

import android.os.Bundle
import android.util.Log
import app.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadPageFromIntent(
    private val activity: MainScreenActivity,
    private val savedInstanceState: Bundle?
) {
    suspend fun run() {
        activity.supportLoaderManager.initLoader(0, null, activity)
        if (savedInstanceState == null) {
            val extras = activity.intent.extras
            if (extras != null) {
                val pageName = extras.getString("page_name", "")!!
                if (pageName.length > 0) {
                    // debug-level log check
                    Logger.isLoggable(Log.DEBUG)
                    // openPageByName runs on Dispatchers.Default, off the main thread, and run
                    // resumes once it returns.
                    withContext(Dispatchers.Default) {
                        activity.openPageByName(pageName)
                    }
                }
            }
        }
    }
}
