/*
 * Turns a callback value into user feedback, choosing by kind between a direct toast and a
 * lifecycle-scoped error job.
 */
package app.detail

import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.application.MyApplication
import app.container.AppContainer
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import kotlinx.coroutines.launch

class ResultCallback(val owner: DetailActivity, val kind: Int) :
  Function1<Any, Unit> {
  override fun invoke(value: Any): Unit {
    when (this.kind) {
      0 -> AppContainer.showToast(MyApplication.helper, value as String)
      else -> {
        // Any kind other than 0 expects a Throwable, and any other value fails this cast.
        val error = value as Throwable
        owner.lifecycleScope.launch { showWatchLaterErrorJob(error) }
      }
    }
  }
}
