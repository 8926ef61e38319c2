package recognition

import app.imagesearch.model.FeedbackSummary
import app.imagesearch.model.ProcessingStatus
import app.recognition.RecognitionItem

/**
 * One stored recognition as the detail screen shows it.
 */
data class RecognitionDetail(
    val id: Long,
    val imageUrl: String?,
    val processingStatus: ProcessingStatus?,
    val processingError: String?,
    val improvementSuggestion: String?,
    val classifications: List<RecognitionItem>,
    val createdAt: String,
    val recognitionFeedback: FeedbackSummary?,
    val isUpdating: Boolean
)
