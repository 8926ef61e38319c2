package app.detail

import app.core.AppContainer
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

/**
 * Shows the toast confirming that a link was added to watch later.
 */
internal class WatchLaterSuccessToast {
    /**
     * The text is read through AppContainer's context, so no fragment or activity is needed. It is
     * called on the main thread.
     */
    fun show() {
        AppContainer.showToast(
            MyApplication.helper,
            AppContainer.getContext()
                .resources
                .getString(R.string.links_added_to_watch_later),
        )
    }
}
