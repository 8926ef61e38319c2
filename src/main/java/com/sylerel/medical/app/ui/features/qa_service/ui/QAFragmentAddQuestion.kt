/*
 * A fragment that lets the user type or dictate a question, submits it, and plays the answer flow
 * on one MotionLayout: progress, success with citations, error (plain or with a rewarded ad offer)
 * and the end-of-free-use state. onCreateView builds the view binding by hand and wires every
 * button. onViewCreated attaches the citation list and collects the view model's uiState and
 * feedbackState on the view lifecycle. Each show* method waits for the running animation,
 * refreshes the submitted question, then transitions from the current state to its target.
 * EventBus sticky events can start ads or open a detail screen.
 */
package com.sylerel.medical.app.ui.features.qa_service.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import bus.EventBusHelper
import com.google.android.material.button.MaterialButton
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.events.EventLaunchAds
import com.sylerel.medical.app.events.EventLaunchDetailByEntityId
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import databinding.QaAddQuestionBinding
import feedback.FeedbackDialog
import app.qa.FeedbackLoaded
import kotlinx.coroutines.launch
import app.util.Logger
import markdown.MarkdownRenderer
import motion.awaitTransitionEnd
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.qa2.AnswerResult
import app.qa2.CitationAdapter
import app.qa2.QAEventRetry
import app.qa2.ErrorWithReward
import app.qa2.LaunchAdsOnMain
import app.qa2.QAAdsState
import app.qa2.QALoadingState
import app.qa2.QAViewModel
import app.qa2.ShowRewardedAds
import app.qa2.SubmitQuestion
import com.sylerel.medical.app.data.models.Title

/**
 * Views may only be touched between onCreateView and onDestroyView; coroutines and callbacks that
 * can outlive the view read _binding instead of binding.
 */
class QAFragmentAddQuestion : Fragment() {

    private var _binding: QaAddQuestionBinding? = null
    /**
     * Throws a NullPointerException when read before onCreateView or after onDestroyView, for
     * example from a click handler that fires late.
     */
    private val binding get() = _binding!!

    /**
     * Created in onCreateView so it exists before onViewCreated hands it to the RecyclerView;
     * showSuccess swaps its list contents in place.
     */
    private lateinit var citationsAdapter: CitationAdapter

