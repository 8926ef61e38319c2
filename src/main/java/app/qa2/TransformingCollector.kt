package app.qa2

import app.format.DateFormatter
import app.dalridex.DalriDexEntityWithFirstClassificationEntity
import app.imagesearch.model.ProcessingStatus
import app.container.AppContainer
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import recognition.RecognitionResult
import java.util.Date

/**
 * Maps the rows of the recognition history to the texts its list shows, one result per row in the
 * same order.
 */
fun recognitionResults(entities: List<DalriDexEntityWithFirstClassificationEntity>): List<RecognitionResult> {
    // Presized to the entity count. Each entity gives one result in the same order,
    // and an empty input emits an empty list.
    val results = ArrayList<RecognitionResult>(entities.size)
    for (e in entities) {
        val id = e.id
        val state = e.state
        // Status text for unfinished recognitions; null when a result is available
        val status = if (state != null) {
            when (ProcessingStatus.parse(state)) {
                ProcessingStatus.RECOGNIZED -> null
                ProcessingStatus.IN_PROGRESS -> AppContainer.getString(R.string.search_by_image_v2_pending)
                ProcessingStatus.FAILED -> AppContainer.getString(R.string.search_by_image_v2_failure)
                else -> throw NoWhenBranchMatchedException()
            }
        } else {
            // A missing state counts as not yet started.
            AppContainer.getString(R.string.search_by_image_v2_init_state)
        }
        val description = status ?: run {
            val name = e.name
            if (name != null) {
                val score = e.confidence
                val formatted = if (score != null) {
                    // Confidence is a fraction truncated to a whole percent, so 0.876 gives 87.
                    AppContainer.getString(R.string.search_by_image_v2_confidence_format, (score.toFloat() * 100).toInt())
                } else {
                    AppContainer.getString(R.string.search_by_image_v2_no_confidence)
                }
                "$name - $formatted"
            } else {
                AppContainer.getString(R.string.search_by_image_v2_not_recognize)
            }
        }

        val date = Date(e.createdAt)
        // createdAt is read as epoch milliseconds by Date.
        val label = DateFormatter.formatDate(date)
        val tertiary = e.imagePath
        results.add(RecognitionResult(id, description, tertiary, label))
    }
    return results
}
