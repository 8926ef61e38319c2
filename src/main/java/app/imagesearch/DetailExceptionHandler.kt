/*
 * Handles uncaught coroutine failures for the detail screen. Every failure is logged, and anything
 * other than a cancellation becomes an error event, carrying the localized unknown-error text, on
 * the fragment's view model.
 */
package app.imagesearch

import app.util.Logger
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class DetailExceptionHandler(key: CoroutineExceptionHandler.Key, val fragment: DetailFragment) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {

        Logger.logError("DetailFragment", exception, { "DetailFragment coroutine failed" })
        // Cancellations stop after logging, so cancelled work never shows the user an error.
        if (exception !is CancellationException) {
            fragment.viewModel.onEvent(ShowErrorEvent(fragment.getString(R.string.search_by_image_v2_unknown_error)))
        }
    }
}
