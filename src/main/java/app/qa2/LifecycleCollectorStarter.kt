/*
 * Ties QAFragmentAddQuestion's view model to its view lifecycle. uiState changes are handed to
 * QuestionEventHandler, and feedbackState changes show, hide, enable or wire the fragment's
 * primary and secondary buttons. Whenever the view falls below STARTED, the block's child
 * coroutines are cancelled. On the next start everything is redone, including building a new
 * repository.
 */
package app.qa2

import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.auth.TokenManager
import app.core.AppContainer
import app.imagesearch.DeferredCall
import app.qa.FeedbackError
import app.qa.QAInitialState
import app.qa.QaDatabaseHolder
import app.qa.QaWithCitationsRepository
import app.qa.FeedbackLoaded
import app.util.Logger
import com.sylerel.medical.app.ads.ConsentManager
import com.sylerel.medical.app.ads.adsnetworks.admob.AdMobMessageSupplier
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LifecycleCollectorStarter(
    private val fragment: QAFragmentAddQuestion
) {

    // Each time the view lifecycle is started: builds the repository,
    // starts the state collectors and shows the consent form.
    suspend fun start() {

        // repeatOnLifecycle suspends until the view lifecycle is destroyed, so start does not
        // return before then and must run in a coroutine that may stay suspended.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

            // Build the repository on the IO dispatcher
            val context = fragment.requireContext()
            // The config lookup, token manager and database setup run off the main thread, and
            // withContext hands the finished repository back to the lifecycle coroutine.
            val repo = withContext(Dispatchers.IO) {
                val helper = AppContainer.getInstance().getComponent().qaConfig.getValue()
                val tokenManager = TokenManager(Dispatchers.IO, helper)
                val dao =
                    QaDatabaseHolder.Companion.getDatabase(context)
                        .qaDao()
                QaWithCitationsRepository(tokenManager, dao, Dispatchers.IO)
            }
            // It is assigned before either collector launches, so any work they trigger sees this
            // repository.
            fragment.viewModel.repository = repo

            // Collectors are launched in the scope of repeatOnLifecycle
            launch {
                // collectLatest cancels the handler's work on a state as soon as a newer state
                // arrives.
                fragment.viewModel.uiState.collectLatest(
                    QuestionEventHandler(fragment)
                )
            }

            // Start the second collector
            launch {
                fragment.viewModel.feedbackState.collectLatest { uiState ->
                    if (Logger.isLoggable(3)) {
                        uiState.toString()
                    }
                    // Any exception from a branch, such as a null binding, is caught and logged
                    // instead of ending the collector.
                    try {
                        // QAInitialState hides both buttons. FeedbackError shows and re-enables
                        // them and displays the error message.
                        if (uiState is QAInitialState) {
                            fragment.binding!!.secondaryButton.visibility =
                                View.GONE
                            fragment.binding!!.primaryButton.visibility =
                                View.GONE
                        } else if (uiState is FeedbackError) {

                            fragment.binding!!.secondaryButton.isVisible = true
                            fragment.binding!!.primaryButton.isVisible = true

                            fragment.binding!!.secondaryButton.isEnabled = true
                            fragment.binding!!.primaryButton.isEnabled = true

                            AppContainer.showMessage(
                                MyApplication.helper,
                                uiState.message
                            )
                        } else {
                            // A state that is none of the three handled kinds throws here, and the
                            // catch below only logs it.
                            if (uiState !is FeedbackLoaded) throw NoWhenBranchMatchedException()

                            // While there is no feedback, the secondary button gets
                            // QuestionClickListener with 0 and the primary button gets it with 1,
                            // and both are enabled and shown. Once feedback exists, both are
                            // hidden.
                            if (uiState.feedback == null) {
                                fragment.binding!!.secondaryButton.setOnClickListener(
                                    QuestionClickListener(
                                        fragment,
                                        0
                                    )
                                )
                                fragment.binding!!.primaryButton.setOnClickListener(
                                    QuestionClickListener(
                                        fragment,
                                        1
                                    )
                                )


                                fragment.binding!!.secondaryButton.isEnabled =
                                    true
                                fragment.binding!!.primaryButton.isEnabled =
                                    true

                                fragment.binding!!.secondaryButton.isVisible =
                                    true
                                fragment.binding!!.primaryButton.isVisible =
                                    true

                            } else {
                                fragment.binding!!.secondaryButton.isVisible =
                                    false
                                fragment.binding!!.primaryButton.isVisible =
                                    false
                            }
                        }
                    } catch (e: Throwable) {
                        Logger.logError("QAFragmentAddQuestion", e, DeferredCall(uiState, 18))
                    }
                }
            }

            // The launches above do not suspend, so the consent form is requested right away
            // without waiting for any state to arrive.
            ConsentManager.getInstance(fragment.requireContext()).showConsentForm(
                fragment.requireActivity(),
                AdMobMessageSupplier(26)
            )
        }
    }
}
