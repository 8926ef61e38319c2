/*
 * Shows a font size picker as an AlertDialog whose seek bar spans min to max, after restoring the
 * three values from saved state, or from arguments when there is none. The seek bar works in
 * offsets from min. A PreviewSeekListener built with this fragment and the preview TextView is
 * attached to it. Apply wraps the fragment in DialogClickListener with id 0, which reads
 * currentValue at click time.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.dispatch.CallbackDispatcher
import app.mainscreen.DismissDialogListener
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class FontSizeDialogFragment: DialogFragment() {
    var listener: CallbackDispatcher? = null

    var min = 9
    var max = 25
    /**
     * Stays 0 until onCreateDialog fills it; Apply sends whatever value it holds then.
     */
    var currentValue = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Saved state takes priority over arguments. Each missing key falls back to 15, 9 or 25,
        // and if both bundles are null the field values stay as they are.
        savedInstanceState?.apply {
            currentValue = getInt("currentValue", 15)
            min = getInt("min", 9)
            max = getInt("max", 25)
        } ?: arguments?.apply {
            currentValue = getInt("currentValue", 15)
            min = getInt("min", 9)
            max = getInt("max", 25)
        }

        val builder = AlertDialog.Builder(requireActivity())
        val  inflater = requireActivity().layoutInflater
        val dialogLayout = inflater.inflate(R.layout.font_size_preference, null)

        val seekBar = dialogLayout.findViewById<SeekBar>(R.id.font_size_seek_bar)
        val previewTextView = dialogLayout.findViewById<TextView>(R.id.preview_text_view)

        // Progress is an offset from min: with min 9 and max 25 the bar runs from 0 to 16, and a
        // currentValue of 15 sets progress 6.
        seekBar.max = max - min
        // The listener is attached before progress is set, so it is already in place when the
        // starting position is applied.
        seekBar.setOnSeekBarChangeListener(PreviewSeekListener(this, previewTextView))
        seekBar.progress = currentValue - min
        builder.setView(dialogLayout).setPositiveButton(
            "Apply",
            DialogClickListener(this, 0)
        ).setNegativeButton("Cancel", DismissDialogListener (3))

        return builder.create()
    }

    /**
     * Writes the same keys that onCreateDialog reads, so a recreated dialog reopens with the same
     * value and range.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            putInt("currentValue", currentValue)
            putInt("min", min)
            putInt("max", max)
        }
        super.onSaveInstanceState(outState)
    }

}