    val viewModel: QAViewModel by viewModels()
    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the fragment reaches the CREATED state. A cancelled or failed speech result leaves the input
     * untouched.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            data?.let {
                // Only the top recognition candidate is used: results ["dose of aspirin", "those
                // of aspirin"] give "dose of aspirin"; a missing list gives an empty input.
                val spokenText = it.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull() ?: ""
                binding.questionInput.setText(spokenText)
                // Focus plus SHOW_IMPLICIT reopens the keyboard so the user can edit the dictated
                // text at once.
                binding.questionInput.requestFocus()
                val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(binding.questionInput, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    /**
     * Lazy because requireContext fails until the fragment is attached.
     */
    private val textFormatter by lazy { MarkdownRenderer(requireContext()) }

    /**
     * Copies the session's question into the header shown by every result state; with no session
     * the header keeps its previous text.
     */
    fun bind() {
        viewModel.session?.let {
            binding.submittedQuestion.text = it.question.question
        }
    }

    /**
     * Shows an error message and moves the layout to the error state, or to the variant with the
     * rewarded ad button when rewardError is true.
     */
    suspend fun showError(
        message: String,
        rewardError: Boolean
    ) {
        // debug-level log check; the message itself is not kept
        Logger.isLoggable(Log.DEBUG)
        binding.apply {
            // Suspends until any running transition finishes, so currentState names a settled
            // constraint set and the next transition starts from it rather than from
            // mid-animation.
            motionLayout.awaitTransitionEnd()
            bind()
            errorsMessage.text = message
            when {
                // A failed rewarded ad gets the error variant that offers the ad again; any other
                // error gets the plain error state with its retry button.
                rewardError -> motionLayout.setTransition(motionLayout.currentState, R.id.error_reward_ads)
                else -> motionLayout.setTransition(motionLayout.currentState, R.id.error)
            }
            motionLayout.transitionToEnd()
        }
    }

    /**
     * Sticky, so an ads event posted while the fragment was not registered is still delivered when
     * it registers in onResume. It is removed at once, so it is not delivered again on the next
     * registration. launchWhenStarted defers the ad launch until the fragment is at least started.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    fun eventEventLaunchAds(event: EventLaunchAds) {
        Logger.isLoggable(Log.DEBUG)
        EventBusHelper.getDefault().removeStickyEvent(EventLaunchAds::class.java)
        lifecycleScope.launchWhenStarted {
            LaunchAdsOnMain(this@QAFragmentAddQuestion, event).run()
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    fun eventEventLaunchDetailByEntityId(event: EventLaunchDetailByEntityId) {
        Logger.isLoggable(Log.DEBUG)
        // Removing the sticky event first keeps the detail screen from opening again after every
        // resume.
        EventBusHelper.getDefault().removeStickyEvent(EventLaunchDetailByEntityId::class.java)
        val intent = Intent(requireContext(), DetailActivity::class.java)
        // The detail screen reads the entity id from the "item_id" extra.
        intent.putExtra("item_id", event.entityId)
        startActivity(intent)
    }

    /**
     * Plays the transition to the loading spinner state once the previous animation has settled.
     */
    suspend fun showProgress() {
        Logger.isLoggable(Log.DEBUG)
        binding.apply {
            motionLayout.awaitTransitionEnd()
            bind()
            motionLayout.setTransition(motionLayout.currentState, R.id.progress_state)
            motionLayout.transitionToEnd()
        }
    }

    /**
     * Renders the markdown answer, fills the citation list and plays the success transition. With
     * an empty citation list, both the citation heading and the list are hidden.
     */
    suspend fun showSuccess(
        markdown: String,
        citations: List<Title>,
    ) {
        if (Logger.isLoggable(Log.DEBUG)) {
            // the motion state is only read for the debug message
            binding.motionLayout.currentState
        }
        binding.apply {
            Logger.isLoggable(Log.DEBUG)
            motionLayout.awaitTransitionEnd()
            bind()
            result.text = textFormatter.render(markdown)
            citationsDescription.isVisible = citations.isNotEmpty()
            searchResultsList.isVisible = citations.isNotEmpty()
            // The adapter's list is replaced wholesale and then fully redrawn with
            // notifyDataSetChanged, so citations from an earlier answer never linger.
            citationsAdapter.citations.clear()
            citationsAdapter.citations += citations
            citationsAdapter.notifyDataSetChanged()
            motionLayout.setTransition(motionLayout.currentState, R.id.success)
            motionLayout.transitionToEnd()
        }
    }

    /**
     * Plays the transition to the state shown when the view model reports QAAdsState.
     */
    suspend fun showEndUserFree() {
        if (Logger.isLoggable(Log.DEBUG)) {
            // the motion state is only read for the debug message
            binding.motionLayout.currentState
        }
        binding.apply {
            motionLayout.awaitTransitionEnd()
            bind()
            motionLayout.setTransition(motionLayout.currentState, R.id.endUserFree)
            motionLayout.transitionToEnd()
        }
    }

    /**
     * Disables both thumbs at once so an answer can be rated only once. Thumbs up submits
     * directly. Thumbs down first asks for a reason in a dialog.
     */
    fun sendFeedback(thumbsUp: Boolean) {
        Logger.isLoggable(Log.DEBUG)
        binding.thumbUp.isEnabled = false
        binding.thumbDown.isEnabled = false
        when {
            thumbsUp -> {
                // The view model's scope keeps the submission running even if this view is
                // destroyed meanwhile.
                viewModel.viewModelScope.launch {
                    viewModel.submitFeedback(true, null, null)
                }
            }
            else -> {
                FeedbackDialog().also { feedbackDialog ->
                    feedbackDialog.arguments = Bundle().apply {
                        putString("taskId", "")
                        putBoolean("thumbsUp", false)
                    }
                    // The dialog's reason and free-text details are passed through to the view
                    // model unchanged.
                    feedbackDialog.onFeedback = { request ->
                        viewModel.viewModelScope.launch {
                            viewModel.submitFeedback(false, request.reportReason, request.otherReasonDetails)
                        }
                    }
                    // Cancelling the dialog re-enables the thumbs so the user can rate again. The
                    // nullable _binding is used because the view may already be gone when the
                    // dialog closes.
                    feedbackDialog.onCancel = {
                        _binding?.let {
                            it.thumbUp.isEnabled = true
                            it.thumbDown.isEnabled = true
                        }
                    }
                }.show(parentFragmentManager, "FeedbackDialog")
            }
        }
    }

    /**
     * Looks up every required child, builds QaAddQuestionBinding from them, and installs all click
     * and focus listeners.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.qa_add_question, container, false)

        // Every child looked up here must exist; the first missing one aborts with its resource name.
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val citationsDescription = requireChild<TextView>(R.id.citationsDescription)
        val errorsMessage = requireChild<TextView>(R.id.errors_message)
        val examplesQuestionList = requireChild<LinearLayout>(R.id.examplesQuestionList)
        val microphoneButton = requireChild<Button>(R.id.microphoneButton)
        // The inflated root itself is the MotionLayout. It fills both the root and the
        // motionLayout slots of the binding, so a different root type fails here with a
        // ClassCastException.
        val motionLayout = view as MotionLayout
        // Results of these lookups are discarded; they only enforce that the layout still contains
        // these views.
        requireChild<LinearLayout>(R.id.progress_layout)
        requireChild<TextView>(R.id.promptText)
        val questionInput = requireChild<EditText>(R.id.questionInput)
        val questionParams = requireChild<ScrollView>(R.id.question_params)
        requireChild<TextView>(R.id.question_samples_label)
        requireChild<TextView>(R.id.question_samples_question1)
        requireChild<TextView>(R.id.question_samples_question2)
        requireChild<TextView>(R.id.question_samples_question3)
        requireChild<TextView>(R.id.question_samples_question4)
        requireChild<TextView>(R.id.question_samples_question5)
        val result = requireChild<TextView>(R.id.result)
        requireChild<LinearLayout>(R.id.resultScrollContainer)
        val retryButton = requireChild<MaterialButton>(R.id.retry_button)
        val rewardedOk = requireChild<MaterialButton>(R.id.rewarded_ok)
        val searchResultsList = requireChild<RecyclerView>(R.id.search_results_list)
        val sendButton = requireChild<Button>(R.id.sendButton)
        val shareButton = requireChild<Button>(R.id.share_button)
        val submittedQuestion = requireChild<TextView>(R.id.submittedQuestion)
        val thumbDown = requireChild<MaterialButton>(R.id.thumb_down)
        val thumbUp = requireChild<MaterialButton>(R.id.thumb_up)

        val viewBinding = QaAddQuestionBinding(
            motionLayout,
            citationsDescription,
            errorsMessage,
            examplesQuestionList,
            microphoneButton,
            motionLayout,
            questionInput,
            questionParams,
            result,
            retryButton,
            rewardedOk,
            searchResultsList,
            sendButton,
            shareButton,
            submittedQuestion,
            thumbDown,
            thumbUp,
        )
        _binding = viewBinding

        // Hides the soft keyboard whenever the question field loses focus.
        questionInput.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val inputMethodManager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }

        sendButton.setOnClickListener {
            // Submission runs on the fragment's lifecycle scope, so it is cancelled if the
            // fragment is destroyed.
            lifecycleScope.launch { SubmitQuestion(viewBinding, this@QAFragmentAddQuestion).run() }
        }
        thumbUp.setOnClickListener { sendFeedback(true) }
        thumbDown.setOnClickListener { sendFeedback(false) }

        // The shared text is read at click time, so it is whatever answer is currently rendered.
        shareButton.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, binding.result.text.toString())
            }
            startActivity(Intent.createChooser(shareIntent, null))
        }
        citationsAdapter = CitationAdapter(ArrayList())
        retryButton.setOnClickListener {
            viewModel.onEvent(QAEventRetry)
        }
        // When ads are disabled, the rewarded button gets no listener and tapping it does nothing.
        if (!PreferencesHelper.isAdsDisabled(MyApplication.getAppContext())) {
            rewardedOk.setOnClickListener {
                lifecycleScope.launch { ShowRewardedAds(this@QAFragmentAddQuestion).run() }
            }
        }
        microphoneButton.setOnClickListener {
            // Asks the system recognizer for free-form speech; the result arrives in
            // resultLauncher's callback.
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak your question")
            }
            resultLauncher.launch(intent)
        }

        // Each clickable child of the examples list copies its own text into the question field
        // when tapped. Every child must be a TextView, or the cast throws; non-clickable children,
        // such as a label, get no listener.
        val totalChildCount = examplesQuestionList.childCount

        for (i in 0 until totalChildCount) {
            val childView = viewBinding.examplesQuestionList.getChildAt(i) as TextView
            if (childView.isClickable) {
                childView.setOnClickListener {
                    val example = viewBinding.examplesQuestionList.getChildAt(i) as TextView
                    viewBinding.questionInput.setText(example.text)
                }
            }
        }

        return viewBinding.root
    }

    /**
     * Dropping the binding releases the view hierarchy; later callbacks see null through _binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Registration lasts from onResume to onStop, so events are still received while the fragment
     * is paused but visible.
     */
    override fun onResume() {
        super.onResume()
        EventBusHelper.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusHelper.unregister(this)
    }

    /**
     * Both collectors use the view lifecycle scope, so they stop when the view is destroyed and
     * restart with a new view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.searchResultsList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = citationsAdapter
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Each show* call suspends through its animation, so a new state is applied only after
            // the previous transition has finished; states other than these four are ignored.
            viewModel.uiState.collect { state ->
                when (state) {
                    QALoadingState -> showProgress()
                    is AnswerResult -> showSuccess(state.answer, state.citations)
                    is ErrorWithReward -> showError(state.message, state.rewardError)
                    QAAdsState -> showEndUserFree()
                    else -> Unit
                }
            }
        }
        // A question is rated once: when its stored rating arrives, the thumb buttons go.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.feedbackState.collect { state ->
                if (state is FeedbackLoaded && state.feedback != null) {
                    binding.thumbUp.visibility = View.GONE
                    binding.thumbDown.visibility = View.GONE
                }
            }
        }
    }
}
