/*
 * Builds a failure message from the error and shows it as a toast on the main thread.
 */
package app.detail

import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.container.AppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showWatchLaterErrorJob(error: Throwable) {
  // The text is resolved before switching threads, and a null error message becomes "Unknown
  // error".
  val text = AppContainer.getContext().resources.getString(
    R.string.links_failed_add_watch_later, error.message ?: "Unknown error"
  )
  withContext(Dispatchers.Main.immediate) {
    AppContainer.showToast(MyApplication.helper, text)
  }
}
