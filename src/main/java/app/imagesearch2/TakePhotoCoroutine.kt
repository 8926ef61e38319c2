/*
 * Starts a camera capture by creating an image file, turning it into a content URI through
 * FileProvider, storing that URI in the view model and launching the fragment's picture launcher
 * with it.
 */
package app.imagesearch2

import androidx.core.content.FileProvider
import app.imagesearch.ActionHandler
import app.util.Logger
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.io.File
import java.io.IOException

class TakePhotoCoroutine(private val fragment: ImageSearchFragment) {
    fun run() {
        try {
            var photoFile: File? = null
            try {
                photoFile = ImageSearchFragment.createImageFile(fragment)
            } catch (ex: IOException) {
            }
            // An IOException from file creation is swallowed and leaves photoFile null, so no
            // camera is launched and no error is shown.
            photoFile?.also {
                fragment.viewModel.photoUri = FileProvider.getUriForFile(
                    fragment.requireContext(),
                    "com.example.dictionary.fileprovider",
                    it
                )
                fragment.takePictureLauncher.launch(fragment.viewModel.photoUri)
            }
        } catch (e: Exception) {
            Logger.logError(
                "SearchByImageDialog",
                e, ActionHandler(0)
            )
            // Any other exception is logged, then sent to the view model as an ErrorMessage, which
            // falls back to a fixed string when the exception has no message.
            fragment.viewModel.dispatch(
                ErrorMessage(
                    e.message ?: fragment.getString(
                        R.string.search_by_image_error_dialog_unknown_error_take_photo
                    )
                )
            )
        }
    }
}
