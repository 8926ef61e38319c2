/*
 * Acts as one reusable callback for the detail screen, with the fixed actionId choosing which
 * branch runs. Each branch casts the incoming value to the type it expects, which is a View, a
 * FeedbackRequest or a RecognitionItem. An argument of another type throws ClassCastException.
 * Branches hand work to the fragment and its view model: navigation, feedback, retry, the camera,
 * the image picker and opening an item. The camera branch either starts a capture or asks for the
 * camera permission.
 */
package app.imagesearch

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.recognition.RecognitionItem
import com.sylerel.medical.app.ui.features.common.network.FeedbackRequest
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Callbacks of the detail screen, selected by actionId.
class DetailFragmentHandler(
    val fragment: DetailFragment,
    val actionId: Int
) : Function1<Any?, Unit> {

    override fun invoke(
        value: Any?
    ) {

        // Any actionId other than 0 to 7 falls through to the retry branch.
        when (actionId) {

            0 -> {
                // The cast only checks the argument type; the click View itself is not used.
                value as View
                fragment.navigateBack()
            }

            1 -> {
                val request = value as FeedbackRequest
                val viewModel = fragment.getViewModel()
                val reportReason = request.reportReason
                val otherReasonDetails = request.otherReasonDetails

                // Runs in viewModelScope, so the feedback call is tied to the view model's
                // lifetime rather than the fragment view.
                viewModel.viewModelScope.launch {
                    viewModel.submitFeedback(false, reportReason, otherReasonDetails)
                }
            }

            2 -> {
                value as View
                fragment.navigateBack()
            }

            3 -> {
                value as View
                val f = fragment
                if (ContextCompat.checkSelfPermission(f.requireContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    // The capture runs on Dispatchers.IO in the fragment's lifecycleScope, and
                    // failures reach the fragment's exceptionHandler.
                    f.lifecycleScope.launch(
                        Dispatchers.IO + f.exceptionHandler
                    ) {
                        f.captureImageCoroutine()
                    }
                } else {
                    // Both outcomes of the rationale check launch the same permission request.
                    if (f.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        f.cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    } else {
                        f.cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                }
            }

            4 -> {
                value as View
                // Opens the picker for any image MIME type.
                fragment.pickImageLauncher.launch("image/*")
            }

            5 -> {
                val item = value as RecognitionItem
                val f = fragment
                // The viewLifecycleOwner scope cancels this job when the fragment's view is
                // destroyed.
                f.viewLifecycleOwner
                    .lifecycleScope
                    .launch(
                        f.exceptionHandler
                    ) {
                        f.showDetailAdCoroutine(item)
                    }
            }

            6 -> {
                value as View
                // Action 6 passes true and action 7 passes false to the same handler.
                fragment.onFeedbackClicked(true)
            }

            7 -> {
                value as View
                fragment.onFeedbackClicked(false)
            }

            else -> {
                // Every unmatched actionId sends RetryEvent to the view model.
                value as View
                fragment.getViewModel().onEvent(
                    RetryEvent
                )
            }
        }
    }
}
