package app.mainscreen

/**
 * State of the full-text chip. FulltextChipBinder has a branch for each subtype.
 */
sealed class FulltextState {
    companion object {
        val IDLE: FulltextState get() = UiStateHolder
    }
}

object FulltextSelected : FulltextState()
object FulltextDeselected : FulltextState()
object WatchLaterFailureHandler : FulltextState()
object FulltextDisabled : FulltextState()
/** Full text off, the chip unchecked (shown as WatchLaterFailureHandler is). */
object FulltextInactive : FulltextState()
object UiStateHolder : FulltextState()
object FulltextDownloadStart : FulltextState()
object WatchLaterRequest : FulltextState()
object DownloadCompletedState : FulltextState()
data class DownloadProgress(val progress: Float) : FulltextState()
data class InstallingProgress(val progress: Float) : FulltextState()

class DefaultFilter private constructor() : FulltextState() {
    companion object {
        val NONE = DefaultFilter()
    }
}

typealias FulltextActive = FulltextSelected
typealias FulltextFailed = FulltextDeselected
typealias FulltextUnavailable = FulltextDisabled
typealias FulltextIdle = FulltextDownloadStart

/**
 * State of the search-by-name chip.
 */
sealed class EventBus

object NameSearchIdle : EventBus()
object NameSearchActive : EventBus()
object NameSearchFulltext : EventBus()

typealias FilterNameSelected = NameSearchIdle
typealias FilterNameDeselected = NameSearchFulltext
typealias StatusUpdate = NameSearchActive

typealias ItemsUiState = MainScreenUiState
typealias MainFilterController = PrevStateCursor
typealias BaseActivity = MainScreenActivity

/**
 * Elements of a feature install or full-text copy flow.
 */
sealed class DownloadFeatureState

object DownloadFeatureInProgress : DownloadFeatureState()
object DownloadFeatureFailed : DownloadFeatureState()
object DownloadFeatureCompleted : DownloadFeatureState()
