package app.mainscreen

import com.google.android.play.core.splitinstall.SplitInstallSessionState

/**
 * Wraps the split-install session state as an AppUtils value.
 */
data class RequiredInformation(
    val state: SplitInstallSessionState,
) : FulltextState()
