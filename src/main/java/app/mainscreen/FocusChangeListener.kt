/*
 * Reacts to focus changes in one of two ways. On the main screen it reports search-field focus to
 * the view model. On a form it scrolls to the bottom once focus arrives.
 */
package app.mainscreen

import android.view.View
import androidx.lifecycle.viewModelScope
import app.ui.binding.FormScreenBinding
import kotlinx.coroutines.launch

/**
 * Kind decides what owner must be: 0 a MainScreenActivity, otherwise a FormScreenBinding. A mismatch throws ClassCastException.
 */
class FocusChangeListener(
    private val owner: Any,
    private val kind: Int,
) : View.OnFocusChangeListener {

    override fun onFocusChange(p0: View, p1: Boolean) {
        when (kind) {
            0 -> {
                owner as MainScreenActivity
                val viewModel = owner.viewModel
                // Runs on both gain and loss of focus. It runs in viewModelScope, so the
                // suspending call is tied to the view model's lifetime.
                viewModel.viewModelScope.launch {
                    viewModel.onSearchFocusChanged(p1)
                }
                // enabled is only ever set to true here. Losing focus leaves it unchanged.
                if (p1) {
                    owner.viewModel.enabled = true
                }
            }

            else -> {
                // Losing focus does nothing on the form.
                if (p1) {
                    owner as FormScreenBinding
                    // The scroll runs 200 ms later on the scroll view's queue, not immediately.
                    owner.scrollView.postDelayed({
                        owner.scrollView.fullScroll(View.FOCUS_DOWN)
                    }, 200L)
                }
            }
        }
    }
}
