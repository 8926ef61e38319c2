/*
 * Converts stored recognition rows into the models the detail screen shows. A search row, its
 * classifications and optional feedback become one detail object, and each classification is
 * resolved against the title repository into a list item. The mapper also holds a mode that picks
 * where log lines go, plus helpers mapping java.util.logging levels to Logcat priorities and ids
 * to row types.
 */
package app.imagesearch.mapper

import android.util.Log
import app.dispatch.RowType
import app.format.DateFormatter
import app.imagesearch.model.FeedbackSummary
import app.imagesearch.model.ProcessingStatus
import app.recognition.RecognitionItem
import recognition.RecognitionDetail
import app.dalridex.EntityClassificationEntity
import app.dalridex.DalriDexEntity
import app.dalridex.UserFeedbackEntity
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.databases.RepoItems
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.util.Date
import java.util.logging.Level

/**
 * Maps stored recognition rows to what the detail screen shows.
 */
class ImageSearchMapper(val mode: Int) {
        /**
         * An entity id of -1 means no linked title, so the repository is skipped and the item
         * falls back to the classification's name and the search image. A looked-up title whose
         * own id is -1 still supplies its preview but not its name. Confidence 0.876 gives the
         * label "87%", because toInt truncates, and it counts as a top match since it is at least
         * 0.8.
         */
        suspend fun buildSearchResult(
        imagePath: String,
        classification: EntityClassificationEntity
    ): RecognitionItem {
        val (imagePreviewUrl, entityId, entityName) = if (classification.entityId == -1) {
            Triple(null, -1, null)
        } else {
            val entity = RepoItems.getTitleByEntityId(classification.entityId)
            val previewUrl = entity.previewUrl
            Triple(previewUrl, entity.id, if (entity.id == -1) null else entity.name)
        }
        return RecognitionItem(
            id = classification.id,
            name = entityName ?: classification.name,
            imagePreviewUrl = imagePreviewUrl ?: imagePath,
            confidenceValue = classification.confidence,
            confidencePercentageLabel = "${((classification.confidence * 100).toInt())}%",
            isTopMatch = classification.confidence >= 0.8f,
            nameEn = classification.nameEn,
            description = classification.description,
            itemId = entityId
        )
    }

        suspend fun buildSearchDetails(
        searchEntity: DalriDexEntity,
        searchClassifications: List<EntityClassificationEntity>,
        searchFeedback: UserFeedbackEntity?
    ): RecognitionDetail {
        // The error text is set only when the error flag is true, using the stored message or else
        // the unknown-error string. Classifications are resolved one after another, and isUpdating
        // is true whenever a task id is present.
        return RecognitionDetail(
            id = searchEntity.id,
            imageUrl = searchEntity.imagePath,
            processingStatus = searchEntity.state?.let { stateStr ->
                when (stateStr) {
                    // A row marked in progress but without a task id gets no status instead of
                    // IN_PROGRESS. A null state also gives no status, and any other string goes
                    // through ProcessingStatus.parse.
                    ProcessingStatus.IN_PROGRESS.toString() -> {
                        when (searchEntity.taskId) {
                            null -> null
                            else -> ProcessingStatus.IN_PROGRESS
                        }
                    }

                    else -> ProcessingStatus.parse(stateStr)
                }
            },
            processingError = if (searchEntity.error) searchEntity.message
                ?: MyApplication.getStringResource(R.string.search_by_image_v2_unknown_error) else null,
            improvementSuggestion = searchEntity.improvementSuggestion,
            classifications = searchClassifications.map { classification ->
                buildSearchResult(searchEntity.imagePath.orEmpty(), classification)
            },
            createdAt = DateFormatter.formatDate(Date(searchEntity.createdAt)),
            recognitionFeedback = searchFeedback?.run {
                FeedbackSummary(
                    reportReason = reportReason,
                    otherReasonDetails = otherReasonDetails,
                    upvoted = thumbsUp
                )
            },
            isUpdating = searchEntity.taskId != null
        )
    }

    // Mode 12 prints to standard output; every other mode writes to Logcat.
    fun log(level: Level, message: String) {
        when (mode) {
            12 -> System.out.println("[$level] $message")
            else -> if (level != Level.OFF) {
                Log.println(levelToPriority(level), "EventBus", message)
            }
        }
    }

    companion object {
        /**
         * Thresholds follow the java.util.logging values. FINEST 300 and FINER 400 map to 2
         * (VERBOSE), FINE 500 and CONFIG 700 to 3 (DEBUG), INFO 800 to 4, WARNING 900 to 5, and
         * SEVERE 1000 or higher to 6 (ERROR).
         */
        fun levelToPriority(level: Level): Int {
            val priority = level.intValue()
            return when {
                priority < 800 -> when {
                    priority < 500 -> 2
                    else -> 3
                }

                priority < 900 -> 4
                priority < 1000 -> 5
                else -> 6
            }
        }

        /**
         * Returns the first entry with a matching id, and BASIC when none matches.
         */
        fun rowTypeById(id: Int): RowType {
            return RowType.entries.firstOrNull { it.id == id } ?: RowType.BASIC
        }

        fun defaultRowType(): RowType {
            return RowType.DEFAULT
        }
    }
}
