package app.detail

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * UI action: switches the coroutine to the main thread and shows the success toast.
 */
internal class WatchLaterSuccessDispatcher {
    suspend fun dispatch() {
        // Toasts are shown on the main thread. The immediate dispatcher skips re-dispatching when
        // already there.
        withContext(Dispatchers.Main.immediate) {
            WatchLaterSuccessToast().show()
        }
    }
}
