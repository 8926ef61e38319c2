/*
 * A callable bound to a fragment and a position: position 0 enables both form buttons, and any
 * other position calls create on the image loader for the fragment's context.
 */
package app.qa2

import app.image.ImageLoader
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion

class ButtonEnableAction(
    private val fragment: QAFragmentAddQuestion,
    private val position: Int
) : () -> Any? {
    override fun invoke() =
        when (position) {
            0 -> {
                fragment.binding!!.secondaryButton.isEnabled = true
                fragment.binding!!.primaryButton.isEnabled = true
            }

            else -> ImageLoader.getInstance(fragment.requireContext()).create()
        }

}
