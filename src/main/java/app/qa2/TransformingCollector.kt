package app.qa2

import app.format.DateFormatter
import app.dalridex.DalriDexEntityWithFirstClassificationEntity
import app.imagesearch.model.ProcessingStatus
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import recognition.RecognitionResult
import java.util.Date

/**
 * Maps the rows of the recognition history to the texts its list shows, one result per row in the
 * same order.
 */
fun recognitionResults(entities: List<DalriDexEntityWithFirstClassificationEntity>): List<RecognitionResult> {
    val context = MyApplication.appContext
    return entities.map { e ->
        // Status text for unfinished recognitions; null when a result is available
        val status = if (e.state != null) {
            when (ProcessingStatus.parse(e.state)) {
                ProcessingStatus.RECOGNIZED -> null
                ProcessingStatus.IN_PROGRESS -> context.getString(R.string.search_by_image_v2_pending)
                ProcessingStatus.FAILED -> context.getString(R.string.search_by_image_v2_failure)
                null -> throw NoWhenBranchMatchedException()
            }
        } else {
            // A missing state counts as not yet started.
            context.getString(R.string.search_by_image_v2_init_state)
        }
        val description = status ?: run {
            val name = e.name
            if (name != null) {
                // Confidence is a fraction truncated to a whole percent, so 0.876 gives 87.
                val formatted = e.confidence?.let { context.getString(R.string.search_by_image_v2_confidence_format, (it * 100).toInt()) }
                    ?: context.getString(R.string.search_by_image_v2_no_confidence)
                "$name - $formatted"
            } else {
                context.getString(R.string.search_by_image_v2_not_recognize)
            }
        }
        // createdAt is read as epoch milliseconds by Date.
        RecognitionResult(e.id, description, e.imagePath, DateFormatter.formatDate(Date(e.createdAt)))
    }
}
