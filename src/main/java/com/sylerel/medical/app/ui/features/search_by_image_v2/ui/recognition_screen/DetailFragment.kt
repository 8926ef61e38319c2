/*
 * Drives the screen for a single recognition. UI states from RecognitionViewModel.screenState are
 * collected while the view is started and handed to dispatchState; the render functions below each
 * map one state onto show(). User actions travel the other way, as events on the view model: a
 * photo from the camera or the gallery becomes ImageSelected, a refusal or an empty pick becomes
 * ShowErrorEvent, and a stored id in the arguments leads to RetryEvent. rootView exists only
 * between onCreateView and onDestroyView, and everything that touches views returns early outside
 * that window.
 */
package com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.AppComponentImpl
import app.di.ViewModelSwitchingProvider
import app.imagesearch.AnalyzeImageState
import app.imagesearch.DetailExceptionHandler
import app.imagesearch.DetailFragmentHandler
import app.imagesearch.ErrorUiState
import app.imagesearch.ImageLoadedState
import app.imagesearch.ImageSelected
import app.imagesearch.RecognitionViewModel
import app.imagesearch.ResultState
import app.imagesearch.RetryEvent
import app.imagesearch.ShowErrorEvent
import app.imagesearch.UiState
import app.imagesearch.captureImageCoroutine
import app.imagesearch.dispatchState
import app.recognition.RecognitionItem
import com.bumptech.glide.Glide
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.application.MyApplication
import feedback.FeedbackDialog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One recognition: choose or take a photo, follow the run, see the recognised terms and rate them.
 */
class DetailFragment : Fragment() {
    /**
     * The initializer takes the view model from the application's component through
     * ViewModelSwitchingProvider; viewModels keeps the instance across configuration changes, so
     * the initializer runs only on first use.
     */
    val viewModel: RecognitionViewModel by viewModels {
        viewModelFactory {
            initializer { ViewModelSwitchingProvider(MyApplication.instance.generatedComponent() as AppComponentImpl, 0).get() as RecognitionViewModel }
        }
    }

    /**
     * The viewModel property already has a JVM getter named getViewModel(), so this function takes
     * the JVM name viewModelOf to avoid a clashing signature.
     */
    @JvmName("viewModelOf")
    fun getViewModel() = viewModel

    /**
     * Added to the camera coroutine's context, where uncaught exceptions from launch are delivered
     * to it.
     */
    val exceptionHandler = DetailExceptionHandler(CoroutineExceptionHandler.Key, this)

