package app.imagesearch.mapper

import W1.g_2
import X1.c_2
import android.util.Log
import android.util.SparseArray
import app.detail.LinkActionType
import app.dispatch.RowType
import app.format.DateFormatter
import app.imagesearch.model.BufferSizeHolder
import app.imagesearch.model.FeedbackSummary
import app.imagesearch.model.ProcessingStatus
import recognition.RecognitionResponse
import app.dalridex.EntityClassificationEntity
import app.dalridex.DalriDexEntity
import app.dalridex.UserFeedbackEntity
import app.status.EventBus
import app.text.StringBuilders
import c2.i_2
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.databases.RepoItems
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.util.Date
import java.util.logging.Level
import l.b
import org.slf4j.ILoggerFactory

class ImageSearchMapper(val mode: Int) : b, ILoggerFactory {
        suspend fun buildSearchResult(
        imagePath: String,
        classification: EntityClassificationEntity
    ): BufferSizeHolder {
        // An entityId of -1 marks a classification with no linked entry, so the repository lookup
        // is skipped and the classification's name and the user's image are used.
        val (imagePreviewUrl, entityId, entityName) = if (classification.entityId == -1) {
            Triple(null, -1, null)
        } else {
            val entity = RepoItems.getTitleByEntityId(classification.entityId)
            val previewUrl = entity.previewUrl
            // The lookup can also come back with id -1. The name is then dropped, but a returned
            // preview URL is still used.
            Triple(previewUrl, entity.id, if (entity.id == -1) null else entity.name)
        }
        return BufferSizeHolder(
            id = classification.rowId,
            name = entityName ?: classification.name,
            imagePreviewUrl = imagePreviewUrl ?: imagePath,
            confidenceValue = classification.confidence,
            confidencePercentageLabel = "${((classification.confidence * 100).toInt())}%",
            isTopMatch = classification.confidence >= 0.8f,
            nameEn = classification.nameEn,
            description = classification.description,
            entityId = entityId
        )
    }

        override fun isEmpty(): Boolean {
        return true
    }

        override fun a(f: Float): Boolean {
        throw IllegalStateException("not implemented")
    }

        override fun b(): v.a_2 {
        throw IllegalStateException("not implemented")
    }

        override fun c(f: Float): Boolean {
        return false
    }

        override fun getLogger(name: String): q4.a_2 {
            return s4.b.b
    }

        override fun e(): Float {
            return 0.0f
    }

        override fun f(): Float {
            return 1.0f
    }

        suspend fun buildSearchDetails(
        searchEntity: DalriDexEntity,
        searchClassifications: List<EntityClassificationEntity>,
        searchFeedback: UserFeedbackEntity?
    ): RecognitionResponse {
        return RecognitionResponse(
            id = searchEntity.id,
            imageUrl = searchEntity.imagePath,
            processingStatus = searchEntity.state?.let { stateStr ->
                when (stateStr) {
                    // A stored in-progress state only counts while a task id is present. Without
                    // one the status is null rather than in progress.
                    ProcessingStatus.IN_PROGRESS.toString() -> {
                        when (searchEntity.taskId) {
                            null -> null
                            else -> ProcessingStatus.IN_PROGRESS
                        }
                    }

                    else -> EventBus.parseStatus(stateStr)
                }
            },
            processingError = if (searchEntity.hasError) searchEntity.message
                ?: MyApplication.appContext.getString(R.string.search_by_image_v2_unknown_error) else null,
            improvementSuggestion = searchEntity.improvementSuggestion,
            classifications = searchClassifications.map { classification ->
                BufferSizeHolder.mapper.buildSearchResult(searchEntity.imagePath, classification)
            },
            createdAt = DateFormatter.DATE_FORMAT.format(
                Date(searchEntity.createdAt)
            ),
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

    fun log(level: Level, message: String, throwable: Throwable) {
        when (mode) {
            12 -> {
                val out = System.out
                out.println("[$level] $message")
                // The trace goes to the same stream right after the message, so the two stay
                // together.
                throwable.printStackTrace(out)
            }

            else -> if (level != Level.OFF) {
                Log.println(
                    levelToPriority(level),
                    "EventBus",
                    StringBuilders.of(message, "\n").append(Log.getStackTraceString(throwable)).toString()
                )
            }
        }
    }

    companion object {
        /**
         * Maps java.util.logging levels to Android Log priorities. Below FINE (500) is VERBOSE 2,
         * FINE and CONFIG are DEBUG 3, INFO (800) is INFO 4, WARNING (900) is WARN 5, and SEVERE
         * (1000) and above is ERROR 6.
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

        fun rowTypeById(id: Int): RowType {
            // Unknown ids fall back to BASIC.
            return RowType.entries.firstOrNull { it.id == id } ?: RowType.BASIC
        }

        fun defaultRowType(): RowType {
            return RowType.DEFAULT
        }

        /**
         * Unlike rowTypeById, an unknown id throws NoSuchElementException instead of falling back.
         */
        fun linkActionTypeById(id: Int): LinkActionType {
            return LinkActionType.entries.first { it.id == id }
        }

        /**
         * Depth-first: a node's children are searched before its later siblings, and the first
         * match is returned. A match only counts when fromParent is true, so with false the result
         * is always not found.
         */
        fun findRecursive(
            lastParentAdapter: c_2,
            position: Int,
            parent: g_2,
            predicate: c2.a_2,
            fromParent: Boolean
        ): i_2 {
            // A parent that is not f2.c_2 throws ClassCastException. Nodes whose e_2 is set are
            // not searched.
            val expandable = parent as f2.c_2
            if (!expandable.e_2) {
                for (item in expandable.d) {
                    if (predicate.c(lastParentAdapter, item, -1) && fromParent) {
                        return i_2(true, item, null)
                    }
                    if (item is g_2) {
                        val result = findRecursive(lastParentAdapter, position, item, predicate, fromParent)
                        if (result.a) {
                            return result
                        }
                    }
                }
            }

            return i_2(false, null, null)
        }

        // Index of the key, or of the nearest smaller key when the key is absent.
        fun <T> findInList(keys: SparseArray<T>, key: Int): Int {
            val result = keys.indexOfKey(key)
            // With keys 10, 20, 30 and key 25, indexOfKey returns -3, the inverted insertion point
            // 2. That gives index 1, key 20. A key below 10 gives -1.
            return if (result < 0) result.inv() - 1 else result
        }
    }
}
