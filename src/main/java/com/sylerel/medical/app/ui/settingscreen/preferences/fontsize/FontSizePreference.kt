package com.sylerel.medical.app.ui.settingscreen.preferences.fontsize

import app.dialogs.FontSizeDialogFragment
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import app.dispatch.CallbackDispatcher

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
            minValue = it.getAttributeIntValue("http://custom.com", "min", 9) // Get min value
            maxValue = it.getAttributeIntValue("http://custom.com", "max", 25) // Get max value
        }
    }

    override fun onClick() {
        super.onClick()
        // A click does nothing unless the context is (or wraps) an AppCompatActivity, because the dialog
        // needs its fragment manager.
        val activity = (context as? AppCompatActivity) ?: ((context as? ContextWrapper)?.baseContext as? AppCompatActivity)
        activity?.supportFragmentManager?.let { fragmentManager ->
            val currentFontSize = getPersistedInt(15)
            val bundle = Bundle().apply {
                putInt("currentValue", currentFontSize)
                putInt("min", minValue)
                putInt("max", maxValue)
            }

            val dialog = FontSizeDialogFragment().apply {
                arguments = bundle
                // Stores the selected font size and redraws the preference.
                listener = CallbackDispatcher(this@FontSizePreference, 2)
            }
            dialog.show(fragmentManager, "FontSizeDialogFragment")
        }
    }

    public override fun persistInt(value: Int): Boolean = super.persistInt(value)

    public override fun notifyChanged() = super.notifyChanged()
}
