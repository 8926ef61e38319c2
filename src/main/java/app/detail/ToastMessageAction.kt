package app.detail

import app.core.AppContainer
import com.sylerel.medical.app.application.MyApplication

/**
 * Shows the given text as a toast.
 */
internal class ToastMessageAction(
    private val text: String,
) {
    /**
     * The toast is shown on the caller's thread. WatchLaterFailureToast switches to the main
     * thread first.
     */
    fun show() {
        AppContainer.getContext()
        AppContainer.showToast(MyApplication.helper, text)
    }
}
