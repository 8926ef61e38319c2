/*
 * Turns a Boolean activity result into view-model events on the fragment. Type 0 forwards the
 * stored photoUri or shows an error, and any other type either starts TakePhotoCoroutine or logs
 * and shows an error.
 */
package app.imagesearch2

import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ActivityResultHandler(val fragment: ImageSearchFragment, val type: Int) :
    ActivityResultCallback<Boolean> {
    override fun onActivityResult(success: Boolean) {
        when (type) {
            0 -> {
                // If the result succeeds but photoUri is null, no event is sent at all, because
                // the else below belongs to the if and not to let.
                if (success) fragment.viewModel.photoUri?.let {
                    fragment.viewModel.onEvent(
                        ImageUriReceived(it),
                    )
                }
                else fragment.viewModel.onEvent(
                    ShowError(
                        fragment.getString(R.string.search_by_image_error_dialog_no_photo_taker),
                    ),
                )
            }

            else -> {
                if (success) {
                    // The coroutine runs on the IO dispatcher inside the fragment's
                    // lifecycleScope, so it is cancelled when that lifecycle is destroyed.
                    fragment.lifecycleScope.launch(Dispatchers.IO) { TakePhotoCoroutine(fragment) }
                } else {
                    Logger.log(3)
                    fragment.viewModel.onEvent(
                        ShowError(
                            fragment.getString(R.string.search_by_image_error_dialog_permission_to_photo),
                        ),
                    )
                }
            }
        }
    }
}
