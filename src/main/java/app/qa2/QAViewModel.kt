/*
 * Drives a question-and-answer screen. onEvent advances the sealed state in mutableState, and
 * whenever that state enters loading it launches a question or example coroutine on
 * viewModelScope. One QAData session is created by sendQuestion and updated by pollTask and
 * showAnswer, and each change is saved through the repository's IO dispatcher. Sticky EventBus
 * events are turned into screen events, so the instance stays registered from init until
 * onCleared.
 */
package app.qa2

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.FeedbackCategory
import app.premium.LanguageIds
import app.qa.CitationEntity
import app.qa.QAInitialState
import app.qa.QAUiState
import app.qa.QaWithCitation
import app.qa.Question
import app.qa.QaWithCitationsRepository
import app.qa.data.QAData
import app.util.Logger
import com.sylerel.medical.app.data.models.Title
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.features.qa_service.network.QARequest
import com.sylerel.medical.app.ui.features.qa_service.ui.ErrorMessageQA
import com.sylerel.medical.app.ui.features.qa_service.ui.EventStartQA
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QAViewModel : ViewModel() {
    val mutableState = MutableStateFlow<QAOutcome>(QAInitState)
    /**
     * uiState is the same MutableStateFlow instance as mutableState, so collectors of either one
     * see every write made by onEvent.
     */
    val uiState = mutableState

    val mutableFeedbackState = MutableStateFlow<QAUiState>(QAInitialState)
    val feedbackState = mutableFeedbackState

    val repository: QaWithCitationsRepository by lazy { QaWithCitationsRepository.create() }

    /**
     * Stays null until sendQuestion stores the first question. While it is null, pollTask and
     * showAnswer do nothing, and onEvent reads its isExample flag to decide how to retry.
     */
    var session: QAData? = null

    init {
        with(EventBus.getDefault()) {
            // Registering in init delivers pending sticky events once the state above exists;
            // onCleared unregisters it.
            register(this@QAViewModel)
        }
    }

    /**
     * Keeps the task id of the running question, so a rerun polls it instead of asking again.
     */
    suspend fun pollTask(taskId: String) {
        // Does nothing until sendQuestion has set a session; after that, the question is re-saved
        // on the repository's IO dispatcher.
        session = session?.copy(question = session?.question!!.copy(taskId = taskId))
        session?.let {
            withContext(repository.ioDispatcher) { repository.saveQuestion(QaWithCitation(it.question, listOf())) }
        }
    }

    suspend fun showAnswer(answer: String, titles: List<Title>) {
        val current = session ?: return
        // Each title becomes a citation tied to the stored question's id, and a title without
        // entityId gets -1; titles with ids 7 and null give entity ids 7 and -1. The new list
        // replaces any earlier citations.
        val citations = titles.map { CitationEntity(0, current.question.id, it.entityId ?: -1, it.definition) }
        session = current.copy(question = current.question.copy(answer = answer), citations = citations)
        session?.let {
            withContext(repository.ioDispatcher) { repository.saveQuestion(QaWithCitation(it.question, it.citations)) }
        }
    }

    suspend fun submitFeedback(thumbsUp: Boolean, reason: FeedbackCategory?, details: String?) =
        SubmitFeedbackCoroutine(this, thumbsUp, reason, details)()

    suspend fun sendQuestion(event: QARequest, isExample: Boolean) {
        // Only the first question is stored; later calls return without saving anything.
        if (session != null) return
        // The record returned by saveQuestion, not the one built here, becomes the session, so
        // showAnswer later uses the question id it carries. The text is trimmed and tagged with
        // the language id of StaticData.lang.
        val stored = withContext(repository.ioDispatcher) {
            repository.saveQuestion(QaWithCitation(
                Question(0, Date(), event.question.trim(), LanguageIds.idOf(StaticData.lang), null, null),
                listOf()))
        }.let {
            QAData(it.question, it.citations, false)
        }
        session = stored.copy(isExample = isExample)
    }

    // Moves the UI state machine forward for the incoming event
    fun onEvent(event: QaScreenEvent) {
        // A state ignores any event it does not list, and AnswerResult ignores all of them. For
        // example, QAEventAdsCheck in QAInitState goes to QALoadingState when ads are disabled and
        // to QAAdsState otherwise.
        when (mutableState.value) {
            is QAInitState -> when (event) {
                is QAEventExample -> {
                    mutableState.value = QALoadingState
                    viewModelScope.launch { AskExampleCoroutine(this@QAViewModel)() }
                }
                is QAEventAdsCheck -> if (PreferencesHelper.isAdsDisabled(MyApplication.appContext)) {
                    mutableState.value = QALoadingState
                    askQuestion()
                } else mutableState.value = QAAdsState
                else -> Unit
            }

            is QAAdsState -> when (event) {
                is QAEventAdWatched -> {
                    mutableState.value = QALoadingState
                    askQuestion()
                }
                is OnRewardedAdFailed -> mutableState.value = ErrorWithReward(event.message, true)
                else -> Unit
            }

            is QALoadingState -> when (event) {
                is OnServerResponse ->
                    mutableState.value = ErrorWithReward(event.response.message, false)
                else -> Unit
            }
            is ErrorWithReward -> when (event) {
                is QAEventAdWatched, is QAEventRetry -> {
                    mutableState.value = QALoadingState
                    // Example sessions are sent again as examples; any other question is asked again.
                    if (session?.isExample == true) viewModelScope.launch { AskExampleCoroutine(this@QAViewModel)() }
                    else askQuestion()
                }
                is OnRewardedAdFailed -> mutableState.value = ErrorWithReward(event.message, true)
                else -> Unit
            }
            is AnswerResult -> Unit
        }
    }

    fun askQuestion() {
        viewModelScope.launch { AskQuestionCoroutine(this@QAViewModel)() }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    fun eventStartQA(event: EventStartQA) {
        Logger.isLoggable(Log.DEBUG)
        with(EventBus.getDefault()) {
            // The sticky event is removed before it is handled, so a later registration does not
            // receive it again.
            removeStickyEvent(EventStartQA::class.java)
        }
        // Treated as a watched ad, so it starts loading only from QAAdsState or ErrorWithReward;
        // every other state ignores it.
        onEvent(QAEventAdWatched)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    fun eventErrorMessageQA(event: ErrorMessageQA) {
        Logger.isLoggable(Log.DEBUG)
        with(EventBus.getDefault()) {
            removeStickyEvent(ErrorMessageQA::class.java)
        }
        // Reaches the state machine as OnRewardedAdFailed, which only QAAdsState and
        // ErrorWithReward handle.
        onEvent(OnRewardedAdFailed(event.message))
    }

    override fun onCleared() {
        super.onCleared()
        with(EventBus.getDefault()) {
            // Pairs with the registration in init, so the cleared view model stops receiving
            // events.
            unregister(this@QAViewModel)
        }
    }
}

typealias QaViewModel = QAViewModel
