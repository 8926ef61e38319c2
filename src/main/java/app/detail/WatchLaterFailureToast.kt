/*
 * Builds a localized failure text from the error's message, using "Unknown error" when it is null,
 * and shows it as a toast on the main thread.
 */
package app.detail

import app.core.AppContainer
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class WatchLaterFailureToast(
    private val error: Throwable,
) {
    suspend fun show() {
        val errorMessage = error.message ?: "Unknown error"
        val context = AppContainer.getContext()
        val text = context.resources.getString(R.string.links_failed_add_watch_later, errorMessage)
        withContext(Dispatchers.Main.immediate) {
            ToastMessageAction(text).show()
        }
    }
}
