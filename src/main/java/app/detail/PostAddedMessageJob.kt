/*
 * Shows the links-added-to-watch-later toast on the main thread, and both task entry points share
 * that job.
 */
package app.detail

import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.container.AppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun postAddedMessageJob() {
  // Main.immediate skips the redispatch when the caller is already on the main thread.
  withContext(Dispatchers.Main.immediate) {
    AppContainer.showToast(
      MyApplication.helper,
      AppContainer.getContext().resources.getString(R.string.links_added_to_watch_later)
    )
  }
}

suspend fun runActivityTask() = postAddedMessageJob()

suspend fun runSheetTask() = postAddedMessageJob()
