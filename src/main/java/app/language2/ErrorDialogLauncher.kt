package app.language2

import android.os.Bundle
import app.ads.rewarded.ErrorDialogFragment
import app.dispatch.CallbackDispatcher
import app.features.ErrorMessageState
import app.features.InstallState

fun launchErrorDialog(owner: OfflineImagesDialog, it: InstallState) {
    ErrorDialogFragment().apply {
        // The state must be an ErrorMessageState. Its message travels in the "errorMessage"
        // argument.
        arguments = Bundle().apply { putString("errorMessage", (it as ErrorMessageState).message) }
        // Retry is routed back to the owner through dispatcher action 3, as a first sync.
        onRetry = { CallbackDispatcher(owner, 3)(true) }
    }.show(owner.childFragmentManager, "ErrorDialogFragment")
}
