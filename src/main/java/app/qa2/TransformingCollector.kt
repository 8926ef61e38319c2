package app.qa2

import com.sylerel.medical.app.application.MyApplication
import app.container.AppContainer
import com.sylerel.medical.app.event.EventBus
import app.format.DateFormatter
import app.dalridex.DalriDexEntityWithFirstClassificationEntity
import app.qa.Feedback
import app.qa.SuccessResult2
import app.recognition.list.SuccessState
import recognition.ErrorNetwork
import recognition.ErrorUnknown
import recognition.ErrorWithMessage
import recognition.RecognitionResult
import app.strings.StringUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.flow.FlowCollector
import java.util.Date

/**
 * Kind picks the cast. 0 wraps a Feedback in SuccessResult2, 1 maps entities to RecognitionResult,
 * and any other kind wraps a RecognitionResult list in SuccessState. A value of the wrong type
 * throws ClassCastException.
 */
class TransformingCollector(private val delegate: kotlinx.coroutines.flow.FlowCollector<Any?>, private val kind: Int) : kotlinx.coroutines.flow.FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (this.kind) {
            0 -> {
                val f = value as Feedback
                delegate.emit(SuccessResult2(f))
            }
            1 -> {
                val entities = value as List<DalriDexEntityWithFirstClassificationEntity>
                // Presized to the entity count. Each entity gives one result in the same order,
                // and an empty input emits an empty list.
                val results = ArrayList<RecognitionResult>(entities.size)
                for (e in entities) {
                    val id = e.id
                    val state = e.state
                    // Status text for unfinished recognitions; null when a result is available
                    val status = if (state != null) {
                        when (EventBus.parseState(state)) {
                            ErrorUnknown -> null
                            ErrorNetwork -> MyApplication.appContext.getString(R.string.search_by_image_v2_pending)
                            ErrorWithMessage -> MyApplication.appContext.getString(R.string.search_by_image_v2_failure)
                            else -> throw NoWhenBranchMatchedException()
                        }
                    } else {
                        // A missing state counts as not yet started.
                        MyApplication.appContext.getString(R.string.search_by_image_v2_init_state)
                    }
                    val description = status ?: run {
                        val name = e.name
                        if (name != null) {
                            val str = e.confidence
                            val formatted = if (str != null) {
                                // Confidence is a fractional string truncated to a whole percent,
                                // so "0.876" gives 87. Text that isn't numeric throws
                                // NumberFormatException.
                                MyApplication.appContext.getString(R.string.search_by_image_v2_confidence_format, (str.toFloat() * 100).toInt())
                                    ?: MyApplication.appContext.getString(R.string.search_by_image_v2_no_confidence)
                            } else {
                                MyApplication.appContext.getString(R.string.search_by_image_v2_no_confidence)
                            }
                            StringUtils.join(name, " - ", formatted)
                        } else {
                            MyApplication.appContext.getString(R.string.search_by_image_v2_not_recognize)
                        }
                    }

                    val format = DateFormatter.DATE_FORMAT
                    val date = Date(e.createdAt)
                    // createdAt is read as epoch milliseconds by Date.
                    val label = DateFormatter.DATE_TIME_FORMAT.format(date)
                    val tertiary = e.imagePath
                    results.add(RecognitionResult(id, description, tertiary, label))
                }
                delegate.emit(results)
            }
            else -> {
                val list = value as List<RecognitionResult>
                delegate.emit(SuccessState(list))
            }
        }
    }
}