    /**
     * The launchers are property initializers, so they register during construction, as the
     * Activity Result API requires. The camera result is only a boolean, so the photo location is
     * read back from viewModel.photoUri; a failed or cancelled capture sends nothing.
     */
    val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val uri = viewModel.photoUri
        if (taken && uri != null) viewModel.onEvent(ImageSelected(uri))
    }

    /**
     * A null URI means the picker closed without a choice, and that case is reported as an error.
     */
    val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.onEvent(ImageSelected(uri))
        else viewModel.onEvent(ShowErrorEvent(getString(R.string.search_by_image_error_dialog_no_photo_selected)))
    }

    /**
     * On grant, capture runs on the IO dispatcher in lifecycleScope, so it is cancelled when the
     * fragment is destroyed; a refusal shows the permission error.
     */
    val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) lifecycleScope.launch(Dispatchers.IO + exceptionHandler) { captureImageCoroutine() }
        else viewModel.onEvent(ShowErrorEvent(getString(R.string.search_by_image_error_dialog_permission_to_photo)))
    }

    /**
     * Cleared in onDestroyView so that the fragment holds no destroyed view while it sits on the
     * back stack.
     */
    private var rootView: View? = null
    private val termsAdapter = TermsAdapter(DetailFragmentHandler(this, 5))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read only on first creation; after recreation the retained view model
        // already holds the id.
        if (savedInstanceState == null) {
            // With no recognitionId argument the id stays -1. requireArguments throws if the
            // fragment has no arguments at all.
            val id = requireArguments().getLong("recognitionId", -1L)
            viewModel.id.value = id
            // A stored row that has not finished yet is run again.
            if (id != -1L) viewModel.onEvent(RetryEvent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ir_detail, container, false)
        rootView = view
        // Each click wraps this fragment and a button-specific number in a new
        // DetailFragmentHandler, then invokes it with the clicked view.
        view.findViewById<Button>(R.id.takePhotoButton).setOnClickListener { DetailFragmentHandler(this, 3)(it) }
        view.findViewById<Button>(R.id.galleryButton).setOnClickListener { DetailFragmentHandler(this, 4)(it) }
        view.findViewById<Button>(R.id.thumb_up).setOnClickListener { DetailFragmentHandler(this, 6)(it) }
        view.findViewById<Button>(R.id.thumb_down).setOnClickListener { DetailFragmentHandler(this, 7)(it) }
        view.findViewById<Button>(R.id.retry_button).setOnClickListener { DetailFragmentHandler(this, 9)(it) }
        view.findViewById<RecyclerView>(R.id.termsList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = termsAdapter
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // repeatOnLifecycle cancels collection when the view stops and starts it again on start,
        // so states are rendered only while the view is visible; scoping to viewLifecycleOwner
        // ends collection together with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.screenState.collect { dispatchState(it as UiState) }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView = null
    }

    fun navigateBack() {
        findNavController().navigateUp()
    }

    fun onFeedbackClicked(thumbsUp: Boolean) {
        val view = rootView ?: return
        // Both thumbs are disabled at once, so a second tap cannot send another rating while one
        // is pending.
        view.findViewById<View>(R.id.thumb_up).isEnabled = false
        view.findViewById<View>(R.id.thumb_down).isEnabled = false
        if (thumbsUp) {
            // The thumbs-up request runs in viewModelScope, so it completes even if the view is
            // destroyed first.
            viewModel.viewModelScope.launch { viewModel.submitFeedback(true, null, null) }
        } else {
            FeedbackDialog().also { dialog ->
                dialog.arguments = Bundle().apply {
                    // Interactor.sendFeedback copies the request with the stored row's task id, so
                    // a request that takes that path needs none here.
                    putString("taskId", "")
                    putBoolean("thumbsUp", false)
                }
                dialog.onFeedback = DetailFragmentHandler(this, 1)
                // Closing the dialog without sending enables the thumbs again so the user can
                // still rate; the ?. calls skip this when the view is already gone.
                dialog.onCancel = {
                    rootView?.findViewById<View>(R.id.thumb_up)?.isEnabled = true
                    rootView?.findViewById<View>(R.id.thumb_down)?.isEnabled = true
                }
            }.show(parentFragmentManager, "FeedbackDialog")
        }
    }

    /**
     * Shows the views of one state: the image, the progress, the status text, the retry button,
     * the photo buttons and the result block.
     */
    private fun show(image: String?, progress: Boolean, status: String?, retry: Boolean, capture: Boolean, result: ResultState?) {
        // Without a view nothing is updated. Each call sets every element, so nothing from the
        // previous state stays visible.
        val view = rootView ?: return
        val imageView = view.findViewById<ImageView>(R.id.detailImage)
        imageView.isVisible = image != null
        if (image != null) Glide.with(imageView).load(image).into(imageView)
        view.findViewById<ProgressBar>(R.id.detailProgress).isVisible = progress
        view.findViewById<TextView>(R.id.detailStatus).apply {
            isVisible = status != null
            text = status
        }
        view.findViewById<View>(R.id.retry_button).isVisible = retry
        view.findViewById<View>(R.id.takePhotoButton).isVisible = capture
        view.findViewById<View>(R.id.galleryButton).isVisible = capture
        view.findViewById<View>(R.id.resultBlock).isVisible = result != null
        if (result != null) {
            val recognition = result.dalriDexUI
            // The adapter's setter redraws the whole list.
            termsAdapter.items = recognition.classifications
            view.findViewById<TextView>(R.id.suggestionText).apply {
                isVisible = recognition.improvementSuggestion != null
                text = recognition.improvementSuggestion
            }
            // A recognition is rated once.
            view.findViewById<View>(R.id.feedbackButtons).isVisible = recognition.recognitionFeedback == null
        }
    }

    /**
     * Start screen: no image and no progress, only the prompt text and both photo buttons.
     */
    fun renderPhotoCapture() = show(null, false, getString(R.string.search_by_image_v2_choose_or_take_a_photo), false, true, null)

    fun renderLoading() = show(null, true, null, false, false, null)

    fun renderImageLoaded(state: ImageLoadedState) = show(state.imageUri, true, null, false, false, null)

    fun renderImageAnalyze(state: AnalyzeImageState) =
        show(state.dalriDexUI.imageUrl, true, getString(R.string.search_by_image_v2_pending), false, false, null)

    /**
     * Example: an error whose buttonRetry is false shows only the message and the photo buttons,
     * so choosing a new photo is the way forward.
     */
    fun renderError(state: ErrorUiState) = show(null, false, state.message, state.buttonRetry, true, null)

    /**
     * An empty classification list still shows the result block, with no rows and the
     * not-recognised text as status. Otherwise the status text is hidden.
     */
    fun renderResult(state: ResultState) =
        show(state.dalriDexUI.imageUrl, false, if (state.dalriDexUI.classifications.isEmpty()) getString(R.string.search_by_image_v2_not_recognize) else null, false, true, state)

    /** The recognised terms; a tap opens the term. */
    private class TermsAdapter(private val onClick: (Any?) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Each assignment rebinds every row, because no diff is computed.
        var items: List<RecognitionItem> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ir_detail_term_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val view = holder.itemView
            val image = view.findViewById<ImageView>(R.id.card_image)
            // Without a preview URL the row shows the appbar_image drawable instead.
            Glide.with(image).load(item.imagePreviewUrl ?: R.drawable.appbar_image).into(image)
            view.findViewById<TextView>(R.id.card_title).text = item.name
            view.findViewById<TextView>(R.id.card_text).text = item.confidencePercentageLabel
            // The listener is replaced on every bind, so a recycled row reports its current item.
            view.setOnClickListener { onClick(item) }
        }
    }
}
