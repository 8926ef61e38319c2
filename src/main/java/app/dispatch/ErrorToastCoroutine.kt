/*
 * Turns a throwable's message into a formatted string resource and shows it as a toast on the main
 * thread. When the message is null, "Unknown error" is used instead.
 */
package app.dispatch

import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ErrorToastCoroutine(private val error: Throwable) {
    suspend fun run() {
        val res = MyApplication.context().resources
        error.message.let { it ?: "Unknown error" }.run { res.getString(R.string.links_failed_remove_watch_later, this) }.run {
            withContext(Dispatchers.Main.immediate) {
                ShowToastAction(this@run)()
            }
        }
    }
}
