/*
 * Click handler for OfflineImagesDialog whose action code picks the response: 0 reports the
 * checkbox state and dismisses, 1 cancels the dialog, and any other value reloads the module state
 * once the view is resumed.
 */
package app.language2

import android.view.View
import androidx.lifecycle.lifecycleScope

class DialogClickListener(private val owner: OfflineImagesDialog, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 ->{
                // Without a checkbox the result listener is not called, but the dialog is still
                // dismissed.
                owner.checkBox?.let{
                    owner.resultListener?.invoke(it.isChecked)
                }
                owner.dialog?.dismiss()
            }
            1 -> {
                owner.dialog?.cancel()
            }
            else -> {
                owner.viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                    owner.viewModelLazy.value.loadFeatureName(langCode = owner.langCode)
                }
            }
        }
    }
}
