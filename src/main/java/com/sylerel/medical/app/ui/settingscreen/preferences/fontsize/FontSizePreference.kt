package com.sylerel.medical.app.ui.settingscreen.preferences.fontsize

import app.dialogs.FontSizeDialogFragment
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference

/**
 * Opens FontSizeDialogFragment with the stored size and the min/max range, and stores whatever
 * size the dialog reports back.
 */
class FontSizePreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {

    var minValue = 9 // Default minimum value
    var maxValue = 25 // Default maximum value

    init {
        // Retrieve custom attributes from XML (min and max)
        attrs?.let {
            // If attrs are present but have no min attribute, minValue becomes 0 rather than 9. A
            // missing max still gives 25.
            minValue = it.getAttributeIntValue("http://custom.com", "min", 0) // Get min value
            maxValue = it.getAttributeIntValue("http://custom.com", "max", 25) // Get max value
        }
    }

    override fun onClick() {
        super.onClick()
        // A click does nothing unless the context is an AppCompatActivity, because the dialog
        // needs its fragment manager.
        val activity = context as? AppCompatActivity
        activity?.supportFragmentManager?.let { fragmentManager ->
            val currentFontSize = getPersistedInt(15)
            val bundle = Bundle().apply {
                putInt("currentValue", currentFontSize)
                putInt("min", minValue)
                putInt("max", maxValue)
            }

            val dialog = FontSizeDialogFragment().apply {
                arguments = bundle
                listener = object : FontSizeDialogFragment.OnFontSizeChangeListener {
                    override fun onFontSizeSelected(fontSize: Int) {
                        persistInt(fontSize) // Save the selected font size
                    }
                }
            }
            dialog.show(fragmentManager, "FontSizeDialogFragment")
        }
    }
}
