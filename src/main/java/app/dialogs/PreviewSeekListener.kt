/*
 * A SeekBar listener for the font size dialog; only progress changes matter, and touch start and
 * stop do nothing.
 */
package app.dialogs

import android.widget.SeekBar
import android.widget.TextView

/** Keeps the fragment's value at min + progress and shows the preview text in that size. */
class PreviewSeekListener(
    private val fragment: FontSizeDialogFragment,
    private val previewTextView: TextView
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // With min 12 and progress 4 the value is 16, and the preview text is set to 16 sp.
        fragment.currentValue = progress + fragment.min
        previewTextView.textSize = fragment.currentValue.toFloat()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

    override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
}
