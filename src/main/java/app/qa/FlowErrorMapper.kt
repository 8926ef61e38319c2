/*
 * Converts a throwable caught in a flow into an error value emitted on that flow's collector, with
 * the constructor's kind choosing the error type. Kind 0 and any unmatched kind log the throwable
 * before emitting a localized message. Kinds 1 and 2 emit the raw message, with a fallback when it
 * is null.
 */
package app.qa

import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.premium.LanguageIds
import app.util.Logger
import com.sylerel.medical.app.ads.adsnetworks.admob.AdMobMessageSupplier

import kotlinx.coroutines.flow.FlowCollector

class FlowErrorMapper(
    private val kind: Int
) {
    /**
     * The repository's feedback submission flow uses kind 0.
     */
    suspend fun handleError(collector: FlowCollector<Any>, t: Throwable) = when (kind) {
        0 -> {
            Logger.logError(
                "QAWithCitationsRepository",
                t,
                AdMobMessageSupplier(24)
            )
            collector.emit(ErrorResult(LanguageIds.errorMessage(t)))
        }
        1 -> { collector.emit(FeedbackLoadError(t.message ?: "Unknown error in getFeedbackById()")) }
        2 -> { collector.emit(app.imagesearch.ErrorState(t.message ?: MyApplication.appContext.getString(R.string.search_by_image_v2_unknown_error))) }
        else -> {
            Logger.logError("DefaultDalriDexRepository", t, AdMobMessageSupplier(24))
            collector.emit(app.auth.ErrorState(LanguageIds.errorMessage(t)))
        }
    }
}
