package app.mainscreen

import com.google.android.play.core.splitinstall.SplitInstallSessionState

/**
 * Wraps the split-install session state as a FulltextState value.
 */
data class FulltextConfirmationRequired(
    val state: SplitInstallSessionState,
) : FulltextState()
