/*
 * Prepares a file URI for a new photo and hands it to the camera capture launcher. The URI points
 * into the app's private files directory and is stored on the view model as photoUri, so the
 * capture result can be read from that file later. If any step throws, the exception is logged and
 * the screen is sent a ShowErrorEvent. That event carries the exception message, or a localized
 * fallback when the message is null.
 */
package app.imagesearch

import androidx.core.content.FileProvider
import app.util.Logger
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.io.File

suspend fun DetailFragment.captureImageCoroutine() {
    try {
        val viewModel = getViewModel()

        val imagesDir = File(requireContext().filesDir, "search_images")
        // The folder is created on first use so the camera has a place to write the file.
        if (!imagesDir.exists()) {
            imagesDir.mkdirs()
        }

        // Each capture reuses the same file name, so a new photo replaces the previous one.
        viewModel.photoUri = FileProvider.getUriForFile(
            requireContext(),
            "com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.fileprovider",
            File(imagesDir, "tmp_image_recognition.jpg")
        )

        // The launcher is given the URI read back from the view model, the value stored just
        // above.
        takePictureLauncher.launch(getViewModel().photoUri)
    } catch (e: Exception) {
        Logger.logError(
            "DetailFragment",
            e,
            { "captureImage" }
        )
        val viewModel = getViewModel()
        val errorMessage = e.message ?: getString(R.string.search_by_image_error_dialog_unknown_error_take_photo)
        viewModel.onEvent(ShowErrorEvent(errorMessage))
    }
}
