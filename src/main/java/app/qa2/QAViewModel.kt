package app.qa2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.fragment.FragmentUtils
import app.premium.LanguageIds
import app.qa.QAInitialState
import app.qa.QaWithCitation
import app.qa.Question
import app.qa.QaWithCitationsRepository
import app.qa.data.Citation
import app.qa.data.QAData
import app.util.Logger
import app.util2.ActivityUtils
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
    init {
        with(EventBus.getDefault()) {
            // Registering in init delivers pending sticky events as soon as the view model exists;
            // onCleared unregisters it.
            register(this@QAViewModel)
        }
    }

    private val mutableState = MutableStateFlow<QAUiState>(QAUiState.QAInitState)
    val uiState = mutableState

    private val mutableHistory = MutableStateFlow<QAInitialState>(QAInitialState)
    val history = mutableHistory

    lateinit var repository: QaWithCitationsRepository

    private var session: QAData? = null

    suspend fun setQuestion(question: String) {
        // Does nothing until sendQuestion has set a session; after that, the edited question is
        // re-saved on the repository's IO dispatcher.
        session = session?.copy(question = session?.question!!.copy(question = question))
        session?.let {
            withContext(repository.ioDispatcher) { repository.saveQuestion(FragmentUtils.toQaWithCitation(it)) }
        }
    }

    suspend fun setAnswer(answer: String, citations: ArrayList<Citation>) {
        // The new citations replace any earlier ones rather than being added to them.
        session = session?.copy(question = session?.question!!.copy(answer = answer), citations = citations)
        session?.let {
            withContext(repository.ioDispatcher) { repository.saveQuestion(FragmentUtils.toQaWithCitation(it)) }
        }
    }

    suspend fun sendQuestion(event: QARequest, isExample: Boolean) {
        // Only the first call creates a session; while one exists, later questions are dropped
        // without being saved.
        if (session != null) return
        val v = withContext(repository.ioDispatcher) {
            // The question text is trimmed and the answer fields start null; the session is built
            // from the record saveQuestion returns.
            repository.saveQuestion(QaWithCitation(
                Question(0, Date(), event.question.trim(), LanguageIds.idOf(StaticData.lang), null, null),
                listOf()))
        }.let {
            FragmentUtils.toQaData(it)
        }
        session = v.copy(isExample = isExample)
    }

    // Moves the UI state machine forward for the incoming event
    fun onEvent(event: ActivityUtils) {
        // Events not listed under the current state are ignored.
        when (mutableState.value) {
            is QAUiState.QAInitState -> when (event) {
                is LinkItem -> {
                    mutableState.value = QAUiState.QALoadingState
                    viewModelScope.launch { QAReloadCoroutine(this@QAViewModel)() }
                }
                is QAEventAdsCheck -> if (PreferencesHelper.isAdsDisabled(MyApplication.appContext)) {
                    mutableState.value = QAUiState.QALoadingState
                    loadHistory()
                } else mutableState.value = QAUiState.QAAdsState
                else -> Unit
            }

            is QAUiState.QAAdsState -> when (event) {
                is QAEventDismiss -> {
                    mutableState.value = QAUiState.QALoadingState
                    loadHistory()
                }
                is QAEventError -> mutableState.value = QAUiState.ErrorWithReward(event.message, true)
                else -> Unit
            }

            is QAUiState.QALoadingState -> when (event) {
                is QAEventLoaded ->
                    mutableState.value = QAUiState.ErrorWithReward(event.result.message, false)
                else -> Unit
            }
            is QAUiState.ErrorWithReward -> when (event) {
                is QAEventDismiss, ClickEvent -> {
                    mutableState.value = QAUiState.QALoadingState
                    // Example sessions rerun the reload; with no session, or a normal one, history
                    // is loaded.
                    if (session?.isExample == true) viewModelScope.launch { QAReloadCoroutine(this@QAViewModel)() }
                    else loadHistory()
                }
                is QAEventError -> mutableState.value = QAUiState.ErrorWithReward(event.message, true)
                else -> Unit
            }
        }
    }

    fun loadHistory() {
        viewModelScope.launch { SubmitQuestionLambda(this@QAViewModel)() }
    }

    /**
     * Sticky delivery lets an event posted before registration still arrive; removing it keeps it
     * from reaching the next registered view model.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    fun eventStartQA(event: EventStartQA) {
        Logger.isLoggable(3)
        with(EventBus.getDefault()) {
            removeStickyEvent(EventStartQA::class.java)
        }
        onEvent(QAEventDismiss)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    fun eventErrorMessageQA(event: ErrorMessageQA) {
        Logger.isLoggable(3)
        with(EventBus.getDefault()) {
            removeStickyEvent(ErrorMessageQA::class.java)
        }
        onEvent(QAEventError(event.message))
    }

    override fun onCleared() {
        super.onCleared()
        with(EventBus.getDefault()) {
            unregister(this@QAViewModel)
        }
    }
}
