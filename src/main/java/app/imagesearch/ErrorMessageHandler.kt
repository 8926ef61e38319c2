/*
 * Works out a user-facing message for a failed flow. It uses the throwable's localized message, or
 * the generic unknown-error string when that is null. Both mode values take the same path.
 */
package app.imagesearch

import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.flow.FlowCollector

class ErrorMessageHandler(
    private val mode: Int,
) : suspend (FlowCollector<*>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<*>, error: Throwable) {
        when (mode) {
            0 -> {
                var localizedMessage = error.localizedMessage
                // A throwable created without a message reports null here, which is why the
                // fallback string exists.
                if (localizedMessage == null) {
                    localizedMessage = MyApplication.getString(R.string.search_by_image_v2_unknown_error)
                }
            }
            else -> {
                var localizedMessage = error.localizedMessage
                if (localizedMessage == null) {
                    localizedMessage = MyApplication.getString(R.string.search_by_image_v2_unknown_error)
                }
            }
        }
    }
}
