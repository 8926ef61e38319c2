/*
 * Sealed state types for the main screen: FulltextState for the full-text chip and its module
 * download, FilterNameState for the name chip, and DownloadFeatureState for install or copy
 * progress.
 */
package app.mainscreen

/**
 * State of the full-text chip. FulltextChipBinder has a branch for each subtype.
 */
sealed class FulltextState {
    companion object {
        /**
         * A getter that always returns FulltextInitial.
         */
        val IDLE: FulltextState get() = FulltextInitial
    }
}

object FulltextActive : FulltextState()
object FulltextDeselected : FulltextState()
/** The chip deselected while full text was the only search mode; the next toggle makes it active again. */
object FulltextOnlyDeselected : FulltextState()
object FulltextUnavailable : FulltextState()
/** Full text off, the chip unchecked (shown as FulltextOnlyDeselected is). */
object FulltextInactive : FulltextState()
object FulltextInitial : FulltextState()
object FulltextDownloadStart : FulltextState()
object FulltextInstallPending : FulltextState()
object DownloadCompletedState : FulltextState()
/**
 * Data classes: two values with equal progress compare equal, so a StateFlow holding them drops
 * the repeat.
 */
data class DownloadProgress(val progress: Float) : FulltextState()
data class InstallingProgress(val progress: Float) : FulltextState()

/**
 * The constructor is private, so NONE is the only instance outside code can reach.
 */
class DefaultFilter private constructor() : FulltextState() {
    companion object {
        val NONE = DefaultFilter()
    }
}

/**
 * State of the search-by-name chip.
 */
sealed class FilterNameState

object FilterNameSelected : FilterNameState()
/** Deselected while full text is active: the search runs by full text alone. */
object FilterNameDeselected : FilterNameState()
/** Deselected with no other search mode: the chip binder selects it again. */
object FilterNameReselect : FilterNameState()

/**
 * Elements of a feature install or full-text copy flow.
 */
sealed class DownloadFeatureState

object DownloadFeatureInProgress : DownloadFeatureState()
object DownloadFeatureFailed : DownloadFeatureState()
object DownloadFeatureCompleted : DownloadFeatureState()
